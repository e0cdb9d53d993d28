/*
 * Maps a chart axis value to the label at that list position; a null list or an index outside the
 * list gives an empty string.
 */
package net.veltalio.watch.command;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class AxisLabelFormatter implements IAxisValueFormatter {

    private final List<String> labels;

    public AxisLabelFormatter(BarChart chart, List<String> labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast truncates toward zero, so 2.7 gives index 2 and -0.5 gives index 0.
        int index = (int) value;
        if (labels == null || index < 0 || index >= labels.size()) {
            return "";
        }
        return labels.get(index);
    }
}
