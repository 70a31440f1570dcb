/*
 * Contract for an indicator bound to a ViewPager that hears its page changes, moves to a page and
 * redraws when the data changes.
 */
package knp.link.cover.manager;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	void notifyDataSetChanged();
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    public void getTextView(TextView text);
}
