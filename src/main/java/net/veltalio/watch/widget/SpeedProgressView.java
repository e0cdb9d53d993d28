/*
 * Draws a circular gauge: a background drawable, then a progress drawable clipped to a pie-shaped
 * path so that only a wedge of it shows. setCurArc rebuilds that wedge from the centre, start
 * angle and a sweep, using arcBounds. onMeasure sizes the view from the background's intrinsic
 * size and fills both arcBounds and drawBounds, so both stay empty until the first measure. Until
 * setCurArc runs, arcPath is empty and the clip hides the progress drawable entirely.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.CommonUtils;

public class SpeedProgressView extends View {
	private static final long[] speedSteps = new long[] {
        1000L, 100000L, 1000000L, 10000000L, 100000000L
    };

    private float centerX;
    private float centerY;
    private float radius;
    private float startAngle;
    private float sweepAngle;

    private float currentArc;

    private final RectF arcBounds = new RectF();
    private final Rect drawBounds = new Rect();
    private Drawable background;
    private Drawable progressDrawable;

    private final Path arcPath;
    private final Interpolator interpolator;
    private final double anglePerPixel;
    private final double maxAngleStep;

    public SpeedProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpeedProgressView);
        // The backgroundDrawable attribute is required: the default radius below calls
        // background.getIntrinsicWidth(), and that argument is evaluated even when a radius
        // attribute is given.
        background = a.getDrawable(R.styleable.SpeedProgressView_backgroundDrawable);
        progressDrawable  = a.getDrawable(R.styleable.SpeedProgressView_progressDrawable);
        radius = a.getDimension(R.styleable.SpeedProgressView_radius, background.getIntrinsicWidth()/2);
        // The centre defaults to the radius, placing the circle against the top and left edges of
        // the view.
        centerX = a.getDimension(R.styleable.SpeedProgressView_centerX, radius);
        centerY = a.getDimension(R.styleable.SpeedProgressView_centerY, radius);
        // Defaults start the wedge at 9 o'clock with a full 360-degree sweep.
        startAngle  = a.getFloat(R.styleable.SpeedProgressView_startAngle, 180f);
        sweepAngle = a.getFloat(R.styleable.SpeedProgressView_sweepAngle, 360f);
        a.recycle();

        arcPath = new Path();
        interpolator = new DecelerateInterpolator();

        // Degrees of arc covered by one dp along the rim, 180 * px / (pi * r): with r = 100 px and
        // 1 dp = 2 px, this is about 1.15 degrees.
        anglePerPixel = 180 * CommonUtils.dpToPx(context, 1f) / (radius * Math.PI);
        maxAngleStep = anglePerPixel * 3; // 三个像素处理一次
    }

    private void setCurArc(float arc) {
        arcPath.reset();
        arcPath.moveTo(centerX, centerY);
        // Moves from the centre to the rim point at startAngle; the arc and close then complete
        // the wedge, and because the screen's y axis points down, positive angles run clockwise.
        arcPath.lineTo(centerX + (float) (radius * Math.cos(startAngle * Math.PI / 180)),
                centerY + (float) (radius * Math.sin(startAngle * Math.PI / 180)));
        arcPath.arcTo(arcBounds, startAngle, arc);
        arcPath.close();

        currentArc = arc;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the background is null-checked; progressDrawable must also have been provided.
        if (background == null) {
            return;
        }
        background.setBounds(drawBounds);
        background.draw(canvas);

        // save and restore confine the clip to the progress drawable.
        canvas.save();
        canvas.clipPath(arcPath);
        progressDrawable.setBounds(drawBounds);
        progressDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = super.getSuggestedMinimumWidth();
        if (background != null) {
            width += background.getIntrinsicWidth();
        }
        int height = super.getSuggestedMinimumHeight();
        if (background != null) {
            height += background.getIntrinsicHeight();
        }

        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The size comes only from the suggested minimum and the background's intrinsic size, so
        // the parent's measure specs are not consulted.
        drawBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());

        setMeasuredDimension(width, height);
    }
}
