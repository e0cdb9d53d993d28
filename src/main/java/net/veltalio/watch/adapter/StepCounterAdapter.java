/*
 * Feeds a list with up to four dashboard cards: step goal, hourly step record, sleep record and a
 * woman health card. All four are drawn from one layout, and each row shows or hides its sections
 * by the row's item id. Callers push state through the setters and then refresh the list, and
 * getView reads those fields on every bind. The record card builds a stacked walk/run bar chart
 * over 25 hourly slots through setupChart and then fillChart. The sleep card turns sleep segments
 * into TimeSpan bars, and tapping the goal number opens a picker whose result is queued as a watch
 * command on the event bus.
 */
package net.veltalio.watch.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.AxisLabelFormatter;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.model.DayStepModel;
import net.veltalio.watch.model.HourModel;
import net.veltalio.watch.model.SleepSegment;
import net.veltalio.watch.model.SleepSummary;
import net.veltalio.watch.model.TimeSpan;
import net.veltalio.watch.widget.HorizontalStackBar;
import net.veltalio.watch.widget.RichTextView;

public class StepCounterAdapter extends BaseAdapter {

    /**
     * Static description of a row: drawable, title and info string resource ids, plus an int
     * value; getView reads the icon, title and info from it.
     */
    private static class StepItem {
        int icon;
        int title;
        int info;
        int value;

        public StepItem(int icon, int title, int info, int value) {
            this.icon = icon;
            this.title = title;
            this.info = info;
            this.value = value;
        }
    }

    /**
     * Keyed by the row ids assigned in initItems; SparseArray keeps keys in ascending order, so
     * positions run goal (-103940096), record, sleep, then woman health (-103940093), and
     * getItemId returns these keys rather than positions.
     */
    public SparseArray<StepItem> items;
    private Context context;
    /**
     * Replaced with a new list by every updateSleepBar call and then handed to the sleep bar.
     */
    ArrayList<TimeSpan> barData;
    /**
     * Together with stepCount this drives the goal card text; the large number on that card is
     * also taken from this field.
     */
    private int goal;
    private int stepCount;
    /**
     * Compared with stepCount in the record card, where only the non-negative difference is shown,
     * with the wording chosen by which count is larger.
     */
    private int yesterdayStepCount;
    private SleepSummary sleepData;
    private DayStepModel recordData;
    /**
     * When false, the goal card hides its info line and the record, sleep and woman health
     * sections are hidden entirely.
     */
    private boolean showDetails;

    /**
     * Maps an hour record to its x slot by flooring the fractional start hour: startHour 13 with
     * startMinute 45 gives 13.75, slot 13, so every minute within an hour lands in the same slot.
     */
    private int toHourIndex(HourModel hourModel) {
        int index = (int) Math.floor(hourModel.startHour + hourModel.startMinute / 60.f);
        return index;
    }

    /**
     * Scratch lists cleared and refilled by each fillChart call; labels ends up holding one string
     * per x slot 0..24.
     */
    LinkedList<BarEntry> barEntries = new LinkedList<>();
    LinkedList<String> labels = new LinkedList<>();

    public StepCounterAdapter(Context context) {
        this.context = context;
        initItems();
    }

