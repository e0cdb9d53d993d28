/*
 * Draws an expanding ripple of concentric rings around a point centred horizontally, 120 dp above
 * the bottom of the view. waveRadius holds one radius per ring, where 0 means idle. Each frame
 * grows the active rings by 2 px, fades them as they approach maxRadius and resets them to idle
 * there. An idle ring restarts once the ring before it has moved one waveInterval out. onDraw()
 * keeps itself going by re-posting every 10 ms while running. start() resets the rings and kicks
 * off the loop, and stop() ends it on the next frame.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import net.veltalio.watch.lib.util.CommonUtils;

public class WaterWaveView extends View{
	private static final String TAG = "WaterWaveView";
	/**
	 * These initialisers run after the View super constructor, so getContext() is already set when
	 * they call it.
	 */
	private final float beginRadius 	= CommonUtils.dpToPx(getContext(), 55);
	private final float waveInterval 	= CommonUtils.dpToPx(getContext(), 50);// 圆环之间的间隔(px)
	private final float maxRadius 		= CommonUtils.dpToPx(getContext(), 400);// 圆的半径的最大(px)
	/**
	 * With 55, 50 and 400 dp, (400 - 55) / 50 = 6.9 truncates to 6, giving 7 rings. The density
	 * cancels out of the ratio, so the count is the same on every screen.
	 */
	private final int waveCount = (int)((maxRadius - beginRadius) / waveInterval) + 1;//圆的数量
	private float[] waveRadius = new float[waveCount];

	// 类成员变量
	private Paint paint;
    private DrawFilter drawFilter; //画笔的抗锯齿，包含锯齿，抗抖动等
    private boolean running;
    private int viewHeight = 0;
    private int viewWidth  = 0;
    
    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Only ring 0 starts active at beginRadius. The others stay at 0 until their turn comes in
        // onDraw().
        for (int i = 0; i < waveCount; i++) {
        	if (i == 0) {
        		waveRadius[i] = beginRadius;
        	} else {
        		waveRadius[i] = 0f;
        	}
		}
        
        // 初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);//空心圆环
        paint.setStrokeWidth(2f);
        running = false;
        paint.setColor(0xff989898);
        
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }

    /**根据原始颜色和alpha值，产生新的颜色*/
	private int fadeColor(int originColor, float alpha) {
    	// Negative alpha returns the colour unchanged, and values above 1 are clamped. For
    	// example, 0xff989898 with 0.5 gives an alpha of 255 * 0.5, truncated to 127, with the RGB
    	// left as is.
    	if (alpha >= 0) {
    		alpha = (alpha > 1) ? 1 : alpha;
    		int a = Color.alpha(originColor);//颜色中透明分量值
    		a *= alpha;
    		int r = Color.red(originColor);//颜色中红色分量值
    		int g = Color.green(originColor);//颜色中绿色分量值
    		int b = Color.blue(originColor);//颜色中蓝色分量值
    		return Color.argb(a, r, g, b);
    	} else {
    		return originColor;
    	}
    	
    }
	/**开始刷新*/
    public void start() {
    	// The flag is set before the invalidate so that the next onDraw() draws and keeps
    	// re-posting itself.
    	running = true;
    	//复位半径
    	for (int i = 0; i < waveCount; i++) {
    		if (i == 0) {
        		waveRadius[i] = beginRadius;
        	} else {
        		waveRadius[i] = 0f;
        	}
        }
    	
        this.postInvalidate();
    }

    public void stop() {
    	// Nothing is posted here. The next scheduled onDraw() sees running as false and returns
    	// before re-posting, which ends the loop.
    	running = false;
    	//复位半径
    	for (int i = 0; i < waveCount; i++) {
    		if (i == 0) {
        		waveRadius[i] = beginRadius;
        	} else {
        		waveRadius[i] = 0f;
        	}
        }
    	
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn until onMeasure() has recorded a non-zero size. Re-posting still
        // continues in that case.
        if (viewHeight != 0 && viewWidth != 0) {
            if (!running) {
                return;
            }
            //绘制交互的样式
            canvas.setDrawFilter(drawFilter);//抗锯齿，包含锯齿，抗抖动等

            paint.setColor(fadeColor(0xff989898, 1));
            paint.setStrokeWidth(2);//画笔宽度
            canvas.drawCircle(viewWidth/2, viewHeight - CommonUtils.dpToPx(getContext(), 120), beginRadius, paint);

            for (int i = 0; i < waveCount; i++) {
                if(waveRadius[i] >= beginRadius && waveRadius[i] <= maxRadius) {
                    //根据半径大小改变alpha值
                    float alpha = ((maxRadius - waveRadius[i]))/((maxRadius- beginRadius));
                    paint.setColor(fadeColor(0xff989898, alpha));
                    paint.setStrokeWidth(2);//画笔宽度
                    canvas.drawCircle(viewWidth/2, viewHeight - CommonUtils.dpToPx(getContext(), 120), waveRadius[i], paint);
                }

                //更新半径
                if (waveRadius[i] >= maxRadius) {
                    //超出最大半径，复位
                    waveRadius[i] = 0f;

                } else if(waveRadius[i] >= beginRadius) {
                    waveRadius[i] += 2;

                } else {
                    if (i > 0) {
                        // Staggers the rings: ring i only starts after ring i - 1 is one
                        // waveInterval past beginRadius, so they stay about 50 dp apart.
                        if ((waveRadius[i-1]) >= (beginRadius + waveInterval)) {
                            //重置打开状态，如果上一个圆离初始半径已经超出圆心间隔
                            waveRadius[i] = beginRadius;
                        }
                    }else {
                        // Ring 0 waits on the last ring, closing the cycle so that a reset ring 0
                        // restarts behind the outermost ring.
                        if ((waveRadius[waveCount-1]) >= (beginRadius + waveInterval)) {
                            //重置打开状态，如果上一个圆离初始半径已经超出圆心间隔
                            waveRadius[i] = beginRadius;
                        }
                    }
                }

            }
        }
        postInvalidateDelayed(10);
    }
    
   
    /**
     * 对View进行测量
     */
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       // The spec sizes are taken whatever the measure mode is, and are stored for onDraw() to
       // place the ripple centre.
       int width = MeasureSpec.getSize(widthMeasureSpec);
       int height = MeasureSpec.getSize(heightMeasureSpec);
       viewHeight = height;
       viewWidth = width;
       this.setMeasuredDimension(width, height);
    }
}
