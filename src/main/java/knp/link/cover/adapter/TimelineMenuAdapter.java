/*
 * Builds each timeline menu item: an icon view sized 120x120 on the 720px scale and a name label.
 * The icon drawable and label color come from the item's content type and its select flag in
 * TimelineMenuInput, with darker text for the selected state. Sizes and the font come from the
 * StaticData singleton.
 */
package knp.link.cover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import knp.link.cover.R;
import knp.link.cover.manager.StaticData;

public class TimelineMenuAdapter extends ArrayAdapter<Object> {

	private ArrayList<TimelineMenuInput> items;
	public LayoutInflater vi=null;

	private StaticData mData = StaticData.GetInstance();
	
	public TimelineMenuAdapter(Context context, int textViewResourceId, ArrayList getItems,LayoutInflater getInflacter) {
		super(context, textViewResourceId, getItems);
		vi=getInflacter;
		items = getItems;
	}

	/**
	 * convertView is reused when present, so the icon background and text color are reset on every
	 * bind for known types.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.model_timeline_menu, null);
		}

		TimelineMenuInput p = items.get(position);
	
		if (p != null) {
			TextView iconView = (TextView)v.findViewById(R.id.model_timeline_menu_textView0);
			TextView nameView = (TextView)v.findViewById(R.id.model_timeline_menu_textView1);
			nameView.setTypeface(mData.font);
			// On a 1080px-wide display, calWidth(120) gives a 180px square icon.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(calWidth(120), calWidth(120));
			// Only FACEBOOK, TWITTER, RSS, NAVER and ALL are matched. Any other type leaves the
			// recycled view's icon and color as they were, though the size and name are still set.
			if(p.getContentType() == StaticData.FACEBOOK){
				if(p.getSelect()){
					iconView.setBackgroundResource(R.drawable.icon_facebook_on);
					nameView.setTextColor(0xFF3A3A3A);
				}else{
					iconView.setBackgroundResource(R.drawable.icon_facebook_off);
					nameView.setTextColor(0xFF8B8B8B);
				}
			}else if(p.getContentType() == StaticData.TWITTER){
				if(p.getSelect()){
					iconView.setBackgroundResource(R.drawable.icon_twitter_on);
					nameView.setTextColor(0xFF3A3A3A);
				}else{
					iconView.setBackgroundResource(R.drawable.icon_twitter_off);
					nameView.setTextColor(0xFF8B8B8B);
				}
			}else if(p.getContentType() == StaticData.RSS){
				if(p.getSelect()){
					iconView.setBackgroundResource(R.drawable.icon_rss_on);
					nameView.setTextColor(0xFF3A3A3A);
				}else{
					iconView.setBackgroundResource(R.drawable.icon_rss_off);
					nameView.setTextColor(0xFF8B8B8B);
				}
			}else if(p.getContentType() == StaticData.NAVER){
				if(p.getSelect()){
					iconView.setBackgroundResource(R.drawable.icon_naver_on);
					nameView.setTextColor(0xFF3A3A3A);
				}else{
					iconView.setBackgroundResource(R.drawable.icon_naver_off);
					nameView.setTextColor(0xFF8B8B8B);
				}
			}else if(p.getContentType() == StaticData.ALL){
				if(p.getSelect()){
					iconView.setBackgroundResource(R.drawable.icon_all_on);
					nameView.setTextColor(0xFF3A3A3A);
				}else{
					iconView.setBackgroundResource(R.drawable.icon_all_off);
					nameView.setTextColor(0xFF8B8B8B);
				}
			}
			iconView.setLayoutParams(lp);
			nameView.setText(p.getContentName());			
	}
return v;
}
// scales a size given for a 720px-wide screen to the current display width
private int calWidth(int width) {
	// Integer division truncates, so widths scale down to whole pixels.
	return mData.disWidth * width / 720;
}
// scales a size given for a 1280px-high screen to the current display height
public int calHeight(int height){
	// For example, disHeight 1920 and 100 give 192000/1280 = 150.
	return mData.disHeight * (height)/1280;
}
}
