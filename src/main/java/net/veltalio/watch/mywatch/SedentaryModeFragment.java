/*
 * Edits the watch's sedentary reminder: an on/off switch, a start time, an end time, a reminder
 * interval of 30, 45 or 60 minutes, and a lunch-break switch. Settings are loaded into a
 * SedentaryInfo in onCreate and are changed only in memory, by the switches, the time dialogs and
 * SedentaryIntervalEvent. The title bar's end button posts one WATCH_SET_SEDENTARY command
 * carrying all the values. The MessageEvent reply then either closes the screen or shows a failure
 * toast and leaves it open. ModeAdapter renders the three modeItems rows from config, and
 * refreshViews redraws everything after a change.
 */
package net.veltalio.watch.mywatch;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import net.veltalio.watch.R;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.SedentaryIntervalEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.model.SedentaryInfo;
import net.veltalio.watch.model.TimeOfDay;
import net.veltalio.watch.widget.CommonSwitchButtonListItem;

public class SedentaryModeFragment extends BaseFragment {
    public static final String logTag = "SedentaryModeFragment";
    /**
     * A SparseArray keeps its keys in ascending order, so position 0 is the start time, 1 the end
     * time and 2 the interval. Both the adapter's positions and its ids come from this order.
     */
    private static SparseArray<ModeItem> modeItems = new SparseArray<ModeItem>(3);

    // Keys are the list item ids: start time, end time, reminder interval
    static {
        modeItems.put(-87162880, new ModeItem(R.string.set_remind_dndst_start_time, true));
        modeItems.put(-87162879, new ModeItem(R.string.set_remind_dndst_end_time, true));
        modeItems.put(-87162878, new ModeItem(R.string.reminder_interval, true));
    }

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    /**
     * Created when the end button is pressed and dismissed by either reply in onEventMainThread.
     */
    private Dialog waitDialog;
    @Bind(R.id.sedentaryModeBtn)
    CommonSwitchButtonListItem sedentaryListItem;
    @Bind(R.id.listView)
    ListView mListView;
    @Bind(R.id.lunchBreakFreeModeBtn)
    CommonSwitchButtonListItem lunchBreakFreeListItem;
    @Bind(R.id.infoText)
    TextView mInfoText;

    private ModeAdapter adapter;
    /**
     * Holds every pending edit; nothing is sent to the watch until the end button posts it.
     */
    private SedentaryInfo config;

    private void ensureReminderInterval() {
        // Any interval other than 30, 45 or 60 becomes 30; for example, 50 is stored as 30. This
        // keeps the picker's index mapping below valid.
        if (config.getRemindInterval() != 30 && config.getRemindInterval() != 45 && config.getRemindInterval() != 60) {
            config.setRemindInterval(30);
        }
    }

