/*
 * Abstract base for views that draw a home device: it prepares a shared text paint from styled
 * attributes, sizes itself to its background drawable, and keeps its own device object that later
 * updates are merged into. Subclasses draw using textPaint, fontMetrics and device.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.device.BulbDevice;
import net.veltalio.watch.lib.device.HomeDevice;
import net.veltalio.watch.lib.util.Logger;

public abstract class HomeDeviceView extends View {

    protected TextPaint textPaint;
    protected BulbDevice device;
    protected Paint.FontMetricsInt fontMetrics;

    public HomeDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public HomeDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        if(Logger.enabled)
            Logger.generalLog.debug("HomeDeviceView", "init: "+ this.getClass().getSimpleName());

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.HomeDeviceView, defStyle, 0);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Styleable index 0 gives the text color (white if unset) and index 1 gives the text size
        // in pixels (36 if unset). The metrics are read after the size is set so they match it.
        textPaint.setColor(a.getColor(0, Color.WHITE));
        textPaint.setTextSize(a.getDimensionPixelSize(1, 36));
        fontMetrics = textPaint.getFontMetricsInt();

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable d = getBackground();

        if(d == null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // With a background the measure specs are not consulted: the view is exactly the
        // drawable's intrinsic size.
        setMeasuredDimension(d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    public void setDevice(HomeDevice device) {

        // The first call stores a copy cast to BulbDevice; later calls merge into that stored
        // object instead of replacing it.
        if (this.device == null)
            this.device = (BulbDevice) HomeDevice.copy(device);
        else
            this.device.mergeFrom(device);
    }

}
