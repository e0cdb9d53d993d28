/*
 * An EditText that shows its right compound drawable as a clear button only while it has text, and
 * empties the field when a touch ends over that icon. initView captures the drawable once, and
 * setClearIconVisible then swaps it in or out while keeping the other three compound drawables.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class SearchEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {

	private Drawable clearIcon;

	public SearchEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void initView() {
		// Requires a right drawable declared on the view; without one clearIcon is null and the
		// next line throws a NullPointerException.
		clearIcon = getCompoundDrawables()[2];
		// Widens the drawn bounds 20 px to the left and adds 20 px to the right and bottom edges.
		clearIcon.setBounds(-20, 0, clearIcon.getIntrinsicWidth() + 20,
				clearIcon.getIntrinsicHeight() + 20);
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onFocusChange(View argO, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int count) {
		setClearIconVisible(text.length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The hit area is the strip between the right padding and icon width plus 20 px to
				// its left: width 300, padding 10 and icon 40 give x from 230 to 290.
				boolean touchable = event.getX() > (getWidth() - getPaddingRight()
						- clearIcon.getIntrinsicWidth() - 20)
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				if (touchable) {
					setText("");
				}
			}
		}

		// The event is still passed to super, so focus and cursor handling continue after
		// clearing.
		return super.onTouchEvent(event);
	}

	protected void setClearIconVisible(boolean visible) {
		// A null right drawable hides the icon while the left, top and bottom drawables are kept.
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

}
