/*
 * Draws a background image with a hand image rotated about the view centre, scaled down to fit
 * when the view is smaller than the background. start sets the hand to 270 degrees and turns
 * spinning on. Each onDraw then advances the angle by 3 degrees and, while spinning, schedules the
 * next frame 10 ms later, pausing 1 s whenever the hand reaches the top. updateMetrics works out
 * the layout lazily and retries on each draw until the view has a nonzero size.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.CommonUtils;

public class RotateHandView extends View { 
    private static final String TAG = "net.veltalio.watch.widget.RotateHandView";

    private Drawable bgDrawable;
    private int bgWidth;
    private int bgHeight;
    private Drawable handDrawable;
 
    /**
     * Set once both half-sizes are nonzero; until then updateMetrics recomputes on every call.
     */
    private boolean sizeReady;

    private final int startAngle = 270;
    private int angle;
    /**
     * Must divide both 360 and 360 - startAngle, or angle never equals 360 and the reset at the
     * top of a turn never runs.
     */
    private final int rotateStep = 3;
    private final int handOffsetY = CommonUtils.dpToPx(getContext(), 3);
    private int alpha; 

    private final int paddingTop = CommonUtils.dpToPx(getContext(), 0);
    private final int paddingBottom = CommonUtils.dpToPx(getContext(), 0);
    private final int paddingEnd = CommonUtils.dpToPx(getContext(), 0);

    private int viewWidth;
    private int viewHeight; 

    private float scale;
    private int centerX;
    private int centerY;

    private boolean spinning; 

    public RotateHandView(Context context) {
        this(context, null);
    }

    public RotateHandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateHandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources r = getContext().getResources();

        context.obtainStyledAttributes(attrs, R.styleable.AnalogClock, defStyle, 0).recycle();

        sizeReady = false;

        alpha = 0xFF;

        bgDrawable = r.getDrawable(R.drawable.sec_hand_bg);
        handDrawable = r.getDrawable(R.drawable.sec_hand);

        updateMetrics();

    } 

    /**
     * Runs from the constructor, when the view has no size yet, and again from every onDraw.
     */
    private void updateMetrics() { 

        if (sizeReady) {
            return;
        }

        bgWidth = bgDrawable.getIntrinsicWidth();
        bgHeight = bgDrawable.getIntrinsicHeight();
         
        centerX = (getRight() - getLeft()) / 2 ;
        centerY = (getBottom() - getTop()) / 2 ;
        
        if(centerX!=0 && centerY !=0){
            sizeReady = true;
        }

        viewWidth = getRight() - getLeft();
        viewHeight = getBottom() - getTop();

        scale = 1f;
        // Fit factor for a view smaller than the background: a 200x200 background in a 150x180
        // view gives min(0.75, 0.9) = 0.75. Larger views keep 1 and are not enlarged.
        if ((viewWidth < bgWidth) || (viewHeight < bgHeight)) {

            // we are too small, scale down
            float yScale = (float) viewHeight / bgHeight;
            float xScale = (float) viewWidth / bgWidth;
            scale = Math.min(xScale, yScale);

        } 

        layoutHands();
    } 

    private void layoutHands() { 

        // layout each element
        bgDrawable.setAlpha(alpha);
        // Bounds use the intrinsic sizes around the centre; the canvas scale in onDraw does the
        // shrinking.
        bgDrawable.setBounds(centerX - (bgWidth / 2), centerY - (bgHeight / 2), centerX + (bgWidth / 2),
                centerY + (bgHeight / 2));
 

        int w = handDrawable.getIntrinsicWidth();
        int h = handDrawable.getIntrinsicHeight();

        handDrawable.setAlpha(alpha);
        // The hand's bottom edge sits handOffsetY below the centre and the rest extends upward, so
        // at angle 0 it points up.
        handDrawable.setBounds(centerX - (w / 2), centerY - h + handOffsetY,
               centerX + (w / 2), centerY + handOffsetY);

    }
	
	/**
	 * Nothing is invalidated here; spinning begins at the view's next draw.
	 */
	public void start() {
		spinning = true;
		angle = startAngle;
	}

	/**
	 * Angle 0 points the hand up. A frame already posted still draws once, takes the top-of-turn
	 * branch, sets angle to 3 and posts nothing more.
	 */
	public void stop() {
		angle = 0;
		spinning = false;
	}
 

    @Override
    protected void onDraw(Canvas canvas) { 

        super.onDraw(canvas); 
        updateMetrics();

        float sx = scale;

        canvas.save();
        canvas.scale(sx, sx, centerX, centerY);
 
        // draw the background.
        bgDrawable.draw(canvas); 

        canvas.save(); 
        canvas.rotate(angle, centerX, centerY);
        handDrawable.draw(canvas);
        canvas.restore(); 
        canvas.save(); 
        
        // At the top of a turn the angle restarts at 3 and the next frame waits 1 s. From 270 it
        // takes 30 draws to reach 360, and each full turn after that takes 120 draws about 10 ms
        // apart.
        if(angle==0 || angle==360){
        	angle=0;
        	angle+=rotateStep;
        	if(spinning){
                postInvalidateDelayed(1000);
        	}
        	return;
        }
        
        angle+=rotateStep;
        if(spinning){
            postInvalidateDelayed(10);
        } 
		 
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The desired size is the background's intrinsic size, shrunk evenly when an EXACTLY or
        // AT_MOST limit is smaller. Example: a 200x300 background with a width limit of 150 and a
        // height limit of 600 gives scale 0.75 and 150x225, which resolveSizeAndState then fits to
        // the specs.
        float widthScale = 1.0f;
        float heightScale = 1.0f;

        int measureWidth;
        int measureHeight;
 
        int desiredWidth;
        int desiredHeight;
  

        desiredWidth = bgWidth;
        desiredHeight = bgHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode != MeasureSpec.UNSPECIFIED) {
            if (widthSize < desiredWidth) {
                widthScale = (float) widthSize / (float) desiredWidth;
            }
        }

        if (heightMode != MeasureSpec.UNSPECIFIED) {
            if (heightSize < desiredHeight) {
                heightScale = (float) heightSize / (float) desiredHeight;
            }
        }

        float scale = Math.min(widthScale, heightScale);

        measureWidth = (int) (scale * desiredWidth);
        measureHeight = (int) (scale * desiredHeight);

        setMeasuredDimension(resolveSizeAndState(measureWidth, widthMeasureSpec, 0),
                resolveSizeAndState(measureHeight, heightMeasureSpec, 0));
    }
}
