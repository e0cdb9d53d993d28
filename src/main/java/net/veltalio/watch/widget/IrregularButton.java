/*
 * Makes an image button accept presses only on its non-transparent pixels, and can fire a
 * repeating callback while it is held after a long press. The first ACTION_DOWN extracts the
 * bitmap and the view-to-bitmap scale, and each ACTION_DOWN then maps the touch point into that
 * bitmap to decide whether to accept it. A long click starts a thread that polls the pressed state
 * and posts messages to a handler, which calls the listener.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import net.veltalio.watch.R;


public class IrregularButton extends ImageView {

	private Bitmap bitmap;

	float scaleX;

	float scaleY;

	private int transparentColor;
	
	public IrregularButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IrregularButton);
		// Pixels equal to this colour count as outside the button; it defaults to fully
		// transparent.
		transparentColor = array.getColor(0, 
				getResources().getColor(android.R.color.transparent));
		array.recycle();

		initLongClick();
	}

	public IrregularButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private int cachedWidth = -1;

	private int cachedHeight = -1;

	private RepeatHandler repeatHandler;

	private long repeatInterval;

	private RepeatListener repeatListener;

	private void initLongClick() {
		repeatHandler = new RepeatHandler(this);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Thread thread = new Thread(new RepeatRunnable());
				thread.start();
				return true;
			}
		});
	}

	public void setLongClickRepeat(RepeatListener listener, long repeatInterval) {
		this.repeatListener = listener;
		this.repeatInterval = repeatInterval;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return super.onTouchEvent(event);
		}

		// The bitmap and scale are computed only once, from the drawable and view size present at
		// the first ACTION_DOWN.
		if (cachedWidth == -1 || cachedHeight == -1) {
			Drawable drawable = getDrawable();
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				// Any other drawable is treated as a StateListDrawable whose state methods are
				// reached by reflection. A failed cast or lookup is printed and leaves bitmap
				// null, so that press is refused.
				try {
					StateListDrawable sd = (StateListDrawable) drawable;
					Class<StateListDrawable> sdClass = StateListDrawable.class;
					Integer count = (Integer) sdClass.getMethod("getStateCount").invoke(sd);
					if (count > 1) {
						BitmapDrawable stateDrawable = (BitmapDrawable) sd.getCurrent();
						bitmap = stateDrawable.getBitmap();
					} else {
						BitmapDrawable tmp = (BitmapDrawable) sdClass.getMethod(
								"getStateDrawable", int.class).invoke(sd, 0);
						bitmap = tmp.getBitmap();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cachedWidth = getWidth();
			cachedHeight = getHeight();
			if (bitmap != null) {
				scaleX = (float) cachedWidth / bitmap.getWidth();
				scaleY = (float) cachedHeight / bitmap.getHeight();
			}
		}

		// Maps view coordinates to bitmap pixels. With a 200x100 view and a 100x50 bitmap the
		// scale is 2, so a touch at (50, 30) tests pixel (25, 15).
		int x = (int) (event.getX() / scaleX);
		int y = (int) (event.getY() / scaleY);
		
		if (bitmap == null || x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
			return false;
		}
		
		if (bitmap.getPixel(x, y) == transparentColor) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	public void setLongClickRepeatListener(RepeatListener listener) {
		setLongClickRepeat(listener, 500);
	}

	private class RepeatRunnable implements Runnable {
		private int ticks;

		@Override
		public void run() {
			// Sleeps a fifth of the interval per tick and sends one message every fifth tick, so
			// with 500 ms the listener fires about every 500 ms until the button is released.
			while (isPressed()) {
				ticks++;
				if (ticks % 5 == 0) {
					repeatHandler.sendEmptyMessage(1);
				}
				SystemClock.sleep(repeatInterval/5);
			}
		}
	}

	/**
	 * Holds the button weakly so that queued messages do not keep the view alive. Messages run on
	 * the looper of the thread that built the view.
	 */
	private static class RepeatHandler extends Handler {
		private WeakReference<IrregularButton> buttonRef;
		RepeatHandler(IrregularButton btn) {
			buttonRef = new WeakReference<IrregularButton>(btn);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IrregularButton btn = buttonRef.get();
			if (btn != null && btn.repeatListener != null) {
				btn.repeatListener.onRepeat();
			}
		}
	}

	public interface RepeatListener {
		public void onRepeat();
	}
}
