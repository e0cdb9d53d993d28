/*
 * Sliding drawer that replaces the platform measurement so the handle, a fixed offset from the
 * topOffset attribute, and the content are stacked along the drawer's axis. The constructor reads
 * orientation and offset once. onMeasure then measures the handle first, gives the content
 * whatever space is left, and reports the combined size.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class DownToUpSlidingDrawer extends SlidingDrawer {
	private boolean vertical;
	private int topOffset;

	public DownToUpSlidingDrawer(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    // Attributes come back in the order of this array, so index 0 is orientation and index 1
	    // is topOffset; the defaults are vertical and 0 pixels.
	    TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.orientation, android.R.attr.topOffset });
	    int orientation = a.getInt(0, ORIENTATION_VERTICAL);
	    topOffset = a.getDimensionPixelSize(1, 0);
	    a.recycle();
	    vertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
	    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
	    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
	    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
	    int width = 0;
	    int height = 0;
	    View handle = this.getHandle();
	    View content = this.getContent();
	    measureChild(handle, widthMeasureSpec, heightMeasureSpec);

	    if (vertical) {

	        // The content gets the parent's size minus the handle and the offset, keeping the
	        // parent's mode; for example height 800, handle 60 and offset 40 leave 700 for the
	        // content.
	        int contentHeightSpec = MeasureSpec.makeMeasureSpec(heightSpecSize - handle.getMeasuredHeight() - topOffset, heightSpecMode);
	        content.measure(widthMeasureSpec, contentHeightSpec);
	        // Along the main axis the three parts are added; across it the wider of handle and
	        // content wins.
	        height = handle.getMeasuredHeight() + topOffset + content.getMeasuredHeight();
	        width = content.getMeasuredWidth();
	        if (handle.getMeasuredWidth() > width)
	            width = handle.getMeasuredWidth();
	    } else {
	        int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSpecSize - handle.getMeasuredWidth() - topOffset, widthSpecMode);
	        this.getContent().measure(contentWidthSpec, heightMeasureSpec);
	        width = handle.getMeasuredWidth() + topOffset + content.getMeasuredWidth();
	        height = content.getMeasuredHeight();
	        if (handle.getMeasuredHeight() > height)
	            height = handle.getMeasuredHeight();
	    }
	    setMeasuredDimension(width, height);
	}
}
