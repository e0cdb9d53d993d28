/*
 * Shows an analog and a digital clock above a list of three watch alarms, and sends alarm on/off
 * changes to the watch. loadAlarms fills the alarm array from AppSettings and AlarmAdapter reads
 * it; a toggled switch posts a set-alarm command and shows a loading dialog, and MessageEvent
 * replies reload the array, refresh the list and close that dialog. StickyLayout reports header
 * height changes to onHeaderHeightChanged, which cross-fades the two clocks and tints the header
 * background. onCreate must build the adapter before onViewInflated attaches it, and
 * WatchManager's authentication state decides whether alarms can be toggled or opened.
 */
package net.veltalio.watch.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import java.text.DecimalFormat;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.alarm.AlarmActivity;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.TimeZoneChangedEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.event.StateChangeEvent;
import net.veltalio.watch.lib.base.TitleBarFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.DialogUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.StickyLayout;
import net.veltalio.watch.lib.widget.SwitchButton;
import net.veltalio.watch.model.AlarmInfo;
import net.veltalio.watch.widget.AnalogClockView;
import net.veltalio.watch.widget.DigitalClockView;
import net.veltalio.watch.widget.XListView;

public class TimeFragment extends TitleBarFragment implements StickyLayout.OnHeaderHeightChangedListener, XListView.RefreshListener {
    private final String tag = TimeFragment.class.getSimpleName();
    @Bind(R.id.watchView)
    AnalogClockView mWatchView;

    @Bind(R.id.digitalClockView)
    DigitalClockView mDigitalClockView;

    @Bind(R.id.listView)
    ListView mListView;

    @Bind(R.id.stickyLayout)
    StickyLayout mStickyLayout;

    @Bind(R.id.stickyBgContent)
    FrameLayout mContentLayout;

    @Bind(R.id.listViewShadowDown) ImageView mListViewShadowDownImage;
    @Bind(R.id.listViewShadowUp) ImageView mListViewShadowUpImage;

    /**
     * Pixel form of 20 dp, set in onCreate; it shifts the fade start points either side of the
     * header's midpoint.
     */
    private int thresholdPx;
    private final int maxAlpha = 255;
    private final int minAlpha = 0;

    /**
     * Shown when a switch posts a set-alarm command, and dismissed by the set-alarm success or
     * failure reply in onEventMainThread.
     */
    private Dialog loadingDialog;
    /**
     * Intent extra key that carries the 1-based alarm slot (list position + 1) to AlarmActivity.
     */
    private final String extraIdKey = "ID";

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById calls.
     */
    private static class AlarmViewHolder {
        TextView timeText;
        ImageView separatorImage;
        TextView nameText;
        TextView repeatText;
        SwitchButton alarmSwitch;
    }

