/*
 * Draws a round progress ring: a full circle in circleColor, then an arc in progressColor whose
 * sweep is progress * 360 / max, with optional text in the middle. Attributes are read once in the
 * constructor, and setProgress stores a clamped value and calls postInvalidate so that onDraw
 * repaints from the fields. The text is either a percentage or, when showPercent is false, the
 * remaining and total byte sizes taken from downloadedSize and totalSize. One Paint is
 * reconfigured step by step inside onDraw, so each setColor, setStyle and setStrokeWidth must come
 * before the draw call that needs it.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;

import net.veltalio.watch.R;

public class RoundProgressBar extends View {
	private Paint paint;
	private int circleColor;
	private int progressColor;
	private int textColor;
	private float textSize;
	private float strokeWidth;
	private float arcPadding;
	private final RectF arcRect = new RectF();
	private int max;
	private int progress;
	private long downloadedSize;
	private long totalSize;
	private boolean showText;
	private boolean showPercent = true;
	// 0 = stroke, 1 = fill
	private int style;

	private Context context;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
		// The defaults apply when an attribute is absent: a red circle, green progress, white
		// text, 15 px text, a 5 px stroke, no arc padding, max 100, text on, percent mode and
		// stroke style; the TypedArray is recycled once all values are read.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		circleColor = mTypedArray.getColor(
				R.styleable.RoundProgressBar_roundCircleColor, 0xFFFF0000);
		progressColor = mTypedArray.getColor(
				R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundTextColor, 0xFFFFFFFF);
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundTextSize, 15);
		strokeWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		arcPadding = mTypedArray.getDimension(R.styleable.RoundProgressBar_arcPadding, 0);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		showText = mTypedArray.getBoolean(R.styleable.RoundProgressBar_showText, true);
		showPercent = mTypedArray.getBoolean(R.styleable.RoundProgressBar_showPercent, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
		mTypedArray.recycle();
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public synchronized int getmMax() {
		return max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The horizontal centre is used for y as well, so the ring fits only when the view is at
		// least as tall as it is wide.
		int centreX = getWidth() / 2;
		float centreXF = centreX;
		// The stroke is centred on the path, so the radius is reduced by half the stroke: with
		// width 100 and strokeWidth 10, centre 50 and radius 45 keep the ring within 0..100.
		int radius = (int) (centreXF - strokeWidth / 2);

		paint.setColor(circleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centreXF, centreXF, radius, paint); // 画出圆环

		// Resets the ring's stroke width so the text is not drawn with the thick ring stroke.
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体

		if (showPercent) {
			// Truncates toward zero: progress 37 with max 200 gives 0.185 * 100 = 18.
			int percent = (int) (((float) progress / (float) max) * 100);
			float textWidth = paint.measureText(percent + "%");
			// The percentage is hidden at 0% and in fill style.
			if (showText && percent != 0 && style == 0) {
				// Offsetting the baseline by half the text size roughly centres the digits
				// vertically.
				canvas.drawText(percent + "%", centreXF - textWidth / 2,
						centreXF + textSize / 2, paint);
			}
		} else {
			// Size text is drawn only when a total is known; a zero total leaves the centre empty.
			if (totalSize != 0) {
				paint.setTextSize(textSize);
				// The remaining size is total minus downloaded, formatted in short form such as
				// "1.2 MB".
				String surplusSize = Formatter.formatShortFileSize(context,
						totalSize - downloadedSize);
				float surplusTextWidth = paint.measureText(String.format(
						context.getResources().getString(R.string.surplus_size), surplusSize));
				if (showText && !TextUtils.isEmpty(surplusSize) && style == 0) {

					canvas.drawText(String.format(context.getResources().getString(
							R.string.surplus_size), surplusSize), centreXF
							- surplusTextWidth / 2, centreXF + textSize / 3,
							paint);
				}

				// The second line is 70% of the main size and sits 1.2 text sizes below the
				// centre; it formats the total through the same surplus_size string resource.
				paint.setTextSize(textSize * 0.7f);
				paint.setColor(textColor);
				String size = Formatter.formatShortFileSize(context,
						totalSize);
				float textWidth = paint.measureText(String.format(
						context.getResources().getString(R.string.surplus_size), size));
				if (showText && !TextUtils.isEmpty(surplusSize) && style == 0) {

					canvas.drawText(String.format(context.getResources().getString(
							R.string.surplus_size), size), centreXF
							- textWidth / 2, centreXF + textSize * 1.2f, paint);
				}
			}
		}
		/**
		 * 画圆弧 ，画圆环的进度
		 */

		paint.setStrokeWidth(strokeWidth + arcPadding); // 设置圆弧的宽度
		paint.setColor(progressColor); // 设置进度的颜色
		// The arc is inset by half the padding while its stroke grows by the full padding, so its
		// outer edge stays at radius + strokeWidth/2, matching the ring, and the extra width grows
		// inward.
		arcRect.set(centreXF - radius + arcPadding / 2f,
				centreXF - radius + arcPadding / 2f,
				centreXF + radius - arcPadding / 2f,
				centreXF + radius - arcPadding / 2f);

		switch (style) {
		case 0: {
			paint.setStyle(Paint.Style.STROKE);
			// In percent mode the arc starts at 3 o'clock, otherwise at 6 o'clock; the sweep uses
			// integer maths, so progress 50 with max 200 gives 18000 / 200 = 90 degrees, and max 0
			// gives no sweep.
			canvas.drawArc(arcRect, showPercent ? 0 : 90, max == 0 ? 0 : progress * 360
					/ max, false, paint);
			break;
		}
		case 1: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0 && max != 0) {
				// useCenter true turns the arc into a filled pie wedge; nothing is drawn at zero
				// progress.
				canvas.drawArc(arcRect, 0, progress * 360 / max, true, paint);
			}
			break;
		}
		}
	}

	/**
	 * Synchronized with setmMax so that progress is compared against a consistent max; negative
	 * input throws, a value above max is clamped to max, and postInvalidate lets this be called
	 * off the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/**
	 * The new max is used from the next draw or setProgress call; it neither adjusts the stored
	 * progress nor requests a redraw.
	 */
	public synchronized void setmMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}
}