    private void refreshViews() {
        // The data is first invalidated, and after the switches are updated it is reported as
        // changed again, so the rows redraw with the new config values.
        adapter.refresh();
        sedentaryListItem.setCheckUpdate(config.isOn());
        if (config.isOn()) {
            mListView.setVisibility(View.VISIBLE);
            lunchBreakFreeListItem.setVisibility(View.VISIBLE);
            mInfoText.setVisibility(View.VISIBLE);
            // The lunch switch is synced only while the main switch is on, because it is hidden
            // otherwise.
            lunchBreakFreeListItem.setCheckUpdate(config.isDndOn());
        } else {
            mListView.setVisibility(View.GONE);
            lunchBreakFreeListItem.setVisibility(View.GONE);
            mInfoText.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_sedentary_mode, container, false);
        return v;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        sedentaryListItem.setTexts(getString(R.string.open_sedentary_mode), null);
        lunchBreakFreeListItem.setTexts(getString(R.string.lunch_break_free), getString(R.string.lunch_break_free_detail_info));
        adapter = new ModeAdapter(getActivity());
        mListView.setAdapter(adapter);
        // The switch is set before its listener is attached, so this initial state does not pass
        // through the listener.
        sedentaryListItem.setCheckUpdate(config.isOn());
        sedentaryListItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returning when the value already matches config means that repeated or echoed
                // notifications change nothing.
                if (config.isOn() == isChecked) {
                    return;
                }
                config.setOn(isChecked);
                // Visibility is set here directly instead of through refreshViews, matching
                // refreshViews' on and off branches.
                mListView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                lunchBreakFreeListItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mInfoText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        lunchBreakFreeListItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (config.isDndOn() == isChecked) {
                    return;
                }
                config.setDndOn(isChecked);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row is identified by the key returned from getItemId, not by its position.
                switch ((int) adapter.getItemId(position)) {
                    case -87162880: {
                        DialogUtils.showTimeSelectDialog(getActivity(),
                                R.string.set_remind_dndst_start_time,
                                new TimeOfDay(config.getStartHour(), config.getStartMinute()),
                                new TimeOfDay(config.getEndHour(), config.getEndMinute()),
                                new DialogUtils.TimeSelectListener() {
                                    @Override
                                    public void onTimeSelected(TimeOfDay time) {
                                        config.setStartHour(time.getHour());
                                        config.setStartMinute(time.getMinute());
                                        refreshViews();
                                    }
                                });
                    }
                    break;
                    case -87162879: {
                        DialogUtils.showTimeSelectDialog(getActivity(),
                                R.string.set_remind_dndst_end_time,
                                new TimeOfDay(config.getEndHour(), config.getEndMinute()),
                                new TimeOfDay(config.getStartHour(), config.getStartMinute()),
                                new DialogUtils.TimeSelectListener() {
                                    @Override
                                    public void onTimeSelected(TimeOfDay time) {
                                        // An end time in the same hour as the start hour is
                                        // refused with a toast, and the old end time is kept. With
                                        // a start of 12:00, choosing 12:30 is rejected while 13:15
                                        // is accepted.
                                        if (config.getStartHour() == time.getHour()) {
                                            ToastUtils.showToastRes(getActivity(),
                                                    R.string.set_sedentary_limit_time);
                                            return;
                                        }
                                        config.setEndHour(time.getHour());
                                        config.setEndMinute(time.getMinute());
                                        refreshViews();
                                    }
                                });
                    }
                    break;
                    case -87162878: {
                        // Maps the interval to the picker row: 30 to 0, 45 to 1, 60 to 2.
                        // ensureReminderInterval guarantees that one of these matches.
                        int index = 0;
                        if (30 == config.getRemindInterval()) {
                            index = 0;
                        } else if (45 == config.getRemindInterval()) {
                            index = 1;
                        } else if (60 == config.getRemindInterval()) {
                            index = 2;
                        }
                        // Shows the picker as a dialog; newInstance receives only the index of the
                        // current interval's row.
                        IntervalPickerFragment.newInstance(index).show(getFragmentManager(), "AlarmRetryTypeDialogFragment");
                    }
                    break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the base class's automatic event registration, which the onEventMainThread
        // handlers below depend on to receive events.
        setAutoRegisterEvent(true);
        final long uid = AppSettings.getInstance().getSedentarySetting();
        // The config is built from the single long value stored in AppSettings.
        config = new SedentaryInfo(uid);
        // Normalizing here means the adapter and the picker never see an unsupported interval.
        ensureReminderInterval();
    }

    public void onEventMainThread(SedentaryIntervalEvent event) {
        // The incoming minutes are normalized too, so a value outside 30, 45 and 60 is stored as
        // 30 before the rows redraw.
        config.setRemindInterval(event.minutes);
        ensureReminderInterval();
        refreshViews();
    }

    public void onEventMainThread(MessageEvent messageEvent) {
        switch (messageEvent.target) {
            // Success closes the screen by popping the back stack. Failure keeps the screen open
            // with the edits intact so the user can try again.
            case WATCH_SET_SEDENTARY_RESP:
                ToastUtils.showToastRes(getActivity(), R.string.set_sedentary_success);
                DialogUtils.dismissDialog(waitDialog);
                getFragmentManager().popBackStack();
                break;
            case WATCH_SET_SEDENTARY_FAILED_RESP:
                ToastUtils.showToastRes(getActivity(), R.string.set_sedentary_failed);
                DialogUtils.dismissDialog(waitDialog);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar is configured on every resume, and the refreshViews call at the end
        // redraws from config when the user comes back.
        mTitleBar.setTitle(getString(R.string.set_remind_sedentary), true);
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleStartButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleEndButtonTextColor(getResources().getColor(R.color.text_black));
        mTitleBar.setTitleEndButtonText(getString(R.string.guide_page_finish));
        mTitleBar.setTitleEndButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitDialog = net.veltalio.watch.lib.util.DialogUtils.showLoadingDialog(getActivity(),
                        getString(R.string.setting_please_wait), false);

                // All values go in one request, in this order: on flag, start hour and minute, end
                // hour and minute, interval, lunch flag. For example, on from 9:00 to 18:00 every
                // 45 minutes with the lunch switch off sends 1, 9, 0, 18, 0, 45, 0.
                EventBus.post(new QueueCommandEvent(new RequestEvent(
                        WatchCommand.WATCH_SET_SEDENTARY,
                        config.isOn() ? 1 : 0,
                        config.getStartHour(), config.getStartMinute(),
                        config.getEndHour(), config.getEndMinute(),
                        config.getRemindInterval(),
                        config.isDndOn() ? 1 : 0)));
            }
        });
        refreshViews();
    }

    private static class ModeItem {
        /**
         * Fixed data for one row. info is null in all three entries, because getView computes the
         * shown text from config instead.
         */
        int titleResId;
        String info;
        boolean showArrow;

        public ModeItem(int titleResId, String info, boolean showArrow) {
            super();
            this.titleResId = titleResId;
            this.info = info;
            this.showArrow = showArrow;
        }

        public ModeItem(int resId, boolean showArrow) {
            this(resId, null, showArrow);
        }
    }

    public class ViewHolder {
        public ImageView arrowImage;
        public TextView titleView;
        public TextView infoView;
    }

    private class ModeAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public ModeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public ModeItem getModeItem(int position) {
            // A position maps straight to a SparseArray index; the array is filled only in the
            // static block.
            return modeItems.valueAt(position);
        }

        public void refresh() {
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return modeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getModeItem(position);
        }

        @Override
        public long getItemId(int position) {
            return modeItems.keyAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A recycled row reuses the holder stored in its tag, which avoids repeating the
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_watch_info, parent, false);
                view.setTag(holder);
                holder.arrowImage = (ImageView) view.findViewById(R.id.arrowImg);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.infoView = (TextView) view.findViewById(R.id.info);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            ModeItem modeItem = getModeItem(position);
            holder.titleView.setTextColor(getResources().getColor(R.color.my_watch_title_text_color));
            holder.infoView.setTextColor(getResources().getColor(R.color.my_watch_info_text_color));
            holder.titleView.invalidate();
            holder.infoView.invalidate();
            holder.arrowImage.setVisibility(modeItem.showArrow ? View.VISIBLE : View.GONE);
            holder.titleView.setText(modeItem.titleResId);
            String info = null;
            // The info text depends on the row key. The start row shows the start time, the end
            // row shows the whole start-to-end range, and the interval row fills the minutes into
            // a format string.
            switch ((int) getItemId(position)) {
                case -87162880:
                    info = DndHelper.formatTime(config.getStartHour(), config.getStartMinute());
                    break;
                case -87162879:
                    info = DndHelper.formatDndRange(config.getStartHour(), config.getStartMinute(),
                            config.getEndHour(), config.getEndMinute());
                    break;
                case -87162878:
                    info = getString(R.string.interval_minute_info, config.getRemindInterval());
                    break;
            }
            holder.infoView.setText(info);
            return view;
        }

    }
}
