/*
 * Draws each RSSGroupInput as a category header row from layout model_rss_category. The category
 * name is shown single-line, centred, bold and teal in the shared font, on a full-width row. All
 * sizes are in pixels of a 720-pixel-wide design, scaled to the screen width held in StaticData.
 */
package knp.link.cover.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import knp.link.cover.R;
import knp.link.cover.manager.StaticData;

public class RSSCategoryAdapter extends ArrayAdapter<Object>
{
	private LayoutInflater vi = null;

	private ArrayList<RSSGroupInput> items;
	private StaticData mData = StaticData.GetInstance();

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	public RSSCategoryAdapter(Context context, int textViewResourceId,
							  ArrayList itemList, LayoutInflater inflater)
	{
		super(context, textViewResourceId, itemList);
		vi = inflater;
		items = itemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;

		if (v == null) 
		{
			v = vi.inflate(R.layout.model_rss_category, null);
		}

		RSSGroupInput p = items.get(position);
		
		pref = mData.mainContext.getSharedPreferences("social",Context.MODE_PRIVATE);
		editor = pref.edit();

		if (p != null)
		{
			// top
			LinearLayout detailLayout = (LinearLayout) v.findViewById(R.id.model_rss_category_layout);
			// The height goes through calWidth, not calHeight, so the row keeps a 720:117
			// proportion to the screen width: on a 1080-pixel screen it is 1080*117/720 = 175
			// pixels tall.
			LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calWidth(117));
			detailLayout.setLayoutParams(mainParam);
			// Right padding only, so the centred text sits slightly left of the row's true centre.
			detailLayout.setPadding(0,  0,  calWidth(20), 0);
			detailLayout.setGravity(Gravity.CENTER_VERTICAL);

			LinearLayout.LayoutParams textTopParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			TextView textTop = (TextView) v.findViewById(R.id.model_rss_category_textView0);
			textTop.setLayoutParams(textTopParam);
			textTop.setGravity(Gravity.CENTER);
			textTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(27));
			textTop.setSingleLine();
			textTop.setTypeface(mData.font);
			textTop.setTextColor(0xff58beb5);
			textTop.setText(p.getCategory());
			// ORs in FAKE_BOLD_TEXT_FLAG so that the flags already set are kept; this code only
			// ever adds the flag and never clears it, so a reused row stays bold.
			textTop.setPaintFlags(textTop.getPaintFlags()| Paint.FAKE_BOLD_TEXT_FLAG);
		}


		return v;
	}

	/**
	 * Integer scaling from the 720-pixel design width, rounded down.
	 */
	private int calWidth(int width)
	{
		return (mData.disWidth * width / 720);
	}
}
