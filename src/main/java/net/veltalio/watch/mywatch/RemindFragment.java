/*
 * Settings screen for watch reminders. Call, SMS and app reminders are bits 10, 11 and 0 of one
 * remind-flags integer kept in AppSettings, and each switch rewrites only its own bit. onCreate
 * reads the call and SMS bits, asks for SMS permission and may queue a sedentary query to the
 * watch. onViewInflated wires up the widgets and listeners, and onResume refreshes the summaries
 * and the app list. Bus events for the sedentary reply and for the end of app-list loading rebuild
 * the matching parts. The guidePending flag is shared by all three switches, so the guide dialog
 * appears on the first enable only, until one of its buttons is pressed.
 */
package net.veltalio.watch.mywatch;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.veltalio.watch.R;
import net.veltalio.watch.account.AppInfoManager;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.adapter.SwitchListAdapter;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.command.PermissionHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.AppListLoadedEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.widget.SwitchButton;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.main.MainApp;
import net.veltalio.watch.model.MenuItem;
import net.veltalio.watch.model.SedentaryInfo;
import net.veltalio.watch.widget.CommonListItem;
import net.veltalio.watch.widget.CommonSwitchButtonListItem;

public class RemindFragment extends BaseFragment {

	public static final String TAG = "RemindFragment";

	@Bind(R.id.titleBarFrame)
	TitleBarLayout mTitleBar;
	@Bind(R.id.dndstModeBtn)
	CommonListItem mDndstModeBtn;
	@Bind(R.id.sedentaryModeBtn)
	CommonListItem mSedentaryModeBtn;
	@Bind(R.id.callSwitchBtnListItem)
	CommonSwitchButtonListItem callSwitchButton;
	@Bind(R.id.callDelayNotifyListItem)
	CommonListItem callDelayNotifyItem;
	@Bind(R.id.smsSwitchBtnListItem)
	CommonSwitchButtonListItem smsSwitchButton;
	@Bind(R.id.appTotalSwitch)
	CommonSwitchButtonListItem mAppTotalSwitch;
	@Bind(R.id.callSwitchBtn)
	SwitchButton mCallSwitchBtn;
	@Bind(R.id.smsSwitchBtn)
	SwitchButton mSmsSwitchBtn;
	@Bind(R.id.appSwitch)
	SwitchButton mAppSwitch;
	@Bind(R.id.listView2)
	ListView mListView2;
	@Bind(R.id.selectApp)
	TextView mSelectApp;

