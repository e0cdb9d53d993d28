/*
 * Draws an analog clock face with hour and minute hands and lets the user set a time by dragging
 * either hand. onSizeChanged fixes the centre and face radius, and onDraw paints the centre dot,
 * tick marks and both hands from two degree fields, where 0 is straight up and angles grow
 * clockwise. Once setTime or setAdjustEnable(true) has enabled adjustment, a touch less than 5
 * degrees from a hand starts a drag. Moves turn the touch point into a degree and the stored time,
 * and on release the other hand animates to match. The chosen time is kept in timeParts and read
 * through getHour and getMinute.
 */
package net.veltalio.watch.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.CommonUtils;

public class AdjustTimeClock extends View {


    private int viewWidth;
    private int viewHeight;
    private float centerX;
    private float centerY;
    private float markX;
    private float markY;
    /**
     * Radius of the tick circle in pixels; the dots at the hand tips are drawn just outside it.
     */
    private float clockRadius;

    private int clockMargin;

    private Context context;
    private float density;
    private Paint pointerDotPaint;

    private Paint hourHandPaint;
    private Paint hourHandSelectedPaint;
    private Paint hourHandTouchPaint;

    private Paint minuteHandPaint;
    private Paint minuteHandSelectedPaint;
    private Paint minuteHandTouchPaint;

    private Paint degreeMarkPaint;

    private Paint activeDotPaint;
    private Paint touchDotPaint;

    private Paint hourTickPaint;
    private Paint minuteTickPaint;

    private Paint centerPaint;
    private int centerColor;
    private int centerRadius;

    private int smallDotRadius;
    private int dotRadius;

    /**
     * Opacity applied to the tick, hand and centre paints at each draw; init sets it to fully
     * opaque.
     */
    private int alpha = 255;

    /**
     * Slot 3 holds the hour on the 12-hour face and slot 4 the minute; getHour and getMinute
     * return these two slots.
     */
    private int[] timeParts = new int[7];

    /**
     * Dragging marks the hand currently under the finger; it is drawn with the touch paint and the
     * large touch dot.
     */
    private boolean hourDragging = false;
    private boolean minuteDragging = false;

    /**
     * Marks the selected hand, which is drawn last so it lies over the other, with the selected
     * paint and larger dot.
     */
    private boolean hourOnTop = false;
    private boolean minuteOnTop = false;

    /**
     * Hand angles in degrees, 0 at the top and increasing clockwise; the setters reduce them
     * modulo 360.
     */
    private int hourDegree = 0;
    private int minuteDegree = 0;

    /**
     * Replaced by a fresh animator on each release. The placeholder created in init lets isRunning
     * and cancel be called before the first animation.
     */
    private ValueAnimator minuteAnimator;
    private ValueAnimator hourAnimator;

    private final long animationDuration = 2000L;
    private final int minuteStep = 5;

    private final float baseStroke = 1.0F;
    private final float strokeFactor = 2f;
    private final float dotStroke = 3.0f;

    private final float tickOffset = 15.0f;


    private boolean adjustEnabled = false;

