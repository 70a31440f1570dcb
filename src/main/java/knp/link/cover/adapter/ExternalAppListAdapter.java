/*
 * Builds one row from layout model_external_app for each ExternalAppInput, drawing the app's icon
 * as the background of a TextView with the app's name beside it. The icon view is sized in pixels
 * of a 720-pixel-wide design, scaled to the screen width held in StaticData.
 */
package knp.link.cover.adapter;

import android.content.Context;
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

public class ExternalAppListAdapter extends ArrayAdapter<Object>
{
	public LayoutInflater vi = null;

	private ArrayList<ExternalAppInput> items;
	
	StaticData mData = StaticData.GetInstance();

	public ExternalAppListAdapter(Context context, int textViewResourceId,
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
			v = vi.inflate(R.layout.model_external_app, null);
		}

		ExternalAppInput p = items.get(position);
		if (p != null)
		{
			TextView iconView = (TextView) v.findViewById(R.id.model_external_app_textView0);
			TextView appNameText = (TextView) v.findViewById(R.id.model_external_app_textView1);
			
			
			
			// Both sides go through calWidth, so the icon stays square on any screen; on a
			// 1440-pixel-wide screen it becomes 160 by 160.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(calWidth(80), calWidth(80));
			iconView.setLayoutParams(lp);
			
			appNameText.setTypeface(mData.font);
			appNameText.setGravity(Gravity.CENTER_VERTICAL);
			iconView.setBackgroundDrawable(p.getAppIcon());
			appNameText.setText(p.getAppName());
	    }
		return v;
	}
	
	/**
	 * Integer scaling from the 720-pixel design width to mData.disWidth, rounded down.
	 */
	private int calWidth(int width)
	{
		return (mData.disWidth * width / 720);
	}
}
