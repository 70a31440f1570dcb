/*
 * Renders a ranked chart list from layout model_naver_list, with one row per NewsFeedInput. Each
 * row takes its background image from its position, its title from the name minus its first three
 * characters, and its badge from userId: "new" shows a new image in place of the keyword, while
 * any other value shows an up arrow. Widths are scaled against a 720-pixel design width and
 * heights against a 1280-pixel design height, using the screen size held in StaticData.
 */
package knp.link.cover.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class NaverListAdapter extends ArrayAdapter<Object>
{
	public LayoutInflater vi = null;

	private ArrayList<NewsFeedInput> items;
	/**
	 * Ten backgrounds, one for each row position: position 0 gets img_chart_001 and position 9
	 * gets img_chart_010. getView therefore needs a position below 10.
	 */
	private int img[] =
	{
		R.drawable.img_chart_001,
		R.drawable.img_chart_002,
		R.drawable.img_chart_003,
		R.drawable.img_chart_004,
		R.drawable.img_chart_005,
		R.drawable.img_chart_006,
		R.drawable.img_chart_007,
		R.drawable.img_chart_008,
		R.drawable.img_chart_009,
		R.drawable.img_chart_010
	};
	
	StaticData mData = StaticData.GetInstance();

	public NaverListAdapter(Context context, int textViewResourceId,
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
			v = vi.inflate(R.layout.model_naver_list, null);
		}

		NewsFeedInput p = items.get(position);
		if (p != null)
		{
			TextView seq = (TextView) v.findViewById(R.id.model_naver_textView1);
			TextView keyword = (TextView) v.findViewById(R.id.model_naver_textView2);
			
			seq.setTypeface(mData.font);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, calHeight(98), 1f);
			lp.leftMargin = calWidth(133);
			seq.setLayoutParams(lp);
			// The name "01  abc" loses its first three characters to become " abc", and trim then
			// leaves "abc". A name shorter than three characters makes substring throw
			// StringIndexOutOfBoundsException.
			seq.setText(p.getName().substring(3).trim());
			seq.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			seq.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(33));
			seq.setTextColor(0xff4d4e53);
			
			LinearLayout bg = (LinearLayout) v.findViewById(R.id.model_naver_layout);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(calWidth(666), calHeight(98));
			bg.setLayoutParams(lp1);
			// The background follows the row's place in the list, not its content, so the same
			// item shown at another position gets another image.
			bg.setBackgroundResource(img[position]);
			
			LinearLayout model_naver_layout = (LinearLayout) v.findViewById(R.id.model_naver_layout2);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(calWidth(120), calHeight(98));
			model_naver_layout.setLayoutParams(lp2);
			model_naver_layout.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			LinearLayout.LayoutParams lp3 = null;
			
			TextView img_up = (TextView) v.findViewById(R.id.model_naver_textView0);
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(calWidth(27), calHeight(35));
			img_up.setLayoutParams(lp4);
			
			LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(0, calHeight(98), 1f);
			lp5.rightMargin = calWidth(15);
			// lp5 is applied to keyword on every call, before the branch below, so a reused row
			// that last showed the narrow "new" badge gets its normal width back.
			keyword.setLayoutParams(lp5);
			keyword.setTypeface(mData.font);
			keyword.setTextSize(TypedValue.COMPLEX_UNIT_PX, calWidth(27));
			keyword.setTextColor(0xff4d4e53);
			keyword.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			
			// The "new" branch hides the arrow and turns keyword into an empty 82 by 35 badge that
			// shows the new image. The other branch shows the arrow, clears the badge background
			// and pads the right edge, so each branch undoes what the other set on a reused row.
			if(p.getUserId().equals("new"))
			{
				img_up.setVisibility(View.GONE);
				lp3 = new LinearLayout.LayoutParams(calWidth(82), calHeight(35));
				lp3.gravity = Gravity.CENTER;
				lp3.leftMargin = calWidth(15);
				keyword.setLayoutParams(lp3);
				keyword.setBackgroundResource(R.drawable.img_new);
				keyword.setText("");
			}
			else
			{
				img_up.setVisibility(View.VISIBLE);
				img_up.setBackgroundResource(R.drawable.img_up);
				keyword.setBackgroundColor(Color.TRANSPARENT);
				keyword.setPadding(0, 0, calWidth(15), 0);
			}
			
	    }
		return v;
	}
	
	/**
	 * Scales a design height with integer division: on a 1920-pixel-high screen, 98 gives
	 * 1920*98/1280 = 147.
	 */
	public int calHeight(int height)
	{
		return (mData.disHeight * height / 1280);
	}
	
	private int calWidth(int width)
	{
		return (mData.disWidth * width / 720);
	}
}