    public AdjustTimeClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdjustTimeClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Runs after the hour hand is released. It derives the minute from the hour angle and sweeps
     * the minute hand there over two seconds, redrawing each frame through setMinuteDegree. E.g.
     * hourDegree 95 gives 3:10, so the minute hand animates from its current angle to 60 degrees.
     */
    private void animateMinute() {
        updateTimeFromDegrees(hourDegree);
        final int targetValue = timeParts[4] * 6;
        final int startValue = minuteDegree;
        // Cancelling a running sweep before creating the next one keeps two animators from writing
        // minuteDegree at once.
        if (minuteAnimator.isRunning()) {
            minuteAnimator.cancel();
            clearAnimation();
        }
        minuteAnimator = ValueAnimator.ofInt(startValue, targetValue);
        minuteAnimator.setDuration(animationDuration);
        minuteAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        minuteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                AdjustTimeClock.this.setMinuteDegree(val);
            }
        });
        minuteAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }
        });
        minuteAnimator.start();
    }

    private void updateMinuteFromDegree(int degree) {
        // Adding 5 before the integer divide rounds up to the next whole minute at 6 degrees each.
        // 1 degree gives minute 1, and 355 gives 60, which is stored as 0.
        int minute = (degree + 5) / 6;
        timeParts[4] = minute == 60 ? 0 : minute;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.density = getResources().getDisplayMetrics().density;
        alpha = 0xFF;

        // Attributes are read by styleable index, with density-scaled or plain-colour defaults.
        // The hour and minute tick values come from the same two indices, so both tick paints end
        // up alike.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AdjustTimeClock);

        float hourTickStroke = a.getDimension(1, density * 2.0F);
        int hourTickColor = a.getColor(0, Color.WHITE);
        float miuteTickStroke = a.getDimension(1, density * 2.0F);
        int minuteTickColor = a.getColor(0, Color.WHITE);

        float hourHandStroke = a.getDimension(7, density * 4.0F);
        float hourHandSelectedStroke = a.getDimension(4, density * 4.0F);
        float hourHandTouchStroke = a.getDimension(6, density * 4.0F);
        int hourHandColor = a.getColor(2, Color.LTGRAY);
        int selectedHandColor = a.getColor(3, Color.WHITE);
        int touchHandColor = a.getColor(5, Color.YELLOW);


        float hmHandStroke = a.getDimension(19, density * 3.0F);
        float hmHandTouchStroke = a.getDimension(18, density * 3.0F);
        float hmHandSelectedStroke = a.getDimension(16, density * 3.0F);
        int hHandColor = a.getColor(14, Color.LTGRAY);
        int selectedMinuteHandColor = a.getColor(15, Color.WHITE);
        int touchMinuteHandColor = a.getColor(17, Color.YELLOW);

        float degreeMarkStroke = a.getDimension(21, density * 3.0F);
        int degreeMarkColor = a.getColor(20, Color.argb(125, 125, 125, 125));

        int pointerDotColor = a.getColor(8, Color.LTGRAY);
        int activeDotColor = a.getColor(9, Color.WHITE);
        int touchDotColor = a.getColor(11, Color.YELLOW);

        // recycle returns the TypedArray; no attribute can be read from it after this line.
        a.recycle();

        centerPaint = new Paint();
        centerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        centerPaint.setStrokeWidth(density * (baseStroke + 1.0f));
        centerPaint.setAntiAlias(true);
        // A zero colour counts as unset and falls back to yellow.
        if (centerColor == 0) {
            centerColor = Color.YELLOW;
        }
        centerPaint.setColor(centerColor);
        centerRadius = (int) (density * 10f);


        hourTickPaint = new Paint();
        hourTickPaint.setStrokeWidth(hourTickStroke);
        hourTickPaint.setAntiAlias(true);
        hourTickPaint.setColor(hourTickColor);

        minuteTickPaint = new Paint();
        minuteTickPaint.setStrokeWidth(miuteTickStroke);
        minuteTickPaint.setAntiAlias(true);
        minuteTickPaint.setColor(minuteTickColor);

        minuteHandPaint = new Paint();
        minuteHandPaint.setStrokeWidth(hmHandStroke);
        minuteHandPaint.setAntiAlias(true);
        minuteHandPaint.setColor(hHandColor);
        minuteHandPaint.setStyle(Paint.Style.STROKE);

        minuteHandTouchPaint = new Paint();
        minuteHandTouchPaint.setStrokeWidth(hmHandTouchStroke);
        minuteHandTouchPaint.setAntiAlias(true);
        minuteHandTouchPaint.setColor(touchMinuteHandColor);
        minuteHandTouchPaint.setStyle(Paint.Style.STROKE);

        minuteHandSelectedPaint = new Paint();
        minuteHandSelectedPaint.setStrokeWidth(hmHandSelectedStroke);
        minuteHandSelectedPaint.setAntiAlias(true);
        minuteHandSelectedPaint.setColor(selectedMinuteHandColor);
        minuteHandSelectedPaint.setStyle(Paint.Style.STROKE);

        hourHandPaint = new Paint();
        hourHandPaint.setStrokeWidth(hourHandStroke);
        hourHandPaint.setAntiAlias(true);
        hourHandPaint.setColor(hourHandColor);
        hourHandPaint.setStyle(Paint.Style.STROKE);

        hourHandSelectedPaint = new Paint();
        hourHandSelectedPaint.setStrokeWidth(hourHandSelectedStroke);
        hourHandSelectedPaint.setAntiAlias(true);
        hourHandSelectedPaint.setColor(selectedHandColor);
        hourHandSelectedPaint.setStyle(Paint.Style.STROKE);

        hourHandTouchPaint = new Paint();
        hourHandTouchPaint.setStrokeWidth(hourHandTouchStroke);
        hourHandTouchPaint.setAntiAlias(true);
        hourHandTouchPaint.setColor(touchHandColor);
        hourHandTouchPaint.setStyle(Paint.Style.STROKE);

        pointerDotPaint = new Paint();
        pointerDotPaint.setStrokeWidth(density * (baseStroke + 1.0f));
        pointerDotPaint.setAntiAlias(true);
        pointerDotPaint.setColor(pointerDotColor);
        pointerDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        activeDotPaint = new Paint();
        activeDotPaint.setStrokeWidth(density * (baseStroke + 1.0f));
        activeDotPaint.setAntiAlias(true);
        activeDotPaint.setColor(activeDotColor);
        activeDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        touchDotPaint = new Paint();
        touchDotPaint.setStrokeWidth(density * (baseStroke + 1.0f));
        touchDotPaint.setAntiAlias(true);
        touchDotPaint.setColor(touchDotColor);
        touchDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        degreeMarkPaint = new Paint();
        degreeMarkPaint.setStrokeWidth(degreeMarkStroke);
        degreeMarkPaint.setAntiAlias(true);
        degreeMarkPaint.setColor(degreeMarkColor);
        degreeMarkPaint.setStyle(Paint.Style.STROKE);

        // Converts dp to pixels for the margin around the face, the dot radius of an idle hand and
        // the larger dot radius of a selected or dragged hand.
        clockMargin = CommonUtils.dpToPx(context, 20.0F);
        smallDotRadius = CommonUtils.dpToPx(context, 10.0F);
        dotRadius = CommonUtils.dpToPx(context, 13.0F);

        minuteAnimator = ValueAnimator.ofInt(0, 0);
        hourAnimator = ValueAnimator.ofInt(0, 0);

        // Starts with touch handling off and no hand selected; setTime or setAdjustEnable turns it
        // on.
        adjustEnabled = false;
        hourOnTop = false;
        hourDragging = false;
        minuteOnTop = false;
        minuteDragging = false;
    }

    private void drawCenter(Canvas canvas) {
        float cStroke = centerPaint.getStrokeWidth();
        centerPaint.setAlpha(alpha);
        canvas.drawCircle(centerX, centerY, centerRadius, centerPaint);
    }

    /**
     * Hits only when adjustment is enabled and the touch angle is less than 5 degrees from the
     * minute hand, measured the short way round. A touch at 358 with the hand at 2 gives 356,
     * reduced to 4, which is a hit. The distance from the centre is not checked.
     */
    private boolean hitTestMinute(float x, float y) {
        if (!adjustEnabled) {
            return false;
        }
        int angle = getAngle(x, y);
        int deltaDegree = Math.abs(angle - minuteDegree);
        deltaDegree = Math.min(deltaDegree, 360 - deltaDegree);
        return deltaDegree < 5;
    }

    /**
     * Runs after the minute hand is released. It sets the minute from an angle and moves the hour
     * hand to the hour plus that fraction of an hour, at 30 degrees per hour. E.g. hour 3 and
     * minute 30 give 3.5 × 30 = 105 degrees.
     */
    private void animateHour() {
        updateMinuteFromDegree(hourDegree);
        // This call overwrites the minute stored by the line above, so the minute hand's angle
        // decides the value used below.
        updateMinuteFromDegree(minuteDegree);
        float angler = timeParts[3] + (timeParts[4]) / 60f;
        final int targetValue = (int) (angler * 30.0F);
        final int startValue = hourDegree;
        if (hourAnimator.isRunning()) {
            hourAnimator.cancel();
            clearAnimation();
        }
        hourAnimator = ValueAnimator.ofInt(startValue, targetValue);
        hourAnimator.setDuration(animationDuration);
        hourAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        hourAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                AdjustTimeClock.this.setHourDegree(val);
            }
        });
        hourAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }
        });
        hourAnimator.start();
    }

    /**
     * Reads both parts from one hour-hand angle: 30 degrees per hour and, within the hour, 2
     * minutes per degree. E.g. 95 degrees gives hour 3 and minute 10.
     */
    private void updateTimeFromDegrees(int degree) {
        int hour = degree / 30;
        timeParts[3] = hour == 12 ? 0 : hour;
        timeParts[4] = degree % 30 * 2;
    }

    /**
     * Draws twelve hour ticks from the full radius in to 80 percent, each followed by four shorter
     * ticks that reach in to 90 percent. Alpha is applied first so every frame uses the current
     * opacity.
     */
    private void drawTicks(Canvas canvas) {
        hourTickPaint.setAlpha(alpha);
        minuteTickPaint.setAlpha(alpha);
        for (int i = 1; i < 13; i++) {
            double angle = (i * 1.00f) / 12f * 2 * Math.PI;
            double lx = centerX + Math.cos(angle) * clockRadius;
            double ly = centerY + Math.sin(angle) * clockRadius;
            double adjX = centerX + Math.cos(angle) * clockRadius * 0.8f;
            double adjY = centerY + Math.sin(angle) * clockRadius * 0.8f;
            canvas.drawLine((float) lx, (float) ly, (float) adjX, (float) adjY, hourTickPaint);
            for (int j = 1; j < 5; j++) {
                double imx = (i * 1.00f) / 12f + j / 5f;
                double imAngle = imx * 2 * Math.PI;
                lx = centerX + Math.cos(imAngle) * clockRadius;
                ly = centerY + Math.sin(imAngle) * clockRadius;
                adjX = centerX + Math.cos(imAngle) * clockRadius * 0.9f;
                adjY = centerY + Math.sin(imAngle) * clockRadius * 0.9f;
                canvas.drawLine((float) lx, (float) ly, (float) adjX, (float) adjY, minuteTickPaint);
            }
        }
    }


    private boolean hitTestHour(float x, float y) {
        if (!adjustEnabled) {
            return false;
        }
        int angle = getAngle(x, y);
        int deltaDegree = Math.abs(angle - hourDegree);
        deltaDegree = Math.min(deltaDegree, 360 - deltaDegree);
        return deltaDegree < 5;
    }

    /**
     * Turns a touch point into a clock angle: 0 straight above the centre, 90 to the right, 180
     * below and 270 to the left. It takes the acute angle from atan of the absolute offsets, then
     * places it by quadrant. E.g. 10 px right and 10 px above gives res 45 and returns 90 − 45 =
     * 45. Points within 1 px of the horizontal or vertical line through the centre snap to an
     * exact quarter.
     */
    private int getAngle(float x, float y) {
        final int smallQuadrant = 90;
        final int fullQuadrant = 360;
        float deltaY = Math.abs(y - centerY), deltaX = Math.abs(x - centerX);
        boolean xRight = (x > centerX);
        // Screen y grows downward, so this flag is true when the touch is above the centre.
        boolean yBottom = (y < centerY);

        if (deltaY <= 1f) {
            return (xRight ? smallQuadrant : 3 * smallQuadrant);
        }
        if (deltaX <= 1f) {
            return (yBottom ? 0 : 2 * smallQuadrant);
        }
        // The cast truncates to whole degrees, so outside the snapped cases the result lies from 0
        // to 359.
        int res = (int) (Math.atan(deltaY / deltaX) * 180 / Math.PI);

        if (xRight && yBottom) {
            return smallQuadrant - res;
        } else if (xRight && !yBottom) {
            return smallQuadrant + res;
        } else if (!xRight && !yBottom) {
            return 3 * smallQuadrant - res;
        } else if (!xRight && yBottom) {
            return fullQuadrant - smallQuadrant + res;
        } else {
            return res;
        }
    }

    /**
     * Turns the canvas so the positive x axis points up, which lets each hand be drawn as a
     * horizontal line and then rotated by its own degree. The hand marked on top is drawn second
     * so it covers the other.
     */
    private void drawHands(Canvas canvas) {
        minuteHandPaint.setAlpha(alpha);
        hourHandPaint.setAlpha(alpha);
        canvas.save();
        canvas.rotate(270f, centerX, centerY);//move to 270 degree
        if (hourOnTop) {
            drawMinuteHand(canvas);
            drawHourHand(canvas);
        } else {
            drawHourHand(canvas);
            drawMinuteHand(canvas);
        }
        canvas.restore();
    }

    /**
     * The line starts 15 dp behind the centre and runs 60 percent of the radius. Its paint and the
     * dot beyond the face show the state: dragging, selected, or idle with the smaller dot. save
     * and restore keep this hand's rotation from carrying over to the minute hand.
     */
    private void drawHourHand(Canvas canvas) {
        float sx = centerX - density * 15f;
        float sy = centerY;
        canvas.save();
        canvas.rotate(hourDegree, centerX, centerY);
        drawHourMark(canvas);
        if (hourDragging) {
            canvas.drawLine(sx, sy, sx + clockRadius * 0.6f, sy, hourHandTouchPaint);
            // The dot is centred one dot radius beyond the tick circle, so its edge touches the
            // face.
            canvas.drawCircle(this.centerX + clockRadius + dotRadius, centerY, dotRadius, touchDotPaint);
        } else if (hourOnTop) {
            canvas.drawLine(sx, sy, sx + clockRadius * 0.6f, sy, hourHandSelectedPaint);
            canvas.drawCircle(this.centerX + clockRadius + dotRadius, centerY, dotRadius, activeDotPaint);
        } else {
            canvas.drawLine(sx, sy, sx + clockRadius * 0.6f, sy, hourHandPaint);
            canvas.drawCircle(this.centerX + clockRadius + smallDotRadius, centerY, smallDotRadius, pointerDotPaint);
        }
        canvas.restore();
    }


    private void drawHourMark(Canvas canvas) {
        // No mark is drawn when the hand is less than 5 degrees from straight up or straight down.
        if ((hourDegree > 355 && hourDegree <= 360) || (hourDegree >= 0 && hourDegree < 5) || (hourDegree > 175 && hourDegree < 185)) {
            return;
        }
        markX = centerX - density * 15f;
        // Shifts the mark 3 dp to one side of the hand line; the side switches at 180 degrees.
        if (hourDegree >= 0 && hourDegree <= 180) {
            markY = centerY + density * 3f;
        } else {
            markY = centerY - density * 3f;
        }
        canvas.drawLine(markX, markY, markX + clockRadius * 0.4f, markY, degreeMarkPaint);

    }

    /**
     * Uses the same layout as the hour hand, but the line runs 80 percent of the radius and the
     * mark 60 percent.
     */
    private void drawMinuteHand(Canvas canvas) {
        float sx = centerX - density * 15f;
        float sy = centerY;
        canvas.save();
        canvas.rotate(minuteDegree, centerX, centerY);
        drawMinuteMark(canvas);
        if (minuteDragging) {
            canvas.drawLine(sx, sy, sx + clockRadius * 0.8f, sy, minuteHandTouchPaint);
            canvas.drawCircle(this.centerX + clockRadius + dotRadius, centerY, dotRadius, touchDotPaint);
        } else if (minuteOnTop) {
            canvas.drawLine(sx, sy, sx + clockRadius * 0.8f, sy, minuteHandSelectedPaint);
            canvas.drawCircle(this.centerX + clockRadius + dotRadius, centerY, dotRadius, activeDotPaint);
        } else {
            canvas.drawLine(sx, sy, sx + clockRadius * 0.8f, sy, minuteHandPaint);
            canvas.drawCircle(this.centerX + clockRadius + smallDotRadius, centerY, smallDotRadius, pointerDotPaint);
        }
        canvas.restore();

    }

    private void drawMinuteMark(Canvas canvas) {
        if ((minuteDegree > 355 && minuteDegree <= 360) || (minuteDegree >= 0 && minuteDegree < 5) || (minuteDegree > 175 && minuteDegree < 185)) {
            return;
        }
        markX = centerX - density * 15f;
        if (minuteDegree >= 0 && minuteDegree <= 180) {
            markY = centerY + density * 3f;
        } else {
            markY = centerY - density * 3f;
        }
        canvas.drawLine(markX, markY, markX + clockRadius * 0.6f, markY, degreeMarkPaint);
    }

    /**
     * Reduces the angle modulo 360, e.g. 370 becomes 10, and schedules a redraw.
     */
    private void setHourDegree(int degree) {
        hourDegree = degree % 360;
        invalidate();
    }

    private void setMinuteDegree(int degree) {
        minuteDegree = degree % 360;
        invalidate();
    }

    public int getHour() {
        return timeParts[3];
    }

    public int getMinute() {
        return timeParts[4];
    }

    /**
     * Places both hands for a given time and enables adjustment, which selects the hour hand. The
     * hour angle adds half a degree per minute, rounded down. 14:45 gives hour 2, (420 + 22) mod
     * 360 = 82 degrees, and a minute angle of 270.
     */
    public void setTime(int hour, int minute) {
        timeParts[3] = hour % 12;
        timeParts[4] = minute;
        hourDegree = (hour * 30 + minute / 2) % 360;
        minuteDegree = minute * 6 % 360;
        setAdjustEnable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCenter(canvas);//draw center point
        drawTicks(canvas);//draw tick marks
        drawHands(canvas);//draw all hands.


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        centerX = (this.viewWidth * 1.00f) / 2f;
        centerY = (this.viewHeight * 1.00f) / 2f;

        // The face radius is half the shorter side minus the centre stroke, the margin and one
        // large-dot diameter. This leaves room for the dot drawn outside the face.
        clockRadius = (viewWidth > viewHeight ? viewHeight / 2f : viewWidth / 2) - centerPaint.getStrokeWidth() - clockMargin - dotRadius * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true from a down event lets the view receive the following moves and the up. A
        // down away from both hands returns false, so the rest of that gesture is not handled
        // here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP: {
                boolean eventConsumed = false;
                // Releasing the hour hand keeps it selected and sweeps the minute hand to the
                // minute its angle implies.
                if (hourDragging) {
                    hourDragging = false;
                    hourOnTop = true;
                    minuteOnTop = false;
                    minuteDragging = false;
                    eventConsumed = true;
                    AdjustTimeClock.this.animateMinute();
                }
                // Releasing the minute hand selects it and sweeps the hour hand to match.
                if (minuteDragging) {
                    minuteDragging = false;
                    minuteOnTop = true;
                    hourOnTop = false;
                    hourDragging = false;
                    AdjustTimeClock.this.animateHour();
                    invalidate();
                    return true;
                }
                invalidate();
                return eventConsumed;
            }
            case MotionEvent.ACTION_DOWN: {
                boolean eventConsumed = false;
                float eventX = event.getX();
                float eventY = event.getY();
                boolean hitHour = hitTestHour(eventX, eventY);
                boolean hitMinute = hitTestMinute(eventX, eventY);
                // The minute hand is tested first, so it is grabbed when both hands lie less than
                // 5 degrees from the touch. Cancelling its animator stops a running sweep from
                // fighting the drag.
                if (hitMinute) {
                    minuteAnimator.cancel();
                    minuteOnTop = true;
                    minuteDragging = true;
                    hourOnTop = false;
                    hourDragging = false;
                    eventConsumed = true;
                    invalidate();
                } else if (hitHour) {
                    hourAnimator.cancel();
                    hourOnTop = true;
                    hourDragging = true;
                    minuteOnTop = false;
                    minuteDragging = false;
                    eventConsumed = true;
                    invalidate();
                } else {
                    invalidate();
                }
                return eventConsumed;
            }

            case MotionEvent.ACTION_MOVE: {
                boolean eventConsumed = false;
                if (hourDragging) {
                    // The hour angle jumps straight to the finger, and both hour and minute are
                    // recomputed from it on every move.
                    hourDegree = getAngle(event.getX(), event.getY());
                    updateTimeFromDegrees(hourDegree);
                    eventConsumed = true;
                    invalidate();
                } else if (minuteDragging) {
                    // Only the minute changes while dragging; the hour hand and stored hour stay
                    // until release.
                    minuteDegree = getAngle(event.getX(), event.getY());
                    updateMinuteFromDegree(minuteDegree);
                    eventConsumed = true;
                    invalidate();
                } else {
                    invalidate();
                }
                return eventConsumed;
            }
            default:
                return false;
        }

    }


    /**
     * Enabling selects the hour hand. In both cases any drag and any minute selection are cleared
     * and the view is redrawn.
     */
    public void setAdjustEnable(boolean flag) {
        this.adjustEnabled = flag;
        if (adjustEnabled) {
            hourOnTop = true;
        } else {
            hourOnTop = false;
        }
        hourDragging = false;
        minuteOnTop = false;
        minuteDragging = false;
        invalidate();
    }
}
