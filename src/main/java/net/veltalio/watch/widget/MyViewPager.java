/*
 * A ViewPager whose swipe paging can be switched off with setNoScroll; setCurrentItem still
 * changes pages, since the other overrides only delegate.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewPager(Context context) {
		super(context);
	}

	private boolean noScroll = false;



	@Override
	public void setCurrentItem(int pos, boolean smoothScroll) {
		super.setCurrentItem(pos, smoothScroll);
	}


	public void setNoScroll(boolean pNoScroll) {
		this.noScroll = pNoScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When locked, the pager neither intercepts nor handles touches, so they stay with its
		// children or pass up to the parent.
		if (noScroll) {
			return false;
		} else {
			return super.onInterceptTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noScroll) {
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}
}