    /**
     * Resets a chart to a bare look: no scaling or pinch zoom, no y axes, grid lines or legend, x
     * labels at the bottom, and a centred 16dp no-data message. Because data is set to null here,
     * a chart bound without a following fillChart shows only the no-data text.
     */
    private void setupChart(BarChart chart) {
        chart.setScaleEnabled(false);
        chart.setDescription(null);
        chart.setPinchZoom(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDescription(null);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(context.getResources().getColor(R.color.step_bar_no_data_color));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(Utils.convertDpToPixel(16f));
        // PAINT_INFO is the paint the chart uses for its no-data text, so this sets that message's
        // colour, size and alignment.
        chart.setPaint(p, Chart.PAINT_INFO);
        chart.setNoDataText(context.getString(R.string.steper_count_no_data));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(context.getResources().getColor(R.color.step_detail_bottom_line));

        xAxis.setAxisLineColor(context.getResources().getColor(R.color.step_bottom_online_bg_color));
        xAxis.setAxisLineWidth(1f);
        chart.setData(null);
        chart.getLegend().setEnabled(false);

        chart.notifyDataSetChanged();
        chart.invalidate();

    }

    /**
     * Turns an ordered map of hour records into 25 stacked bars, one per slot 0..24, with walk
     * steps as the first stack value and run steps as the second, then attaches them with sparse
     * axis labels. The map must iterate in ascending hour order, because gap filling only pads
     * forward from the previous slot.
     */
    private void fillChart(LinkedHashMap<String, HourModel> data, BarChart chart) {
        barEntries.clear();
        labels.clear();

        // hours without data between two recorded hours get empty bars
        int lastIndex = -1;
        for (Map.Entry<String, HourModel> entry : data.entrySet()) {
            HourModel hour = entry.getValue();

            int index = toHourIndex(hour);
            // Example: records at slots 2 and 5 add zero bars 0 and 1, the bar for 2, zero bars 3
            // and 4, then the bar for 5. A second record in the same slot skips the padding and
            // adds another entry at the same x.
            if (lastIndex != index) {
                for (int i = lastIndex + 1; i < index; i++) {
                    barEntries.add(new BarEntry(i, new float[]{0f, 0f}, ""));
                }
                lastIndex = index;
            }
            barEntries.add(new BarEntry(index, new float[]{hour.getWalkSteps(), hour.getRunSteps()}));
            // The cap counts padding entries as well, so once 24 entries exist the remaining
            // records are not read.
            if (barEntries.size() >= 24) {
                break;
            }
        }
        // Pads from the slot after the last record through slot 24, so a day whose last record is
        // in slot 5 gets zero bars 6..24 and 25 entries in total; with no records, lastIndex -1
        // pads slots 0..24.
        if (lastIndex < 24) {
            for (int i = lastIndex + 1; i < 25; i++) {
                barEntries.add(new BarEntry(i, new float[]{0f, 0f}, ""));
            }
        }

        // Only slots 0, 12 and 24 get text: 0 and 12 get the formatted hour plus ":00", and slot
        // 24 gets the formatted 23 plus ":59". Every other slot gets an empty label.
        for (int i = 0; i < 25; i++) {
            if (i % 12 == 0) {
                String text = i == 24 ? CommonUtils.formatTwoDigits(23) + ":59" : CommonUtils.formatTwoDigits(i) + ":00";
                labels.add(i, text);
            } else {
                labels.add(i, "");
            }
        }
        AxisLabelFormatter l = new AxisLabelFormatter(chart, labels);
        XAxis x = chart.getXAxis();
        // Granularity 1 places one label per integer slot, so the formatter can map each x value
        // to its entry in labels.
        x.setGranularity(1f);
        x.setValueFormatter(l);
        BarDataSet barDataSet = new BarDataSet(barEntries, null);
        // The two colours apply in stack order: the first to walk steps and the second to run
        // steps.
        barDataSet.setColors(new int[]{context.getResources().getColor(R.color.step_walk_selector), context.getResources().getColor(R.color.step_run_selector)});
        barDataSet.setHighLightAlpha(255);
        barDataSet.setDrawValues(false);
        List<IBarDataSet> sets = new ArrayList<>();
        sets.add(barDataSet);
        BarData barData = new BarData(sets);
        barData.setBarWidth(0.9f);
        chart.setData(barData);

        // Fixing both the minimum and maximum visible range at 25 shows every slot at once, and
        // touch is turned off, so the chart cannot be dragged or highlighted.
        chart.setVisibleXRange(25f, 25f);
        chart.setTouchEnabled(false);
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    /**
     * Builds one TimeSpan per sleep segment, in list order, from its start time, getState()
     * multiplied by 60*1000, and its state name. Without sleep data, the bar receives an empty
     * list.
     */
    private void updateSleepBar(HorizontalStackBar sleepBar) {
        barData = new ArrayList<>();
        if (sleepData != null) {
            List<SleepSegment> segs = sleepData.getSegments();
            for (int i = 0; i < segs.size(); i++) {
                SleepSegment seg = segs.get(i);
                barData.add(new TimeSpan(seg.getTimeMillis(), seg.getState() * 60 * 1000, seg.getStateName()));
            }

        }
        sleepBar.setBarData(barData);
        sleepBar.setTouchFlag(false);
    }

    /**
     * Starts from the data-lack text. DndHelper.classifyRange on total and awake minutes picks one
     * of four quality strings for results 1 to 4, and any other result keeps the default.
     */
    private String getSleepQualityText() {
        int txt = R.string.sleep_quality_data_lack;
        if (sleepData != null) {
            int sleepQuality = DndHelper.classifyRange(sleepData.getSleepTotalMinutes(),
                    sleepData.getAwakeMinutes());
            switch (sleepQuality) {
                case 1:
                    txt = R.string.sleep_quality_very_good;
                    break;
                case 2:
                    txt = R.string.sleep_quality_good;
                    break;
                case 3:
                    txt = R.string.sleep_quality_common;
                    break;
                case 4:
                    txt = R.string.sleep_quality_not_good;
                    break;
            }
        }
        return context.getString(txt);
    }

    public StepItem getStepItem(int position) {
        return items.valueAt(position);
    }

    /**
     * Registers four rows under fixed keys that double as item ids and as the getView switch
     * cases. The first three take the stored goal from AppSettings as their value and the woman
     * health row takes 0. Calling it again replaces the whole array.
     */
    public void initItems() {
        items = new SparseArray<>(3);
        items.put(-103940096, new StepItem(R.drawable.icon_goal, R.string.steper_count_target,
                R.string.step_over_goal_info, AppSettings.getInstance().getGoal()));
        items.put(-103940095, new StepItem(R.drawable.icon_step, R.string.steper_record,
                R.string.step_num_compare_over_with_yday, AppSettings.getInstance().getGoal()));
        items.put(-103940094, new StepItem(R.drawable.icon_sleep,
                R.string.sleep_record, R.string.step_over_goal_info, AppSettings.getInstance().getGoal()));
        items.put(-103940093, new StepItem(R.drawable.icon_woman_health,
                R.string.woman_health_menu, R.string.woman_health_tips, 0));
    }

    /**
     * These setters only store state; the caller must call notifyDataSetChanged before visible
     * rows show the new values.
     */
    public void setRecordData(DayStepModel recordData) {
        this.recordData = recordData;
    }

    public void setSleepData(SleepSummary sleepData) {
        this.sleepData = sleepData;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setYesterdayStepCount(int count) {
        this.yesterdayStepCount = count;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getStepItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the SparseArray key, so getView can switch on the card type whatever the row's
        // position.
        return items.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Each row inflates the same layout, which holds all four sections, and caches its views
        // in a ViewHolder on first use. A recycled view may come from any card, so every case
        // below sets the visibility of all four sections.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_step_counter_new, null);
            viewHolder.targetLayout = convertView.findViewById(R.id.stepTargetLayout);
            viewHolder.targetIcon = (ImageView) convertView.findViewById(R.id.stepTargetIcon);
            viewHolder.targetTitle = (TextView) convertView.findViewById(R.id.stepTargetTitle);
            viewHolder.targetInfo = (TextView) convertView.findViewById(R.id.stepTargetInfo);
            viewHolder.richText = (RichTextView) convertView.findViewById(R.id.richText);

            viewHolder.recordLayout = convertView.findViewById(R.id.stepRecordLayout);
            viewHolder.recordIcon = (ImageView) convertView.findViewById(R.id.stepRecordIcon);
            viewHolder.recordTitle = (TextView) convertView.findViewById(R.id.stepRecordTitle);
            viewHolder.recordTitleInfo = (TextView) convertView.findViewById(R.id.stepRecordTitleInfo);
            viewHolder.recordBarChart = (BarChart) convertView.findViewById(R.id.recordBarChart);

            viewHolder.sleepLayout = convertView.findViewById(R.id.stepSleepLayout);
            viewHolder.sleepIcon = (ImageView) convertView.findViewById(R.id.stepSleepIcon);
            viewHolder.sleepTitle = (TextView) convertView.findViewById(R.id.stepSleepTitle);
            viewHolder.sleepTitleInfo = (TextView) convertView.findViewById(R.id.stepSleepTitleInfo);
            viewHolder.sleepBarChart = (HorizontalStackBar) convertView.findViewById(R.id.sleepBarChart);

            viewHolder.womanHealthLayout = convertView.findViewById(R.id.womanHeathLayout);
            viewHolder.womanHealthIcon = (ImageView) convertView.findViewById(R.id.womanHealthIcon);
            viewHolder.womanHealthTitle = (TextView) convertView.findViewById(R.id.womanHealthTitle);
            viewHolder.womanHealthTitleInfo = (TextView) convertView.findViewById(R.id.womanHealthTitleInfo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final StepItem item = getStepItem(position);
        switch ((int) getItemId(position)) {
            case -103940093:
                // The woman health card appears only when DndHelper.isFemaleWatchSn accepts the
                // stored watch serial or the app is an alpha build; otherwise every section is
                // hidden and the row is empty.
                if (!DndHelper.isFemaleWatchSn(AppSettings.getInstance().getWatchSn()) && !BaseApp.getInstance().isAlphaBuild()) {
                    viewHolder.targetLayout.setVisibility(View.GONE);
                    viewHolder.recordLayout.setVisibility(View.GONE);
                    viewHolder.sleepLayout.setVisibility(View.GONE);
                    viewHolder.womanHealthLayout.setVisibility(View.GONE);
                    break;
                }
                viewHolder.targetLayout.setVisibility(View.GONE);
                viewHolder.recordLayout.setVisibility(View.GONE);
                viewHolder.sleepLayout.setVisibility(View.GONE);
                viewHolder.womanHealthLayout.setVisibility(View.VISIBLE);
                // Even when allowed, the section is hidden unless details are shown, and its views
                // are then left unbound.
                if (!showDetails) {
                    viewHolder.womanHealthLayout.setVisibility(View.GONE);
                    break;
                }
                viewHolder.womanHealthIcon.setBackgroundResource(item.icon);
                viewHolder.womanHealthTitle.setText(context.getString(item.title));
                viewHolder.womanHealthTitleInfo.setText(context.getString(item.info));
                break;

            case -103940096:
                viewHolder.targetLayout.setVisibility(View.VISIBLE);
                viewHolder.recordLayout.setVisibility(View.GONE);
                viewHolder.sleepLayout.setVisibility(View.GONE);
                viewHolder.womanHealthLayout.setVisibility(View.GONE);
                viewHolder.targetIcon.setBackgroundResource(item.icon);
                viewHolder.targetTitle.setText(context.getString(item.title));
                if (!showDetails) {
                    viewHolder.targetInfo.setVisibility(View.GONE);
                } else {
                    // Example: a goal of 8000 with 5000 steps shows 3000 remaining; at or above
                    // the goal, the fixed over-goal text is shown instead.
                    if (stepCount < goal) {
                        viewHolder.targetInfo.setVisibility(View.VISIBLE);
                        viewHolder.targetInfo.setText(context.getString(R.string.step_less_goal_info, goal - stepCount));
                    } else {
                        viewHolder.targetInfo.setVisibility(View.VISIBLE);
                        viewHolder.targetInfo.setText(R.string.step_over_goal_info);
                    }
                }
                viewHolder.richText.applyDigitStyle(context.getString(R.string.steper_count, String.valueOf(goal)),
                        72f, 36f, context.getResources().getColor(R.color.step_target_num_color),
                        context.getResources().getColor(R.color.step_target_type_color));
                viewHolder.richText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Authorization is checked before opening the picker, so unauthorized taps
                        // do nothing, and checked again when a value is picked. If still
                        // authorized, a WATCH_SET_TARGET command carrying the value is queued on
                        // the event bus; otherwise a toast is shown. Nothing here updates goal, so
                        // the card changes only after a caller stores the new goal and refreshes.
                        if (WatchManager.getInstance().isAuthed()) {
                            DialogUtils.showSetTargetDialog(context, AppSettings.getInstance().getGoal(), new DialogUtils.ValueSelectListener() {
                                @Override
                                public void onValueSelected(int val) {
                                    if (WatchManager.getInstance().isAuthed()) {
                                        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_TARGET, new int[]{val})));
                                    } else {
                                        ToastUtils.showToast(context, context.getString(R.string.adjust_time_tip_connect));
                                    }
                                }
                            });
                        }
                    }
                });
                break;

