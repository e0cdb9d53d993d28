/*
 * Horizontal timeline of sleep periods labelled shallow, deep or awake. setBarData stores the
 * list, and processData fills gaps with awake periods, computes the overall time range and
 * measures the axis labels. onDraw then maps each period's times to an x range across the full
 * view width and fills it with a color chosen by its label. When touch is enabled, touches record
 * an x position that selects the period under the finger, which is drawn in its selected color
 * with a caption above the bars.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.veltalio.watch.R;
import net.veltalio.watch.model.TimeSpan;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.Logger;

public class HorizontalStackBar extends View {

    private static final String TAG = "HorizontalStackBar";

    /**
     * textPaint is reused for the axis labels, the placeholder and the caption, so each drawing
     * step sets its color and size before measuring or drawing.
     */
    private Paint textPaint, barPaint;

    private int contentWidth;
    private int contentHeight;

    private ArrayList<TimeSpan> barData;

    private int selectedTextColor, axisTextColor;
    private int shallowColor, deepColor, awakeColor;
    private int shallowSelectedColor, deepSelectedColor, awakeSelectedColor;
    private float labelTextSize, axisTextSize;

    private float endLabelWidth, endLabelHeight;
    private String startLabel, endLabel;

    private float labelWidth, labelHeight;
    private String centerLabel;

    private long startTime, endTime, duration;
    private boolean touchEnabled;
    private int width, height;

    /**
     * The x of the current touch in view pixels, or -1 when no touch is active; -1 lies left of
     * every bar, so nothing is selected.
     */
    private float touchX;

    // constructor
    public HorizontalStackBar(Context context) {
        this(context, null);
    }

    public HorizontalStackBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalStackBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        barPaint = new Paint();
        textPaint = new Paint();
        barData = new ArrayList<TimeSpan>();
        touchEnabled = false;
        touchX = -1f;

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalStackBar);
        // Colors come from fixed styleable indices with white as the fallback; both text sizes
        // fall back to 0.
        selectedTextColor = a.getColor(6, Color.WHITE);
        axisTextColor = a.getColor(8, Color.WHITE);

        shallowColor = a.getColor(4, Color.WHITE);
        deepColor = a.getColor(2, Color.WHITE);
        awakeColor = a.getColor(0, Color.WHITE);

        shallowSelectedColor = a.getColor(5, Color.WHITE);
        deepSelectedColor = a.getColor(3, Color.WHITE);
        awakeSelectedColor = a.getColor(1, Color.WHITE);

        labelTextSize = a.getDimension(7, 0);
        axisTextSize = a.getDimension(9, 0);
        a.recycle();


    }

    private void processData(ArrayList<TimeSpan> data) {
        textPaint.setAntiAlias(true);
        barPaint.setAntiAlias(true);

        // Nothing to lay out without data
        if(data == null) return;
        if(data.size() == 0) return;

        // fill the gaps between consecutive periods with awake periods
        // each element holds its start time and its duration
        int dataElements = data.size();
        // Gaps are filled in the passed list itself, which is the same list held as barData.
        for(int i=0; i<dataElements; i++) {
            TimeSpan sleepPeriod = data.get(i);
            if (i < dataElements-1) {
                // there is still a next element in the list, so check if there is a time gap
                TimeSpan nextElement = data.get(i+1);
                // The gap is the next start minus this period's end; e.g. a period at 0 lasting
                // 600000 ms followed by one starting at 900000 gives a 300000 ms gap.
                long gapDuration = nextElement.getStartTimeMillis() - sleepPeriod.getStartTimeMillis() - sleepPeriod.getDurationMillis();
                // Only gaps longer than one minute are filled; shorter ones stay as blank
                // stretches between bars.
                if( gapDuration > 60000 /*ms*/ ) {
                    // we found a gap, add an element
                    TimeSpan gapPeriod = new TimeSpan(sleepPeriod.getStartTimeMillis() + sleepPeriod.getDurationMillis(), gapDuration, "awake");
                    data.add( i+1, gapPeriod);
                    dataElements++;
                    // The extra increment skips the inserted awake period, and dataElements grows
                    // to match. The loop therefore still reaches every original period and never
                    // measures a gap against its own insertion.
                    i++;
                }
            }
        }

        // The range runs from the first period's start to the last period's end, so this range and
        // the gap filling rely on the list being ordered by start time.
        startTime = data.get(0).getStartTimeMillis();
        TimeSpan endElement = data.get(data.size() - 1);
        endTime = endElement.getStartTimeMillis() + endElement.getDurationMillis();
        duration = endTime - startTime;


        // 文本
        textPaint.setTextSize(axisTextSize); //设置字体大小
        Rect rect = new Rect();
        startLabel = DateUtils.formatDateAlt(startTime);
        endLabel = DateUtils.formatDateAlt(endTime);
        // Only the end label is measured: its width right-aligns it in onDraw and its height sets
        // the bottom of the bars.
        textPaint.getTextBounds(endLabel, 0, endLabel.length(), rect);
        endLabelWidth = rect.width();
        endLabelHeight = rect.height();

        // Reset to 0 so the bars start 20 px from the top until a caption is measured again by
        // setTouchFlag or by a selected period.
        labelHeight = 0;

        invalidate();
    }

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        // No data: show a centered placeholder message
        if(barData == null || barData.isEmpty()){

            // setBarData ignores null and the constructor starts with an empty list, so this
            // branch is the empty case. The message is centered horizontally with its baseline at
            // mid-height.
            centerLabel = getContext().getString(R.string.sleep_have_no_data_today);
            barPaint.setColor(shallowSelectedColor);

            Rect rect = new Rect();
            textPaint.setColor(getResources().getColor(R.color.step_bar_no_data_color));
            textPaint.setTextSize(labelTextSize); //设置字体大小
            textPaint.getTextBounds(centerLabel, 0, centerLabel.length(), rect);
            labelWidth = rect.width();
            labelHeight = rect.height();
            // Draw labels
            canvas.drawText(centerLabel, (width - labelWidth)/2f, height / 2, textPaint);
            return;
        }

        textPaint.setColor(axisTextColor);
        textPaint.setTextSize(axisTextSize); //设置字体大小

        // Draw labels
        canvas.drawText(startLabel, 4f, height-5, textPaint);
        // The start label sits 4 px from the left edge and the end label ends 10 px from the right
        // edge, both with baselines 5 px above the bottom.
        canvas.drawText(endLabel, width-endLabelWidth-10f, height-5, textPaint);

        boolean selected = false;

		for (int i = 0; i < barData.size(); i++) {
            TimeSpan stackData = barData.get(i);
            barPaint.setStyle(Paint.Style.FILL);

		    // Printing the stack bars

            float calX = (float) width * (float) (stackData.getStartTimeMillis() - startTime) / (float) duration;
            float calX2 = (float) width * (float) (stackData.getDurationMillis() + stackData.getStartTimeMillis() - startTime) / (float) duration;
            // The selected flag limits the caption to the first period whose half-open range from
            // calX up to calX2 contains the touch.
            if ((touchX >= calX && touchX < calX2) && selected == false){
                String start = DateUtils.formatDateAlt(stackData.getStartTimeMillis());
                String end = DateUtils.formatDateAlt(stackData.getStartTimeMillis() + stackData.getDurationMillis());
                Logger.generalLog.warn(TAG, "onDraw start =  " + start + ", end = " + end);

                if (TextUtils.equals(stackData.getLabel(), "shallow")) { //shallow
                    centerLabel = getContext().getString(R.string.sleep_detail_light_sleep_time, start, end) ;
                    barPaint.setColor(shallowSelectedColor);
				} else if (TextUtils.equals(stackData.getLabel(), "deep")) { //deep
                    centerLabel = getContext().getString(R.string.sleep_detail_deep_sleep_time, start, end) ;
                    barPaint.setColor(deepSelectedColor);
				} else if( TextUtils.equals(stackData.getLabel(), "awake") ){
                    centerLabel = getContext().getString(R.string.sleep_detail_awake_time, start, end);
                    barPaint.setColor(awakeSelectedColor);
                }

                Rect rect = new Rect();
                textPaint.setColor(selectedTextColor);
                textPaint.setTextSize(labelTextSize); //设置字体大小
                textPaint.getTextBounds(centerLabel, 0, centerLabel.length(), rect);
                labelWidth = rect.width();
                labelHeight = rect.height();

                if (touchX >= 0) {
                    // The baseline at labelHeight puts the caption in the top strip that the bars
                    // leave free.
                    canvas.drawText(centerLabel, (width - labelWidth)/2f, labelHeight, textPaint);
                }
                selected = true;
			} else {
                if (TextUtils.equals(stackData.getLabel(), "shallow")) { //shallow
                    barPaint.setColor(shallowColor);
                } else if (TextUtils.equals(stackData.getLabel(), "deep")) { //deep
                    barPaint.setColor(deepColor);
                } else if( TextUtils.equals(stackData.getLabel(), "awake") ) {
                    barPaint.setColor(awakeColor);
                }
			}

            // Bars span from 20 px below the caption height to 20 px above the axis label height.
            // A period whose label matches none of the three keeps whatever color barPaint last
            // held.
            canvas.drawRect(calX, labelHeight + 20f, calX2, height-endLabelHeight - 20f, barPaint);
		}
	}
		
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		contentWidth = w - getPaddingLeft() - getPaddingRight();
		contentHeight = h - getPaddingTop() - getPaddingBottom();

		// Drawing uses the full w and h, not the padded content size.
		width = w;
		height = h;
	}

	                                         
	// enables touch events
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches are handled only when enabled and when there is data; all other cases and other
		// actions go to the default View handling.
		if (touchEnabled && barData.size() > 0) {
			float xPos = -1;
			
			switch ( event.getAction() ) {
				case MotionEvent.ACTION_DOWN:	
				case MotionEvent.ACTION_MOVE:
					xPos = event.getX();
					touchX = xPos;
					invalidate();
					return true;
				
				// Lifting or cancelling resets touchX to -1, which clears the selection and its
				// caption on the redraw.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					xPos = -1;
					touchX = xPos;
					invalidate();
					return true;
			}
		}

		return super.onTouchEvent(event);
	}

    public void setBarData(ArrayList<TimeSpan> barData) {
        if(barData == null) return;
        // The list is kept by reference and processData inserts gap periods into it, so the
        // caller's list changes too.
        this.barData = barData;

        processData(barData);
    }



    public void setTouchFlag(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        if (touchEnabled) {
            Rect rect = new Rect();
            // A sample caption is measured only for its height, which reserves the top strip
            // before any period is selected.
            centerLabel = "深睡眠 02:22- 04:20";
            textPaint.setTextSize(labelTextSize); //设置字体大小
            textPaint.getTextBounds(centerLabel, 0, centerLabel.length(), rect);
            labelHeight = rect.height();
        }
        invalidate();
    }

}
