/*
 * A list that forwards each touch to the SlideView row pressed last, and stops its own scrolling
 * while that row claims a move.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import net.veltalio.watch.lib.util.Logger;

public class ListViewCompat extends ListView {
	
	private SlideView focusedItemView;
	
	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) motionEvent.getX();
			int y = (int) motionEvent.getY();
			int position = pointToPosition(x, y);
			if (Logger.enabled) { 
				Logger.fourthLog.debug("ListViewCompat", "postion=" + position);
			}
			if(position != INVALID_POSITION) {
				// Converts the adapter position to a child index: position 12 with first visible
				// 10 gives child 2. Every row must be a SlideView, and a down outside any row
				// keeps the earlier one.
				focusedItemView = (SlideView) getChildAt(position - getFirstVisiblePosition());
				if (Logger.enabled) { 
					Logger.fourthLog.debug("ListViewCompat", "FocusedItemView=" + focusedItemView);
				}
			}
		}
		boolean result = true;
		if (focusedItemView != null) {
			result = focusedItemView.handleTouchEvent(motionEvent);
		}
		// A false result from the row during a move makes the list consume the event without
		// scrolling.
		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && !result) {
			return true;
		}
		
		return super.onTouchEvent(motionEvent);
	}

}
