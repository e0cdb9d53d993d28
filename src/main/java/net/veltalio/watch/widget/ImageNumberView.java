/*
 * Draws a string as a row of drawable images, one per character found in a static
 * character-to-resource table, with fixed spacing between them. setSpeed rebuilds the drawable
 * list and the total content size, then either requests a new layout or repaints the affected
 * area. That content size feeds the suggested minimum sizes used by onMeasure. onDraw centers the
 * row and aligns the images on a common bottom edge.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ImageNumberView extends View{

    /**
     * Gap in pixels placed between adjacent digit images, never before the first one.
     */
    private static final int digitSpacing = 6;

    /**
     * Keyed by a character's numeric value; a character with no entry yields resource id 0 and is
     * skipped.
     */
    private static final SparseIntArray digitResIds = new SparseIntArray();

    private int contentWidth, contentHeight;
    private String speed;
    private List<Drawable> digitDrawables = new ArrayList<Drawable>();

    @Override
    protected int getSuggestedMinimumWidth() {
        return Math.max(contentWidth, super.getSuggestedMinimumWidth());
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return Math.max(contentHeight, super.getSuggestedMinimumHeight());
    }

    public ImageNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setSpeed(String.valueOf(0));
    }

    /**
     * Resolves the wanted size against the spec: UNSPECIFIED uses the wanted size, AT_MOST caps it
     * (wanted 150 under AT_MOST 100 gives 100), and EXACTLY takes the spec size.
     */
    private static int resolveDimension(int size, int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
            default:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, size);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private Drawable getDigitDrawable(int digit){
        // The char passed in is widened to its character code, so '7' looks up key 55, not 7.
        int resId = digitResIds.get(digit, 0);
        if (resId == 0){
            return null;
        }
        return (getResources().getDrawable(resId));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int contentWidth = getWidth();
        int contentHeight = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();


        // The local contentWidth and contentHeight shadow the fields, which hold the row size. The
        // row is centered in the padded area: width 200, no padding and a 120 px row give x = 40.
        int x = ((contentWidth + paddingLeft) - paddingRight - this.contentWidth) >> 1;
        // y is the shared bottom edge: half the padded height plus half the tallest image, so the
        // row is vertically centered and shorter images line up on the bottom.
        int y = ((contentHeight + paddingTop) - paddingBottom + this.contentHeight) >> 1;
        // Draw each digit in place
        for (Drawable digitDrawable : digitDrawables) {
            int right = x + digitDrawable.getIntrinsicWidth();
            digitDrawable.setBounds(x, y-digitDrawable.getIntrinsicHeight(), right, y);
            digitDrawable.draw(canvas);
            x = right + digitSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveDimension(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveDimension(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }


    public void setSpeed(String newValue) {

        // Unchanged text is ignored; TextUtils.equals also treats two nulls as equal. After the
        // constructor's call with "0", speed is non-null.
        if (TextUtils.equals(newValue, speed))
            return;


        // Remember the previous size before recomputing it
        final int oldWidth = contentWidth;
        final int oldHeight = contentHeight;
        contentHeight = contentWidth = 0;

        // Now work out the images required for each digit, and the total size

        this.speed = newValue;
        digitDrawables.clear();
        int length = newValue.length();
        for (int i = 0; i < length; i++) {
            char digit = newValue.charAt(i);
            Drawable digitDrawable = getDigitDrawable(digit);
            if (digitDrawable == null)
                continue;

            digitDrawables.add(digitDrawable);
            // Spacing is added before every image after the first: three 20 px images give 20 + 26
            // + 26 = 72 px.
            contentWidth += digitDrawables.size() > 1 ? digitDrawable.getIntrinsicWidth() + digitSpacing : digitDrawable.getIntrinsicWidth();
            contentHeight = Math.max(contentHeight, digitDrawable.getIntrinsicHeight());
        }

        final ViewGroup.LayoutParams lp = getLayoutParams();
        // With no layout params or a wrap_content width, the view's size follows its content, so a
        // size change needs a new layout pass.
        if (lp == null || lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (contentWidth != oldWidth || contentHeight != oldHeight) {
                // The layout size has changed. Cause a re-layout pass
                requestLayout();
                invalidate();
                return;
            }
        }

        // Otherwise only a centered box as large as the bigger of the old and new content is
        // redrawn, covering pixels the old digits may have left behind.
        final int w = Math.max(contentWidth, oldWidth);
        final int h = Math.max(contentHeight, oldHeight);
        final int cX = (getWidth() - w) >> 1;
        final int cY = (getHeight() - h) >> 1;
        invalidate(cX, cY, cX + w, cY + h);
    }

}
