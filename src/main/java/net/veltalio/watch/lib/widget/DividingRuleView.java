/*
 * Draws a horizontal ruler whose lines slide under a fixed indicator, and turns how far it has
 * slid into a two-part value. All motion is kept in scrollOffset, the pixel distance from the
 * minValue line to the indicator. Touch drags change it directly, a Scroller fling and the snap
 * animation change it through computeScroll, and setValue sets it through updateScrollOffset. Each
 * onDraw finds the visible span, draws lines, labels and the indicator, then reads the value back
 * from scrollOffset and tells the listener if it changed. onSizeChanged fills in any sizes left at
 * zero, so drawing is only meaningful after it has run.
 */
package net.veltalio.watch.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import net.veltalio.watch.lib.R;

/**
 * Ruler-like view used to pick a value.
 * <p>
 * The first part of the value steps by <b>unit</b> between <b>dividerMin</b> and
 * <b>dividerMax</b>. Each unit is split by <b>dividingPerUnit</b> minor lines, and the
 * minor step the indicator points at is the second part of the value.
 * <p>
 * The selectable range is limited by controlMin/controlMinExtra and
 * controlMax/controlMaxExtra. When scrolling stops, the ruler snaps to the
 * nearest minor step.
 */

public class DividingRuleView extends View {
    /**
     * Drives both the fling after a touch is released and the short snap animation, and
     * computeScroll copies its current x into scrollOffset.
     */
    private Scroller mScroller;

    /**
     * Collects touch movements so ACTION_UP can turn them into a fling speed.
     */
    private VelocityTracker mVelocityTracker;

    private int minValue;

    private int maxValue;

    private int unit;

    /**
     * Number of minor lines between two major lines, so each unit has dividingPerUnit + 1 equal
     * gaps.
     */
    private int dividingPerUnit;

    /**
     * Pixel distance between major lines; zero here means onSizeChanged uses a fifth of the view
     * width.
     */
    private float unitWidth;

    private float primaryLineHeight;

    private float secondaryLineHeight;

    /**
     * Number of minor lines drawn after the last major line (maxValue), capped at dividingPerUnit
     * by normalizeRange.
     */
    private int maxExtra;

    private Paint paint;

    private float lastTouchX;

    /**
     * Zero puts the minValue line under the indicator, and each minor gap adds unitWidth /
     * (dividingPerUnit + 1) pixels.
     */
    private float scrollOffset;

    private OnDividingValueChangedListener listener;

    /**
     * Always minValue plus a whole number of units once setValue or updateCurrentValue has set it.
     */
    private int currentValue1; // part 1

    private int currentValue2; // part 2

    /**
     * Index 0 is the screen x of the first major line to draw, index 1 its value, and index 2 the
     * last value to draw.
     */
    private int[] visibleRange = new int[3];

    private float dividerTextSize;

    private int textOrLineColor;

    private Drawable indicatorDrawable;

    private Path indicatorPath;

    private float indicatorX;

    /**
     * Fraction of the view width where the indicator sits, default 0.5 (centre).
     */
    private float indicatorPos;

    /**
     * minScroll and maxScroll are the scrollOffset limits that match controlMin/controlMinExtra
     * and controlMax/controlMaxExtra, used by drags and flings.
     */
    private float minScroll;

    private float maxScroll;

    private float viewWidth;

    private float viewHeight;

    /**
     * False means a snap is still pending. computeScroll runs it once the scroller stops and then
     * sets this true, and ACTION_DOWN sets it true so nothing snaps while the finger is down.
     */
    private boolean needsSnap;

    private int controlMin;

    private int controlMax;

    private int controlMinExtra;

    private int controlMaxExtra;

