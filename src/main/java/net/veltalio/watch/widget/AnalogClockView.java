/*
 * Draws an analog clock face with hour, minute and second hands, optional drop shadows and a date
 * line under the dial, and redraws itself about once a second. The constructor loads thirteen
 * drawables from styled attributes, then reads the time and lays out bounds. Each onDraw refreshes
 * the time into angle fields and retries layout until the view has a nonzero center. It then draws
 * the date text and rotates the canvas about the center to paint each hand, using the gray or
 * normal set as the grayHand flag selects. applyAlpha, setGrayHand and setHandShadow change this
 * shared state and trigger a redraw.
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

import java.util.Calendar;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.CommonUtils;

/**
 * Analog clock widget that displays the current time and date.
 */
public class AnalogClockView extends View {

    private static final String TAG = "net.veltalio.watch.widget.AnalogClockView";

    /**
     * Degrees in a full turn; every angle here is in degrees because Canvas.rotate takes degrees.
     */
    private final float FULL_ANGLE = 360;

    /**
     * Field initializers run after the View constructor has stored the context, so getContext()
     * already works here; values are dp converted to pixels once per instance.
     */
    private final int handBaseOffset = CommonUtils.dpToPx(getContext(),7);
    private final int shadowOffset = CommonUtils.dpToPx(getContext(),7);
    private final int secondHandOffset = CommonUtils.dpToPx(getContext(),10);
    private final int secondShadowOffset = CommonUtils.dpToPx(getContext(),10);
    /**
     * Strip at the bottom of the view kept free of the dial for the date text; it is subtracted
     * when finding centerY and added into totalHeight.
     */
    private final int dialMargin = CommonUtils.dpToPx(getContext(),30);
	private final int textBottomMargin =CommonUtils.dpToPx(getContext(),3);

    /**
     * The normal set is used while grayHand is false; the gray set below replaces the dial, hands
     * and center cap when it is true, and both sets share the three shadow drawables.
     */
    private Drawable dialDrawable;
    private Drawable hourHand;
    private Drawable minuteHand;
    private Drawable secondHand;
    private Drawable hourShadow;
    private Drawable minuteShadow;
    private Drawable secondShadow;

    private Drawable grayDial;
    private Drawable grayHourHand;
    private Drawable grayMinuteHand;
    private Drawable graySecondHand;
    private Drawable centerDrawable;
    private Drawable grayCenterDrawable;

    /**
     * Intrinsic dial size, first set by the constructor's updateLayout call, so onMeasure can rely
     * on it.
     */
    private int dialWidth;
    private int dialHeight;

    /**
     * Created lazily by updateTime and reused on every draw; resetCalendar drops it so the next
     * update builds a fresh one.
     */
    private Calendar calendar;

    private int viewWidth;
    private int viewHeight;
	private int totalHeight;
    /**
     * Uniform shrink factor, never above 1, applied around the center in onDraw when the view is
     * smaller than the dial.
     */
    private float scale;

    private boolean grayHand;
    private boolean handShadow;

	private Paint datePaint;
	/**
	 * Opacity 0 to 255 pushed onto every drawable and the date paint by updateDrawableBounds.
	 */
	private int alpha;
	private int centerX;
	private int centerY;

	private int shadowCenterX;
	private int shadowCenterY;

	private int month;
	private int dayOfMonth;
	/**
	 * Zero-based with Sunday as 0, matching the order of WEEKDAY_NAMES.
	 */
	private int weekdayIndex;

	/**
	 * Degrees clockwise from twelve o'clock; the hands are laid out pointing straight up, so
	 * rotating by these angles aims them.
	 */
	private float hourAngle;
	private float minuteAngle;
	private float secondAngle;

	/**
	 * Fractional hour, minute and second counts; getTimeHour and getTimeMinute overwrite the first
	 * two.
	 */
	private float hourValue;
	private	float minuteValue;
	private	float secondValue;

	/**
	 * Once true, updateLayout returns at once; applyAlpha ignores it and always recomputes.
	 */
	private boolean layoutReady;

