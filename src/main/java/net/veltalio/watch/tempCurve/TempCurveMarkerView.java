/*
 * Marker popup for the temperature chart that shows the highlighted point's x value through the
 * formatter given to the constructor, drawn centred above the point.
 */
package net.veltalio.watch.tempCurve;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

import net.veltalio.watch.R;

public class TempCurveMarkerView extends MarkerView {
    private TextView contentText;
    private DecimalFormat decimalFormat;
    private IAxisValueFormatter valueFormatter;

    public TempCurveMarkerView(Context context, IAxisValueFormatter valueFormatter) {
        super(context, R.layout.custom_marker_view);
	    this.valueFormatter = valueFormatter;
        contentText = (TextView) findViewById(R.id.tvContent);
        decimalFormat = new DecimalFormat("###.0");
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally on the point with its bottom edge at the point, so a 120
        // by 60 view gets the offset (-60, -60).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

	@Override
	public void refreshContent(Entry entry, Highlight highlight) {
		contentText.setText(valueFormatter.getFormattedValue(entry.getX(), null));
		// The text is set before the base call, which measures and lays out the view, so the
		// view's size fits the new text.
		super.refreshContent(entry, highlight);
	}
}
