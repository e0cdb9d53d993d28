package net.veltalio.watch.command;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

/**
 * @Description 倒计时按钮工具类
 */
public class CountDownButtonHelper {
	private TextView button;
	private CountDownTimer timer;
	private OnFinishListener listener;

	/**
	 * @param button
	 *            控件
	 * @param text
	 *            计时完成后需要显示的文字
	 * @param time
	 *            总计时时长
	 * @param interval
	 *            计时间隔
	 */
	public CountDownButtonHelper(TextView button, final String text,
			int time, int interval, final int FORMAT, final Context ctx) {
		this.button = button;
		resetWithText(text);
		// time and interval are seconds, and each tick comes 10 ms before a full interval. time *
		// 1000 is int arithmetic, so a time above 2,147,483 overflows.
		timer = new CountDownTimer(time * 1000, interval * 1000-10) {
			@Override
			public void onTick(long millisUntilFinished) {

				// Adding 15 ms before dividing keeps a reading just under a whole second on that
				// second: 2990 ms shows 3, not 2.
				button.setText(ctx.getString(
			    		FORMAT,
						(millisUntilFinished+15)/1000));
				Log.d("CountDownButtonHelper","time = "+millisUntilFinished+" text = "+(millisUntilFinished+15)/1000);
			}
			@Override
			public void onFinish() {
				button.setEnabled(true);
				// setFlags replaces every paint flag, anti-aliasing included, so anti-aliasing
				// must be set again afterwards.
				button.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				button.getPaint().setAntiAlias(true);
				button.setText(text);
				if (listener != null) {
					listener.onFinish();
				}
			}
		};
	}

	/**
	 * @Description 启动倒计时
	 */
	public void start() {
		button.setEnabled(false);
		// text flags without underline
		button.getPaint().setFlags(1280);
		button.getPaint().setAntiAlias(true);
		if (timer != null) {
			timer.start();
		}
	}
	
	public void resetWithText(String text){
		button.setEnabled(false);
		// text flags without underline
		button.getPaint().setFlags(1280);
		button.getPaint().setAntiAlias(true);
		button.setText(text);
	}

	/**
	 * @Description 完成监听器
	 */
	public interface OnFinishListener {
		void onFinish();
	}
	
	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Leaves the button disabled and does not call onFinish; the text is cleared instead.
	 */
	public void cancel(){
		if (timer != null) {
			timer.cancel();
			button.setText("");
		}
	}


}
