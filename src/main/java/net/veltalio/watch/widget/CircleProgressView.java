/*
 * Draws a ring-style progress indicator: a thin outer circle, an optional progress arc beginning
 * at startAngle with a filled dot at its end, and a centered title over a subtitle. All
 * constructors go through initAttrs, which reads colors, text sizes and the start angle from XML
 * attributes and builds every paint once. onSizeChanged records the view size that drawProgress
 * and drawTexts use for centering and for the radius. onDraw draws the ring first, then the text
 * only when both strings are non-empty.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import net.veltalio.watch.R;

public class CircleProgressView extends View {

	/**
	 * Set only in onSizeChanged and used for centering and the ring radius.
	 */
	private int width; // 控件实际宽高
	private int height;

    private int circleColor; // 进度条默认颜色
    private int progressColor; // 进度条进度颜色

	private TextPaint titlePaint; // 标题
	private String title;
	private int titleColor;
	private float titleTextSize;

	private TextPaint subTitlePaint; // 副标题
	private String subTitle;
	private int subTitleColor;
	private float subTitleTextSize;

	private Paint circlePaint; // 最外层进度条
	private Paint progressPaint; // 内圈圆弧
    private Paint dotPaint; // 圆弧点
    private Paint shadowPaint; // 阴影画笔

	/**
	 * With max below 1 drawProgress forces the fraction to 0, so the arc has zero sweep and no dot
	 * is drawn.
	 */
	private int max = 0; // 最大值
	private int progress = 0; // 当前值
	/**
	 * Degrees passed straight to Canvas.drawArc, where 0 points right and angles grow clockwise
	 * because y grows downward; the default -90 starts the arc at the top.
	 */
	private int startAngle; // 起始的角度 - x、y轴跟标准坐标轴不同
	private boolean isDrawArg; // 是否绘制扇形

	public CircleProgressView(Context context) {
		super(context);
		initAttrs(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		// Attributes are read by index within the CircleProgressView styleable, each with its own
		// fallback; a text size of 0 means unset and is replaced by a density-scaled default
		// below.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
		circleColor = typedArray.getColor(0, Color.BLACK);
		progressColor = typedArray.getColor(3, Color.GREEN);
		titleColor = typedArray.getColor(5, Color.WHITE);
		titleTextSize = typedArray.getDimension(6, 0);
		subTitleColor = typedArray.getColor(1, Color.WHITE);
		subTitleTextSize = typedArray.getDimension(2, 0);
		startAngle = typedArray.getInt(4, -90);
		typedArray.recycle();

		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);

		// Pixels per dp, so stroke widths and default text sizes keep the same physical size
		// across screens; at density 2 the ring stroke is 2px and the progress stroke 4px.
		float dmDensity = getResources().getDisplayMetrics().density;

		circlePaint.setStyle(Paint.Style.STROKE); // 设置空心,不填充
		circlePaint.setStrokeWidth(dmDensity); // 设置画笔宽度

		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setStyle(Paint.Style.STROKE); // 设置空心,不填充
		shadowPaint.setStrokeWidth(dmDensity);
		shadowPaint.setColor(getResources().getColor(R.color.step_main_circle_shadow));

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE); // 设置空心,不填充
		progressPaint.setStrokeWidth(2 * dmDensity); // 设置画笔宽度

		titlePaint = new TextPaint();
		titlePaint.setAntiAlias(true); // 设置抗锯齿
		int defaultTitleSize = 60;
		// For example, at density 3 an unset title size becomes 180px.
		titleTextSize = titleTextSize == 0 ? defaultTitleSize * dmDensity : titleTextSize;
		titlePaint.setTextSize(titleTextSize);
		titlePaint.setColor(titleColor);
		titlePaint.setTextAlign(Paint.Align.CENTER);

		subTitlePaint = new TextPaint();
		subTitlePaint.setAntiAlias(true); // 设置抗锯齿
		int defaultSubTitleSize = 12;
		subTitleTextSize = subTitleTextSize == 0 ? defaultSubTitleSize * dmDensity : subTitleTextSize;
		subTitlePaint.setTextSize(subTitleTextSize);
		subTitlePaint.setColor(subTitleColor);
		subTitlePaint.setTextAlign(Paint.Align.CENTER);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true); // 抗锯齿
		dotPaint.setStyle(Paint.Style.FILL); // 填充
		dotPaint.setStrokeWidth(2 * dmDensity); // 设置画笔宽度
		dotPaint.setColor(progressColor);

		// Paint.setColor also sets the paint alpha from the color, which getCircleBgAlpha reports.
		circlePaint.setColor(circleColor);
		shadowPaint.setColor(getResources().getColor(R.color.gray));
		progressPaint.setColor(progressColor);
	}

	// 画进度
	private void drawProgress(Canvas canvas) {

		float strokeWidth = circlePaint.getStrokeWidth(); // 画笔宽度，以中心为界，外圈一半内圈一半
		// The radius comes from the shorter side minus the stroke: for a 200x300 view at density
		// 2, sWidth is 200, paddingLeft 98 and rWidth 88.2, leaving a margin inside the view.
		float sWidth = width < height ? width : height;
		float paddingLeft = sWidth * 1.0f / 2 - strokeWidth;

		// 画最外层进度条
		float rWidth = paddingLeft * 0.9f;
		canvas.drawCircle(width * 1.0f / 2, height * 1.0f / 2, rWidth, circlePaint);

        // 不绘制扇形
		if (!isDrawArg) {
			return;
		}

		// Bounding square of the outer circle, so the arc lies exactly on the ring.
		RectF oval = new RectF(width * 1.0f / 2 - rWidth, height * 1.0f / 2 - rWidth, width * 1.0f / 2 + rWidth, height * 1.0f / 2 + rWidth);

		float sweepAngle = 0; // 当前的角度

		// 进度比例限制在 0 到 1 之间
		float fraction = progress * 1.0f / max;
		// Float division by zero gives Infinity or NaN instead of throwing, so max < 1 is checked
		// here to force 0, and values above 1 are clamped; progress 30 with max 120 gives 0.25.
		fraction = fraction <= 0 || max < 1 ? 0 : (fraction > 1 ? 1 : fraction);

		// Rounded up so any positive progress shows at least one degree; 0.25 gives 90.
		sweepAngle = (float) Math.ceil(360 * fraction);

		// 画进度圆弧 - 内圈圆弧
		canvas.drawArc(oval, startAngle, sweepAngle, false, progressPaint);

		// 画进度圆弧末端的圆点
		if (fraction > 0) {
			// The dot is centered on the ring at the arc's end angle; with startAngle -90 and
			// sweep 90 the angle is 0, so x is center plus rWidth and y is the center, the right
			// edge. Its radius is a tenth of the ring radius.
			float x = (float) (width * 1.0f / 2 + Math.cos(((startAngle + sweepAngle) * Math.PI / 180)) * rWidth);
			float y = (float) (height * 1.0f / 2 + Math.sin(((sweepAngle + startAngle) * Math.PI / 180)) * rWidth);
			canvas.drawCircle(x, y, rWidth * 0.1f, dotPaint);
		}
	}

	// 画文字
	private void drawTexts(Canvas canvas) {
		// The title baseline sits on the vertical center and the subtitle baseline half a title
		// size below it; both are centered horizontally by the CENTER alignment set in initAttrs.
		canvas.drawText(title, width / 2, height / 2, titlePaint);
		canvas.drawText(subTitle, width / 2, height / 2 + titleTextSize / 2, subTitlePaint);

		if (!TextUtils.isEmpty(title)) {
			Rect titleBounds = new Rect();
			titlePaint.getTextBounds(title, 0, title.length(), titleBounds);
			Rect subTitleBounds = new Rect();
			subTitlePaint.getTextBounds(subTitle, 0, subTitle.length(), subTitleBounds);
		}
	}

    /**
     * Alpha of the outer ring color, for example 255 for the default opaque black.
     */
    public int getCircleBgAlpha(){
        return circlePaint.getAlpha();
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawProgress(canvas);
		// drawTexts uses both strings directly, so it runs only when neither is null or empty.
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(subTitle)) {
			drawTexts(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}

	// 设置是否绘画扇形
	public void setIsDrawArg(boolean isDrawArg) {
		this.isDrawArg = isDrawArg;
	}
}
