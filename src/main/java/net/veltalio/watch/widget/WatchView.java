/*
 * Draws an analog clock face with hour and minute ticks, hour, minute and second hands, and a
 * centred digital time and date label, all from the shared timeFields array. run() is meant for a
 * background thread: once a second it either reloads timeFields from the system clock through
 * updateTime() or advances its own second, minute and hour. It then asks for a redraw with
 * postInvalidate(). onSizeChanged() must supply the view size before drawing, because onDraw()
 * derives the centre and radius from it. Each draw recomputes the radius, then paints ticks, hands
 * and labels in that order. updateTime(), onDraw() and the manual tick all lock on this view, so a
 * frame never sees half-updated time fields.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.CommonUtils;

public class WatchView extends View implements Runnable {

    private int width;
    private int height;
    private float centerX;
    private float centerY;
    private float radius;

    private Context context;
	private Paint ringPaint;
	private Paint hourTickPaint;
	private Paint minuteTickPaint;
	private Paint centerPaint;
	private Paint hourHandPaint;
	private Paint minuteHandPaint;
	private Paint secondHandPaint;
	private Paint timeTextPaint;
	private Paint dateTextPaint;

	private String[] weekNames;
	
	/** 主环的画笔颜色 */
    private int ringColor;
    /** 当前时间，用于绘制 */
    private int[] timeFields = new int[7];
    /** 密度因子 */
    private float density;

    /**
     * Read by the ticking thread once a second: while autoTime is off and any of these is true,
     * the manual clock holds its value. They are volatile so that a change made on another thread
     * is seen without taking the lock.
     */
    private volatile boolean touching, dragging, stopped;
    /** 是否同步系统时间 */
    private volatile boolean autoTime;

    /**
     * Each array holds a hand's start point in [0] and end point in [1] as {x, y}. All three are
     * rewritten on every draw, so they only reflect the last frame.
     */
    private float[][] secondHandPoints = new float[2][2];
    private float[][] minuteHandPoints = new float[2][2];
    private float[][] hourHandPoints = new float[2][2];

    /**
     * Applied to the tick and hand paints on each draw (handAlpha) and to both label paints
     * (textAlpha), so a change shows on the next frame.
     */
    private int handAlpha = 255;
    private int textAlpha = 255;


    public WatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}

	public WatchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		this.density = getResources().getDisplayMetrics().density;
		
		this.handAlpha = 255;
		// Labels, ticks and hands start opaque.
		this.textAlpha = 255;

        weekNames = getResources().getStringArray(R.array.home_timer_weeks);

        // Dimension defaults are multiplied by density, so they are in dp. For example, at density
        // 2 the hour hand defaults to 8 px. The array is recycled right after these reads and must
        // not be used afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatchView);
        float hourTickWidth = a.getDimension(5, 2 * density);
        int hourTickColor = a.getColor(4, Color.WHITE);
        float minuteTickWidth = a.getDimension(5, 2 * density);
        int minuteTickColor = a.getColor(4, Color.WHITE);
        float centerRadius = a.getDimension(11, 1 * density);
        int centerColor = a.getColor(10, Color.YELLOW);
        float hourHandWidth = a.getDimension(7, 4 * density);
        int hourHandColor = a.getColor(6, Color.WHITE);
        float minuteHandWidth = a.getDimension(9, 3 * density);
        int minuteHandColor = a.getColor(8, Color.WHITE);
        float secondHandWidth = a.getDimension(13, 1.5f * density);
        int secondHandColor = a.getColor(12, Color.YELLOW);
        float timeFontSize = a.getDimension(13, 48 * density);
        int timeFontColor = a.getColor(12, Color.WHITE);
        float dateFontSize = a.getDimension(13, 16 * density);
        int dateFontColor = a.getColor(12, Color.WHITE);
        a.recycle();


        ringPaint = new Paint();
        ringPaint.setStyle(Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setAntiAlias(true);
        // ringColor starts at 0, which Color treats as fully transparent black, so it is replaced
        // by white before the ring paint gets it.
        if (ringColor == 0) {
            ringColor = Color.WHITE;
        }
        ringPaint.setColor(ringColor);


        hourTickPaint = new Paint();
        hourTickPaint.setStrokeWidth(hourTickWidth);
        hourTickPaint.setAntiAlias(true);
        hourTickPaint.setColor(hourTickColor);

        minuteTickPaint = new Paint();
        minuteTickPaint.setStrokeWidth(minuteTickWidth);
        minuteTickPaint.setAntiAlias(true);
        minuteTickPaint.setColor(minuteTickColor);

        centerPaint = new Paint();
        centerPaint.setStrokeWidth(centerRadius);
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(centerColor);
        centerPaint.setStyle(Style.FILL);

        secondHandPaint = new Paint();
        secondHandPaint.setStrokeWidth(secondHandWidth);
        secondHandPaint.setAntiAlias(true);
        secondHandPaint.setColor(secondHandColor);
        secondHandPaint.setStyle(Style.STROKE);

        minuteHandPaint = new Paint();
        minuteHandPaint.setStrokeWidth(minuteHandWidth);
        minuteHandPaint.setAntiAlias(true);
        minuteHandPaint.setColor(minuteHandColor);
        minuteHandPaint.setStyle(Style.STROKE);

        hourHandPaint = new Paint();
        hourHandPaint.setStrokeWidth(hourHandWidth);
        hourHandPaint.setAntiAlias(true);
        hourHandPaint.setColor(hourHandColor);
        hourHandPaint.setStyle(Style.STROKE);

        timeTextPaint = new Paint();
        timeTextPaint.setStrokeWidth(2 * density);
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setColor(timeFontColor);
        timeTextPaint.setTextAlign(Align.CENTER);
        timeTextPaint.setTextSize(timeFontSize);

        dateTextPaint = new Paint();
        dateTextPaint.setStrokeWidth(2 * density);
        dateTextPaint.setAntiAlias(true);
        dateTextPaint.setColor(dateFontColor);
        dateTextPaint.setTextAlign(Align.CENTER);
        dateTextPaint.setTextSize(dateFontSize);
	}

    /**
     * The radius is half of the smaller view dimension minus the ring stroke width, so the outer
     * ends of the ticks stay inside the view. For example, on a 400x300 view at density 2 the
     * stroke is 4, giving 150 - 4 = 146.
     */
    private void updateRadius(Canvas canvas) {
		float width_H = ringPaint.getStrokeWidth() / 1;
		ringPaint.setAlpha(handAlpha);
        
        if(this.width > this.height) {
	        radius = (height/2.0f) - width_H; //画布宽 大于 高度 所以以 高度 来作为表盘的半径
        }else {
	        radius = (width/2) - width_H; //以 宽度 来作为表盘的半径
        }
    }
    /**画刻度*/
    private void drawTicks(Canvas canvas) {
		hourTickPaint.setAlpha(handAlpha);
    	minuteTickPaint.setAlpha(handAlpha);
        // Angles are fractions of a full turn measured from the 3 o'clock direction, clockwise
        // because canvas y grows downward. Each of the 12 long ticks runs from the rim in to 0.8
        // of the radius.
        for (int i = 1; i < 13; i++) {
            // 绘制12个大刻度
            canvas.drawLine((float) (centerX + Math.cos(i / 12f * 2 * Math.PI) * radius),
                    (float) (centerY + Math.sin((float) i / 12f * 2 * Math.PI) * radius),
                    (float) (centerX + Math.cos(i / 12f * 2 * Math.PI) * radius * 0.8f),
                    (float) (centerY + Math.sin(i / 12f * 2 * Math.PI) * radius * 0.8f), hourTickPaint);
            // 绘制小刻度
            for (int j = 1; j < 5; j++) {
                // For each hour tick i, four shorter lines are drawn at i/12 + j/5 of a turn,
                // reaching from the rim in to 0.9 of the radius.
                canvas.drawLine((float) (centerX + Math.cos((j / 5f + i / 12f) * 2 * Math.PI) * radius),
                        (float) (centerY + Math.sin((j / 5f + i / 12f) * 2 * Math.PI) * radius),
                        (float) (centerX + Math.cos((j / 5f + i / 12f) * 2 * Math.PI) * radius * 0.9f),
                        (float) (centerY + Math.sin((j / 5f + i / 12f) * 2 * Math.PI) * radius * 0.9f),
                        minuteTickPaint);
            }
        }
    }
    
    /**画指针*/
    private void drawHands(Canvas canvas) {
    	centerPaint.setAlpha(handAlpha);
    	secondHandPaint.setAlpha(handAlpha);
    	minuteHandPaint.setAlpha(handAlpha);
    	hourHandPaint.setAlpha(handAlpha);
    	 // 绘制中心圆点
        canvas.drawCircle(centerX, centerY, radius * 0.08f, centerPaint);
        // Subtracting a quarter turn (15 of 60, or 3 of 12) rotates the 3 o'clock zero angle up to
        // 12 o'clock. For example, second 0 gives (0 - 15) / 60 turn = -90°, which points straight
        // up.
        int second = timeFields[5];

        // 绘制秒针
        secondHandPoints[0][0] = (float) (centerX + Math.cos((second + 15) / 60f * (2 * Math.PI)) * radius * 0.3f);
        secondHandPoints[0][1] = (float) (centerY + Math.sin((second + 15) / 60f * (2 * Math.PI)) * radius * 0.3f);
        secondHandPoints[1][0] = (float) (centerX + Math.cos((second - 15) / 60f * (2 * Math.PI)) * radius * 0.9f);
        secondHandPoints[1][1] = (float) (centerY + Math.sin((second - 15) / 60f * (2 * Math.PI)) * radius * 0.9f);
        canvas.drawLine(secondHandPoints[0][0], secondHandPoints[0][1],
                secondHandPoints[1][0], secondHandPoints[1][1], secondHandPaint);

        // 绘制分针
        int minute = timeFields[4];
        minuteHandPoints[0][0] = centerX;
        minuteHandPoints[0][1] = centerY;
        // The minute hand moves smoothly within the minute. For example, 10 min 30 s gives (10.5 -
        // 15) / 60 turn = -27°, which lies between 12 and 3.
        minuteHandPoints[1][0] = (float) (centerX + Math.cos((minute + second / 60f - 15) / 60f * (2 * Math.PI)) * radius * 0.8f);
        minuteHandPoints[1][1] = (float) (centerY + Math.sin((minute + second / 60f - 15) / 60f * (2 * Math.PI)) * radius * 0.8f);
        canvas.drawLine(minuteHandPoints[0][0], minuteHandPoints[0][1],
                minuteHandPoints[1][0], minuteHandPoints[1][1], minuteHandPaint);

        // 绘制时针
        int hour = timeFields[3];
        hourHandPoints[0][0] = centerX;
        hourHandPoints[0][1] = centerY;
        // The hour uses 24-hour values, but the angle repeats every 12 hours. For example, 15:30
        // gives (15.5 - 3) / 12 turn, which is 1.04 turns and so lands just past 1 o'clock.
        hourHandPoints[1][0] = (float) (centerX + Math.cos((hour + minute / 60f - 3) / 12f * (2 * Math.PI)) * radius * 0.6f);
        hourHandPoints[1][1] = (float) (centerY + Math.sin((hour + minute / 60f - 3) / 12f * (2 * Math.PI)) * radius * 0.6f);
        canvas.drawLine((centerX), (centerY), hourHandPoints[1][0], hourHandPoints[1][1], hourHandPaint);
    }
    
    /**画字体*/
    private void drawLabels(Canvas canvas) {
		timeTextPaint.setAlpha(textAlpha);
		dateTextPaint.setAlpha(textAlpha);
    	
    	// 星期从周一开始，周日 (0) 对应最后一项
    	canvas.drawText(CommonUtils.formatTwoDigits(timeFields[3]) + ":" + CommonUtils.formatTwoDigits(timeFields[4]), width/2,height/2, timeTextPaint);
    	// The date line sits 0.6 of the time text size below the time. For example, Wednesday is
    	// stored as 3 in timeFields[6], and (3 + 6) % 7 = 2 selects the third name.
    	canvas.drawText(getResources().getString(R.string.time_day_of_month, timeFields[1], timeFields[2]) + "   " + weekNames[(timeFields[6] + 6) % 7], width/2,height/2 + (timeTextPaint.getTextSize() * 0.6f), dateTextPaint);
    }
    
    /**更新时间*/
    public synchronized void updateTime() {
    	// Fills timeFields as [0] year, [1] month 1–12, [2] day of month, [3] hour 0–23, [4]
    	// minute, [5] second and [6] weekday with Sunday as 0. It is synchronized against onDraw
    	// and the manual tick.
    	Calendar calendar = Calendar.getInstance();
    	calendar.setFirstDayOfWeek(Calendar.MONDAY);
    	
    	int year = calendar.get(Calendar.YEAR);
    	// Calendar.MONTH is zero-based, so January becomes 1 here, which is the value getMonth()
    	// and the date label expect.
    	int month = calendar.get(Calendar.MONTH) + 1;
    	int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    	int hour = calendar.get(Calendar.HOUR_OF_DAY);
    	int minute = calendar.get(Calendar.MINUTE);
        int second  = calendar.get(Calendar.SECOND);
    	int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    	
    	timeFields[0] = year;
	    timeFields[1] = month;
	    timeFields[2] = dayOfMonth;
	    timeFields[3] = hour;
	    timeFields[4] = minute;
        timeFields[5] = second;
	    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The Monday first-day setting does
	    // not change it, so this yields 0 for Sunday through 6 for Saturday.
	    timeFields[6] = dayOfWeek - 1;
    	
    }
    
    public boolean isAutoTime() {
		return autoTime;
	}
    
    public int getDay() {
        return timeFields[2];
    }
    
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs first because the radius depends on the current width, height and ring stroke, and
        // the ticks and hands scale by it.
        updateRadius(canvas);
        drawTicks(canvas);
        drawHands(canvas);
        drawLabels(canvas);
    }
    
    public int getDayOfWeek() {
        return timeFields[6];
    }

    /**
     * 获得月份
     * */
    public int getMonth() {
        return timeFields[1];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The centre is the midpoint of the latest size. It feeds every tick and hand coordinate,
        // so drawing before the first size change uses 0, 0.
        centerX = width * 1.0f / 2f;
        centerY = height * 1.0f / 2f;
    }
    

	@Override
	public void run() {
		// The loop runs until the thread is interrupted.
		while (true) {
            // Synchronized updateTime() reloads the fields from the system clock, and
            // postInvalidate() is used because this loop is not on the UI thread.
            if (isAutoTime()) {
                updateTime();
                postInvalidate();
            } else if (!touching && !dragging && !stopped) {
                // Without auto time the second advances, wrapping from 59 to 0 and carrying into
                // minute and hour. Ticking pauses while touching, dragging or stopped
                // is set.
                synchronized (this) {
                    // The carry is done under the view lock so onDraw never sees a rolled-over
                    // second without its minute. For example, 23:59:59 becomes 00:00:00 on the
                    // next tick.
                    if (timeFields[5] < 59) {
                    	timeFields[5]++;
                    } else  {
                    	timeFields[5] = 0;
                    	timeFields[4] = (timeFields[4] + 1) % 60;
                    	if (timeFields[4] == 0) {
                    		timeFields[3] = (timeFields[3] + 1) % 24;
                    	}
                    }
                }
                postInvalidate();
            }
            // The one-second sleep happens on every pass, including paused ones, so a paused clock
            // is checked again about once a second.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag cleared by the exception before leaving, so callers
                // further up can still see it.
                Thread.currentThread().interrupt();
                return;
            }
        }
	}

	public void setAutoTime(boolean autoTime) {
		this.autoTime = autoTime;
	}
}
