/*
 * Gauge view that draws a circular dial with ticks and labels from a strictly increasing list of
 * numbers, a pointer at the current angle, and the value text with an optional unit. Within each
 * pair of adjacent labels, numbers map linearly to angles, over a 270-degree arc that starts at
 * 135 degrees by default. setCurrentNumber jumps the pointer straight to a value.
 * setAnimateCurrentNumber sets a target and, if no animation is running, starts a background
 * thread that steps currentAngle towards it under a shared lock and posts redraws. setDialFormat
 * must be called before the view draws anything or accepts numbers.
 */
package net.veltalio.watch.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class DialView extends View {
  private Paint paint = new Paint();
  private Path arrowPath = new Path();
  private float density;

  private RectF tickRect = new RectF();
  private int radius;

  private int[] dialNumbers; // 刻度点
  private String unit;

  /**
   * Guards targetAngle, the step and the flags, which the UI thread and the animation thread both
   * read and write.
   */
  private Object lock = new Object();

  private String numberText;

  private boolean animationRunning;
  private boolean targetPending;
  private boolean stopWhenReached;
  /**
   * Set whenever the target changes, so the step is worked out again from the new distance.
   */
  private boolean stepNeedsUpdate;
  private int animStep;
  private int startAngle; // 起始角度
  private int sweepAngle; // 扫过度数
  private int currentAngle;
  private int targetAngle;

  private Runnable animationRunnable = new Runnable() {
    @Override
    public void run() {
      DialView.this.runAnimation();
    }
  };

  public DialView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DialView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  // Moves the pointer towards the target angle in ~16 ms steps
  protected void runAnimation() {
    while (animationRunning) {
      if (targetPending) {
        synchronized (lock) {
          if (stepNeedsUpdate) {
            // Covers the distance in about 30 frames, e.g. 90 degrees gives 90/30 + 1 = 4, and 10
            // degrees gives (int) 1.33 = 1.
            this.animStep = (int) (Math.abs(this.targetAngle - currentAngle) / 30f + 1);
            stepNeedsUpdate = false;
          }
          if (currentAngle < targetAngle) {
            currentAngle += animStep;
            if (currentAngle > targetAngle) {
              currentAngle = targetAngle;
            }
          } else if (currentAngle > targetAngle) {
            currentAngle -= animStep;
            if (currentAngle < targetAngle) {
              currentAngle = targetAngle;
            }
          } else {
            targetPending = false;
            // This return skips the text rounding after the loop, so numberText keeps the value
            // that setAnimateCurrentNumber wrote.
            if (stopWhenReached) {
              animationRunning = false;
              postInvalidate();
              return;
            }
          }
        }
        postInvalidate();
      }

      if (!animationRunning) break;
      try {
        Thread.sleep(16);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    float f = angleToNumber(currentAngle);
    // Rounds to one decimal: 12.34 becomes Math.round(123.4) = 123, then 12.3.
    numberText = String.valueOf(((float) Math.round(f * 10)) / 10);
    postInvalidate();
  }

  private float angleToNumber(int angle) {
    // Integer division: with labels {0,40,80,120,160} over 270 degrees, the interval is 67. An
    // angle of 200 gives dist 65, index 0 and remainder 65, so the value is 65/67 × 40 ≈ 38.8.
    int interval = sweepAngle / (dialNumbers.length - 1);
    int dist = angle - startAngle;
    int index = dist / interval;
    int remainder = dist % interval;
    if (index >= dialNumbers.length - 1) {
      return dialNumbers[dialNumbers.length - 1];
    }
    return dialNumbers[index]
        + ((float) remainder / interval) * (dialNumbers[index + 1] - dialNumbers[index]);
  }

  private int numberToAngle(float dialNumber) {
    // For the same labels the step is 67.5, so 50 falls between 40 and 80 and maps to (int)(135 +
    // 67.5 + 10/40 × 67.5) = 219. The last label matches no half-open range and gets the end
    // angle, 405.
    float angleStep = (float) sweepAngle / (dialNumbers.length - 1);

    int i = 1;
    for (; i < dialNumbers.length; i++) {
      if (dialNumber >= dialNumbers[i - 1] && dialNumber < dialNumbers[i]) {
        break;
      }
    }
    if (i == dialNumbers.length) {
      return startAngle + sweepAngle;
    } else {
      return (int)
          (startAngle
              + angleStep * (i - 1)
              + (dialNumber - dialNumbers[i - 1])
                  / (dialNumbers[i] - dialNumbers[i - 1])
                  * angleStep);
    }
  }

  private void init() {
    density = getResources().getDisplayMetrics().density;
    // Canvas angles run clockwise from three o'clock, so the arc starts at the lower left and ends
    // at 405 degrees, which is the lower right.
    int start = 135;
    int sweep = 270;
    setAngleRange(start, sweep);
  }

  private int polarY(int angle, float radius) {
    return (int) (radius * Math.sin(angle * Math.PI / 180));
  }

  private int polarX(int angle, float radius) {
    return (int) (radius * Math.cos(angle * Math.PI / 180));
  }

  public void setAngleRange(int startAngle, int sweepAngle) {
    this.startAngle = startAngle;
    this.sweepAngle = sweepAngle;
    // Changing the range puts both the pointer and the target back at the start angle.
    currentAngle = this.startAngle;
    targetAngle = this.currentAngle;
  }

  protected void drawDial(Canvas canvas) {
    canvas.save();

    float strokeWidth = 5 * density;

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
    canvas.drawCircle(0, 0, radius * 0.45f, paint); // 外轮廓

    float r = radius * 0.4f;
    canvas.drawArc(new RectF(-r, -r, r, r), startAngle, sweepAngle, false, paint); // 扫描线

    // 刻度线
    paint.setStyle(Paint.Style.FILL);

    // Half a label interval, so the 2n−1 ticks alternate: longer ones at labels (even i) and
    // shorter ones in between.
    float angleTick = (float) sweepAngle / (dialNumbers.length - 1) / 2;
    float l = radius * 0.4f - strokeWidth * 0.5f;
    float tickHeight = radius * 0.42f;
    float tickHeight2 = radius * 0.43f;
    // Rotates once to the start angle; each loop step then advances by one tick.
    canvas.rotate(startAngle);
    for (int i = 0; i < dialNumbers.length * 2 - 1; i++) {
      if (i % 2 == 0) {
        tickRect.set(l, -strokeWidth / 2, tickHeight2, strokeWidth / 2);
      } else {
        tickRect.set(l, -strokeWidth / 2, tickHeight, strokeWidth / 2);
      }
      canvas.drawRoundRect(tickRect, strokeWidth * 0.4f, strokeWidth * 0.4f, paint);
      canvas.rotate(angleTick);
    }

    canvas.restore();
  }

  protected void updateSize(int width, int height) {
    // The smaller side is taken as this value, and onDraw moves the origin to radius/2, so the
    // outline circle of radius 0.45 × radius fits inside the view.
    radius = Math.min(width, height);

    arrowPath.reset();
    // The arrow points along +x, so drawPointer can aim it just by rotating the canvas to
    // currentAngle.
    arrowPath.moveTo(radius * 0.3f, 0);
    arrowPath.lineTo(radius * 0.04f, radius * 0.02f);
    arrowPath.lineTo(radius * 0.04f, -radius * 0.02f);
    arrowPath.lineTo(radius * 0.3f, 0);
  }

  protected void drawNumbers(Canvas canvas) {
    float l = radius * 0.34f;
    float fontSize = 20 * density;
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(fontSize);
    paint.setTextAlign(Paint.Align.CENTER);
    for (int i = 0; i < dialNumbers.length; i++) {
      int angle = numberToAngle(dialNumbers[i]);
      int textX = polarX(angle, l);
      int textY = polarY(angle, l);
      // Shifting by 0.4 × font size lowers the baseline so the label sits roughly centred on its
      // point.
      canvas.drawText(String.valueOf(dialNumbers[i]), textX, textY + fontSize * 0.4f, paint);
    }
  }

  protected void drawPointer(Canvas canvas) {
    canvas.save();

    canvas.rotate(currentAngle);

    paint.setStyle(Paint.Style.FILL);
    canvas.drawPath(arrowPath, paint);
    canvas.drawCircle(0, 0, radius * 0.05f, paint);

    canvas.restore();
  }

  protected void drawValueText(Canvas canvas) {
    paint.setStyle(Paint.Style.FILL);
    paint.setTextAlign(Paint.Align.CENTER);

    float fontSize = 30 * density;
    paint.setTextSize(fontSize);
    canvas.drawText(numberText, 0, fontSize * 2.5f, paint);
    paint.setTextSize(fontSize * 0.8f);
    if (unit != null) {
      canvas.drawText(unit, 0, fontSize * 3.5f, paint);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (dialNumbers == null) {
      return;
    }

    // Moves the origin to the centre of a square whose side is radius; every draw helper works
    // around (0, 0).
    canvas.translate(radius / 2, radius / 2);

    // 外轮廓
    drawDial(canvas);

    drawNumbers(canvas);

    drawPointer(canvas);

    // 数字
    drawValueText(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // These are the sizes from the last layout, so on the first measure both are 0 and sizing
    // waits for a later pass.
    int width = getWidth();
    int height = getHeight();
    if (width == 0 || height == 0) {
      return;
    }
    updateSize(width, height);
  }

  public void setAnimateCurrentNumber(float number) {
    // The number is clamped to the dial range and the text updates at once. A new target starts
    // the animation thread when none is running; it stops once the pointer reaches the target.
    if (dialNumbers != null) {
      if (number < dialNumbers[0]) {
        number = dialNumbers[0];
      } else if (number > dialNumbers[dialNumbers.length - 1]) {
        number = dialNumbers[dialNumbers.length - 1];
      }
      int angle = numberToAngle(number);
      synchronized (lock) {
        // A number that maps to the current target angle, even if it is a different value, changes
        // neither the target nor the text.
        if (angle != targetAngle) {
          this.numberText = String.valueOf(number);
          targetAngle = angle;
          stepNeedsUpdate = true;
          targetPending = true;
          // Only one thread runs at a time; a thread that is already running picks up the new
          // target through the flags it reads under the lock.
          if (!animationRunning) {
            animationRunning = true;
            stopWhenReached = true;
            new Thread(animationRunnable).start();
          }
        }
      }
    }
  }

  public void setCurrentNumber(float number) {
    // Ignored while an animation is running, so a direct set cannot fight with the animation
    // thread over currentAngle.
    if (!animationRunning && dialNumbers != null) {
      if (number < dialNumbers[0]) {
        number = dialNumbers[0];
      } else if (number > dialNumbers[dialNumbers.length - 1]) {
        number = dialNumbers[dialNumbers.length - 1];
      }
      numberText = String.valueOf(number);
      currentAngle = numberToAngle(number);
      postInvalidate();
    }
  }

  public void setDialFormat(int[] numbers) {
    // At least two labels are needed, because every mapping divides by length − 1.
    if (numbers == null || numbers.length < 2) {
      throw new RuntimeException("dial numbers shouldn't be null and has at least 2 items");
    }

    for (int i = 1; i < numbers.length; i++) {
      if (numbers[i - 1] >= numbers[i]) {
        throw new RuntimeException("dial numbers should be increased strictly");
      }
    }

    // Keeps a copy, so later changes to the caller's array do not affect the dial.
    dialNumbers = Arrays.copyOf(numbers, numbers.length);
    numberText = String.valueOf(dialNumbers[0]);
  }

  public void setDialUnit(String unit) {
    this.unit = unit;
  }
}
