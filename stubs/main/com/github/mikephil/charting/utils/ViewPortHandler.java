// Stand-in for MPAndroidChart's ViewPortHandler: takes the zoom limits a chart is given; the plain chart does not zoom.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    public void setMinMaxScaleX(float minScaleX, float maxScaleX) {
    }

    public void setMinMaxScaleY(float minScaleY, float maxScaleY) {
    }
}
