// Stand-in for MPAndroidChart's Description: the chart's description label (drawn only when it has text).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
