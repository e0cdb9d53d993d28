/*
 * Lets the user turn phone finding on or off and choose an alarm ringtone for it, with both saved
 * in AppSettings. onResume reloads the system alarm ringtone titles into a single-choice list with
 * the saved index preselected. Tapping a row saves that index and plays the tone as a preview. The
 * switch saves the flag, shows or hides the ringtone section, and stops any preview when turned
 * off. currentRingtone is the one preview shared by the list, the switch and onStop.
 */
package net.veltalio.watch.mywatch;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import net.veltalio.watch.R;
import net.veltalio.watch.adapter.StringChoiceAdapter;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.widget.SwitchButton;
import net.veltalio.watch.lib.widget.TitleBarLayout;

public class FindPhoneFragment extends BaseFragment {
    public static final String TAG = "FindPhoneFragment";

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.selectRing)
    LinearLayout mSelectRing;
    @Bind(R.id.tips)
    TextView mTips;
    @Bind(R.id.listView)
    ListView mListView;
    @Bind(R.id.findPhoneSwitch)
    SwitchButton mFindPhoneSwitch;

    /**
     * Titles are kept in cursor order, so list position n is RingtoneManager position n;
     * playRingtone relies on that match.
     */
    private List<String> ringtoneTitles = new ArrayList<>();
    private RingtoneManager ringtoneManager;
    private StringChoiceAdapter ringtoneAdapter;
    private int selectedIndex;
    /**
     * True from onCreate until a remind-dialog button is pressed; while true, each switch-on shows
     * the remind dialog.
     */
    private boolean showPrompt;

    private Ringtone currentRingtone;

    /**
     * Rebuilds the title list, manager, adapter and click listener on every onResume. Clearing
     * first keeps titles from being added twice.
     */
    private void loadRingtones() {
        ringtoneTitles.clear();
        ringtoneManager = new RingtoneManager(getActivity());
        //获取RingtoneManager以获取系统提供default的铃声集
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        //设置RingtoneManager要列出的铃声类型是alarm
        Cursor cursor = ringtoneManager.getCursor();
        //获取被列出的alarm
        if (cursor.moveToFirst()) {
            // The do-while runs only after moveToFirst succeeds, so an empty cursor leaves the
            // list empty.
            do {
                ringtoneTitles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            } while (cursor.moveToNext());
        }
        // The saved index is the row the adapter shows as chosen.
        selectedIndex = AppSettings.getInstance().getRingtoneIndex();

        ringtoneAdapter = new StringChoiceAdapter(getActivity(), ringtoneTitles, selectedIndex, false);
        mListView.setAdapter(ringtoneAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ringtoneAdapter.setSelectedIndex(position);
                selectedIndex = position;
                // The index is stored at once, so the choice persists without a separate save
                // step.
                AppSettings.getInstance().setRingtoneIndex(position);
                playRingtone(position);
            }
        });
    }

    /**
     * Stops the previous preview before starting the one at position, so only one preview from
     * this fragment plays at a time. If no manager exists yet, it builds an alarm-type manager and
     * loads its cursor first, since getRingtone reads positions from that cursor. Any exception is
     * caught and ignored, so a preview that fails to load plays nothing.
     */
    private void playRingtone(int position) {
        try {
            // 得到选中的铃声
            if (ringtoneManager == null) {
                ringtoneManager = new RingtoneManager(getActivity());
                ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
                ringtoneManager.getCursor();
                currentRingtone = ringtoneManager.getRingtone(position);
            } else {
                if (null != currentRingtone && currentRingtone.isPlaying()) {
                    currentRingtone.stop();
                }
            }
            currentRingtone = ringtoneManager.getRingtone(position);
            currentRingtone.play();// 播放
        } catch (Exception ex) {
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_find_phone, container, false);
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);

        mTips.setText(R.string.settings_find_phone_tip2);

        // The initial state is applied before the listener below is registered, so loading the
        // saved value does not run the save and prompt logic.
        mFindPhoneSwitch.setCheckedUpdate(AppSettings.getInstance().isFindPhoneEnabled());
        mSelectRing.setVisibility(AppSettings.getInstance().isFindPhoneEnabled() ? View.VISIBLE : View.GONE);

        mFindPhoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setFindPhoneEnabled(isChecked);
                if (isChecked) {
                    mSelectRing.setVisibility(View.VISIBLE);
                } else {
                    mSelectRing.setVisibility(View.GONE);
                    //关闭时停止播放正在试听的铃声
                    if (null != currentRingtone && currentRingtone.isPlaying()) {
                        currentRingtone.stop();
                    }
                }

                // The prompt needs both a switch-on and showPrompt still true.
                if (isChecked && showPrompt) {
                    DialogUtils.showRemindDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPrompt = false;
                            // Either button clears showPrompt, but only the negative button calls
                            // DndHelper.openViewPager.
                            if(which == DialogInterface.BUTTON_NEGATIVE) {
                                DndHelper.openViewPager(getActivity());
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each onCreate, so a newly created fragment can show the remind dialog again.
        showPrompt = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mTitleBar.setTitle(getString(R.string.settings_find_phone), true);
        mTitleBar.refresh();

        loadRingtones();
        if (Logger.enabled) Logger.generalLog.debug(TAG, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the preview when the fragment is no longer visible, so it doesn't keep playing
        // after the user leaves.
        if (null != currentRingtone && currentRingtone.isPlaying()) {
            currentRingtone.stop();
        }
    }

}
