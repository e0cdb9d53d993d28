/*
 * Draws a horizontal speed meter along the bottom padding edge: a filled bar up to an indicator
 * tick, a translucent track after it, and the formatted speed text centred above the tick.
 * positionForSpeed gives the tick's x by spreading the boundaries in speedSteps over equal-width
 * segments, so each tenfold range gets the same width. In onDraw, currentPosition is recomputed
 * from speed only when it is negative, and speedText is built from speed only when it is empty,
 * after which the cached text is reused. onMeasure gives a default height of 24 dp.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.CommonUtils;

public class SpeedHorizontalView extends View {
    private final int barTopOffset;
    private final int indicatorOffset;
    private final int indicatorWidth;
    private final int viewHeight;
    private final int progressColor;
    private final int trackColor;
    private final int textColor;
    private final int textSize;
    private final int textMargin;
    private final Interpolator interpolator;

    /**
     * Segment boundaries; each one is ten times the previous, and the first segment runs linearly
     * from zero to the first value.
     */
    private final static long[] speedSteps = new long[] {
    	10000L,
    	100000L,
    	1000000L,
    	10000000L,
    	100000000L,
    };

    private float speed;
    private int currentPosition;
    private String speedText;
    private Paint paint;
    private final Paint.FontMetricsInt fm;

    public SpeedHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = context.getResources();
        barTopOffset = CommonUtils.dpToPx(context, 5f);
        indicatorOffset = CommonUtils.dpToPx(context, 10f);
        indicatorWidth = CommonUtils.dpToPx(context, 1f);
        viewHeight = CommonUtils.dpToPx(context, 24f);
        textSize = res.getDimensionPixelSize(R.dimen.font_smaller);
        textColor = res.getColor(R.color.text_dodger_blue);
        progressColor = res.getColor(R.color.light_lime);
        // Translucent white for the track to the right of the tick.
        trackColor = 0x33ffffff;
        interpolator = new DecelerateInterpolator();
        textMargin = CommonUtils.dpToPx(context, 3f);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        // The font metrics are captured once for textSize, and onDraw reuses them to centre the
        // text vertically.
        fm = paint.getFontMetricsInt();
    }

    // Maps a speed onto an x position; each step of speedSteps takes an equal share of the width.
    private int positionForSpeed(float s) {
    	// Returns -1 when the padding leaves no width to draw in.
    	int w1 = getPaddingLeft();
    	int w2 = getWidth() - getPaddingRight();
    	if (w1 >= w2) {
    		return -1;
    	}

    	int actualWidth = w2 - w1;
    	// The integer division happens before conversion to float: 503 px over five steps gives
    	// 100 px per segment, and the remainder is unused.
    	float stepWidth = actualWidth / speedSteps.length;

    	long before;
    	for (int i = 0; i < speedSteps.length; ++i) {
            long s2 = speedSteps[i];
            if (s < s2) {
                before = 0;
                if (i > 0) {
                    before = speedSteps[i - 1];
                }
                float f = s - before;
                // With padding 0 and width 500, speed 55000 falls in the second segment: 100 + 100
                // * (55000 - 10000) / (100000 - 10000) = 150.
                float w = w1 + stepWidth * f / (s2 - before);
                return (int) w;
            }

            w1 += stepWidth;
        }
        // Speeds at or above the last boundary map to the right end of the last segment.
        return w1;
    }

    private String formatSpeed(float s) {
        return CommonUtils.formatByteCount((long) s, true) + "/S";
    }

    private void setCurrentPosition(int position) {
        currentPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w1 = getPaddingLeft();
        int w2 = getWidth() - getPaddingRight();
        int h2 = getHeight() - getPaddingBottom();

        if (currentPosition < 0) {
        	currentPosition = positionForSpeed(speed);
        }

        // The tick is centred on currentPosition and clamped so that it stays inside the padding.
        int left = currentPosition - indicatorWidth/2;
        if (left < w1) {
        	left = w1;
        } else if (left + indicatorWidth > w2) {
        	left = w2 - indicatorWidth;
        }

        paint.setColor(progressColor);
        // The filled bar and the track are each drawn only when there is room on their side of the
        // tick.
        if (left > w1) {
        	canvas.drawRect(w1, h2 - barTopOffset, left, h2, paint);
        }
        canvas.drawRect(left, h2 - indicatorOffset, left + indicatorWidth, h2, paint);

        if (left + indicatorWidth < w2) {
        	paint.setColor(trackColor);
        	canvas.drawRect(left + indicatorWidth, h2 - barTopOffset, w2, h2, paint);
        }

        if (TextUtils.isEmpty(speedText)) {
            speedText = formatSpeed(speed);
        }
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        float textWidth = paint.measureText(speedText);
        // Adding 0.5 rounds the centred text position, which is then clamped to keep the text
        // inside the padding.
        int textLeft = (int) (currentPosition - textWidth / 2 + 0.5f);
        if (textLeft < w1) {
            textLeft = w1;
        } else if (textLeft + textWidth > w2) {
            textLeft = (int) (w2 - textWidth);
        }
        // Centres the text box between the top padding and the top of the tick: with top 0, bottom
        // 40, ascent -12 and descent 4, the baseline is (40 - 16) / 2 + 12 = 24, so the glyphs
        // span 12..28 around the midpoint 20.
        int textBottom = ((h2 - indicatorOffset) + getPaddingTop() + (fm.ascent - fm.descent)) / 2 - fm.ascent;
        canvas.drawText(speedText, textLeft, textBottom, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // getDefaultSize returns viewHeight only for an UNSPECIFIED spec; AT_MOST and EXACTLY
        // specs give the parent's size.
        int height = getDefaultSize(viewHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
