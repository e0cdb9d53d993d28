/*
 * Draws the current time as HH:mm and a localized month, day and weekday line centred in the view,
 * and keeps itself current by posting a new invalidate five seconds after each draw. The dial
 * drawable's intrinsic size drives onMeasure and the centred bounds. setAlphaAndSize sets the text
 * alpha, which starts at 0, so nothing is visible until it is called with a nonzero value;
 * setGrayHand switches the text color.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.Calendar;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.Logger;

public class DigitalClockView extends View {
	private static final String TAG = DigitalClockView.class.getName();

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so SUNDAY (1) maps to index 0.
     */
    private static final int[] weekdayNames = {
        R.string.clock_sunday, R.string.clock_monday, R.string.clock_tuesday,
        R.string.clock_wednesday, R.string.clock_thursday, R.string.clock_friday,
        R.string.clock_saturday
    };
    
    /**
     * Indexed directly by Calendar.MONTH, which counts January as 0.
     */
    private static final int[] monthNames = {
        R.string.clock_month_jan, R.string.clock_month_feb, R.string.clock_month_mar,
        R.string.clock_month_apr, R.string.clock_month_may, R.string.clock_month_jun,
        R.string.clock_month_jul, R.string.clock_month_aug, R.string.clock_month_sep,
        R.string.clock_month_oct, R.string.clock_month_nov, R.string.clock_month_dec
    };
	
	private Drawable dialDrawable;
	
    private Calendar calendar;
    private int month, day, weekday;
    private float scale;
    private Paint textPaint;
    private int top;
	private int left;
	private int hour;
	private int minute;
    private int viewWidth;
    private int viewHeight;
    private int centerX;
	private int centerY;
	private int dialWidth;
	private int dialHeight;
	private boolean sizeReady;
	private boolean grayHand;
	private boolean handShadow;
	private int alpha;
    
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here.
     */
    private final int dateOffset = CommonUtils.dpToPx(getContext(), 30);
    private final int timeOffset = CommonUtils.dpToPx(getContext(), 5);
    
    public DigitalClockView(Context context) {
        this(context, null);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitalClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources r = getContext().getResources();
        TypedArray clockTypedArray = context.obtainStyledAttributes(attrs, R.styleable.AnalogClock, defStyle, 0);
        sizeReady = false;
        grayHand = false;
        handShadow = true;
        alpha = 0;
        textPaint = new Paint();
        textPaint.setTextSize(CommonUtils.dpToPx(getContext(), 20));
        
        if (dialDrawable == null) {
            dialDrawable = r.getDrawable(R.drawable.digital_dial);
        }
        
        clockTypedArray.recycle();
        updateTime();
        // Runs before layout, when the size is still zero, so it records the dial size but leaves
        // sizeReady false for onDraw to retry.
        updateSize();
    }

    private void updateSize() {
        // Once sizeReady is set, nothing in this class clears it, so later size changes reach the
        // geometry only through setAlphaAndSize.
        if (sizeReady) {
            return;
        } else {
        	dialWidth = dialDrawable.getIntrinsicWidth();
            dialHeight = dialDrawable.getIntrinsicHeight();
            centerX = (getRight() - getLeft()) / 2;
            centerY = (getBottom() - getTop()) / 2;
            if(centerX != 0 && centerY != 0) {
            	sizeReady = true;
            }
            viewWidth = getRight() - getLeft();
        	viewHeight = getBottom() - getTop();
        	scale = 1.0f;
            // The scale only shrinks, by the tighter ratio: a 400 x 400 dial in a 300 x 350 view
            // gives min(0.75, 0.875) = 0.75.
            if ((viewWidth < dialWidth) || (viewHeight < dialHeight)) {
                float scaleX = (float)viewWidth / (float)dialWidth;
                float scaleY = (float)viewHeight / (float)dialHeight;
                scale = Math.min(scaleX, scaleY);
            }
            updateBounds();
            this.invalidate();
        }
    }

    private void updateBounds() {
    	dialDrawable.setAlpha(alpha);
    	// Bounds use the dial's intrinsic size centred on the view, not the scaled size.
    	dialDrawable.setBounds(centerX - (dialWidth / 2), centerY - (dialHeight / 2), centerX + (dialWidth / 2), centerY + (dialHeight / 2));
    	textPaint.setAlpha(alpha);
    }

    private void updateTime() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // Reuses one Calendar and refreshes it to the current time on every draw.
        calendar.setTimeInMillis(System.currentTimeMillis());
        minute = calendar.get(Calendar.MINUTE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * target is used as a 0 to 255 alpha for both the paint and the dial. Unlike updateSize, this
     * recomputes centre, size and scale on every call and also stores the view's left and top.
     */
    public void setAlphaAndSize(int target) {
    	Logger.generalLog.warn(TAG, "changeSizeAndAlpha alpha = " + target);
    	alpha = target;
    	dialWidth = dialDrawable.getIntrinsicWidth();
        dialHeight = dialDrawable.getIntrinsicHeight();
        centerX = (getRight() - getLeft()) / 2;
        centerY = (getBottom() - getTop()) / 2;
        left = getLeft();
        top = getTop();
        if(centerX != 0 && centerY != 0) {
        	sizeReady = true;
        }
        viewWidth = getRight() - getLeft();
    	viewHeight = getBottom() - getTop();
    	scale = 1.0f;
        if ((viewWidth < dialWidth) || (viewHeight < dialHeight)) {
            float scaleX = (float)viewWidth / (float)dialWidth;
            float scaleY = (float)viewHeight / (float)dialHeight;
            scale = Math.min(scaleX, scaleY);
        }
        updateBounds();
        this.invalidate();
    }
    
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateTime();
        updateSize();
        if(grayHand) {
        	textPaint.setColor(getResources().getColor(R.color.digital_clock_gray_time_color));
    	} else {
    		textPaint.setColor(getResources().getColor(R.color.digital_clock_time_color));
    	}
        
        textPaint.setAntiAlias(true);
        // Must follow setColor, which replaces the paint's alpha with the color's own alpha.
        textPaint.setAlpha(alpha);
        Rect bounds = new Rect();
        DecimalFormat df = new DecimalFormat("00");
        
        // DecimalFormat("00") pads to two digits, so 9:05 becomes "09:05".
        String time = df.format(hour) + ":"  + df.format(minute);
        String date = getContext().getString(R.string.clock_date, 
        								getContext().getString(monthNames[month]), 
        								day, 
        								getContext().getString(weekdayNames[weekday]));
        
        //Draw Time
        textPaint.getTextBounds(time, 0, time.length(), bounds);
        int w = bounds.width();
        int h = bounds.height();
        // The paint is left-aligned, so subtracting half the measured width centres the text. The
        // time baseline is timeOffset above the centre, and the date's is dateOffset - timeOffset
        // (25 dp) below it.
        canvas.drawText(time, centerX - w / 2, centerY - timeOffset, textPaint);
        
        //Draw Date
        textPaint.getTextBounds(date, 0, date.length(), bounds);
        w = bounds.width();
        canvas.drawText(date, centerX - w / 2, centerY + dateOffset - timeOffset, textPaint);
        
        canvas.save();
        
        if (scale < 1.0f) {
            canvas.save();
            canvas.scale(scale, scale, centerX, centerY);
        }
        
        canvas.restore();
        
        // Each draw schedules the next, so the clock repaints every five seconds and a new minute
        // shows within that time.
        postInvalidateDelayed(1000 * 5);
    }
    
    /**
     * Shrinks the desired size only when a spec is bounded and smaller than the dial, using one
     * scale for both sides. A 300 px AT_MOST width with an unspecified height gives 0.75 and asks
     * for 300 x 300 from a 400 x 400 dial; resolveSizeAndState then applies each spec's mode.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if((widthMode != MeasureSpec.UNSPECIFIED) && (widthSize < dialWidth)) {
            scaleX = (float)widthSize / (float)dialWidth;
        }
        
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if((heightMode != MeasureSpec.UNSPECIFIED) && (heightSize < dialHeight)) {
            scaleY = (float)heightSize / (float)dialHeight;
        }
        
        float scale = Math.min(scaleX, scaleY);

        int w = resolveSizeAndState((int)((float)dialWidth * scale), widthMeasureSpec, 0);
        int h = resolveSizeAndState((int)((float)dialHeight * scale), heightMeasureSpec, 0);
        setMeasuredDimension(w, h);
    }
    
    /**
     * Takes effect on the next draw, where it selects the gray or the normal time color.
     */
    public void setGrayHand(boolean grayHand) {
    	this.grayHand = grayHand;
    	invalidate();
    }
    
    public void setHandShadow(boolean handShadow) {
    	this.handShadow = handShadow;
    	invalidate();
    }
}
