/*
 * Draws a row of arrowNum chevrons pointing left, up, right or down, fading from full opacity to
 * nearly clear. Color, count and direction come from ArrowView styled attributes, the size is
 * cached in onSizeChanged, and onDraw picks the drawer by direction.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.veltalio.watch.R;

public class ArrowView extends View {
	private static final String TAG = "ArrowView";
	private Paint paint;
	private int viewWidth  = 0 ;
	private int viewHeight = 0 ;
	private int direction = -1 ; //方向 1,2,3,4 左上右下
	private int arrowNum = 3 ; //数目，默认为3个

	public ArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context, attrs);
	}

	public ArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	    initPaint(context, attrs);
	}
	
	private void initPaint(Context context, AttributeSet attrs){
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ArrowView);
		// Attributes are read by position: 0 color (white by default), 1 direction (1 by default),
		// 2 count (3 by default).
		int color = arr.getColor(0, Color.WHITE);
		arrowNum = arr.getInt(2, 3);
		direction = arr.getInt(1, 1);
		arr.recycle();
		
		paint = new Paint();
		paint.setColor(color);
		// One dp stroke in pixels.
		float widthPixel = getResources().getDisplayMetrics().density * 1;
		paint.setStrokeWidth(widthPixel);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	private void drawLeftChevrons(Canvas canvas){
		// Each chevron is one gap wide, with its tip at x = i * gap. Opacity falls linearly: for
		// four chevrons, 255, 191, 127 and 63, so the one nearest the tip is brightest.
		int gap = viewWidth/arrowNum;
		int alpha = 0;
		for(int i=0; i<arrowNum;i++){
			alpha = (int) (Math.pow(1-i*1f/arrowNum, 1)*255);
			paint.setAlpha(alpha);
			canvas.drawLine((i+1)*gap, 0, i*gap, viewHeight/2, paint);
			canvas.drawLine(i*gap, viewHeight/2, (i+1)*gap, viewHeight, paint);
		}
	}
	
	private void drawUpChevrons(Canvas canvas){
		// The gap is half the height whatever arrowNum is: chevron i has its tip at y = i * gap
		// and its arm ends at (i + 1) * gap.
		int gap = viewHeight/2;
		int alpha = 0;
		for(int i=0; i<arrowNum;i++){
			alpha = (int) (Math.pow(1-i*1f/arrowNum,1)*255);
			paint.setAlpha(alpha);
			canvas.drawLine(0,(i+1)*gap , viewWidth/2, i*gap, paint);
			canvas.drawLine(viewWidth/2, i*gap, viewWidth,  (i+1)*gap, paint);
		}
	}
	
	private void drawRightChevrons(Canvas canvas){
		// Mirrors the left drawer, so chevron 0, the brightest, is the rightmost one, with its tip
		// at the right edge.
		int gap = viewWidth/arrowNum;
		int alpha = 0;
		for(int i=0; i<arrowNum;i++){
			alpha = (int) (Math.pow(1-i*1f/arrowNum,1)*255);
			paint.setAlpha(alpha);
			canvas.drawLine((arrowNum-i-1)*gap, 0, (arrowNum-i)*gap, viewHeight/2, paint);
			canvas.drawLine((arrowNum-i)*gap, viewHeight/2, (arrowNum-i-1)*gap, viewHeight, paint);
			
		}
	}
	
	private void drawDownChevrons(Canvas canvas){
		// Mirrors the up drawer, measuring from the bottom edge.
		int gap = viewHeight/2;
		int alpha = 0;
		for(int i=0; i<arrowNum;i++){
			alpha = (int) (Math.pow(1-i*1f/arrowNum,1)*255);
			paint.setAlpha(alpha);
			canvas.drawLine(0,viewHeight-(i+1)*gap , viewWidth/2, viewHeight-i*gap, paint);
			canvas.drawLine(viewWidth/2, viewHeight-i*gap, viewWidth,  viewHeight-(i+1)*gap, paint);
			
		}
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Any value other than 1 to 4 draws nothing.
		switch(direction){
		case 1:
			drawLeftChevrons(canvas);
			break;
		case 2:
			drawUpChevrons(canvas);
			break;
		case 3:
			drawRightChevrons(canvas);
			break;
		case 4:
			drawDownChevrons(canvas);
			break;
		}
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The size is 0 until the first layout, so a draw before then has nothing to span.
		viewWidth = w ;
		viewHeight = h ;
	}
	
	public void setArrowNum(int num){
		// The count must be positive: the left and right drawers divide the width by it.
		arrowNum = num ;
		invalidate();
	}
	
	public void setDirection(int direction){
		// Only 1 to 4 produce a drawing.
		this.direction = direction ;
		invalidate();
		
	}

}
