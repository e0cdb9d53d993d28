/*
 * Runs a vertical wheel picker for an integer range, drawn on its own canvas instead of through
 * child views. A touch down is intercepted so the drag reaches onTouchEvent, which turns finger
 * movement into scrollBy calls. scrollBy shifts currentScrollOffset and rotates wheelValues one
 * slot per item height, which changes the selected value. On release, either a fling runs on
 * adjustScroller or a snap runs on flingScroller; computeScroll feeds each scroller step back into
 * scrollBy. Wheel geometry is computed in onLayout, labels are cached per value in labelCache, and
 * setMinValue and setMaxValue define the range and decide whether the wheel wraps.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.util.Formatter;
import java.util.Locale;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.Logger;

public class NumberSelector extends LinearLayout {
	
    /**
     * Turns a wheel value into its label; formatValue uses it when set, and cacheLabel uses
     * formatValue only when no displayedValues array is present.
     */
    public interface ValueFormatter {

        public String format(int value);
    }
    
    /**
     * Zero-pads values to at least two digits, for example 7 becomes "07" and 123 stays "123". The
     * one static instance is shared by every picker, so all callers share its builder, argument
     * array and Formatter.
     */
    private static class TwoDigitFormatter implements ValueFormatter {
    	
    	/**
    	 * The Formatter writes into this builder, so format clears it first and then reads the
    	 * result back from the Formatter.
    	 */
    	final StringBuilder builder = new StringBuilder();
    	final Object[] args = new Object[1];
    	/**
    	 * Zero digit of the locale the current Formatter was built for; format compares it with
    	 * the default locale to decide whether to rebuild the Formatter.
    	 */
    	char zeroDigit;
    	Formatter formatter;

        TwoDigitFormatter() {
            setLocale(Locale.getDefault());
        }

        private void setLocale(Locale locale) {
        	formatter = createFormatter(locale);
        	zeroDigit = getZeroDigit(locale);
        }
        
        private static char getZeroDigit(Locale locale) {
            return new DecimalFormatSymbols(locale).getZeroDigit();
        }
        
        private Formatter createFormatter(Locale locale) {
            return new Formatter(builder, locale);
        }

        @Override
        public String format(int value) {
        	Locale currentLocale = Locale.getDefault();
            // Only the zero digit is compared, so a locale change that keeps the same zero digit
            // keeps the old Formatter.
            if (zeroDigit != getZeroDigit(currentLocale)) {
                setLocale(currentLocale);
            }
            args[0] = value;
            // The Formatter appends to builder; without this clear, consecutive calls for 7 and 8
            // would return "0708".
            builder.delete(0, builder.length());
            formatter.format("%02d", args);
            // Formatter.toString returns its destination's text, which is the builder's content.
            return formatter.toString();
        }
    }
    
    /**
     * Called from notifyValueChanged while the wheel is dragged or animated; setValue changes the
     * value without calling it.
     */
    public static interface OnValueChangeListener {
        
        public void onValueChange(NumberSelector picker, int oldVal, int newVal);
    }
    
    /**
     * Scroll states: 0 idle, 1 touch scroll, 2 settling.
     */
    public static interface OnScrollListener {
        
        /**
         * setScrollState calls this only when the state differs from the stored one.
         */
        public void onScrollStateChange(NumberSelector view, int scrollState);
    }
    
    public final static String TAG = "NumberSelector";
    
    /**
     * Returned by getTwoDigitFormatter, so every picker that uses it shares this one instance.
     */
    private static final TwoDigitFormatter twoDigitFormatter = new TwoDigitFormatter();
    
    /**
     * When null, formatValue falls back to formatNumber, a plain locale-formatted integer.
     */
    private ValueFormatter formatter;
    
    private OnScrollListener scrollListener;

    private OnValueChangeListener valueChangeListener;
    
    private final Drawable selectionDivider;

    private final int selectionDividerHeight;
    
    /**
     * Starts as the attribute value (default 48 dp), but computeWheelGeometry overwrites it with
     * 1.25 item heights on every changed layout.
     */
    private int selectionHeight;
    
    /**
     * Set to true in the constructor and final, so the branches that fall back to LinearLayout
     * measuring, layout, touch and drawing are not taken.
     */
    private final boolean customDrawing;
    /**
     * Distance between adjacent values in updateWheelValues and in the wrap tests; rotateForward
     * and rotateBackward step by 1 instead.
     */
    private int step;
    private final int backgroundColor;
    /**
     * Values on the visible slots from top to bottom; the slot at middleIndex holds the selected
     * value. With the default of 5 slots, middleIndex is 2.
     */
    private final int[] wheelValues;
    private final int itemCount;
    private final int middleIndex;
    /**
     * Runs the snap animation that scrollToCorrectPosition starts with startScroll.
     */
    private final net.veltalio.watch.lib.widget.WheelScroller flingScroller;
    /**
     * Runs the velocity fling that flingByVelocity starts; computeScroll advances this scroller
     * before flingScroller.
     */
    private final net.veltalio.watch.lib.widget.WheelScroller adjustScroller;
    /**
     * Reset to false on every touch down; while it is true, move events return without scrolling.
     */
    private boolean tapConsumed;
    /**
     * Scroller Y already applied by computeScroll; zero tells computeScroll to use the scroller's
     * start Y as the baseline.
     */
    private int lastFlingOffset;
    private final Paint paint;
    /**
     * Height of one slot, the measured height divided by the slot count; also the distance at
     * which text reaches its smallest size.
     */
    private int itemHeight;
    private int halfItemHeight;
    private String[] displayedValues;
    /**
     * Text size in pixels for a label drawn exactly at centerY; defaults to 50 when the attribute
     * is absent.
     */
    private int maxTextSize;
    private int selectionBottom;
    private int selectionTop;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int minValue;
    private int maxValue;
    /**
     * -1 means no cap; when autoWidth is true, updateMaxTextWidth replaces it with the widest
     * label width.
     */
    private int maxWidth;
    /**
     * Only set to true by setWrapSelectorWheel, which refuses it when the range has too few values
     * for the slots.
     */
    private boolean wrapSelectorWheel;
    private int value;
    private final int minHeight;
    private final int maxHeight;
    private int selectedTextColor;
    private int normalTextColor;
    private float touchDownY;
    private long touchDownTime;
    private final int minWidth;
    
    /**
     * Overwritten by computeWheelGeometry with a quarter of maxTextSize and then converted from sp
     * to pixels.
     */
    private float baseTextSize = 42; // sp
    
    /**
     * Recomputed in onLayout as a quarter of the measured width.
     */
    private float edgeFadeSize = 102;
    
    /**
     * Pixels of text size lost per pixel of distance from centerY, set in computeWheelGeometry.
     */
    private float textShrinkRatio = 1;
    
    private Rect textBounds = new Rect();
    
    /**
     * Vertical middle of the view in pixels; onDraw measures each label's distance from it.
     */
    private int centerY = 0;
    
    /**
     * Cache of the labels shown for the wheel values.
     */
    private final SparseArray<String> labelCache = new SparseArray<>();
    
    /**
     * The current scroll offset of the wheel.
     */
    private int currentScrollOffset;
    
    /**
     * The initial offset of the scroll selector.
     */
    private int initialScrollOffset = Integer.MIN_VALUE;
    
    /**
     * True when no maximum width attribute was given; then updateMaxTextWidth derives maxWidth
     * from the labels each time the range or labels change.
     */
    private final boolean autoWidth;
    
    /**
     * Smallest text size in pixels, reached at one item height from the center.
     */
    private float adjustedTextSize;
    
    /**
     * The current scroll state of the number picker.
     */
    private int scrollState = 0;
    
    public NumberSelector(Context context) {
        this(context, null);
    }
    
    public NumberSelector(Context context, AttributeSet attrs) {
        // Resolves styled attributes through the numberPickerStyle theme attribute when no style
        // is passed.
        this(context, attrs, R.attr.numberPickerStyle);
    }
    
    @SuppressWarnings("deprecation")
    public NumberSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only context and attrs reach the superclass; defStyleAttr is used only for reading the
        // styleable attributes below.
        super(context, attrs);
        
        TypedArray attributesArray = context.obtainStyledAttributes(attrs,
                net.veltalio.watch.lib.R.styleable.NumberSelector, defStyleAttr, 0);
        
        customDrawing = true;
        step = 1;

        backgroundColor = attributesArray.getColor(net.veltalio.watch.lib.R.styleable.NumberSelector_internalBackground, 0);
        maxTextSize = attributesArray.getDimensionPixelSize(net.veltalio.watch.lib.R.styleable.NumberSelector_selectionTextSize, 50);
        itemCount = attributesArray.getInteger(net.veltalio.watch.lib.R.styleable.NumberSelector_wheelItemCount, 5);
        // The slot count is fixed here; with an even count such as 4, middleIndex is 2, one slot
        // below the true middle.
        wheelValues = new int[itemCount];
        middleIndex = itemCount / 2;

        selectionDivider = attributesArray.getDrawable(net.veltalio.watch.lib.R.styleable.NumberSelector_selectionDivider);

        // 2 dp for divider, 48 dp for selection area height
        selectionDividerHeight = attributesArray.getDimensionPixelSize(
                net.veltalio.watch.lib.R.styleable.NumberSelector_selectionDividerHeight, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        selectionHeight = attributesArray.getDimensionPixelSize(
                net.veltalio.watch.lib.R.styleable.NumberSelector_selectionHeight, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));

        minHeight = attributesArray.getDimensionPixelSize(net.veltalio.watch.lib.R.styleable.NumberSelector_internalMinHeight, -1);
        maxHeight = attributesArray.getDimensionPixelSize(net.veltalio.watch.lib.R.styleable.NumberSelector_internalMaxHeight, -1);
        // -1 marks an unset bound, so the consistency check applies only when both bounds were
        // given.
        if (minHeight != -1 && maxHeight != -1 && minHeight > maxHeight) {
            throw new IllegalArgumentException("minHeight > maxHeight");
        }

        minWidth = attributesArray.getDimensionPixelSize(net.veltalio.watch.lib.R.styleable.NumberSelector_internalMinWidth, -1);
        maxWidth = attributesArray.getDimensionPixelSize(net.veltalio.watch.lib.R.styleable.NumberSelector_internalMaxWidth, -1);
        if (minWidth != -1 && maxWidth != -1 && minWidth > maxWidth) {
            throw new IllegalArgumentException("minWidth > maxWidth");
        }
        autoWidth = (maxWidth == -1);
        
        Resources mResources = getResources();
        selectedTextColor = attributesArray
                .getColor(net.veltalio.watch.lib.R.styleable.NumberSelector_selectionTextColor, mResources.getColor(R.color.text_center_color));
        normalTextColor = attributesArray
                .getColor(net.veltalio.watch.lib.R.styleable.NumberSelector_normalTextColor, mResources.getColor(R.color.text_edge_color));
        
        attributesArray.recycle();
        // Clearing the will-not-draw flag is needed for a LinearLayout subclass to receive onDraw
        // calls.
        setWillNotDraw(!customDrawing);
        
        // If not explicitly specified this view is important for accessibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
                setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Flings are capped at half the system maximum velocity, which limits how far one flick
        // can spin the wheel.
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 2;
        
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint = paint;

        // Created with no interpolator and a third argument of true; used for velocity flings.
        adjustScroller = new net.veltalio.watch.lib.widget.WheelScroller(getContext(), null, true);
        // Created with a decelerate interpolator of factor 2.5; used for the snap back to a slot.
        flingScroller = new net.veltalio.watch.lib.widget.WheelScroller(getContext(), new DecelerateInterpolator(2.5f));
    }
    
    /**
     * Clamps or wraps the requested value, stores it, optionally notifies the listener, then
     * rebuilds wheelValues and the label cache. The early return compares the raw argument, before
     * clamping or wrapping.
     */
    private void changeValue(int value, boolean allowWrapping) {
        if (this.value == value) {
            return;
        }
        
        // Wrap around the values if we go past the start or end
        int newValue;
        // Without wrapping, values outside the range are clamped: with range 0..10, a request for
        // -3 stores 0 and one for 14 stores 10.
        if (wrapSelectorWheel) {
            newValue = wrapValue(value);
        } else {
            newValue = Math.min(Math.max(value, minValue), maxValue);
        }
        final int previous = this.value;
        this.value = newValue;
        // The second argument only decides whether the listener hears about the change; scrollBy
        // passes true and setValue passes false.
        if (allowWrapping) {
            notifyValueChanged(previous, newValue);
        }
        // A full rebuild recenters every slot on the new value using step and wrapping, and
        // refreshes the labels.
        updateWheelValues();
        invalidate();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each case only breaks, so every touch event goes straight to the superclass dispatch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTrackballEvent(event);
    }
    
    /**
     * @return The bottom fading edge strength.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        // Both fading edges use this same fixed strength; getTopFadingEdgeStrength returns the
        // same value.
        return 0.9f;
    }
    
    /**
     * Returns the value of the picker.
     * 
     * @return The value.
     */
    public int getValue() {
        return value;
    }
    
    /**
     * Formats through formatValue even when displayedValues is set, so the string can differ from
     * the label drawn on the wheel.
     */
    public String getValueString() {
        return formatValue(getValue());
    }
    
    /**
     * Returns the max value of the picker.
     * 
     * @return The max value.
     */
    public int getMaxValue() {
        return maxValue;
    }
    
    /**
     * 
     * <li>{@link NumberSelector#setDisplayedValues(String[])}</li>
     * 
     * @return The displayed values array.
     */
    public String[] getDisplayedValues() {
        // Returns the array reference stored by setDisplayedValues, so changes to it by the caller
        // affect the labels rebuilt later.
        return displayedValues;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!customDrawing) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Caps each dimension at its maximum before the superclass measures, then raises the
        // result to the minimum below.
        final int msrdWdth = resolveSizeSpec(widthMeasureSpec, maxWidth);
        final int msrdHght = resolveSizeSpec(heightMeasureSpec, maxHeight);
        super.onMeasure(msrdWdth, msrdHght);
        
        // Flag if we are measured with width or height less than the respective min.
        final int wdthSize = resolveSizeWithMinimum(minWidth, getMeasuredWidth(), widthMeasureSpec);
        final int hghtSize = resolveSizeWithMinimum(minHeight, getMeasuredHeight(), heightMeasureSpec);
        // A minimum larger than an AT_MOST limit is reported with the too-small state flag, as
        // resolveMeasuredState shows.
        setMeasuredDimension(wdthSize, hghtSize);
    }
    
    /**
     * Turns a spec into an EXACTLY spec no larger than maxDimension. With maxDimension 300,
     * AT_MOST 500 becomes EXACTLY 300, UNSPECIFIED becomes EXACTLY 300, and an EXACTLY spec is
     * returned unchanged.
     */
    private int resolveSizeSpec(int spec, int maxDimension) {
        if (maxDimension == -1) {
            return spec;
        }
        
        final int msrdSize = MeasureSpec.getSize(spec);
        final int msrdMode = MeasureSpec.getMode(spec);

        switch (msrdMode) {
            case MeasureSpec.EXACTLY:
                return spec;
            case MeasureSpec.AT_MOST:
                return MeasureSpec.makeMeasureSpec(Math.min(msrdSize, maxDimension), MeasureSpec.EXACTLY);
            case MeasureSpec.UNSPECIFIED:
                return MeasureSpec.makeMeasureSpec(maxDimension, MeasureSpec.EXACTLY);
            default:
                throw new IllegalArgumentException("Unknown measure mode: " + msrdMode);
            }
    }

    /**
     * Resolves a desired size against a spec and merges the child state bits. With AT_MOST 200 and
     * a size of 250, the result is 200 with MEASURED_STATE_TOO_SMALL set; EXACTLY returns the spec
     * size, and UNSPECIFIED keeps the requested size.
     */
    public static int resolveMeasuredState(int size, int measureSpec, int childMeasuredState) {
        final int specSize = MeasureSpec.getSize(measureSpec);
        final int specMode = MeasureSpec.getMode(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                if (specSize < size) {
                    size = MEASURED_STATE_TOO_SMALL | specSize;
                }
                break;
            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
        }
        return size | (childMeasuredState & MEASURED_STATE_MASK);
    }
    
    /**
     * Resolves a size spec to be no smaller than the specified minimum.
     */
    private int resolveSizeWithMinimum(int minimum, int dimension, int measureSpec) {
        // A minimum of -1 means no minimum, so the measured dimension is kept as it is.
        return minimum == -1 ? dimension : resolveMeasuredState(Math.max(minimum, dimension), measureSpec, 0);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!customDrawing) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        final int msrdWdth = getMeasuredWidth();
        final int msrdHght = getMeasuredHeight();
        
        edgeFadeSize = msrdWdth / 4;
        
        if (changed) {
            // Geometry is rebuilt only when the layout bounds change; later value changes rely on
            // updateWheelValues and keep this geometry.
            computeWheelGeometry();
            enableFadingEdge();
            
            // Seek the divider positions relative to the top of the view
            selectionTop = ((getHeight() - selectionHeight) / 2) - selectionDividerHeight;
            // With a height of 300, 5 slots, and a 2 px divider, selectionHeight is 75, so
            // selectionTop is 112 - 2 = 110 and selectionBottom is 110 + 4 + 75 = 189.
            selectionBottom = selectionTop + (2 * selectionDividerHeight) + selectionHeight;
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!customDrawing) {
            return false;
        }
        
        if (!isEnabled()) {
            return false;
        }
        // Masking removes the pointer index bits, so multi-touch variants of an action compare
        // equal to the base action.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            // Records where and when the gesture started, since onTouchEvent compares later
            // positions against these for the touch slop test.
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = touchDownY = event.getY();
                touchDownTime = event.getEventTime();
                tapConsumed = false;
                // Stops the parent, such as a scrolling container, from taking over the vertical
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A touch during a fling stops both scrollers and reports the idle state; in
                // either branch the down event is taken so the rest of the gesture reaches
                // onTouchEvent.
                if (!adjustScroller.isFinished()) {
                    adjustScroller.forceFinished(true);
                    flingScroller.forceFinished(true);
                    setScrollState(0);
                    return true;
                }
                if (!flingScroller.isFinished()) {
                    adjustScroller.forceFinished(true);
                    flingScroller.forceFinished(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        
        if (!customDrawing) {
            return false;
        }

        // Created lazily on the first event of a gesture and released on ACTION_UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (tapConsumed) {
                    return true;
                }
                final float currentMoveY = event.getY();
                // Scrolling starts only after the finger has moved more than touchSlop from the
                // down point. The move that crosses the slop only changes the state, and
                // lastTouchY is still updated so the next move does not jump.
                if (scrollState != 1) {
                    final int deltaDownY = (int) Math.abs(currentMoveY - touchDownY);
                    if (deltaDownY > touchSlop) {
                        // touch scroll
                        setScrollState(1);
                    }
                } else {
                    // The delta is truncated to whole pixels; a positive value means the finger
                    // moved down, which moves labels down and lowers the value.
                    int deltaMoveY = (int) (currentMoveY - lastTouchY);
                    scrollBy(0, deltaMoveY);
                    invalidate();
                }
                lastTouchY = currentMoveY;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is measured in pixels per second and capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int initialVelocity = (int) velocityTracker.getYVelocity();
                // A release faster than the minimum fling velocity starts a fling; a slower
                // release snaps to the nearest slot instead.
                if (Math.abs(initialVelocity) > minFlingVelocity) {
                    flingByVelocity(initialVelocity);
                    // settling
                    setScrollState(2);
                } else {
                    final float deltaTouchY = Math.abs((int) event.getY() - touchDownY);
                    final long deltaTouchTime = event.getEventTime() - touchDownTime;
                    ViewConfiguration.getTapTimeout();
                    // Snaps the wheel so a slot lines up with the center again.
                    scrollToCorrectPosition();
                    setScrollState(0);
                }
                // The tracker is returned to the pool and cleared, so the next gesture obtains a
                // fresh one.
                velocityTracker.recycle();
                this.velocityTracker = null;
                return true;
            }
        }
        return true;
    }
    
    /**
     * Starts a fling on adjustScroller and resets lastFlingOffset so computeScroll takes the
     * fling's start Y as its baseline.
     */
    private void flingByVelocity(int velocityY) {
        lastFlingOffset = 0;
        // Positive velocity starts at Y 0 and negative velocity at Integer.MAX_VALUE, with 0 and
        // Integer.MAX_VALUE as the last two bounds, so the fling has room in whichever direction
        // it travels.
        if (velocityY > 0) {
            adjustScroller.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        } else {
            adjustScroller.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        }
        invalidate();
    }
    
    @Override
    public void computeScroll() {
        // Advance whichever scroller is still running and apply its movement to the wheel.
        net.veltalio.watch.lib.widget.WheelScroller scroller = adjustScroller;
        // adjustScroller is advanced first; flingScroller runs only after it has finished.
        if (scroller.isFinished()) {
            scroller = flingScroller;
            if (scroller.isFinished()) {
                return;
            }
        }
        scroller.computeScrollOffset();
        int currentScrollerY = (int) scroller.getCurrY();
        // A zero baseline is replaced by the scroller's start Y. For an upward fling that starts
        // at Integer.MAX_VALUE, this keeps the first step small instead of a jump of about two
        // billion pixels.
        if (lastFlingOffset == 0) {
            lastFlingOffset = scroller.getStartY();
        }
        // Only the change since the previous frame goes through scrollBy, which rotates the wheel
        // and updates the value as slots pass the center.
        scrollBy(0, currentScrollerY - lastFlingOffset);
        lastFlingOffset = currentScrollerY;
        // When the fling on adjustScroller ends, onScrollerFinished starts the snap on
        // flingScroller; when the snap ends, nothing further runs.
        if (scroller.isFinished()) {
            onScrollerFinished(scroller);
            return;
        }
        // Each invalidate leads to another draw pass, which calls computeScroll again and keeps
        // the animation going until a scroller finishes.
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (!customDrawing) {
            super.onDraw(canvas);
            return;
        }
        
        // Labels are centered horizontally, since the paint uses centered text alignment.
        final int center = (getRight() - getLeft()) / 2;
        float x = center;

        // Draw the selector wheel
        float currentScrollY = currentScrollOffset;
        final int[] values = wheelValues;
        // Labels are drawn from currentScrollOffset downward, one item height apart. With a height
        // of 300 and 5 slots at rest, they sit at y 30, 90, 150, 210 and 270.
        for (int i = 0; i < values.length; i++) {
            int currentValue = values[i];
            String scrollSelectorValue = labelCache.get(currentValue);
            
            // Distance from the label's y to the center, capped at one item height so labels
            // beyond that are drawn at the smallest size.
            int distance = (int) Math.abs(currentScrollY - centerY);
			if (distance > itemHeight) {
				distance = itemHeight;
			}

            // Draw the center selector wheel item
            if (middleIndex == i) {
                paint.setColor(selectedTextColor);
                // Only the center slot fades, from alpha 255 at the center down to 15 at one item
                // height away. With itemHeight 60, a distance of 30 gives 255 - 120 = 135.
                int alpha = 255 - distance * 240 / itemHeight;
                paint.setAlpha(alpha);
            } else {
                paint.setColor(normalTextColor);
            }
            
            // Shrink the text with the distance from the center
            float adjustedTextSize = maxTextSize - textShrinkRatio * distance;
            
            // The local size shadows the field. With maxTextSize 50, adjustedTextSize 20, and
            // itemHeight 60, the ratio is 0.5, so a label 30 px from the center is drawn at size
            // 35.
            paint.setTextSize(adjustedTextSize);
            final Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            paint.setTypeface(typeface);
            
            // Bounds are measured at the size just set, because the baseline offset below depends
            // on them.
            paint.getTextBounds(scrollSelectorValue, 0, scrollSelectorValue.length(), textBounds);
            // Moving the baseline down by half the text height centers the glyphs roughly on y.
            canvas.drawText(scrollSelectorValue, x, currentScrollY + textBounds.height() / 2, paint);
            // Each slot sits one item height below the previous one, so the current offset places
            // the whole column.
            currentScrollY += itemHeight;
        }

        if (selectionDivider != null) {
            int topOfTop = selectionTop;
            int bottomOfTop = topOfTop + selectionDividerHeight;
            int topOfButtom = selectionTop + selectionDividerHeight + selectionHeight;
            int bottomOfButtom = topOfButtom + selectionDividerHeight;
        }
    }
    
    @Override
    public int getSolidColor() {
        // Returns the internalBackground attribute; the framework uses a view's solid color when
        // it draws the fading edges.
        return backgroundColor;
    }
    
    @Override
    public void scrollBy(int x, int y) {
        // Overrides the View scroll: the view's own scroll position is not changed; only
        // currentScrollOffset moves, and the value rotates.
        int[] values = wheelValues;
        // Without wrapping, a drag past either end resets the offset and ignores the movement. A
        // positive y at the minimum or a negative y at the maximum is refused.
        if ((!wrapSelectorWheel && y > 0 && values[middleIndex] <= minValue)
                || (!wrapSelectorWheel && y < 0 && values[middleIndex] >= maxValue)) {
            currentScrollOffset = initialScrollOffset;
            return;
        }
        // The offset is kept within half an item of initialScrollOffset by the loops below, so the
        // center slot always shows the item closest to the middle.
        currentScrollOffset += y;
        // Each half item past the rest position shifts one slot. With itemHeight 60, an offset 45
        // px below rest rotates backward once and ends 15 px above rest, and the value drops by
        // one.
        while ((currentScrollOffset - initialScrollOffset) > halfItemHeight) {
            currentScrollOffset -= itemHeight;
            rotateBackward(values);
            changeValue(values[middleIndex], true);
            // Reaching the minimum without wrapping pins the offset to rest so the wheel cannot be
            // dragged beyond the first value.
            if (!wrapSelectorWheel && values[middleIndex] <= minValue) {
                currentScrollOffset = initialScrollOffset;
            }
        }
        // Mirror case for upward movement: each rotateForward raises the selected value by one.
        while ((currentScrollOffset - initialScrollOffset) < -halfItemHeight) {
            currentScrollOffset += itemHeight;
            rotateForward(values);
            changeValue(values[middleIndex], true);
            if (!wrapSelectorWheel && values[middleIndex] >= maxValue) {
                currentScrollOffset = initialScrollOffset;
            }
        }
    }
    
    /**
     * Shifts every value up one slot and appends the next value at the bottom: [3,4,5,6,7] becomes
     * [4,5,6,7,8]. With wrapping, a value past maxValue becomes minValue; without it, the new
     * value can lie outside the range and gets an empty label.
     */
    private void rotateForward(int[] values) {
        for (int i = 0; i < values.length - 1; i++) {
            values[i] = values[i + 1];
        }
        int nextValue = values[values.length - 2] + 1;
        if (wrapSelectorWheel && nextValue > maxValue) {
            nextValue = minValue;
        }
        values[values.length - 1] = nextValue;
        cacheLabel(nextValue);
    }
    
    /**
     * Shifts every value down one slot and puts the previous value at the top: [3,4,5,6,7] becomes
     * [2,3,4,5,6]. With wrapping, a value below minValue becomes maxValue.
     */
    private void rotateBackward(int[] values) {
        for (int i = values.length - 1; i > 0; i--) {
            values[i] = values[i - 1];
        }
        int nextValue = values[1] - 1;
        if (wrapSelectorWheel && nextValue < minValue) {
            nextValue = maxValue;
        }
        values[0] = nextValue;
        cacheLabel(nextValue);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the scroll position and range in pixels derived from itemHeight. With range
        // 0..10 and itemHeight 60, the maximum scroll Y is 600.
        event.setClassName(NumberSelector.class.getName());
        event.setScrollable(true);
        event.setScrollY((minValue + value) * itemHeight);
        event.setMaxScrollY((maxValue - minValue) * itemHeight);
    }
    
    /**
     * Sets the currently displayed value.
     * 
     * @param value
     *            The value.
     */
    public void setValue(int value) {
        // Changes the value without calling the value change listener, then rebuilds the visible
        // slots.
        changeValue(value, false);
    }
    
    /**
     * Gets whether the selector wheel wraps when reaching the min/max values.
     * 
     * @see #setMinValue(int)
     * @see #setMaxValue(int)
     */
    public boolean getWrapSelectorWheel() {
        return wrapSelectorWheel;
    }

    /**
     * Sets whether the selector wheel wraps when reaching the min/max values.
     * 
     * @param wrap
     *            Whether to wrap.
     * @see #setMinValue(int)
     * @see #setMaxValue(int)
     */
    public void setWrapSelectorWheel(boolean wrap) {
        // Wrapping needs at least as many steps in the range as there are slots. With range 0..4,
        // step 1, and 5 slots, 4 < 5 so wrapping is refused; range 0..59 allows it. Turning
        // wrapping off is always accepted.
        boolean enoughItems = ((maxValue - minValue) / step) >= wheelValues.length;
        if (wrap && !enoughItems) {
            return;
        }

        if (wrap != wrapSelectorWheel) {
            wrapSelectorWheel = wrap;
        }
    }

    /**
     * Sets the item step to display.
     * 
     * @param step
     */
    public void setStep(int step) {
        // Only stores the step; the slots change at the next updateWheelValues. With step 5, value
        // 10, and 5 slots, they show 0, 5, 10, 15 and 20.
        this.step = step;
    }
    
    /**
     * Sets the listener to be notified on change of the current value.
     * 
     * @param listener
     *            The listener.
     */
    public void setOnValueChangedListener(OnValueChangeListener listener) {
        valueChangeListener = listener;
    }
    
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }
    
    /**
     * Set the formatter to be used for formatting the current value.
     * <p>
     * Note: If you have provided alternative values for the values this formatter is never invoked.
     * </p>
     * 
     * @param formatter
     *            The formatter object. If formatter is <code>null</code>, the value is shown as a plain number.
     * 
     * @see #setDisplayedValues(String[])
     */
    public void setFormatter(ValueFormatter formatter) {
        if (formatter == this.formatter) {
            return;
        }
        // Labels are rebuilt at once because cached strings came from the previous formatter.
        this.formatter = formatter;
        updateWheelValues();
    }
    
    /**
     * Sets the displayed values for the picker. Note that the length of the displayed values array must be equal to the
     * range of selectable numbers which is equal to
     * {@link NumberSelector#getMaxValue()} - {@link NumberSelector#getMinValue()} + 1.
     * 
     * @param displayedValues
     *            The displayed values.
     * @see #setMinValue(int)
     * @see #setMaxValue(int)
     */
    public void setDisplayedValues(String[] displayedValues) {
        if (this.displayedValues == displayedValues) {
            return;
        }
        // Labels are indexed from minValue, so the array needs maxValue - minValue + 1 entries for
        // every in-range value to have a label.
        this.displayedValues = displayedValues;
        updateWheelValues();
        updateMaxTextWidth();
    }
    
    /**
     * Returns the number of items shown on the wheel.
     */
    public final int getElectorWheeItemCount() {
        return itemCount;
    }
    
    /**
     * Returns the min value of the picker.
     * 
     * @return The min value.
     */
    public int getMinValue() {
        return minValue;
    }
    
    /**
     * Sets the minimal value of the selectable range.
     * 
     * @param minValue
     *            The min value.
     */
    public void setMinValue(int minValue) {
        // Equal values return before the range checks and the rebuild.
        if (this.minValue == minValue) {
            return;
        }
        // Negative bounds are rejected; setMaxValue applies the same rule.
        if (minValue < 0) {
            throw new IllegalArgumentException("minValue must be >= 0");
        }
        this.minValue = minValue;
        // The value is raised directly rather than through changeValue, so no listener is
        // notified.
        if (this.minValue > value) {
            value = this.minValue;
        }
        
        // Wrapping is requested when the range is strictly longer than the slot count. While
        // maxValue is still 0, a positive minimum gives a negative range and wrapping is turned
        // off; a later setMaxValue decides again.
        boolean wrapSelectorWheel = (maxValue - this.minValue) / step > wheelValues.length;
        setWrapSelectorWheel(wrapSelectorWheel);
        updateWheelValues();
        updateMaxTextWidth();
        invalidate();
    }
    
    /**
     * Sets the maximal value of the selectable range.
     * 
     * @param maxValue
     *            The max value.
     */
    public void setMaxValue(int maxValue) {
        if (this.maxValue == maxValue) {
            return;
        }
        if (maxValue < 0) {
            throw new IllegalArgumentException("maxValue must be >= 0");
        }
        this.maxValue = maxValue;
        if (this.maxValue < value) {
            value = this.maxValue;
        }

        boolean wrapSelectorWheel = (this.maxValue - minValue) / step > wheelValues.length;
        setWrapSelectorWheel(wrapSelectorWheel);
        updateWheelValues();
        updateMaxTextWidth();
        invalidate();
    }
    
    /**
     * Recomputes maxWidth from the widest possible label, using the paint's current text size, so
     * the result depends on the size last set during drawing.
     */
    private void updateMaxTextWidth() {
        if (!autoWidth) {
            return;
        }
        int newWidth = 0;
        // For numbers, the width is the widest digit times the digit count of maxValue. With
        // maxValue 59 and a widest digit of 20 px, the width is 40. A maxValue of 0 has zero
        // digits, so the width is 0.
        if (displayedValues == null) {
            float maxDigitWidth = 0;
            for (int i = 0; i <= 9; i++) {
                final float digitWidth = paint.measureText(formatNumber(i));
                if (digitWidth > maxDigitWidth) {
                    maxDigitWidth = digitWidth;
                }
            }
            int numberOfDigits = 0;
            int current = maxValue;
            while (current > 0) {
                numberOfDigits++;
                current = current / 10;
            }
            newWidth = (int) (numberOfDigits * maxDigitWidth);
        } else {
            final int valueCount = this.displayedValues.length;
            for (int i = 0; i < valueCount; i++) {
                final float textWidth = paint.measureText(displayedValues[i]);
                if (textWidth > newWidth) {
                    newWidth = (int) textWidth;
                }
            }
        }
        if (maxWidth != newWidth) {
            // Takes the larger of the label width and minWidth; an unset minWidth of -1 never wins
            // over a width of 0 or more.
            maxWidth = ((newWidth > minWidth) ? newWidth : minWidth);
            invalidate();
        }
    }
    
    private void setScrollState(int scrollState) {
        // Repeated requests for the same state are ignored, so listeners hear only real
        // transitions.
        if (this.scrollState == scrollState) {
            return;
        }
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChange(this, scrollState);
        }
    }
    
    private int wrapValue(int value) {
        // Maps values outside the range back inside. With range 0..59 and step 1, 60 gives 0 + 1 -
        // 1 = 0 and 61 gives 1.
        if (value > maxValue) {
            return minValue + (value - maxValue) % (maxValue - minValue) - step;
        } else if (value < minValue) {
            // Mirror case below the range: with range 0..59 and step 1, -1 gives 59 - 1 + 1 = 59
            // and -2 gives 58.
            return maxValue - (minValue - value) % (maxValue - minValue) + step;
        }
        return value;
    }
    
    private void notifyValueChanged(int previousValue, int currentValue) {
        if (valueChangeListener != null) {
            // The listener receives the stored value field as the new value.
            valueChangeListener.onValueChange(this, previousValue, value);
        }
    }
    
    private void onScrollerFinished(net.veltalio.watch.lib.widget.WheelScroller scroller) {
        // Only the end of a fling leads to a snap and the idle state; the end of the snap itself
        // needs no further step.
        if (scroller == adjustScroller) {
            scrollToCorrectPosition();
            setScrollState(0);
        }
    }
    
    /**
     * Resets the selector after it has been scrolled.
     */
    private boolean scrollToCorrectPosition() {
        // Distance from the current offset back to rest; positive means the wheel sits above rest.
        // Because scrollBy keeps the offset within half an item of rest, this distance stays
        // within half an item.
        int deltaY = initialScrollOffset - currentScrollOffset;
        Logger.generalLog.warn(TAG, "ensureScrollWheelAdjusted mInitialScrollOffset = " + initialScrollOffset
                + ", mCurrentScrollOffset = " + currentScrollOffset + ", deltaY = " + deltaY);
        if (deltaY != 0) {
            lastFlingOffset = 0;
            // Beyond a third of an item, the snap goes on to the neighboring slot instead of back.
            // With itemHeight 60, a delta of 25 becomes 25 - 60 = -35, which scrollBy turns into a
            // rotation and a return to rest. A delta of 15 simply moves back 15.
            if (Math.abs(deltaY) > itemHeight / 3) {
                deltaY += (deltaY > 0) ? -itemHeight : itemHeight;
            }
            // The snap lasts 600 ms and starts at Y 0, matching the zeroed lastFlingOffset that
            // computeScroll uses as its baseline. The boolean result says whether an animation
            // started.
            flingScroller.startScroll(0, 0, 0, deltaY, 600);
            invalidate();
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * @return The top fading edge strength.
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        return 0.9f;
    }
    
    private void updateWheelValues() {
        // The cache is cleared first because the range, formatter or displayed values may have
        // changed since the labels were made.
        labelCache.clear();
        int[] values = wheelValues;
        int current = getValue();
        for (int i = 0; i < wheelValues.length; i++) {
            // Slots are spaced by step around the current value. With value 0, step 1, and 5
            // slots, they hold -2..2; without wrapping, -2 and -1 get empty labels, while with
            // range 0..59 and wrapping they become 58 and 59.
            int selectorIndex = current + (i - middleIndex) * step;
            if (wrapSelectorWheel) {
                selectorIndex = wrapValue(selectorIndex);
            }
            values[i] = selectorIndex;
            cacheLabel(values[i]);
        }
    }
    
    private void cacheLabel(int index) {
        // Labels already in the cache are kept; only updateWheelValues clears the cache.
        if (labelCache.get(index) != null) {
            return;
        }
        String text;
        // Values outside the range get an empty string, so the ends of a non-wrapping wheel show
        // blank slots.
        if (index >= minValue && index <= maxValue) {
            if (displayedValues != null) {
                // Displayed values are indexed from minValue.
                final int displayedValueIndex = index - minValue;
                // Displayed values are indexed from minValue, so with minValue 1 the value 1 uses
                // element 0.
                text = displayedValues[displayedValueIndex];
            } else {
                text = formatValue(index);
            }
        } else {
            text = "";
        }
        labelCache.put(index, text);
    }
    
    private String formatValue(int value) {
        // A custom formatter takes precedence over the plain locale number.
        return (formatter != null) ? formatter.format(value) : formatNumber(value);
    }
    
    private static String formatNumber(int value) {
        // Formats with the default locale, so digits follow that locale's number symbols.
        return String.format(Locale.getDefault(), "%d", value);
    }
    
    public static final ValueFormatter getTwoDigitFormatter() {
        // Returns the shared static instance, so every caller gets the same formatter object.
        return twoDigitFormatter;
    }
    
    private void computeWheelGeometry() {
        // Uses the measured size from the latest measure pass; onLayout calls this only when the
        // bounds changed.
        final int h = getMeasuredHeight();
        final int w = getMeasuredWidth();
        
        // maxTextSize is an int, so the quarter is rounded down before being used as a size in sp;
        // a size of 50 gives 12 sp.
        baseTextSize = maxTextSize / 4;
        adjustedTextSize = measureTextSize(baseTextSize);
        updateWheelValues();
        final int[] values = wheelValues;
        int h2 = maxTextSize;
        float textSize = adjustedTextSize;
        
        // With a height of 300 and 5 slots, each item is 60 px tall, so half an item is 30 px.
        itemHeight = h / values.length;
        halfItemHeight = itemHeight / 2;
        
        // The selection band is a quarter taller than an item: 75 px for an item height of 60.
        selectionHeight = (int) (itemHeight * 1.25);

        int editTextTextPosition = (getBottom() - getTop()) / 2;
        // Half the view's height from its layout bounds: 150 for a 300 px view.
        centerY = (editTextTextPosition);
        int ad = selectionBottom;
        // Rest offset puts the middle slot on the center line: 150 - 60 * 2 = 30 in the example
        // above.
        initialScrollOffset = centerY - (itemHeight * middleIndex);
        currentScrollOffset = initialScrollOffset;
        // Spreads the size difference over one item height, so text reaches adjustedTextSize
        // exactly at itemHeight from the center.
        textShrinkRatio = (maxTextSize - adjustedTextSize) / (itemHeight);
    }
    
    private void enableFadingEdge() {
        setVerticalFadingEdgeEnabled(true);
    }
    
    float measureTextSize(float size) {
        // A temporary TextView converts the size from sp to pixels, since TextView.setTextSize
        // with one argument uses sp units.
        TextView textView = new TextView(getContext());
        textView.setTextSize(size);
        return textView.getTextSize();
    }
}
