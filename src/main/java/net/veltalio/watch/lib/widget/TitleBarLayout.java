/*
 * Builds a fixed-height bar in code. The constructor adds three children to a FrameLayout, places
 * each one by gravity, and ends with refresh(). Two fields, startVisible and titleGravityFlags,
 * are stored state that only refresh() applies, as start button visibility and the title's gravity
 * and margin. The other setters change a child directly and do not call refresh().
 * setTitleBackground switches between a transparent drawable and the background captured at
 * construction.
 */
package net.veltalio.watch.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Title bar: a start button (back by default), a title and an end button that shows text and/or
 * a drawable. Setters store their state, refresh() applies it to the child views.
 */
public class TitleBarLayout extends FrameLayout {

    /** setTitleGravity flag: the title is centred across the whole bar. */
    public static final int TITLE_CENTER = 0x2000;
    /** setTitleBackground flags that make the bar see-through, over a header or a picture. */
    public static final int BACKGROUND_OVER_HEADER = 0x100;
    public static final int BACKGROUND_OVER_PICTURE = 0x200;

    private final ImageView startButton;
    private final TextView titleView;
    private final TextView endButton;
    /**
     * Captured once, after the theme colour fallback below, so setTitleBackground can put this
     * same drawable back after making the bar transparent.
     */
    private final Drawable defaultBackground;
    private boolean startVisible = true;
    /**
     * Only the TITLE_CENTER bit is read. It starts at 0, so the title starts next to the start
     * button.
     */
    private int titleGravityFlags;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One size serves as the bar's minimum height, the start button's square and the end
        // button's height. At density 2.0 it is 96 px.
        int height = dp(48);
        int padding = dp(12);
        setMinimumHeight(height);
        // The attribute indices follow this array's order: getDrawable(0) is the up indicator and
        // getColor(1, ...) is the primary colour.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator, android.R.attr.colorPrimary});
        // A background set in XML wins. Otherwise the theme's colorPrimary is used, or dark grey
        // if the theme has none.
        if (getBackground() == null) {
            setBackgroundColor(a.getColor(1, Color.DKGRAY));
        }
        defaultBackground = getBackground();

        startButton = new ImageView(context);
        startButton.setScaleType(ImageView.ScaleType.CENTER);
        // TypedArray.getDrawable returns null when the theme has no up indicator, and the button
        // then shows no image.
        startButton.setImageDrawable(a.getDrawable(0));
        // Recycled after the last read of a, because a recycled TypedArray must not be read.
        a.recycle();
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default back action only runs when the view's context is an Activity. In any
                // other context the click does nothing until setTitleStartButtonOnClickListener
                // replaces it.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        addView(startButton, new LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        // refresh() overwrites this gravity and the margin start.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        endButton = new TextView(context);
        endButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        endButton.setTextColor(Color.WHITE);
        endButton.setGravity(Gravity.CENTER);
        endButton.setPadding(padding, 0, padding, 0);
        // Starts hidden. Setting its text or drawable does not show it; only
        // setTitleEndButtonVisibility does.
        endButton.setVisibility(GONE);
        addView(endButton, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));

        refresh();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel. For example, 12 dp at density 2.625 is 31.5, and adding 0.5
        // truncates to 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Sets the title and whether the start (back) button shows, then applies the state.
     */
    public void setTitle(CharSequence title, boolean showStart) {
        titleView.setText(title);
        startVisible = showStart;
        refresh();
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * TITLE_CENTER centres the title over the bar; without it the title follows the start button.
     */
    public void setTitleGravity(int flags) {
        // Replaces every earlier flag instead of adding to it.
        titleGravityFlags = flags;
        refresh();
    }

    /**
     * BACKGROUND_OVER_HEADER or BACKGROUND_OVER_PICTURE make the bar transparent; any other value
     * restores the bar's own background.
     */
    public void setTitleBackground(int flags) {
        // Either bit is enough, so 0x300 also gives a transparent bar. 0 or TITLE_CENTER restores
        // defaultBackground. No refresh() is needed, because no layout params change.
        if ((flags & (BACKGROUND_OVER_HEADER | BACKGROUND_OVER_PICTURE)) != 0) {
            setBackground(new ColorDrawable(Color.TRANSPARENT));
        } else {
            setBackground(defaultBackground);
        }
    }

    public void setTitleStartButtonDrawable(Drawable drawable) {
        startButton.setImageDrawable(drawable);
    }

    public void setTitleStartButtonOnClickListener(OnClickListener listener) {
        startButton.setOnClickListener(listener);
    }

    public void setTitleStartButtonOnLongClickListener(OnLongClickListener listener) {
        startButton.setOnLongClickListener(listener);
    }

    public void setTitleStartButtonVisibility(int visibility) {
        // Any value other than VISIBLE, including INVISIBLE, makes refresh() apply GONE and shrink
        // the title margin to 16 dp.
        startVisible = visibility == VISIBLE;
        refresh();
    }

    public void setTitleEndButtonText(CharSequence text) {
        endButton.setText(text);
    }

    public void setTitleEndButtonTextColor(int color) {
        endButton.setTextColor(color);
    }

    public void setTitleEndButtonDrawable(Drawable drawable) {
        // Puts the drawable on the left of the text at its intrinsic size. Passing null removes
        // it.
        endButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setTitleEndButtonVisibility(int visibility) {
        // refresh() never touches the end button, so this visibility stays.
        endButton.setVisibility(visibility);
    }

    public void setTitleEndButtonOnClickListener(OnClickListener listener) {
        endButton.setOnClickListener(listener);
    }

    /**
     * Applies the start button visibility and the title position, and lays the bar out again.
     */
    public void refresh() {
        startButton.setVisibility(startVisible ? VISIBLE : GONE);
        // Changes the params object the title already holds. setLayoutParams below makes the
        // change take effect.
        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
        if ((titleGravityFlags & TITLE_CENTER) != 0) {
            lp.gravity = Gravity.CENTER;
            lp.setMarginStart(0);
        } else {
            lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            // 48 dp equals the start button's width, so the title begins just after the button.
            // When the button is gone, the title sits 16 dp from the edge.
            lp.setMarginStart(startVisible ? dp(48) : dp(16));
        }
        titleView.setLayoutParams(lp);
        requestLayout();
    }
}
