/*
 * Draws a circular dial whose content follows a BleDevice.State: an unbind prompt, a disconnected
 * prompt, a progress arc with its number and subtitle, or, for any other state, the number with a
 * three-icon connecting animation. Centre, radius and icon bounds are computed lazily by
 * updateLayout on each draw and reset through onSizeChanged. For states other than UNBIND, AUTHED
 * and BLEDISABLE, setConnectState hands animationTask to a single-thread executor, which steps
 * animFrame and posts redraws every 500 ms until the state leaves that group or the thread is
 * interrupted; detaching shuts the executor down and reattaching rebuilds it.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.veltalio.watch.R;
import net.veltalio.watch.model.BleDevice;
import net.veltalio.watch.lib.util.CommonUtils;

public class CustomeCircleProgressView extends View {
	/**
	 * Read by the animation thread as its stop condition and by onDraw to choose what to draw;
	 * starts null.
	 */
	private BleDevice.State connectState;

	private int centerX;
	private int centerY;
	private float radius;
	private Paint arcPaint;
	private Paint innerPaint;
	private TextPaint textPaint;
	private TextPaint bigTextPaint;
	private TextPaint subTextPaint;

	/**
	 * Animation step cycled 0, 1, 2, 3 by animationTask; drawConnecting maps it to the gray icon's
	 * position.
	 */
	private int animFrame;

	private int viewWidth;
	private int viewHeight;
	private int maxProgress;
	private int progress;
	private String subtitle;

	private int arcColor;
	private int innerColor;
	private int textColor;
	private int subTextColor;

	private int arcStrokeWidth;
	private int innerStrokeWidth;

	private Drawable unbindIcon;
	private Drawable grayIcon;
	private Drawable disconnectedIcon;
	private Drawable sideIconLeft;
	private Drawable sideIconCenter;
	private Drawable sideIconRight;
	private Drawable progressIcon;
	private Drawable bottomIcon;
	private Drawable placeholderIcon;

	private int bottomMargin;
	private int sideIconBottomMargin;
	private int bottomIconSpacing;
	/**
	 * Twelve dp in pixels; the arc is inset by this much from the view's shorter edge, and
	 * drawProgressArc shifts the progress icon down by the same amount.
	 */
	private final int progressIconOffset;
	private int lineSpacing;
	private int sideIconSpacing;

	private boolean sizeReady;

	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private Context context;
	/**
	 * Runs on the executor thread. Each pass advances animFrame and posts a redraw, then stops if
	 * connectState is AUTHED, BLEDISABLE or UNBIND, otherwise sleeps 500 ms. Checking after the
	 * post gives one last redraw in the final state, and an interrupt from shutdownNow ends the
	 * loop through the catch.
	 */
	Runnable animationTask = new Runnable() {

		@Override
		public void run() {
			while (true) {
				if (animFrame < 3) {
					animFrame++;
				} else {
					animFrame = 0;
				}
				postInvalidate();

				if (connectState == BleDevice.State.AUTHED) {
					break;
				}
				if (connectState == BleDevice.State.BLEDISABLE) {
					break;
				}
				if (connectState == BleDevice.State.UNBIND) {
					break;
				}
				try {
					TimeUnit.MILLISECONDS.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}

		}
	};

	public CustomeCircleProgressView(Context context) {
		super(context);
		progressIconOffset = CommonUtils.dpToPx(getContext(), 12);
		init(context, null);
	}

	public CustomeCircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressIconOffset = CommonUtils.dpToPx(getContext(), 12);
		init(context, attrs);
	}

	public CustomeCircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		progressIconOffset = CommonUtils.dpToPx(getContext(), 12);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		// Attributes are read by position in R.styleable.CustomeCircleProgressView, with white as
		// the default for each color; updateLayout dereferences the icons read here, so they must
		// be supplied in the layout attributes.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomeCircleProgressView);
		innerColor = typedArray.getColor(5, 0xffffffff);
		arcColor = typedArray.getColor(10, 0xffffffff);
		textColor = typedArray.getColor(11, 0xffffffff);
		subTextColor = typedArray.getColor(8, 0xffffffff);
		placeholderIcon = typedArray.getDrawable(1);
		disconnectedIcon = typedArray.getDrawable(3);
		unbindIcon = typedArray.getDrawable(4);
		sideIconLeft = typedArray.getDrawable(7);

		sideIconCenter = typedArray.getDrawable(7);
		sideIconRight = typedArray.getDrawable(7);
		grayIcon = typedArray.getDrawable(6);
		progressIcon = typedArray.getDrawable(0);
		bottomIcon = typedArray.getDrawable(2);
		typedArray.recycle();

		arcStrokeWidth = CommonUtils.dpToPx(context, 4);
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setColor(arcColor);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(arcStrokeWidth);

		innerStrokeWidth = CommonUtils.dpToPx(context, 3);
		innerPaint = new Paint();
		innerPaint.setAntiAlias(true);
		innerPaint.setColor(innerColor);
		innerPaint.setStyle(Paint.Style.STROKE);
		innerPaint.setStrokeWidth(innerStrokeWidth);

		bigTextPaint = new TextPaint();
		bigTextPaint.setAntiAlias(true);
		bigTextPaint.setTextSize(CommonUtils.dpToPx(context, 40));
		bigTextPaint.setColor(textColor);
		bigTextPaint.setTextAlign(Paint.Align.CENTER);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(CommonUtils.dpToPx(context, 14));
		textPaint.setColor(subTextColor);
		textPaint.setTextAlign(Paint.Align.CENTER);

		subTextPaint = new TextPaint();
		subTextPaint.setAntiAlias(true);
		subTextPaint.setTextSize(CommonUtils.dpToPx(context, 14));
		subTextPaint.setColor(subTextColor);
		subTextPaint.setTextAlign(Paint.Align.CENTER);

		bottomMargin = CommonUtils.dpToPx(getContext(), 6);
		bottomIconSpacing = CommonUtils.dpToPx(getContext(), 80);
		lineSpacing = CommonUtils.dpToPx(getContext(), 6);
		sideIconSpacing = CommonUtils.dpToPx(getContext(), 8);
		sideIconBottomMargin = CommonUtils.dpToPx(getContext(), 55);
		// The defaults give 8000 / 10000 * 360 = 288 degrees of arc until setProgress is called.
		maxProgress = 10000;
		progress = 8000;
		// Called before layout, so the size is still zero here and sizeReady stays false; the real
		// geometry is computed on the first draw after layout.
		updateLayout();
	}

	/**
	 * Called on every draw. Once sizeReady is set and the size is nonzero it does nothing, so the
	 * centre, radius and icon bounds keep their values until onSizeChanged clears sizeReady.
	 */
	private void updateLayout() {
		if (sizeReady == true && viewWidth != 0 && viewHeight != 0) {
			// do nothing.
		} else {
			centerX = (getRight() - getLeft()) / 2;
			centerY = (getBottom() - getTop()) / 2;
			if (centerX != 0 && centerY != 0) {
				sizeReady = true;
			}
			viewWidth = getRight() - getLeft();
			viewHeight = getBottom() - getTop();
			// Integer half of the shorter side minus the offset: a 300 x 400 px view with a 36 px
			// offset gives 150 - 36 = 114.
			radius = (viewWidth < viewHeight ? viewWidth : viewHeight) / 2 - progressIconOffset;

			int iconWidth = disconnectedIcon.getIntrinsicWidth();
			int iconHeight = disconnectedIcon.getIntrinsicHeight();
			disconnectedIcon.setBounds(centerX - iconWidth / 2, centerY - iconHeight, centerX + iconWidth / 2, centerY);

			iconWidth = unbindIcon.getIntrinsicWidth();
			iconHeight = unbindIcon.getIntrinsicHeight();
			unbindIcon.setBounds(centerX - iconWidth / 2, centerY - iconHeight, centerX + iconWidth / 2, centerY);

			iconWidth = disconnectedIcon.getIntrinsicWidth();
			iconHeight = disconnectedIcon.getIntrinsicHeight();
			disconnectedIcon.setBounds(centerX - iconWidth / 2, centerY - iconHeight, centerX + iconWidth / 2, centerY);

			iconWidth = progressIcon.getIntrinsicWidth();
			iconHeight = progressIcon.getIntrinsicHeight();
			// Centred on the top edge (y = centerY - viewHeight / 2 = 0). drawProgressArc then
			// rotates it about the centre and shifts it down by progressIconOffset, which in a 300
			// x 300 view with a 36 px offset puts its centre at y = 36 = 150 - 114, on the arc.
			progressIcon.setBounds(centerX - iconWidth / 2, centerY - (viewHeight / 2) - iconHeight / 2, centerX
					+ iconWidth / 2, centerY - (viewHeight / 2) + iconHeight / 2);

			iconWidth = bottomIcon.getIntrinsicWidth();
			iconHeight = bottomIcon.getIntrinsicHeight();
			bottomIcon.setBounds(centerX - iconWidth / 2 - bottomIconSpacing / 2, viewHeight - bottomMargin - iconHeight
					/ 2, centerX + iconWidth / 2 - bottomIconSpacing / 2, viewHeight - bottomMargin + iconHeight / 2);

			iconWidth = bottomIcon.getIntrinsicWidth();
			iconHeight = bottomIcon.getIntrinsicHeight();
			bottomIcon.setBounds(centerX - iconWidth / 2 - bottomIconSpacing / 2, viewHeight - bottomMargin - iconHeight
					/ 2, centerX + iconWidth / 2 - bottomIconSpacing / 2, viewHeight - bottomMargin + iconHeight / 2);

			// The left icon's size is used for all three side positions: with centerX 150, icon
			// width 30 and spacing 24, the centres are 96, 150 and 204, all sideIconBottomMargin
			// above the bottom edge.
			iconWidth = sideIconLeft.getIntrinsicWidth();
			iconHeight = sideIconLeft.getIntrinsicHeight();
			sideIconLeft.setBounds(centerX - iconWidth - sideIconSpacing - iconWidth / 2, viewHeight - sideIconBottomMargin - iconHeight / 2, centerX - iconWidth - sideIconSpacing + iconWidth / 2, viewHeight
					- sideIconBottomMargin + iconHeight / 2);

			sideIconCenter.setBounds(centerX - iconWidth / 2, viewHeight - sideIconBottomMargin - iconHeight / 2, centerX + iconWidth / 2, viewHeight - sideIconBottomMargin + iconHeight / 2);
			sideIconRight.setBounds(centerX + iconWidth + sideIconSpacing - iconWidth / 2, viewHeight - sideIconBottomMargin - iconHeight / 2, centerX + iconWidth + sideIconSpacing + iconWidth / 2, viewHeight - sideIconBottomMargin
					+ iconHeight / 2);
			this.invalidate();
		}
	}

	private void drawUnbind(Canvas canvas) {
		unbindIcon.draw(canvas);
		Rect bounds = new Rect();
		String title = context.getString(R.string.watch_un_bind);
		String info = context.getString(R.string.watch_click_bind);
		textPaint.getTextBounds(title, 0, title.length(), bounds);
		// The title baseline is four line spacings below the centre, and the second line a further
		// two spacings plus the title's height; with 18 px spacing and a 40 px title that is
		// centerY + 72 and centerY + 148.
		canvas.drawText(title, centerX, centerY + lineSpacing * 4, textPaint);
		canvas.drawText(info, centerX, centerY + lineSpacing * 6 + bounds.height(), textPaint);
	}

	private void drawConnecting(Canvas canvas) {
		int iconWidth = sideIconCenter.getIntrinsicWidth();
		int iconHeight = sideIconCenter.getIntrinsicHeight();

		// The gray icon marks the current animation frame; the other two side icons are drawn normally.
		switch (animFrame) {
		// Frames 0, 1, 2, 3 place it left, centre, right, then left again through default, so the
		// left slot is gray for two of every four frames.
		case 1:
			grayIcon.setBounds(centerX - iconWidth / 2, viewHeight - sideIconBottomMargin - iconHeight / 2, centerX + iconWidth / 2, viewHeight - sideIconBottomMargin + iconHeight / 2);
			sideIconLeft.draw(canvas);
			sideIconRight.draw(canvas);
			break;
		case 2:
			grayIcon.setBounds(centerX + iconWidth + sideIconSpacing - iconWidth / 2, viewHeight - sideIconBottomMargin - iconHeight / 2, centerX + iconWidth + sideIconSpacing + iconWidth / 2, viewHeight - sideIconBottomMargin
					+ iconHeight / 2);
			sideIconLeft.draw(canvas);
			sideIconCenter.draw(canvas);
			break;
		default:
			grayIcon.setBounds(centerX - iconWidth - sideIconSpacing - iconWidth / 2, viewHeight - sideIconBottomMargin - iconHeight / 2, centerX - iconWidth - sideIconSpacing + iconWidth / 2, viewHeight - sideIconBottomMargin
					+ iconHeight / 2);
			sideIconCenter.draw(canvas);
			sideIconRight.draw(canvas);
			break;
		}
		grayIcon.draw(canvas);
	}

	private void drawDisconnected(Canvas canvas) {
		disconnectedIcon.draw(canvas);
		Rect bounds = new Rect();
		String title = context.getString(R.string.step_dis_connected);
		String info = context.getString(R.string.step_click_open_ble);
		textPaint.getTextBounds(title, 0, title.length(), bounds);
		canvas.drawText(title, centerX, centerY + lineSpacing * 4, textPaint);
		canvas.drawText(info, centerX, centerY + lineSpacing * 6 + bounds.height(), textPaint);
	}

	/**
	 * String.valueOf of an int is never empty, so the number always draws, and offset accumulates
	 * text heights. With an 84 px number and a 30 px subtitle, the number baseline is centerY - 14
	 * and the subtitle's is centerY + 114 / 4 + 30 = centerY + 58.
	 */
	private void drawProgressText(Canvas canvas) {
		Rect bounds = new Rect();
		int offset = 0;
		if (!TextUtils.isEmpty(String.valueOf(progress))) {
			bigTextPaint.getTextBounds(String.valueOf(progress), 0, String.valueOf(progress).length(), bounds);
			offset += bounds.height();
			canvas.drawText(String.valueOf(progress), centerX, centerY - offset / 6, bigTextPaint);
		}

		if (!TextUtils.isEmpty(subtitle)) {
			textPaint.getTextBounds(subtitle, 0, subtitle.length(), bounds);
			offset += bounds.height();
			canvas.drawText(subtitle, centerX, centerY + offset / 4 + bounds.height(), textPaint);
		}
	}

	private void drawProgressArc(Canvas canvas) {
		RectF innerRectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// Starts as a full circle, which also covers progress at or above max, and a max of zero
		// with zero progress since 0 < 0 is false; otherwise 8000 of 10000 gives 288 degrees,
		// swept clockwise from twelve o'clock.
		float value = 360;
		if (progress < maxProgress) {
			value = progress * 1.0f / maxProgress * 360.0f;
		}
		canvas.drawArc(innerRectF, -90, value, false, arcPaint);

		canvas.save();
		canvas.rotate(value, centerX, centerY);
		canvas.translate(0, progressIconOffset);
		progressIcon.draw(canvas);
		canvas.restore();
	}

	/**
	 * max is stored as given. A progress of zero or less is clamped to 0 and also resets the
	 * subtitle from R.string.steper_count_data_km_k formatted with 0 and 0, while a positive value
	 * keeps the current subtitle.
	 */
	public void setProgress(int max, int progress) {
		this.maxProgress = max;
		this.progress = progress;
		if (this.progress <= 0) {
			this.progress = 0;
			this.subtitle = context.getString(R.string.steper_count_data_km_k, 0, 0);
		}
		this.invalidate();
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
		this.invalidate();
	}

	public BleDevice.State getConnectState() {
		return connectState;
	}

	/**
	 * Geometry is refreshed first so every branch draws with the current centre and radius. The
	 * inner circle is drawn in every state, and any state other than the three named ones shows
	 * the number, the subtitle and the connecting animation.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updateLayout();

		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, innerPaint);

		canvas.save();
		switch (connectState) {
		case UNBIND:
			drawUnbind(canvas);
			break;
		case AUTHED:
			drawProgressArc(canvas);
			drawProgressText(canvas);
			break;
		case BLEDISABLE:
			drawDisconnected(canvas);
			break;
		default:
			drawProgressText(canvas);
			drawConnecting(canvas);
			break;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		sizeReady = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
			if (connectState != null && connectState != BleDevice.State.AUTHED && connectState != BleDevice.State.BLEDISABLE
					&& connectState != BleDevice.State.UNBIND) {
				executor.execute(animationTask);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		executor.shutdownNow();
		super.onDetachedFromWindow();
	}

	/**
	 * Returning on an unchanged state stops repeated calls from queuing another animationTask. For
	 * the three named states a redraw is requested directly; any other state sets the zero
	 * subtitle and submits animationTask, which posts its own redraws.
	 */
	public void setConnectState(BleDevice.State connectState) {
		if (this.connectState == connectState) {
			return;
		}
		this.connectState = connectState;
		switch (connectState) {
		case UNBIND:
			this.invalidate();
			break;
		case AUTHED:
			this.invalidate();
			break;
		case BLEDISABLE:
			this.invalidate();
			break;
		default:
			this.subtitle = context.getString(R.string.steper_count_data_km_k, 0, 0);
			executor.execute(animationTask);
			break;
		}
	}

	Runnable emptyTask = new Runnable() {
		public void run() {
		}
	};
}