    public DividingRuleView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public DividingRuleView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Attributes are read in this order because later defaults depend on earlier ones:
        // controlMin defaults to minValue, and the default value depends on the control limits.
        TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.DividingRuleView);
        this.minValue = ta.getInt(R.styleable.DividingRuleView_dividerMin, 0);
        this.maxValue = ta.getInt(R.styleable.DividingRuleView_dividerMax, 100);
        this.maxExtra = ta.getInt(R.styleable.DividingRuleView_maxExtra, 0);
        this.unit = ta.getInt(R.styleable.DividingRuleView_unit, 1);
        this.dividingPerUnit = ta.getInt(R.styleable.DividingRuleView_dividingPerUnit, 0);
        this.unitWidth = ta.getDimension(R.styleable.DividingRuleView_unitWidth, 0);
        this.primaryLineHeight = ta.getDimension(R.styleable.DividingRuleView_lineHeight1, 0);
        this.secondaryLineHeight = ta.getDimension(R.styleable.DividingRuleView_lineHeight2, 0);
        this.dividerTextSize = ta.getDimension(R.styleable.DividingRuleView_dividerTextSize, 0);
        this.textOrLineColor = ta.getColor(R.styleable.DividingRuleView_textOrLineColor,
                Color.BLACK);
        this.indicatorDrawable = ta.getDrawable(R.styleable.DividingRuleView_indicatorDrawable);
        this.indicatorPos = ta.getFloat(R.styleable.DividingRuleView_indicatorPos, 0.5f);
        this.controlMin = ta.getInt(R.styleable.DividingRuleView_controlMin, this.minValue) ;
        this.controlMinExtra = ta.getInt(R.styleable.DividingRuleView_controlMinExtra, 0) ;
        this.controlMax = ta.getInt(R.styleable.DividingRuleView_controlMax, this.maxValue) ;
        // With no attribute, a limit at maxValue may only reach maxExtra minor steps, while a
        // lower limit may reach a full unit.
        this.controlMaxExtra = ta.getInt(R.styleable.DividingRuleView_controlMaxExtra, this.controlMax == this.maxValue ? this.maxExtra : this.dividingPerUnit);
        this.currentValue1 = ta.getInt(R.styleable.DividingRuleView_defaultValue1, this.controlMin);
        // With no second part given, the default value starts at the lowest allowed step when the
        // first part is controlMin.
        this.currentValue2 = ta.getInt(R.styleable.DividingRuleView_defaultValue2, this.currentValue1 == this.controlMin ? this.controlMinExtra : 0);
        ta.recycle();
        // Normalizing first lets setValue clamp against bounds that are unit-aligned and have
        // capped extras.
        normalizeRange() ;
        // unitWidth may still be zero here, so the offset computed now is redone in onSizeChanged
        // once the width is known.
        setValue(this.currentValue1,this.currentValue2);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        mVelocityTracker = VelocityTracker.obtain();
        mScroller = new Scroller(getContext());

        final float density = getResources().getDisplayMetrics().density;
        // default text size is 20dp
        dividerTextSize = dividerTextSize == 0 ? density * 20 : dividerTextSize;
        paint.setStyle(Paint.Style.FILL);
        // Strokes are 2dp wide for the lines and the default indicator triangle alike.
        paint.setStrokeWidth(density * 2);
        paint.setTextSize(dividerTextSize);
        paint.setColor(textOrLineColor);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawLines(Canvas canvas) {
        float startX = visibleRange[0];
        // draw lines
        int i = visibleRange[1];
        // Pixel width of one minor gap, e.g. unitWidth 100 with 4 minor lines gives 20.
        float dividerPerUnit = unitWidth / (dividingPerUnit + 1);

        for(; i <= visibleRange[2]; i += unit) {
            canvas.drawLine(startX, 0, startX, primaryLineHeight, paint);
            // draw secondary divide line
            float startSecondaryX = startX;
            // At the last major line only maxExtra minor lines follow; elsewhere a full set is
            // drawn.
            float subDividingPerUnit = i == maxValue ? maxExtra : dividingPerUnit ;
            for(int j = 0; j < subDividingPerUnit; ++j) {
                startSecondaryX += dividerPerUnit;
                canvas.drawLine(startSecondaryX, 0, startSecondaryX, secondaryLineHeight, paint);
            }
            startX += unitWidth;
        }
    }
    
    private void updateCurrentValue(){
        float controlAreaWidth = unitWidth / (dividingPerUnit + 1);
        // Rounds to the nearest minor step. With 20px gaps and scrollOffset 130, (130 + 10) / 20
        // gives 7 steps.
        int totalSubValue = (int) ((scrollOffset + controlAreaWidth/2) / controlAreaWidth) ; 
        // With minValue 0, unit 5 and 4 minor lines, 7 steps split into part 1 = 0 + 7/5*5 = 5 and
        // part 2 = 7 % 5 = 2.
        int newPart1 = minValue + totalSubValue/(dividingPerUnit + 1) * unit ;
        int newPart2 = totalSubValue % (dividingPerUnit + 1) ;
        // Called on every frame, so the listener fires only when a part differs from the stored
        // value.
        if(listener != null && (newPart1 != currentValue1 || newPart2 != currentValue2)){
            listener.onValueChanged(newPart1, newPart2);
        }
        this.currentValue1 = newPart1;
        this.currentValue2 = newPart2;
    }

    private void drawTexts(Canvas canvas) {
        // draw text

        float textStartX = visibleRange[0];
        int i = visibleRange[1];
        for(; i <= visibleRange[2]; i += unit) {
            canvas.drawText(i + "", textStartX, primaryLineHeight + dividerTextSize, paint);
            textStartX += unitWidth;
        }
    }

    private void computeVisibleRange() {
        // calculate the region needs to be draw
        int startValue, startPixel;
        // The minValue line is still right of the indicator's left side, so drawing starts there
        // at indicatorX - scrollOffset.
        if(scrollOffset < indicatorX) {
            startValue = minValue;
            startPixel = (int) (indicatorX - scrollOffset);
        }
        else {
            // Finds the last major line at or left of the view edge. E.g. indicatorX 200,
            // scrollOffset 450, unitWidth 100 gives index 2, value minValue + 2*unit, drawn at x =
            // -50.
            int dividerIndex = (int) ((scrollOffset - indicatorX) / unitWidth);
            startValue = minValue + unit * dividerIndex;
            startPixel = (int) (dividerIndex * unitWidth - (scrollOffset - indicatorX));
        }
        // Two extra units cover the lines only partly on screen at either edge.
        int units = (int) (viewWidth / unitWidth) + 2; // cover partly visible units
        int endValue = startValue + units * unit;
        // Stops at maxValue so no lines or labels are drawn past the end of the ruler.
        if(endValue > maxValue) {
            endValue = maxValue;
        }
        visibleRange[0] = startPixel;
        visibleRange[1] = startValue;
        visibleRange[2] = endValue;
    }

    private void drawIndicator(Canvas canvas) {
        // draw indicator
        if(indicatorDrawable != null) {
            indicatorDrawable.draw(canvas);
        }
        else {
            // Built lazily as a triangle at indicatorX, primaryLineHeight wide and
            // secondaryLineHeight tall. The path is cleared whenever indicatorX changes so it is
            // rebuilt in the right place.
            if(indicatorPath == null) {
                indicatorPath = new Path();
                indicatorPath.moveTo(indicatorX - primaryLineHeight / 2, 0);
                indicatorPath.lineTo(indicatorX + primaryLineHeight / 2, 0);
                indicatorPath.lineTo(indicatorX, secondaryLineHeight);
                indicatorPath.lineTo(indicatorX - primaryLineHeight / 2, 0);
            }
            canvas.drawPath(indicatorPath, paint);
        }
    }

    private void normalizeRange(){
        // Cuts maxValue down to the last whole unit above minValue, e.g. min 0, max 103, unit 5
        // gives 100.
        maxValue = minValue + (maxValue -minValue)/unit * unit ;
        
        // An extra can never pass the number of minor lines in a unit.
        this.maxExtra = this.maxExtra > this.dividingPerUnit ? dividingPerUnit : this.maxExtra ;
        this.controlMinExtra = this.controlMinExtra > this.dividingPerUnit ? dividingPerUnit : this.controlMinExtra ;
        // Control limits outside the ruler are pulled to its ends with the matching extra. At
        // maxValue the extra also may not pass maxExtra.
        if(this.controlMin < minValue){
            this.controlMin = this.minValue ;
            this.controlMinExtra = 0 ;
        }else if(this.controlMin > maxValue){
            this.controlMin = maxValue ;
            this.controlMinExtra = this.maxExtra ;
        }else if(this.controlMin == maxValue){
            this.controlMinExtra = this.controlMinExtra > this.maxExtra ? this.maxExtra : this.controlMinExtra ;
        }
        
        this.controlMaxExtra = this.controlMaxExtra > this.dividingPerUnit ? dividingPerUnit : this.controlMaxExtra ;
        if(this.controlMax < minValue){
            this.controlMax = this.minValue ;
            this.controlMaxExtra = 0 ;
        }else if(this.controlMax > maxValue){
            this.controlMax = maxValue ;
            this.controlMaxExtra = this.maxExtra ;
        }else if(this.controlMax == maxValue){
            this.controlMaxExtra = this.controlMaxExtra > this.maxExtra ? this.maxExtra : this.controlMaxExtra ;
        }   
    }
    
    private void updateScrollOffset() {
        // update scroll offset after new value setted
        float totalSub = unitWidth / (dividingPerUnit + 1) ;
        // Inverse of updateCurrentValue. With minValue 0, unit 5, unitWidth 100 and 20px gaps,
        // value (5, 2) gives 1*100 + 2*20 = 140.
        scrollOffset = ((currentValue1 - minValue) / unit ) * unitWidth
                + totalSub * currentValue2 ;
        // The scroll limits come from the same formula so drags and flings stop exactly on the
        // control range.
        minScroll = ((controlMin - minValue) / unit) * unitWidth + totalSub * controlMinExtra ;
        maxScroll = ((controlMax - minValue) / unit) * unitWidth + totalSub * controlMaxExtra ;

        invalidate(); // redraw view...
    }

    private void clampScrollOffset(){
        if(scrollOffset < minScroll){
            scrollOffset = minScroll ;
        }else if(scrollOffset > maxScroll){
            scrollOffset = maxScroll ;
        }
    }
    
    private void updateIndicatorBounds(){
        if(indicatorDrawable != null) {
            int dWidth = indicatorDrawable.getIntrinsicWidth();
            int dHeight = indicatorDrawable.getIntrinsicHeight();
            indicatorDrawable.setBounds((int) indicatorX - dWidth / 2, 0,
                    (int) indicatorX + dWidth / 2, dHeight);
        }
    }
    
    /**
     * Sets the value, limited to the control range.
     *
     * @param first the unit part of the value
     * @param second the minor step inside the unit
     */
    public void setValue(int first,int second){
        // The second part is first capped to a unit's minor-line count, then checked against the
        // limits of the first part.
        if(second > this.dividingPerUnit){
            second = this.dividingPerUnit ;
        }
        // A first part outside the control range jumps to that end of the range, together with its
        // extra.
        if(first < this.controlMin){
            first = this.controlMin ;
            second = this.controlMinExtra ;
        }else if(first == this.controlMin){
            if(second < this.controlMinExtra){
                second = this.controlMinExtra ;
            }else if(first == this.maxValue){
                if(second > this.maxExtra){
                    second = this.maxExtra ;
                }
            }
            if(first == this.controlMax && second > this.controlMaxExtra){
                second = this.controlMaxExtra ;
            }
        }else if(first > this.controlMax){
            first = this.controlMax ;
            second = this.controlMaxExtra ;
        }else if(first == this.controlMax){
            if(second > this.controlMaxExtra){
                second = this.controlMaxExtra ;
            }
        }
        
        this.currentValue1 = first ;
        this.currentValue2 = second ;
        // Rounds part 1 down to a unit step from minValue, e.g. min 0, unit 5, first 13 gives 10.
        this.currentValue1 = this.minValue + (this.currentValue1 - this.minValue)/this.unit * this.unit ;  // make the part 1 to unit multiple
        updateScrollOffset();
    }
    
    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the scroller runs, its position is the offset. Once it stops, the branch below may
        // start one snap animation.
        if(mScroller.computeScrollOffset()) {
            scrollOffset = mScroller.getCurrX();
            invalidate();
        }
        else if(!needsSnap) {
            // snap to divider
            float controlAreaWidth = unitWidth / (dividingPerUnit + 1);
            // Rounds to the nearest minor step counted from minValue, e.g. with 20px gaps 133
            // becomes 140, then animates there over 500 ms.
            int moveTo = (int) ((int) ((scrollOffset + controlAreaWidth / 2) / controlAreaWidth) * controlAreaWidth);
            if(moveTo != scrollOffset) {
                mScroller.startScroll((int) scrollOffset, 0, moveTo - (int) scrollOffset, 0, 500);
                invalidate();
            }
            // Set even when already aligned so the snap runs at most once per released gesture.
            needsSnap = true;
        }
    }

    /**
     * @return the currentValue1
     */
    public int getCurrentValue1() {
        return currentValue1;
    }

    /**
     * @return the currentValue2
     */
    public int getCurrentValue2() {
        return currentValue2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeVisibleRange();
        drawLines(canvas);
        drawTexts(canvas);
        drawIndicator(canvas);
        // Runs after drawing so the value reported matches the offset just drawn, including fling
        // and snap frames.
        updateCurrentValue() ;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Attribute sizes left at zero default to five units across the view and lines a third and
        // a quarter of the height.
        unitWidth = unitWidth == 0 ? viewWidth / 5 : unitWidth;
        primaryLineHeight = primaryLineHeight == 0 ? viewHeight / 3 : primaryLineHeight;
        secondaryLineHeight = secondaryLineHeight == 0 ? viewHeight / 4 : secondaryLineHeight;
        indicatorX = viewWidth * indicatorPos; // indicator x from its position ratio
        // Clears the cached triangle so it is rebuilt at the new indicatorX.
        indicatorPath = null;
        updateIndicatorBounds(); // adjust indicator position
        // Recomputed now that unitWidth is known, so the value set in the constructor lands under
        // the indicator.
        updateScrollOffset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mVelocityTracker.addMovement(ev);
        int action = ev.getActionMasked();
        float x = ev.getX();
        float y = ev.getY();
        switch(action) {
        case MotionEvent.ACTION_DOWN: // for scroll
            lastTouchX = x;
            // Stops any fling or snap so the finger takes over the ruler where it is.
            mScroller.forceFinished(true);
            needsSnap = true;
            return true;
        case MotionEvent.ACTION_MOVE:
            // Dragging left moves the ruler left, which raises scrollOffset and so the value.
            scrollOffset += (lastTouchX - x);
            lastTouchX = x;
            // Drags stop at the control limits; flings are bounded by the same limits through
            // fling's min and max.
            clampScrollOffset();
            break;
        case MotionEvent.ACTION_UP:
            // start fling
            needsSnap = false;
            // Velocity in pixels per second, negated because moving the finger right lowers the
            // offset.
            mVelocityTracker.computeCurrentVelocity(1000);
            mScroller.fling((int) scrollOffset, 0, (int) (-mVelocityTracker.getXVelocity()), 0,
                    (int) minScroll, (int) maxScroll, 0, 0);

            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture still snaps: computeScroll sees the scroller idle and needsSnap
            // false.
            needsSnap = false;
            break;
        default:
            // Other actions are consumed without a redraw.
            return true;
        }
        invalidate();
        return true;
    }

    /**
     * set indicator drawable in ruler
     * 
     * @param drawable
     *            the indicator drawable
     */
    public void setIndicatorDrawable(Drawable drawable) {
        this.indicatorDrawable = drawable;
        updateIndicatorBounds(); // ajust indicator
    }

    /**
     * set indicator position of ruler view, as a fraction of the view width.
     * 
     * @param percent
     *            fraction of the ruler view width
     */
    public void setIndicatorPosition(float percent) {
        this.indicatorPos = percent;
        // Before layout viewWidth is 0, so indicatorX is 0 until onSizeChanged recomputes it from
        // indicatorPos.
        this.indicatorX = indicatorPos * viewWidth;
        updateIndicatorBounds(); // ajust indicator
        indicatorPath = null;
        invalidate();
    }

    /**
     * set dividing value change listener
     */
    public void setOnDividingValueChangedListener(OnDividingValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * set unit width of dividing view
     */
    public void setUnitWidth(int width) {
        this.unitWidth = width;
        // Recomputes the offset and scroll limits so the same value stays under the indicator at
        // the new spacing.
        updateScrollOffset();
    }

    /**
     * Receives the two parts whenever a redraw finds the value under the indicator changed.
     */
    public interface OnDividingValueChangedListener {
        void onValueChanged(int value1, int value2);
    }
}
