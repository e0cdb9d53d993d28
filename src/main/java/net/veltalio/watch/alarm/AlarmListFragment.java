/*
 * Lists the watch's three alarms, reading each alarm's packed value and name from AppSettings, and
 * lets the user toggle one or open SetAlarmFragment to edit it. On create it queues a request for
 * the alarms; set replies, fetch replies and alarm notifications reload the array from AppSettings
 * and redraw the adapter. The adapter and the switch listener share the alarms array and the
 * loading dialog field. A toggle posts a set-alarm command and shows that dialog, and either set
 * reply dismisses it. Row taps and switch touches are refused while an OTA update runs, and
 * switches only send commands while the adapter is enabled.
 */
package net.veltalio.watch.alarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import java.text.DecimalFormat;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.event.StateChangeEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.DialogUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.SwitchButton;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.model.AlarmInfo;

public class AlarmListFragment extends BaseFragment {
    public static final String TAG = "AlarmListFragment";

    /**
     * Entries for rows 0-2, filled by loadAlarms and read by both the adapter and
     * AlarmSwitchListener. They must be loaded before the list draws, since the adapter reads them
     * without null checks.
     */
    private AlarmInfo[] alarms = new AlarmInfo[3];
    /**
     * Loading dialog from the last switch toggle; either set reply from the watch dismisses it.
     */
    private Dialog dialog;

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.tips)
    TextView mTips;
    @Bind(R.id.listView)
    ListView mListView;

    private AlarmAdapter adapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_alarm_list, container, false);
    }

    /**
     * Rebuilds every entry from AppSettings, so any in-memory change, such as a toggled switch, is
     * replaced by the stored value. A null or empty stored name falls back to the default name
     * string.
     */
    public void loadAlarms() {
        for (int i = 0; i < 3; i++) {
            // AppSettings.getInstance().getAlarmValue使用 1 2 3 作为三个闹钟
            alarms[i] = new AlarmInfo(AppSettings.getInstance().getAlarmValue(i + 1));
            String name = AppSettings.getInstance().getAlarmName(i + 1);
            if (name == null || name.isEmpty()) {
                name = getString(R.string.set_alarm_name_default);
            }
            alarms[i].setName(name);
        }
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Loads before the adapter is attached, because getView indexes the array directly and
        // would hit null entries otherwise.
        loadAlarms();
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//选择三个闹钟设计界面
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While isOtaRunning() reports true, a tap only shows the update_ota_error
                // toast. Otherwise the edit screen opens only when the watch is authed.
                if (WatchManager.getInstance().isOtaRunning()){
                    ToastUtils.showToast(getActivity(),getString(R.string.update_ota_error));
                    return;
                }else {
                    if(WatchManager.getInstance().isAuthed()) {
                        // Rows are 0-based but SetAlarmFragment takes the 1-based settings slot,
                        // so row 0 opens slot 1. Adding to the back stack lets back return to this
                        // list.
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
                                .replace(R.id.fragment_container, SetAlarmFragment.newInstance(position + 1)).addToBackStack(SetAlarmFragment.TAG).commit();
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAutoRegisterEvent(true);
        // Asks the watch for its three alarms; the fetch-reply case in the MessageEvent handler
        // redraws the list when the answer arrives.
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_THREE_ALARM_CLOCK)));
        // The adapter starts disabled, because enabled defaults to false, until onResume or a
        // StateChangeEvent sets it from the auth state.
        adapter = new AlarmAdapter(getActivity());
    }

    /**
     * Any state change re-reads the auth state; setEnabled redraws the rows itself.
     */
    public void onEventMainThread(StateChangeEvent event) {
        adapter.setEnabled(WatchManager.getInstance().isAuthed());
    }

    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
        // On success the reload shows the stored values, and then the loading dialog closes.
        case WATCH_SET_ALARM_CLOCK_RESP:
            loadAlarms();
            adapter.notifyDataSetChanged();
            DialogUtils.dismissDialog(dialog);
            break;
        // On failure the reload replaces the change AlarmSwitchListener made in memory with
        // whatever AppSettings holds, and a toast reports the failure.
        case WATCH_SET_ALARM_CLOCK_FAILED_RESP:
            DialogUtils.dismissDialog(dialog);
            loadAlarms();
            adapter.notifyDataSetChanged();
            ToastUtils.showToastRes(getActivity(), R.string.set_alarm_failure);
            break;
        // A fetch reply and an alarm notification from the watch both only need the list redrawn
        // from AppSettings.
        case WATCH_GET_THREE_ALARM_CLOCK_RESP:
        case WATCH_REC_ALARM_NOTIFY:
            Logger.generalLog.warn(TAG, "同步闹钟信息");
            loadAlarms();
            adapter.notifyDataSetChanged();
            break;
        default:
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
        mTitleBar.setTitle(getString(R.string.set_alarm_title), true);
        mTitleBar.refresh();
        // Reloads on every resume so that edits saved in SetAlarmFragment show when the user comes
        // back to this list.
        loadAlarms();
        adapter.setEnabled(WatchManager.getInstance().isAuthed());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Always shows three rows, one per alarms entry; while disabled it greys the text and attaches
     * no change listener to the switches.
     */
    private class AlarmAdapter extends BaseAdapter {
        private Context context;
        private boolean enabled;
        /**
         * Labels for week-mask bits 1-7, stored at index bit minus one: bit 1 reads alarm_six at
         * index 0, and bit 7 reads alarm_seven at index 6. Bit 0 has no label.
         */
        private int[] repeatWeekdayStrings = {R.string.alarm_six, R.string.alarm_five, R.string.alarm_four, R.string.alarm_three,
                R.string.alarm_two, R.string.alarm_one, R.string.alarm_seven};

        public AlarmAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * Tests bit day of the week mask; with mask 0x0c, days 2 and 3 are checked.
         */
        private boolean isDayChecked(int position, int day) {
            return (alarms[position].getWeek() & (1 << day)) != 0;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified only by their index, so the position serves as both item and id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Clamps the position to 0-2 so it always indexes within the three-entry array.
            if (position >= 3) {
                position = 2;
            } else if (position < 0) {
                position = 0;
            }

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_alarm_info, null);
                holder = new ViewHolder();
                holder.timeView = (TextView) convertView.findViewById(R.id.alarm_time);
                holder.separatorView = (ImageView) convertView.findViewById(R.id.alarm_separate_view);
                holder.nameView = (TextView) convertView.findViewById(R.id.alarm_name);
                holder.repeatView = (TextView) convertView.findViewById(R.id.alarm_repeat_mode);
                holder.switchButton = (SwitchButton) convertView.findViewById(R.id.alarm_switch);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The two-digit pattern pads single digits, so hour 7 and minute 5 read 07:05.
            DecimalFormat decimalFormat = new DecimalFormat("00");
            String time = decimalFormat.format(alarms[position].getHour()) + ":" + decimalFormat
                    .format(alarms[position].getMinute());
            holder.timeView.setText(time);
            holder.nameView.setText(alarms[position].getName());
            String repeatInfo = null;
            // 0 means ring once, 0xfe (bits 1-7) every day, and 0x7c (bits 2-6) the five-day set.
            // Any other mask lists its days one by one.
            if (alarms[position].getWeek() == 0) {
                repeatInfo = context.getString(R.string.alarm_only_once);

            } else if (alarms[position].getWeek() == 0xfe) {
                repeatInfo = getString(R.string.alarm_everyday);
            } else if (alarms[position].getWeek() == 0x7c) {
                repeatInfo = getString(R.string.alarm_weekday);
            } else {
                repeatInfo = context.getString(R.string.alarm_week);
                // Walks bits 7 down to 1 and appends each set day's label; mask 0x82 (bits 7 and
                // 1) appends the label at index 6, then the one at index 0.
                for (int i = 7; i > 0; i--) {
                    if (isDayChecked(position, i)) {
                        repeatInfo += context.getString(repeatWeekdayStrings[i - 1]);
                    }
                }
            }
            // If the chosen label is empty, a recycled row keeps its previous repeat text.
            if (repeatInfo != null && !repeatInfo.isEmpty()) {
                holder.repeatView.setText(repeatInfo);
            }
            // Clears the listener before setting the checked state, so restoring a recycled row's
            // state cannot reach AlarmSwitchListener and send a command.
            holder.switchButton.setOnCheckedChangeListener(null);
            holder.switchButton.setCheckedUpdate(alarms[position].isOn());
            // The tag carries the row index that AlarmSwitchListener uses to find its alarm.
            holder.switchButton.setTag(position);
            holder.switchButton.setEnabled(enabled);
            // Returning true consumes the touch, so the switch does not move while
            // isOtaRunning() reports true.
            holder.switchButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (WatchManager.getInstance().isOtaRunning()){
                        ToastUtils.showToast(getActivity(),getString(R.string.update_ota_error));
                        return true;
                    }
                    return false;
                }
            });
            // Only an enabled adapter attaches a new change listener; otherwise the listener stays
            // null and toggling sends nothing.
            if (enabled) {
                AlarmSwitchListener listener = new AlarmSwitchListener();
                holder.switchButton.setOnCheckedChangeListener(listener);
                holder.timeView.setTextColor(getResources().getColor(R.color.alarm_time_text_color_enable));
                holder.separatorView.setImageResource(R.drawable.alarm_separate);
                holder.nameView.setTextColor(getResources().getColor(R.color.alarm_text_color_enable));
                holder.repeatView.setTextColor(getResources().getColor(R.color.alarm_text_color_enable));
            } else {
                holder.switchButton.setOnCheckedChangeListener(null);
                holder.timeView.setTextColor(getResources().getColor(R.color.alarm_text_color_disable));
                holder.separatorView.setImageResource(R.drawable.alarm_separate_gray);
                holder.nameView.setTextColor(getResources().getColor(R.color.alarm_text_color_disable));
                holder.repeatView.setTextColor(getResources().getColor(R.color.alarm_text_color_disable));
            }

            return convertView;
        }
    }

    private static class ViewHolder {
        TextView timeView;
        ImageView separatorView;
        TextView nameView;
        TextView repeatView;
        SwitchButton switchButton;
    }

    /**
     * Acts only when the new state differs from the stored one, and updates the array before the
     * watch confirms. The repeat flag follows a non-zero week mask, and the last argument encodes
     * the state: 0x81 when on, 0x80 when off.
     */
    private class AlarmSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (Integer) buttonView.getTag();

            if (alarms[position].isOn() != isChecked) {
                alarms[position].setOn(isChecked);
                alarms[position].setRepeat(alarms[position].getWeek() != 0);
                // Kept in the shared field so the MessageEvent handler can dismiss it on either
                // reply.
                dialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.alarm_setting), false);
                EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_ALARM_CLOCK, alarms[position].getHour(),
                        alarms[position].getMinute(), alarms[position].getWeek(), alarms[position].isRepeat() ? 1 : 0,
                        alarms[position].getIndex(), alarms[position].isOn() ? 0x81 : 0x80)));
            }
        }
    }
}
