/*
 * A vertical letter index that draws A-Z and # in equal rows and maps the y position of a touch to
 * one of them. While the finger is down it shows a background, highlights the touched letter,
 * reports letter changes to a listener and shows the letter in an optional TextView. Lifting the
 * finger clears the background and hides that TextView.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.veltalio.watch.R;

public class RightSideBar extends View {
    public static String[] LETTERS = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z", "#"
    };
    private OnTouchingLetterChangedListener listener;
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private TextView dialogText;

    public RightSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // The row comes from the touch's share of the height: with height 540, y 130 gives 6.5,
        // truncated to 6, which is "G". A y just above the top truncates toward zero and gives 0;
        // values outside 0..26 are skipped below.
        final int index = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            // Only ACTION_UP ends the touch; every other action, down and move included, is
            // handled as an active touch.
            case MotionEvent.ACTION_UP:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                invalidate();
                if (dialogText != null) {
                    dialogText.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(R.drawable.bg_rightsidebar);
                selectedIndex = -1;
                // The listener and dialog are updated only when the row differs from the one
                // highlighted before this event.
                if (oldChoose != index) {
                    if (index >= 0 && index < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[index]);
                        }
                        if (dialogText != null) {
                            dialogText.setText(LETTERS[index]);
                            dialogText.setVisibility(View.VISIBLE);
                        }

                        selectedIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int height = getHeight();
        final int width = getWidth();
        // Integer row height; each letter's baseline sits at the bottom of its row, and
        // measureText centres it horizontally.
        final int singleHeight = height / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(Color.parseColor("#63a8eb"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(30);
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#C1C1C1"));
                paint.setFakeBoldText(true);
            }
            final float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            final float yPos = (singleHeight * i) + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // reset drops the highlight colour and fake bold, so the next letter starts from the
            // defaults set at the top of the loop.
            paint.reset();
        }

    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(final String s);
    }

    public void setmTextDialog(TextView dialogText) {
        this.dialogText = dialogText;
    }
}
