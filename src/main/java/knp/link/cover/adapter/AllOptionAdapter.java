/*
 * Fills one list row from layout model_rss_list for each RSSInput, showing the feed name over its
 * address, both single-line and in the shared font from StaticData. Text sizes are given in pixels
 * of a 720-pixel-wide design and scaled to the screen width that StaticData holds. A view passed
 * back by the list is reused rather than inflated again.
 */
package knp.link.cover.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import knp.link.cover.R;
import knp.link.cover.manager.StaticData;

public class AllOptionAdapter extends ArrayAdapter<Object>
{
	public LayoutInflater vi = null;

	private ArrayList<RSSInput> items;
	private StaticData mData = StaticData.GetInstance();

	public AllOptionAdapter(Context context, int textViewResourceId,
							ArrayList itemList, LayoutInflater inflater)
	{
		super(context, textViewResourceId, itemList);
		vi = inflater;
		items = itemList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (v == null)
		{
			v = vi.inflate(R.layout.model_rss_list, null);
		}

		RSSInput p = items.get(position);
		if (p != null)
		{
			TextView NameText = (TextView) v.findViewById(R.id.model_rss_list_textView0);
			NameText.setSingleLine();

			TextView SrcText = (TextView) v.findViewById(R.id.model_rss_list_textView1);
			SrcText.setSingleLine();

			NameText.setTypeface(mData.font);
			NameText.setText(p.getRssName());
			SrcText.setTypeface(mData.font);
			SrcText.setText(p.getAddress());

			// A negative id paints the name black, and zero or above paints it blue; both branches
			// set a colour, so a reused row never keeps the colour of the item it showed before.
			if( p.getId() < 0 )
				NameText.setTextColor(Color.BLACK);
			else
				NameText.setTextColor(Color.BLUE);

			NameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(40));
			SrcText.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(30));
		}


		return v;
	}
	
	/**
	 * Scales a design size to the screen width with integer division, which rounds down: on a
	 * 1080-pixel screen, 40 gives 1080*40/720 = 60.
	 */
	private int calWidth(int width)
	{
		return (mData.disWidth * width / 720);
	}

	public int calHeight(int height)
	{
		return (mData.disHeight * height / 1280);
	}
}
