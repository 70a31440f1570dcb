/*
 * Fills one row from layout model_reply for each ReplyInput, with the user's picture, name, reply
 * text and date, all text in the shared font. Pictures are looked up in mData.userImgMap by user
 * id, so a row shows a picture only once that map holds one for the user. Rows already on screen
 * are not redrawn by this class when the map changes.
 */
package knp.link.cover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import knp.link.cover.R;
import knp.link.cover.manager.StaticData;

public class ReplyAdapter extends ArrayAdapter<Object>
{
	public LayoutInflater vi = null;

	private ArrayList<ReplyInput> items;
	private StaticData mData = StaticData.GetInstance();

	public ReplyAdapter(Context context, int textViewResourceId,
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
			v = vi.inflate(R.layout.model_reply, null);
		}
		
		
		ReplyInput p = items.get(position);
		if (p != null)
		{
			// The picture is set when userImgMap already holds a drawable for this user.
			// Otherwise the ImageView is cleared, so a recycled row does not keep the picture it
			// showed before.
			ImageView profile = (ImageView) v.findViewById(R.id.model_reply_imageView);
			if( mData.userImgMap.containsKey(p.getUserId()) )
			{
				profile.setImageDrawable(mData.userImgMap.get(p.getUserId()));
			}
			else
			{
				profile.setImageDrawable(null);
			}
			
			TextView userName = (TextView) v.findViewById(R.id.model_reply_textView1);
			TextView desc = (TextView) v.findViewById(R.id.model_reply_textView2);
			TextView date = (TextView) v.findViewById(R.id.model_reply_textView3);

			// top
			userName.setTypeface(mData.font);
			userName.setText(p.getUserName());

			desc.setTypeface(mData.font);
			desc.setText(p.getDesc());

			//time
			date.setTypeface(mData.font);
			// The string from getDate is shown as it is; this adapter does no date formatting.
			date.setText(p.getDate());
		}

		return v;
	}

	/**
	 * Scales a design height from a 1280-pixel design with integer division: on a 1920-pixel-high
	 * screen, 100 gives 150.
	 */
	public int calHeight(int height)
	{
		return (mData.disHeight * height / 1280);
	}
}
