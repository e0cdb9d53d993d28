// Stand-in for MPAndroidChart's ViewPortHandler: keeps the zoom limits a chart is given.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float minScaleX = 1f;
    private float maxScaleX = Float.MAX_VALUE;
    private float minScaleY = 1f;
    private float maxScaleY = Float.MAX_VALUE;

    public void setMinMaxScaleX(float minScaleX, float maxScaleX) {
        this.minScaleX = minScaleX;
        this.maxScaleX = maxScaleX;
    }

    public void setMinMaxScaleY(float minScaleY, float maxScaleY) {
        this.minScaleY = minScaleY;
        this.maxScaleY = maxScaleY;
    }

    public float getMinScaleX() {
        return minScaleX;
    }

    public float getMaxScaleX() {
        return maxScaleX;
    }

    public float getMinScaleY() {
        return minScaleY;
    }

    public float getMaxScaleY() {
        return maxScaleY;
    }
}
