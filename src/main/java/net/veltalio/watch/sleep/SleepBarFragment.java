/*
 * Draws one sleep summary as a horizontal stacked bar. newInstance stores the summary in a field
 * and createView inflates the layout. onViewInflated then turns each sleep segment into a TimeSpan
 * and hands the whole list to the bar.
 */
package net.veltalio.watch.sleep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.model.SleepSegment;
import net.veltalio.watch.model.SleepSummary;
import net.veltalio.watch.model.TimeSpan;
import net.veltalio.watch.widget.HorizontalStackBar;

public class SleepBarFragment extends BaseFragment {

    private static final String TAG = "SleepBarFragment";
    private static final boolean DEBUG = Logger.enabled;

    @Bind(R.id.barChart)
    public HorizontalStackBar mBarChart;

    /**
     * Set only by newInstance and not put in the arguments bundle, so a fragment the system
     * recreates has null here and shows an empty bar.
     */
    private SleepSummary sleepDay;

    private ArrayList<TimeSpan> sleepBars;
    private List<SleepSegment> sleepSegments;

    public static SleepBarFragment newInstance(SleepSummary sleepDay) {
        SleepBarFragment frag = new SleepBarFragment();
        frag.sleepDay = sleepDay;
        return frag;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_hour_sleep, container, false);
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);

        sleepBars = new ArrayList<>();
        if (sleepDay != null) {
            sleepSegments = sleepDay.getSegments();
            for (int i = 0;i < sleepSegments.size(); i++) {
                SleepSegment item = sleepSegments.get(i);
                Logger.generalLog.warn(TAG, "mzOnViewCreated start =  " + item.getTimeMillis() + ", SleepType = " + item.getStateName() + ", time = " + item.getState());
                // The span starts at the segment's timestamp, and its length is getState()
                // multiplied by 60,000, so a value of 45 gives 2,700,000 ms.
                sleepBars.add(new TimeSpan(item.getTimeMillis()
                        , item.getState() * 60 * 1000, item.getStateName()));
            }
        }

        // This runs even without a summary, passing an empty list.
        mBarChart.setBarData(sleepBars);
        mBarChart.setTouchFlag(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}