    /**
     * Handles a row switch toggle, taking the row position from the switch tag set in getView.
     */
    private class AlarmSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            int position = (int) compoundButton.getTag();
            // A toggle that matches the stored state sends nothing.
            if (alarms[position].isOn() != isChecked) {
                alarms[position].setOn(isChecked);
                // The repeat flag is recomputed from the week mask: any set bit means repeating,
                // and 0 means one-shot.
                alarms[position].setRepeat(alarms[position].getWeek() != 0);
                // The local AlarmInfo is already changed at this point. If the watch rejects the
                // change, the failure reply reloads from settings and the switch reverts.
                loadingDialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.alarm_setting), false);
                // last argument: 0x81 switches the alarm on, 0x80 switches it off
                EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_ALARM_CLOCK, alarms[position].getHour(), alarms[position].getMinute(), alarms[position].getWeek(), alarms[position].isRepeat()?1:0, alarms[position].getIndex(), alarms[position].isOn()?0x81:0x80)));
            }
        }
    }

    private class AlarmAdapter extends BaseAdapter {
        private Context context;
        /**
         * Indexed by week bit minus one: bit 7 reads entry 6 and bit 1 reads entry 0, in the order
         * getView appends the names.
         */
        private int[] weekDayNameIds = {R.string.alarm_six, R.string.alarm_five, R.string.alarm_four, R.string.alarm_three, R.string.alarm_two, R.string.alarm_one, R.string.alarm_seven};
        /**
         * False until refreshClockViews passes the authentication state; while false, rows are
         * drawn grey and switches get no change listener.
         */
        private boolean itemsEnabled;

        public AlarmAdapter(Context context) {
            this.context = context;
        }

        /**
         * Tests one bit of the week mask; for a mask of 0x06, bitOfDay 1 and 2 return true and
         * every other bit returns false.
         */
        private boolean isDayChecked(int position, int bitOfDay) {
            return (alarms[position].getWeek() & (1 << bitOfDay)) != 0;
        }

        public void setItemsEnabled(boolean isEnabled) {
            this.itemsEnabled = isEnabled;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return alarms.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the AlarmInfo; code here reads the alarms array
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Clamps the requested index into 0..length-1 before any array access.
            if (i >= alarms.length) {
                i = alarms.length-1;
            } else if (i < 0) {
                i = 0;
            }

            AlarmViewHolder holder;
            // New rows are inflated without a parent and given a holder, while recycled rows reuse
            // the holder in their tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_alarm_info, null);
                holder = new AlarmViewHolder();
                holder.timeText = (TextView) view.findViewById(R.id.alarm_time);
                holder.separatorImage = (ImageView) view.findViewById(R.id.alarm_separate_view);
                holder.nameText = (TextView) view.findViewById(R.id.alarm_name);
                holder.repeatText = (TextView) view.findViewById(R.id.alarm_repeat_mode);
                holder.alarmSwitch = (SwitchButton) view.findViewById(R.id.alarm_switch);
                view.setTag(holder);
            } else {
                holder = (AlarmViewHolder) view.getTag();
            }
            // Zero-pads both fields, so hour 7 and minute 5 read 07:05.
            DecimalFormat df = new DecimalFormat("00");
            String alarm_time = df.format(alarms[i].getHour()) + ":" + df.format(alarms[i].getMinute());

            holder.timeText.setText(alarm_time);
            holder.nameText.setText(alarms[i].getName());

            String repeatMode = null;

            // A week mask of 0 means a one-shot alarm. Two exact masks get their own labels, and
            // any other mask builds a label from its set bits.
            if (alarms[i].getWeek() == 0) {
                repeatMode = context.getString(R.string.alarm_only_once);
            } else {
                if (alarms[i].getWeek() == 0xfe) {
                    repeatMode = getString(R.string.alarm_everyday);
                } else if (alarms[i].getWeek() == 0x7c) {
                    repeatMode = getString(R.string.alarm_weekday);
                } else {
                    repeatMode = context.getString(R.string.alarm_week);
                    // Walks bits 7 down to 1 only, so bit 0 never adds a day name. For mask 0x82,
                    // bit 7 appends weekDayNameIds[6] and then bit 1 appends weekDayNameIds[0].
                    for (int index = 7; index > 0; index--) {
                        if (isDayChecked(i, index)) {
                            repeatMode += context.getString(weekDayNameIds[index-1]);
                        }
                    }
                }
            }

            // An empty result skips setText, so a recycled row keeps its previous text.
            if (null != repeatMode && (!repeatMode.isEmpty())) {
                holder.repeatText.setText(repeatMode);
            }

            // The listener is removed before setChecked so that binding a recycled row does not
            // fire the previous row's listener and post a command.
            holder.alarmSwitch.setOnCheckedChangeListener(null);
            holder.alarmSwitch.setChecked(alarms[i].isOn());
            // The tag must be set before the listener is reattached below, because
            // AlarmSwitchListener reads it as the row position.
            holder.alarmSwitch.setTag(i);
            holder.alarmSwitch.setEnabled(itemsEnabled);
            // While isOtaRunning() returns true, the touch is consumed and a toast is shown, so
            // the switch cannot toggle.
            holder.alarmSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (WatchManager.getInstance().isOtaRunning()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                        return true;
                    }
                    return false;
                }
            });

            // The disabled colour is the default; the enabled branch swaps it and is the only path
            // that attaches a change listener.
            int styleResId = R.color.alarm_text_color_disable;
            if (itemsEnabled) {
                AlarmSwitchListener listener = new AlarmSwitchListener();
                holder.alarmSwitch.setOnCheckedChangeListener(listener);
                styleResId = R.color.alarm_text_color_enable;
                holder.timeText.setTextColor(getResources().getColor(R.color.alarm_time_text_color_enable));
                holder.separatorImage.setImageResource(R.drawable.alarm_separate);
                holder.nameText.setTextColor(getResources().getColor(styleResId));
            } else {
                holder.alarmSwitch.setOnCheckedChangeListener(null);
                holder.timeText.setTextColor(getResources().getColor(R.color.alarm_text_color_disable));
                holder.separatorImage.setImageResource(R.drawable.alarm_separate_gray);
                holder.nameText.setTextColor(getResources().getColor(styleResId));
            }
            holder.repeatText.setTextColor(getResources().getColor(styleResId));

            return view;
        }
    }

    private AlarmInfo[] alarms = new AlarmInfo[3];
    private AlarmAdapter alarmAdapter;

    public TimeFragment() {
    }

    /**
     * Applies WatchManager's authentication state to the list and both clocks. isOnline only
     * controls the two list shadow images, and both callers here pass true.
     */
    private void refreshClockViews(boolean isOnline) {
        alarmAdapter.setItemsEnabled(WatchManager.getInstance().isAuthed());
        mWatchView.setGrayHand(!WatchManager.getInstance().isAuthed());
        mWatchView.setHandShadow(WatchManager.getInstance().isAuthed());
        mDigitalClockView.setGrayHand(!WatchManager.getInstance().isAuthed());
        if (isOnline) {
            mListViewShadowDownImage.setVisibility(View.VISIBLE);
            mListViewShadowUpImage.setVisibility(View.VISIBLE);
            if (WatchManager.getInstance().isAuthed()) {
                mListViewShadowDownImage.setBackgroundResource(R.drawable.time_shadow_down);
                mListViewShadowUpImage.setBackgroundResource(R.drawable.time_shadow_up);
            } else {
                mListViewShadowDownImage.setBackgroundResource(R.drawable.listview_offline_shadow_down);
                mListViewShadowUpImage.setBackgroundResource(R.drawable.listview_offline_shadow_up);
            }
        } else {
            mListViewShadowDownImage.setVisibility(View.INVISIBLE);
            mListViewShadowUpImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_time, container, false);
    }

    /**
     * Cross-fades the clocks as scrollY moves between minHeight and maxHeight, around a midpoint
     * shifted by thresholdPx. With min 200, max 600 and thresholdPx 40, midHeight is 400, the
     * analog clock fades in above 360 and the digital clock is hidden above 440. At scrollY 480
     * the analog alpha is 120*255/240 = 127, and at scrollY 300 the digital value is 140*255/240 =
     * 148.
     */
    @Override
    public void onHeaderHeightChanged(int scrollY, int minHeight, int maxHeight) {
        int midHeight = (maxHeight+minHeight)/2;

        int tmpDistancePx = midHeight - thresholdPx;
        // Exactly maxHeight gives the analog clock full alpha, and a scrollY of zero or less
        // leaves both clocks unchanged.
        if (scrollY > 0 && scrollY == maxHeight) {
            mWatchView.applyAlpha(maxAlpha);
        } else if (scrollY > 0 && scrollY <= tmpDistancePx) {
            mWatchView.applyAlpha(minAlpha);
        } else if (scrollY > 0 && scrollY > tmpDistancePx){
            mWatchView.applyAlpha(((scrollY-tmpDistancePx)*maxAlpha)/(maxHeight-tmpDistancePx));
        }

        tmpDistancePx = midHeight + thresholdPx;
        // Mirrors the analog case: the digital clock is full at minHeight and hidden above
        // midHeight + thresholdPx.
        if (scrollY > 0 && scrollY == minHeight) {
            mDigitalClockView.setAlphaAndSize(maxAlpha);
        } else if (scrollY > 0 && scrollY <= tmpDistancePx) {
            mDigitalClockView.setAlphaAndSize(((tmpDistancePx-scrollY)*maxAlpha)/(tmpDistancePx-minHeight));
        } else if (scrollY > 0 && scrollY > tmpDistancePx){
            mDigitalClockView.setAlphaAndSize(minAlpha);
        }

        if (scrollY > 0) {
            // Background alpha falls linearly from 1 at minHeight to 0 at maxHeight and is
            // clamped. For example, scrollY 480 with min 200 and max 600 gives 0.3, which is an
            // argb alpha of 76.
            float alpha = (maxHeight - scrollY)*1.0F/(maxHeight - minHeight);
            if (alpha > 1) {
                alpha = 1;
            } else if (alpha < 0) {
                alpha = 0;
            }
            mContentLayout.setBackgroundColor(Color.argb((int) (alpha * 255),230, 230, 230));
        } else {
            mContentLayout.setBackgroundColor(Color.argb(0,230, 230, 230));
        }
    }

    /**
     * The refresh and load-more callbacks do nothing here.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);

        // Alarms are loaded before setAdapter so that getView never reads a null entry.
        loadAlarms();

        // Sets the initial look only; refreshClockViews in onResume overwrites it from the
        // authentication state.
        mWatchView.setHandShadow(true);
        mWatchView.setGrayHand(false);
        mStickyLayout.setOnHeaderHeightChangedListener(this);
        mListView.setAdapter(alarmAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        //register event listeners
        mWatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WatchManager.getInstance().isAuthed()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity().getBaseContext(), AdjustTimeActivity.class);
                    startActivity(intent);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Same isOtaRunning() gate as the switch touch handler.
                if (WatchManager.getInstance().isOtaRunning()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
                } else {
                    if (WatchManager.getInstance().isAuthed()) {
                        Intent intent = new Intent();
                        // Alarm slots are 1-based, matching the i+1 keys that loadAlarms reads
                        // from AppSettings.
                        intent.putExtra(extraIdKey, i+1);
                        intent.setClass(view.getContext(), AlarmActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Replaces all three AlarmInfo objects with fresh ones built from settings slots 1 to 3,
     * discarding any local change. A null or empty stored name falls back to the default name
     * string.
     */
    public void loadAlarms() {
        for (int i = 0; i < 3; i++) {
            alarms[i] = new AlarmInfo(AppSettings.getInstance().getAlarmPreferences(i+1));
            String name = AppSettings.getInstance().getAlarmName(i+1);

            if ((name == null) || name.isEmpty()) {
                name = getString(R.string.set_alarm_name_default);
            }

            alarms[i].setName(name);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before onViewInflated attaches it to the list.
        alarmAdapter = new AlarmAdapter(getActivity());
        thresholdPx = CommonUtils.dpToPx(getActivity(), 20.0F);
        setAutoRegisterEvent(true);
    }

    public void onEventMainThread(TimeZoneChangedEvent event) {
        mWatchView.resetCalendar();
    }


    /**
     * Any state change reapplies the authentication state to the clocks and the list.
     */
    public void onEventMainThread(StateChangeEvent event) {
        refreshClockViews(true);
    }

    /**
     * Each handled alarm reply reloads the array from settings and refreshes the list. The failure
     * case also dismisses the dialog and shows a toast; because the reload discards the toggle
     * made in AlarmSwitchListener, the switch returns to its stored state.
     */
    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            case WATCH_SET_ALARM_CLOCK_FAILED_RESP:
                DialogUtils.dismissDialog(loadingDialog);

                loadAlarms();
                alarmAdapter.notifyDataSetChanged();

                ToastUtils.showToastRes(getActivity(), R.string.set_alarm_failure);
                break;

            case WATCH_REC_ALARM_NOTIFY: {
                loadAlarms();
                alarmAdapter.notifyDataSetChanged();
                break;
            }

            case WATCH_GET_THREE_ALARM_CLOCK_RESP: {
                loadAlarms();
                alarmAdapter.notifyDataSetChanged();
                break;
            }

            case WATCH_SET_ALARM_CLOCK_RESP: {
                loadAlarms();
                alarmAdapter.notifyDataSetChanged();
                // The dialog closes after the reload, so the list already shows the stored state.
                DialogUtils.dismissDialog(loadingDialog);

                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads alarms and reapplies view state on every resume, so settings changed while the
        // fragment was hidden show up.
        loadAlarms();
        refreshClockViews(true);

        alarmAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