            case -103940095:
                viewHolder.targetLayout.setVisibility(View.GONE);
                viewHolder.recordLayout.setVisibility(View.VISIBLE);
                viewHolder.sleepLayout.setVisibility(View.GONE);
                viewHolder.womanHealthLayout.setVisibility(View.GONE);

                viewHolder.recordIcon.setBackgroundResource(item.icon);
                viewHolder.recordTitle.setText(context.getString(item.title));
                // Only the non-negative difference is formatted. For example, 4000 today against
                // 6000 yesterday gives the less-than text with 2000, and equal counts give the
                // over text with 0.
                if (stepCount < yesterdayStepCount) {
                    viewHolder.recordTitleInfo.setText(context.getString(R.string.step_num_compare_less_with_yday, yesterdayStepCount - stepCount));
                } else {
                    viewHolder.recordTitleInfo.setText(context.getString(R.string.step_num_compare_over_with_yday, stepCount - yesterdayStepCount));
                }
                // Runs on every bind and clears earlier data, so the chart shows the no-data text
                // unless the day map has entries and fillChart fills it again.
                setupChart(viewHolder.recordBarChart);
                if (!showDetails) {
                    viewHolder.recordLayout.setVisibility(View.GONE);
                } else {
                    if (recordData != null && recordData.getDayMap().size() > 0) {
                        viewHolder.recordBarChart.setVisibility(View.VISIBLE);
                        fillChart(recordData.getDayMap(), viewHolder.recordBarChart);
                    }
                }
                break;

