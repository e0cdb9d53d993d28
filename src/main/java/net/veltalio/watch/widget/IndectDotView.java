/*
 * Draws a centred horizontal row of filled rectangular dots along the top edge of the view, with
 * the dot at selectedIndex wider and in its own colour. Sizes and colours are read from XML
 * attributes at construction, the width arrives through onSizeChanged, and onDraw combines them to
 * lay the dots out from left to right.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import net.veltalio.watch.R;

public class IndectDotView extends View {

	private Context context;
	private Paint paint;
	private int viewWidth;
	private int dotSpacing;
	private float selectedWidth;
	private int selectedColor;
	private float normalWidth;
	private int normalColor;
	private float dotHeight;
	private int selectedIndex;
	private int dotCount;
	
	public IndectDotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}
	
	public IndectDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		this.context = context;
		// The getter indices are positions in the IndectDotView styleable. A missing dimension
		// defaults to 0, so dots with no width or height draw nothing. A missing colour defaults
		// to black.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IndectDotView);
		selectedWidth = array.getDimension(2, 0f);
		normalWidth = array.getDimension(4, 0f);
		dotHeight = array.getDimension(0, 0f);
		selectedColor = array.getColor(1, Color.BLACK);
		normalColor = array.getColor(3, Color.BLACK);
		array.recycle();
		// The gap between dots is in raw pixels and is not scaled by density.
		dotSpacing = 20;
		paint = new Paint();
		Resources rs = getResources();
		DisplayMetrics dm = rs.getDisplayMetrics();
		float density = dm.density;
		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(selectedColor);
		paint.setStrokeWidth(1 * density * 2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This left edge centres the row, whose width is one selected dot plus (dotCount - 1)
		// normal dots and gaps. With width 200, three dots, normal 10, selected 30 and spacing 20,
		// it is 100 - 90/2 = 55.
		int drawX = (int) (viewWidth / 2 - ((dotCount - 1) * (normalWidth + dotSpacing) + selectedWidth) / 2f);
		for (int i = 0; i < dotCount; i++) {
			Rect rect = new Rect();
			if(i == selectedIndex) {
				paint.setColor(selectedColor);
				// Each dot starts one gap after the previous right edge; the first dot gets no
				// gap.
				rect.left = drawX + (i == 0 ? 0 : dotSpacing);
				rect.top = 0;
				int x = (int)(rect.left + selectedWidth);
				rect.right = x;
			} else {
				paint.setColor(normalColor);
				rect.left = drawX + (i == 0 ? 0 : dotSpacing);
				rect.top = 0;
				int x = (int)(rect.left + normalWidth);
				rect.right = x;
			}
			rect.bottom = (int) dotHeight;
			canvas.drawRect(rect, paint);
			drawX = rect.right;
		}
	}
	
    @Override  
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
    }  
}