	//date infos
	private static final int[] WEEKDAY_NAMES = {
		R.string.clock_sunday,
		R.string.clock_monday,
		R.string.clock_tuesday,
		R.string.clock_wednesday,
		R.string.clock_thursday,
		R.string.clock_friday,
		R.string.clock_saturday
	};
	/**
	 * Indexed directly by Calendar.MONTH, which counts January as 0.
	 */
	private static final int[] MONTH_NAMES = {
		R.string.clock_month_jan,
		R.string.clock_month_feb,
		R.string.clock_month_mar,
		R.string.clock_month_apr,
		R.string.clock_month_may,
		R.string.clock_month_jun,
		R.string.clock_month_jul,
		R.string.clock_month_aug,
		R.string.clock_month_sep,
		R.string.clock_month_oct,
		R.string.clock_month_nov,
		R.string.clock_month_dec
	};

    public AnalogClockView(Context context) {
        this(context, null);
    }

    public AnalogClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalogClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources r = getContext().getResources();

        // Attribute values are read by position: 0 center, 1 gray center, 2 dial, 3 gray dial, 4
        // to 6 hour hand, gray hour hand and hour shadow, 7 to 9 the same for the minute hand, and
        // 10 to 12 for the second hand.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnalogClock, defStyleAttr,
                0);

		// Defaults: colored hands, shadows on, fully opaque.
		layoutReady=false;
        grayHand = false;
        handShadow = true;
		alpha=255;

        datePaint = new Paint();
        datePaint.setColor(getResources().getColor(R.color.analog_clock_date_color));
        datePaint.setTextSize(CommonUtils.dpToPx(getContext(),20));

        dialDrawable = a.getDrawable(2);
        hourHand = a.getDrawable(4);
        minuteHand = a.getDrawable(7);
        secondHand = a.getDrawable(10);
        hourShadow = a.getDrawable(6);
        minuteShadow = a.getDrawable(9);
        secondShadow = a.getDrawable(12);

        grayDial = a.getDrawable(3);
        grayHourHand = a.getDrawable(5);
        grayMinuteHand = a.getDrawable(8);
        graySecondHand = a.getDrawable(11);
        centerDrawable = a.getDrawable(0);
        grayCenterDrawable = a.getDrawable(1);

        // If any one of the thirteen is missing, the whole set is replaced by built-in drawables,
        // so a style can't mix its own pieces with the defaults.
        if (dialDrawable == null || grayDial == null
                || hourHand == null || minuteHand == null || grayCenterDrawable == null
                || secondHand == null || hourShadow == null || minuteShadow == null
                || secondShadow == null || grayHourHand == null || grayMinuteHand == null
                || graySecondHand == null || centerDrawable == null) {
            dialDrawable = r.getDrawable(R.drawable.clock_dial2);
            grayDial = r.getDrawable(R.drawable.clock_dial_gray);
            hourHand = r.getDrawable(R.drawable.clock_hour_sel);
            minuteHand = r.getDrawable(R.drawable.clock_minute_sel);
            secondHand = r.getDrawable(R.drawable.clock_second);
            hourShadow = r.getDrawable(R.drawable.clock_hour_shadow);
            minuteShadow = r.getDrawable(R.drawable.clock_minute_shadow);
            secondShadow = r.getDrawable(R.drawable.clock_second_shadow);
            grayHourHand = r.getDrawable(R.drawable.clock_hour_gray);
            grayMinuteHand = r.getDrawable(R.drawable.clock_minute_gray);
            graySecondHand = r.getDrawable(R.drawable.clock_second_gray);
            centerDrawable = r.getDrawable(R.drawable.clock_center);
            grayCenterDrawable = r.getDrawable(R.drawable.clock_center_gray);
        }
        // A TypedArray must be recycled once read and can't be used afterward.
        a.recycle();

        // Time comes first, then layout. The view has no size yet, so centerX is 0 and centerY is
        // -dialMargin/2, which leaves layoutReady false and lets onDraw finish the layout.
        updateTime();
        updateLayout();

    }

    /**
     * Update layout related variables on here
     */
    private void updateLayout() {
	
		//dont need to update layout
		if(layoutReady)
			return;

        dialWidth = dialDrawable.getIntrinsicWidth();
        dialHeight = dialDrawable.getIntrinsicHeight();
		totalHeight=dialHeight+dialMargin;

        // centerY leaves out the date strip: for example, a 300 px tall view with a 90 px
        // dialMargin gives (300 - 90) / 2 = 105.
        centerX = (getRight() - getLeft())/2;
        centerY = (getBottom() - getTop() - dialMargin)/2;

		shadowCenterX=centerX;
		shadowCenterY=centerY;
		// Both centers must be nonzero, so while the view is unlaid-out the layout is recomputed
		// on every draw.
		if(centerX != 0 && centerY != 0)
			layoutReady=true;

		viewWidth = getRight() - getLeft();
		viewHeight = getBottom() - getTop();

		// Only ever shrinks, and here the height check uses dialHeight alone, while applyAlpha and
		// onMeasure use totalHeight. For example, a view 200 wide and 500 tall with a 400 by 400
		// dial gives min(0.5, 1.25) = 0.5.
		scale = 1;
		if (viewWidth < dialWidth || viewHeight < dialHeight) {
			scale = Math.min((float)viewWidth / dialWidth, (float)viewHeight / dialHeight);
		}

		updateDrawableBounds();
		invalidate();

    }

    /**
     * Update drawable bounds on here
     */
    private void updateDrawableBounds() {

		dialDrawable.setAlpha(alpha);
		// The dial is centered on the pivot at its intrinsic size; the gray dial reuses the same
		// size.
		dialDrawable.setBounds(centerX - dialWidth / 2, centerY - dialHeight / 2,
							   centerX + dialWidth / 2, centerY + dialHeight / 2);

		grayDial.setAlpha(alpha);
		grayDial.setBounds(centerX - dialWidth / 2, centerY - dialHeight / 2,
						   centerX + dialWidth / 2, centerY + dialHeight / 2);

		grayCenterDrawable.setAlpha(alpha);
		grayCenterDrawable.setBounds(centerX - dialWidth / 2, centerY - dialHeight / 2,
									 centerX + dialWidth / 2, centerY + dialHeight / 2);

        int imgWidth = minuteHand.getIntrinsicWidth();
        int imgHeight = minuteHand.getIntrinsicHeight();
		minuteHand.setAlpha(alpha);
        // Each hand stands upright, centered on centerX, with its bottom edge handBaseOffset below
        // centerY, so a short tail sits past the pivot. For example, a 100 px hand with a 20 px
        // offset spans centerY - 80 to centerY + 20.
        minuteHand.setBounds(centerX - imgWidth / 2, centerY - imgHeight + handBaseOffset,
                centerX + imgWidth / 2, centerY + handBaseOffset);

        imgWidth = grayMinuteHand.getIntrinsicWidth();
        imgHeight = grayMinuteHand.getIntrinsicHeight();
		grayMinuteHand.setAlpha(alpha);
        grayMinuteHand.setBounds(centerX - imgWidth / 2, centerY - imgHeight + handBaseOffset,
                centerX + imgWidth / 2, centerY + handBaseOffset);
        imgWidth = minuteShadow.getIntrinsicWidth();
        imgHeight = minuteShadow.getIntrinsicHeight();
		minuteShadow.setAlpha(alpha);
        // Shadows sit around the shadow center with their own offset; onDraw also shifts them 10
        // px down before drawing.
        minuteShadow.setBounds(shadowCenterX - imgWidth / 2, shadowCenterY - imgHeight
								+ shadowOffset, shadowCenterX + imgWidth / 2, shadowCenterY + shadowOffset);

        imgWidth = hourHand.getIntrinsicWidth();
        imgHeight = hourHand.getIntrinsicHeight();
		hourHand.setAlpha(alpha);
        hourHand.setBounds(centerX - imgWidth / 2, centerY - imgHeight + handBaseOffset,
						   centerX + imgWidth / 2, centerY + handBaseOffset);

        imgWidth = grayHourHand.getIntrinsicWidth();
        imgHeight = grayHourHand.getIntrinsicHeight();
		grayHourHand.setAlpha(alpha);
        grayHourHand.setBounds(centerX - imgWidth / 2, centerY - imgHeight + handBaseOffset,
                centerX + imgWidth / 2, centerY + handBaseOffset);
        imgWidth = hourShadow.getIntrinsicWidth();
        imgHeight = hourShadow.getIntrinsicHeight();
        hourShadow.setAlpha(alpha);
        hourShadow.setBounds(shadowCenterX - imgWidth / 2, shadowCenterY - imgHeight
                + shadowOffset, shadowCenterX + imgWidth / 2, shadowCenterY
                + shadowOffset);

        imgWidth = secondHand.getIntrinsicWidth();
        imgHeight = secondHand.getIntrinsicHeight();
		secondHand.setAlpha(alpha);
        // The second hand uses its own, larger tail offset.
        secondHand.setBounds(centerX - imgWidth / 2, centerY - imgHeight + secondHandOffset,
                centerX + imgWidth / 2, centerY + secondHandOffset);
        imgWidth = graySecondHand.getIntrinsicWidth();
        imgHeight = graySecondHand.getIntrinsicHeight();
		graySecondHand.setAlpha(alpha);
        graySecondHand.setBounds(centerX - imgWidth / 2, centerY - imgHeight + secondHandOffset,
                centerX + imgWidth / 2, centerY + secondHandOffset);

        imgWidth = secondShadow.getIntrinsicWidth();
        imgHeight = secondShadow.getIntrinsicHeight();
		secondShadow.setAlpha(alpha);
        secondShadow.setBounds(shadowCenterX - imgWidth / 2, shadowCenterY - imgHeight
                + secondShadowOffset, shadowCenterX + imgWidth / 2,
                shadowCenterY + secondShadowOffset);

        imgWidth = centerDrawable.getIntrinsicWidth();
        imgHeight = centerDrawable.getIntrinsicHeight();
		centerDrawable.setAlpha(alpha);
        // The center caps are centered on the pivot in both axes, so the rotation applied before
        // drawing them does not move them.
        centerDrawable.setBounds(centerX - imgWidth / 2, centerY - imgHeight / 2,
								 centerX + imgWidth / 2, centerY + imgHeight / 2);
        imgWidth = grayCenterDrawable.getIntrinsicWidth();
        imgHeight = grayCenterDrawable.getIntrinsicHeight();
		grayCenterDrawable.setAlpha(alpha);
        grayCenterDrawable.setBounds(centerX - imgWidth / 2, centerY - imgHeight / 2,
									 centerX + imgWidth / 2, centerY + imgHeight / 2);
		// The date text fades together with the face.
		datePaint.setAlpha(alpha);

    }

    /**
     * Update time related variables here
     */
    private void updateTime() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
			// This changes only week-based fields; DAY_OF_WEEK still numbers Sunday as 1.
			calendar.setFirstDayOfWeek(Calendar.MONDAY);
        }

        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        secondValue = calendar.get(Calendar.SECOND);
        // For example, 30 s gives 30 / 60 * 360 = 180 degrees; the modulo keeps the result below
        // 360.
        secondAngle = secondValue / 60 * FULL_ANGLE % FULL_ANGLE;

        // Seconds make the minute hand sweep smoothly: 15 min 30 s gives 15.5, which is 93
        // degrees.
        minuteValue = minute + secondValue / 60;
        minuteAngle = minuteValue / 60 * FULL_ANGLE % FULL_ANGLE;

        // The hour is 24-hour, and dividing by 12 and taking the modulo folds the afternoon onto
        // the dial: 14:30 gives 14.5 / 12 * 360 = 435, then 75 degrees.
        hourValue = hour + (float) minute / 60 + secondValue / 3600;
        hourAngle = hourValue / 12 * FULL_ANGLE % FULL_ANGLE;

		month=calendar.get(Calendar.MONTH);
		dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives 0 to 6.
		weekdayIndex=calendar.get(Calendar.DAY_OF_WEEK) - 1;

    }

	//reset calendar for update date 
	public void resetCalendar(){
		// The next updateTime, run on the next draw, gets a new instance from
		// Calendar.getInstance() with the default time zone and locale in force at that moment.
		calendar=null;
	}

	//apply the given alpha to all drawables and recompute the layout
	public void applyAlpha(int alpha){

		// Stores the alpha, then repeats updateLayout's steps without its layoutReady guard, so
		// bounds and opacity are refreshed even after the layout has settled.
		this.alpha=alpha;

        dialWidth = dialDrawable.getIntrinsicWidth();
        dialHeight = dialDrawable.getIntrinsicHeight();
		totalHeight=dialHeight+dialMargin;

        centerX = (getRight() - getLeft())/2;
        centerY = (getBottom() - getTop() - dialMargin)/2;

		shadowCenterX=centerX;
		shadowCenterY=centerY;

		if(centerX != 0 && centerY != 0)
			layoutReady=true;

		viewWidth = getRight() - getLeft();
		viewHeight = getBottom() - getTop();

		scale = 1;
		if (viewWidth < dialWidth || viewHeight < totalHeight) {
			// For example, a 300 by 245 view with a 400 by 400 dial and a totalHeight of 490 gives
			// min(0.75, 0.5) = 0.5.
			scale = Math.min((float)viewWidth / dialWidth, (float)viewHeight / totalHeight);
		}

		updateDrawableBounds();
		invalidate();
		
	}

	/**
	 * Get Hour only from angle
	 */
	public int getTimeHour(){
		// Turns the angle back into hours on a twelve-hour dial, giving 0 to 11: 75 degrees gives
		// 75 * 12 / 360 = 2.5, which truncates to 2.
		hourValue  = hourAngle % FULL_ANGLE *12 / FULL_ANGLE;
		return (int)hourValue;
	}

	/**
	 * Get Minute only from angle
     */
	public int getTimeMinute(){
		// 93 degrees gives 93 * 60 / 360 = 15.5, which truncates to 15.
		minuteValue = minuteAngle % FULL_ANGLE * 60 / FULL_ANGLE;
		return (int)minuteValue;
	}

    /**
     * Draw clock view to screen
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each frame reads the clock again and retries layout until layoutReady holds.
        updateTime();
        updateLayout();

		datePaint.setAntiAlias(true);

		Rect bounds=new Rect();
		// The month name, day number and weekday name fill the clock_date format string.
		String dateStr=getContext().getString(R.string.clock_date,
											  getContext().getString(MONTH_NAMES[month]),
											  dayOfMonth,
											  getContext().getString(WEEKDAY_NAMES[weekdayIndex]));

		datePaint.getTextBounds(dateStr,0,dateStr.length(),bounds);
		final int textWidth=bounds.width();
		final int textHeight=bounds.height();
		// The text is centered on centerX with its baseline textBottomMargin above the view's
		// bottom edge. It is drawn before the scale step, so it is not shrunk along with the dial.
		canvas.drawText(dateStr,
							centerX-textWidth/2,
							getBottom() - getTop() - textBottomMargin,
						datePaint);

		canvas.save();

        if (scale < 1) {
            canvas.save();
            // The scale is taken about the pivot, so the dial shrinks in place.
            canvas.scale(scale, scale, centerX, centerY);
        }

		if (grayHand) {
            grayDial.draw(canvas);
            canvas.save();
            if (handShadow) {
                // Translate comes before rotate, so the rotation acts on the shadow first and the
                // 10 px shift stays straight down on screen whatever the angle. The restore and
                // save that follow give the hand an untransformed canvas.
                canvas.translate(0, 10);
                canvas.rotate(hourAngle, centerX, centerY);
                hourShadow.draw(canvas);
                canvas.restore();
                canvas.save();
            }
            canvas.rotate(hourAngle, centerX, centerY);
            grayHourHand.draw(canvas);
            canvas.restore();
            canvas.save();

            if (handShadow) {
                canvas.translate(0, 10);
                canvas.rotate(minuteAngle, centerX, centerY);
                minuteShadow.draw(canvas);
                canvas.restore();
                canvas.save();
            }
            canvas.rotate(minuteAngle, centerX, centerY);
            grayMinuteHand.draw(canvas);
            canvas.restore();
            canvas.save();

            if (handShadow) {
                canvas.translate(0, 10);
                canvas.rotate(secondAngle, centerX, centerY);
                secondShadow.draw(canvas);
                canvas.restore();
                canvas.save();
            }
            // The second hand and the center cap share one rotation; the cap is centered on the
            // pivot, so only the hand moves.
            canvas.rotate(secondAngle, centerX, centerY);
            graySecondHand.draw(canvas);
            grayCenterDrawable.draw(canvas);
        } else {
            // Mirrors the gray branch using the colored drawables.
            dialDrawable.draw(canvas);
            canvas.save();

            if (handShadow) {
                canvas.translate(0, 10);
                canvas.rotate(hourAngle, centerX, centerY);
                hourShadow.draw(canvas);
                canvas.restore();
                canvas.save();
            }
            canvas.rotate(hourAngle, centerX, centerY);
            hourHand.draw(canvas);
            canvas.restore();
            canvas.save();

            if (handShadow) {
                canvas.translate(0, 10);
                canvas.rotate(minuteAngle, centerX, centerY);
                minuteShadow.draw(canvas);
                canvas.restore();
                canvas.save();
            }
            canvas.rotate(minuteAngle, centerX, centerY);
            minuteHand.draw(canvas);
            canvas.restore();
            canvas.save();

            if (handShadow) {
                canvas.translate(0, 10);
                canvas.rotate(secondAngle, centerX, centerY);
                secondShadow.draw(canvas);
                canvas.restore();
                canvas.save();
            }
            canvas.rotate(secondAngle, centerX, centerY);
            secondHand.draw(canvas);
            centerDrawable.draw(canvas);
        }

        canvas.restore();
        canvas.save();
		
        canvas.restore();
        // Schedules the next frame about one second later; this repeating request is what keeps
        // the clock ticking while it is shown.
        postInvalidateDelayed(1000);

    }

    /**
     * Requests the dial width and the dial-plus-margin height, shrunk uniformly when a
     * non-UNSPECIFIED spec is smaller. For example, a 400 by 400 dial with a 490 totalHeight and a
     * 245 AT_MOST height gives scaleH 0.5, so the request is 200 by 245.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int measureW = MeasureSpec.getSize(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int measureH = MeasureSpec.getSize(heightMeasureSpec);

        float scale = 1;
        float scaleW = 1;
        float scaleH = 1;
        if(modeW != MeasureSpec.UNSPECIFIED && measureW < dialWidth){
            scaleW = (float)measureW / dialWidth;
        }
        if(modeH != MeasureSpec.UNSPECIFIED && measureH < totalHeight){
            scaleH = (float)measureH/totalHeight;
        }
        // The tighter axis wins, so the clock keeps its aspect ratio.
        scale = Math.min(scaleW, scaleH);

        w = (int) (dialWidth * scale);
        h = (int) (totalHeight * scale);

        // resolveSizeAndState returns the spec size for EXACTLY, caps at it for AT_MOST, and uses
        // the requested size for UNSPECIFIED.
        w = resolveSizeAndState(w, widthMeasureSpec, 0);
        h = resolveSizeAndState(h, heightMeasureSpec, 0);
        setMeasuredDimension(w, h);
    }

    /**
     * Set to show gray hand or not
     *
     * @param isGray is gray hand
     */
    public void setGrayHand(boolean isGray) {
        // The date color is swapped only while the paint's alpha is above 0. setColor replaces the
        // paint's alpha with the color's own, so the stored alpha is applied again afterward.
        grayHand = isGray;
        // Update date's font color
		if(datePaint.getAlpha()>0)
        datePaint.setColor((grayHand ? getResources().getColor(R.color.analog_clock_gray_date_color) :
                getResources().getColor(R.color.analog_clock_date_color)));
		datePaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * Set whether to show hand shadow
     *
     * @param showShadow should show shadow
     */
    public void setHandShadow(boolean showShadow) {
        // Only the flag changes; onDraw reads it on the next frame.
        handShadow = showShadow;
        invalidate();
    }
	
}