            case -103940094:
                viewHolder.targetLayout.setVisibility(View.GONE);
                viewHolder.recordLayout.setVisibility(View.GONE);
                viewHolder.womanHealthLayout.setVisibility(View.GONE);
                viewHolder.sleepLayout.setVisibility(View.VISIBLE);
                // The icon, texts and sleep bar are bound only when details are shown, because the
                // section is hidden otherwise.
                if (!showDetails) {
                    viewHolder.sleepLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.sleepIcon.setBackgroundResource(item.icon);
                    viewHolder.sleepTitle.setText(context.getString(item.title));
                    viewHolder.sleepTitleInfo.setText(getSleepQualityText());
                    updateSleepBar(viewHolder.sleepBarChart);
                }
                break;
        }
        return convertView;
    }

    /**
     * Caches the views of all four card sections of one inflated row, so a recycled row needs no
     * further lookups.
     */
    private static class ViewHolder {
        View targetLayout;
        ImageView targetIcon;
        TextView targetTitle;
        TextView targetInfo;
        RichTextView richText;

        View recordLayout;
        ImageView recordIcon;
        TextView recordTitle;
        TextView recordTitleInfo;
        BarChart recordBarChart;

        View sleepLayout;
        ImageView sleepIcon;
        TextView sleepTitle;
        TextView sleepTitleInfo;
        HorizontalStackBar sleepBarChart;

        View womanHealthLayout;
        ImageView womanHealthIcon;
        TextView womanHealthTitle;
        TextView womanHealthTitleInfo;
    }
}