	/**
	 * Mirrors bit 0 of the remind flags; refreshAppList and onViewInflated both reload it from
	 * AppSettings.
	 */
	boolean appRemindEnabled;
	private boolean callEnabled;
	private boolean smsEnabled;
	private SwitchListAdapter adapter;
	private List<MenuItem> appList = new ArrayList<>();
	/**
	 * Set in onResume only while app info is still loading, and dismissed when AppListLoadedEvent
	 * arrives.
	 */
	private Dialog loadingDialog = null;
	/**
	 * True from onCreate until any guide dialog button is pressed; while true, the first switch
	 * turned on shows the guide instead of going straight on.
	 */
	private boolean guidePending;
	private SedentaryInfo sedentaryConfig;
	private PermissionHelper smsPermission;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_remind, container, false);
	}

	@Override
	public void onViewInflated(View view) {
		// Uses callEnabled and smsEnabled, so it relies on onCreate having loaded them from the
		// flags first.
		super.onViewInflated(view);

		mDndstModeBtn.setArrowDisplay(true);
		callSwitchButton.setTexts(getString(R.string.notify_switch_call), getString(R.string.set_remind_green_indicator_light));
		callSwitchButton.setSwitchVisible(false);
		smsSwitchButton.setSwitchVisible(false);
		mAppTotalSwitch.setSwitchVisible(false);
		mCallSwitchBtn.setCheckedUpdate(callEnabled);

		callDelayNotifyItem.setArrowDisplay(true);
		int interval = AppSettings.getInstance().getCallDelaySeconds();
		// The call delay is kept at 3 seconds or more: a stored value of 0 is written back as 3
		// and shown as 3.
		if (interval < 3) {
			AppSettings.getInstance().setCallDelaySeconds(3);
			interval = 3;
		}
		callDelayNotifyItem.setTitleAndInfo(getString(R.string.delay_remind),
				getString(R.string.call_delay_notify_info, interval));

		// The sedentary entry is shown only when WatchManager reports isWA4 or isR22; otherwise it
		// is removed from the layout.
		if (WatchManager.getInstance().isWA4() || WatchManager.getInstance().isR22()) {
			mSedentaryModeBtn.setVisibility(View.VISIBLE);
			mSedentaryModeBtn.setArrowDisplay(true);
		} else {
			mSedentaryModeBtn.setVisibility(View.GONE);
		}

		// The delay setting only matters when call reminders are on, so its row follows
		// callEnabled here and in the call switch listener.
		if (callEnabled) {
			callDelayNotifyItem.setVisibility(View.VISIBLE);
		} else {
			callDelayNotifyItem.setVisibility(View.GONE);
		}

		appRemindEnabled = DndHelper.isBitSet(AppSettings.getInstance().getRemindFlags(), 0);
		mAppSwitch.setCheckedUpdate(appRemindEnabled);
		mAppTotalSwitch.setTexts(getString(R.string.set_remind_app), getString(R.string.set_remind_cyan_indicator_light));
		smsSwitchButton.setTexts(getString(R.string.notify_switch_sms), getString(R.string.set_remind_purple_indicator_light));
		mSmsSwitchBtn.setCheckedUpdate(smsEnabled);

		mCallSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Flags are written, and the guide may appear, only on a real change of state. Row
				// visibility is updated either way, so it always matches the switch.
				if (callEnabled != isChecked) {
					callEnabled = isChecked;
					// bit 10 of the remind flags holds the call reminder switch
					int val = DndHelper.setBit(AppSettings.getInstance().getRemindFlags(), 10, isChecked);
					AppSettings.getInstance().setRemindFlags(val);
					// Any button clears guidePending; the negative button also opens the guide
					// pager.
					if (isChecked && guidePending) {
						DialogUtils.showRemindDialog(getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								guidePending = false;
								if (which == DialogInterface.BUTTON_NEGATIVE) {
									DndHelper.openViewPager(getActivity());
								}
							}
						});
					}
				}
				// Runs even when the state did not change, so the delay row always follows the
				// switch.
				callDelayNotifyItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		mSmsSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (smsEnabled != isChecked) {
					smsEnabled = isChecked;
					// bit 11 of the remind flags holds the SMS reminder switch
					int val = DndHelper.setBit(AppSettings.getInstance().getRemindFlags(), 11, isChecked);
					AppSettings.getInstance().setRemindFlags(val);
					// Same guide handling as the call switch, sharing the one guidePending flag.
					if (isChecked && guidePending) {
						DialogUtils.showRemindDialog(getActivity(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								guidePending = false;
								if (which == DialogInterface.BUTTON_NEGATIVE) {
									DndHelper.openViewPager(getActivity());
								}
							}
						});
					}
				}
			}
		});

		mDndstModeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces this screen inside fragment_container and adds the change to the back
				// stack, so Back returns here with the reverse animations.
				getFragmentManager().beginTransaction().setCustomAnimations(
						R.anim.in_from_right,
						R.anim.out_from_left,
						R.anim.in_from_left,
						R.anim.out_from_right).replace(R.id.fragment_container, new DndstModeFragment()).addToBackStack(DndstModeFragment.TAG).commit();
			}
		});

		mAppSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				appSwitchOnCheckedChangedListener(isChecked);
			}
		});

		mSelectApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAppOnClick();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset on every creation, so a new instance of this screen can show the guide again.
		guidePending = true;
		setAutoRegisterEvent(true);

		// When the cached sedentary setting is stale, a get command with no arguments is queued.
		// Its reply arrives as WATCH_GET_SEDENTARY_RESP in onEventMainThread.
		if (MainApp.get().isSedentaryStale()) {
			EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_SEDENTARY, true, new int[]{})));
		}

		// Read once here; after this the switch listeners keep these fields and the flags in step.
		callEnabled = DndHelper.isBitSet(AppSettings.getInstance().getRemindFlags(), 10);
		smsEnabled = DndHelper.isBitSet(AppSettings.getInstance().getRemindFlags(), 11);

		smsPermission = new PermissionHelper(getActivity());
		smsPermission.requestPermission(Manifest.permission.RECEIVE_SMS);
	}

	/**
	 * Only the sedentary reply is handled. The value is re-read from AppSettings rather than taken
	 * from the event, then the summary row is redrawn.
	 */
	public void onEventMainThread(MessageEvent event) {
		switch (event.target) {
			case WATCH_GET_SEDENTARY_RESP:
				long sedentary = AppSettings.getInstance().getSedentarySetting();
				sedentaryConfig = new SedentaryInfo(sedentary);
				updateSedentaryMode();
				break;
			default:
				break;
		}
	}

	public void onEventMainThread(AppListLoadedEvent event) {
		// The event is removed from the bus so it is not delivered again, the loading dialog from
		// onResume is closed, and the list is rebuilt now that app info is ready.
		EventBus.removeStickyEvent(event);
		DialogUtils.dismissDialog(loadingDialog);
		refreshAppList();
	}

	@OnClick(R.id.callDelayNotifyListItem)
	void openDelayNotifyOnClick() {
		// The current delay is preselected. A chosen value below 3 is raised to 3 (1 becomes 3)
		// before it is saved and shown.
		final int interval = AppSettings.getInstance().getCallDelaySeconds();
		DialogUtils.showSecondTimeSelectDialog(getActivity(), R.string.class_delay_second_notify_info, interval, new DialogUtils.ValueSelectListener() {
			@Override
			public void onValueSelected(int value) {
				if (value < 3) {
					value = 3;
				}
				AppSettings.getInstance().setCallDelaySeconds(value);
				callDelayNotifyItem.setTitleAndInfo(getString(R.string.delay_remind),
						getString(R.string.call_delay_notify_info, value));
			}
		});
	}

	@OnClick(R.id.sedentaryModeBtn)
	void openSedentaryModeOnClick() {
		// Same animated replace-and-back-stack move as the do-not-disturb entry, but to
		// SedentaryModeFragment.
		getFragmentManager().beginTransaction().setCustomAnimations(
				R.anim.in_from_right,
				R.anim.out_from_left,
				R.anim.in_from_left,
				R.anim.out_from_right).replace(R.id.fragment_container, new SedentaryModeFragment()).addToBackStack(SedentaryModeFragment.logTag).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the guide pager started from the app switch dialog. On return, the
		// notification access check runs whatever the result code or data.
		if (requestCode == 1)
			requestNotificationAccess();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		mTitleBar.setTitle(getString(R.string.my_watch_notify), true);
		mTitleBar.refresh();
		// Shows the formatted do-not-disturb range when it is enabled, or the off tip when it is
		// not.
		mDndstModeBtn.setTitleAndInfo(getString(R.string.set_remind_dndst_title),
				DndHelper.isDndstEnabled() ? DndHelper.formatDndstRange() : getString(R.string.set_remind_dndst_switch_off_tip));

		// While app info is loading, the list is left as it is and rebuilt by the AppListLoadedEvent
		// handler.
		if (!AppInfoManager.getInstance().isLoading()) {
			refreshAppList();
		} else {
			loadingDialog = net.veltalio.watch.lib.util.DialogUtils.showLoadingDialog(getActivity(),
					getString(R.string.set_remind_getting_app_info), false);
		}

		long val = AppSettings.getInstance().getSedentarySetting();
		// A stored value of 0 or less counts as no setting, so a default SedentaryInfo is used.
		if (val > 0L)
			sedentaryConfig = new SedentaryInfo(val);
		else {
			sedentaryConfig = new SedentaryInfo();
		}
		updateSedentaryMode();

		if (Logger.enabled)
			Logger.generalLog.warn(TAG, "onResume");
	}


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	private void updateSedentaryMode() {
		// When the mode is on, the info text is the formatted start time, a dash, then the
		// formatted start-to-end range; when it is off, the off tip is shown. The title and
		// red-light subtitle are fixed.
		String hour = DndHelper.formatTime(sedentaryConfig.getStartHour(), sedentaryConfig.getStartMinute());
		String time = DndHelper.formatDndRange(sedentaryConfig.getStartHour(), sedentaryConfig.getStartMinute(),
				sedentaryConfig.getEndHour(), sedentaryConfig.getEndMinute());

		mSedentaryModeBtn.setTitleSubTitleInfo(getString(R.string.set_remind_sedentary),
				getString(R.string.set_remind_red_indicator_light),
				(sedentaryConfig.isOn() ? (hour + "-" + time) : getString(R.string.set_remind_dndst_switch_off_tip)));
	}

	private void refreshAppList() {
		List<MenuItem> list = AppInfoManager.getInstance().getAppInfoList();
		// A null list from AppInfoManager is treated as empty, leaving appList empty.
		if (list == null)
			list = new ArrayList<>();
		appList.clear();
		// Only apps that have a remind entry in AppSettings are listed, each with its saved
		// selected state copied onto the item.
		for (MenuItem item : list) {
			if (AppSettings.getInstance().hasAppRemind(item.getId())) {
				item.setSelected(AppSettings.getInstance().isAppRemindSelected(item.getId()));
				appList.add(item);
			}
		}
		int value = AppSettings.getInstance().getRemindFlags();
		appRemindEnabled = DndHelper.isBitSet(value, 0);
		// A new adapter is built on each refresh. The list view is disabled so its rows take no
		// touches, and its height is fitted to its rows.
		adapter = new SwitchListAdapter(getActivity(), appList,
				appRemindEnabled, true, null);
		mListView2.setAdapter(adapter);
		mListView2.setEnabled(false);
		CommonUtils.fitListViewHeight(mListView2);
		// The app switch, the adapter's enabled state and the select link all follow bit 0 as just
		// read.
		mAppSwitch.setCheckedUpdate(appRemindEnabled);
		adapter.setEnabled(appRemindEnabled);
		mSelectApp.setVisibility(appRemindEnabled ? View.VISIBLE : View.GONE);
	}

	protected void appSwitchOnCheckedChangedListener(boolean isChecked) {

		// Returns early when the stored bit already equals the new state, for example when
		// refreshAppList re-applies the saved value, so nothing is rewritten and no dialog opens.
		if (DndHelper.isBitSet(AppSettings.getInstance().getRemindFlags(), 0) == isChecked)
			return;

		// bit 0 of the remind flags holds the app reminder switch
		int val = DndHelper.setBit(AppSettings.getInstance().getRemindFlags(), 0, isChecked);
		AppSettings.getInstance().setRemindFlags(val);

		// The adapter is null until refreshAppList first runs.
		if (adapter != null) {
			adapter.setEnabled(isChecked);
		}

		// When turning on with guidePending set, the guide dialog comes first: the positive button
		// checks notification access, and the negative button starts the guide pager for result 1.
		// Without guidePending, access is checked at once. Turning off hides the select link.
		if (isChecked) {
			if (guidePending) {
				DialogUtils.showRemindDialog(getActivity(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						guidePending = false;
						if (which == DialogInterface.BUTTON_POSITIVE) {
							requestNotificationAccess();
						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							Intent intent = DndHelper.newViewPagerIntent(getActivity(), true);
							RemindFragment.this.startActivityForResult(intent, 1);
						}
					}
				});

			} else {
				requestNotificationAccess();
			}
		} else {
			mSelectApp.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the app picker. On return, onResume rebuilds the list from the saved choices unless
	 * app info is still loading.
	 */
	void selectAppOnClick() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), AppRemindActivity.class);
		startActivity(intent);
	}

	private void requestNotificationAccess() {
		// The select link is shown first. Then, only if this app's notification listener is not
		// enabled and the API level is 18 or higher, a dialog is shown whose OK button opens the
		// system notification listener settings.
		mSelectApp.setVisibility(View.VISIBLE);
		if (!CommonUtils.isNotificationListenerEnabled(MainApp.get())) {
			if (Build.VERSION.SDK_INT >= 18) {
				DialogUtils.showCustomDialog(getActivity(),
						getString(R.string.util_common_notify_read_title),
						getString(R.string.util_common_notify_read_tips),
						null, getString(R.string.util_common_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								if (i == DialogInterface.BUTTON_POSITIVE) {
									startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
								}
							}
						});
			}
		}
	}
}
