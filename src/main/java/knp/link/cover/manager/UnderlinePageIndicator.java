/*
 * Draws a bar one page wide that slides along under a ViewPager as the user swipes. It registers
 * itself as the pager's page-change listener and stores the scroll state that onDraw reads. It
 * records each selected page in the shared StaticData and forwards every event to one optional
 * outer listener.
 */
package knp.link.cover.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

/**
 * Draws an underline under the current page of a ViewPager. As the pager's
 * OnPageChangeListener it keeps StaticData.position on the page the user turned to.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

	private StaticData mData = StaticData.GetInstance();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int currentPage;
	/**
	 * Fraction from 0 to 1 of the way from currentPage to the next page, as the pager reports it
	 * while scrolling.
	 */
	private float positionOffset;

	public UnderlinePageIndicator(Context context) {
		super(context);
		paint.setColor(0xff40DAC5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		float pageWidth = (float) getWidth() / count;
		// The bar is width/count wide and shifted by the fractional page: with width 720, 4 pages,
		// page 1 and offset 0.5, left = 180 * 1.5 = 270.
		float left = pageWidth * (currentPage + positionOffset);
		canvas.drawRect(left, 0, left + pageWidth, getHeight(), paint);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already on the pager; an outer listener must go through
		// setOnPageChangeListener to keep getting events.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	/**
	 * Needs setViewPager first, since mViewPager is used here without a null check.
	 */
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void getTextView(TextView text) {
	}

	public void onPageScrolled(int position, float offset, int offsetPixels) {
		currentPage = position;
		positionOffset = offset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, offset, offsetPixels);
		}
	}

	public void onPageSelected(int position) {
		// Only selection, not scrolling, updates the shared position, and the offset is zeroed so
		// the bar snaps onto the whole page.
		mData.position = position;
		currentPage = position;
		positionOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
