/*
 * Builds each side-menu row that shows a feed's category name over its feed name, with a small
 * arrow view beside the name. getView takes an RSSInput from the list given to the constructor and
 * sizes every view with calWidth against the display width from the StaticData singleton. It also
 * reads the "social" preferences so the row whose id equals the stored rssId gets the "on"
 * background.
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

public class SideListAdapter extends ArrayAdapter<Object> {

	private ArrayList<RSSInput> items;
	private LayoutInflater vi = null;
	private StaticData mData = StaticData.GetInstance();
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * The raw list is handed to the superclass and also kept as items, so getView reads rows from
	 * the same list the adapter counts. Its elements must be RSSInput, or the read in getView
	 * fails with a cast error.
	 */
	public SideListAdapter(Context context, int textViewResourceId, ArrayList getItems,LayoutInflater getInflacter) {
		super(context, textViewResourceId, getItems);
		vi = getInflacter;
		items = getItems;
	}

	/**
	 * convertView is reused when given, so every size, font and color below is set again on each
	 * call. Otherwise a recycled row could keep values from an earlier position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.model_contents_side, null);
		}

		RSSInput p = items.get(position);
		// Preferences are looked up through mData.mainContext on every row, so that context must
		// be set before the list is shown.
		pref = mData.mainContext.getSharedPreferences("social", Context.MODE_PRIVATE); 
  		editor = pref.edit();
		if (p != null) {
			
			LinearLayout detailLayout = (LinearLayout) v.findViewById(R.id.contents_detial_back);
			// Row height comes from a 720px design. On a 1080px-wide display, calWidth(117) =
			// 1080*117/720 = 175.5, which truncates to 175px.
			LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, calWidth(117));
			detailLayout.setLayoutParams(mainParam);
			detailLayout.setPadding(0, 0, calWidth(20), 0);
			detailLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			
			// highlight the currently selected feed
			if(p.getId() == pref.getInt("rssId", -1)){
				// getInt falls back to -1 when rssId was never stored, so no row is highlighted
				// unless a feed's id is -1.
				detailLayout.setBackgroundResource(R.drawable.img_sidemenu_on);
			}else{
				detailLayout.setBackgroundResource(R.drawable.img_sidemenu_off);
			}
			
			LinearLayout.LayoutParams textTopParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textTopParam.bottomMargin = calWidth(10);
			TextView textTop = (TextView) v.findViewById(R.id.contents_text_top);
			textTop.setLayoutParams(textTopParam);
			textTop.setGravity(Gravity.RIGHT);
			textTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(27));
			textTop.setSingleLine();
			textTop.setTypeface(mData.font);
			textTop.setTextColor(0xFF58BEB5);
			
			// Width 0 with weight 1 makes the bottom text fill whatever width the arrow view
			// leaves.
			LinearLayout.LayoutParams textBottomParam=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1f);
			TextView textBottom = (TextView) v.findViewById(R.id.contents_text_bottom);
			textBottom.setTypeface(mData.font);
			textBottom.setLayoutParams(textBottomParam);
			textBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(24));
			textBottom.setSingleLine();
			textBottom.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			textBottom.setTextColor(0xFF595959);

			textTop.setText(p.getCategoryName());
			// OR-ing the flag keeps the existing paint flags, and doing it again on a recycled row
			// changes nothing.
			textTop.setPaintFlags(textTop.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			
			textBottom.setText(p.getRssName());
			// The arrow gets a fixed 13x23 box on the 720px scale, 5 units from the name text.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(calWidth(13), calWidth(23));
			lp.leftMargin = calWidth(5);
			TextView arrow = (TextView) v.findViewById(R.id.contents_text_arrow);
			arrow.setLayoutParams(lp);
		}

		return v;
	}
	
	
// scales a size given for a 720px-wide screen to the current display width
private int calWidth(int getwidth) {
	// Multiplying before dividing keeps precision. For example, disWidth 1080 and 27 give
	// 29160/720 = 40.5, and integer division truncates that to 40.
	return mData.disWidth * getwidth / 720;
}
}
