/*
 * Shows the watch screen: a header with battery and connection state, three shortcut buttons, and
 * a settings list whose rows open sub-screens or send commands. The adapter is built in onCreate
 * before the view exists. onResume and the event handlers recolor the header and redraw the rows
 * from WatchManager, AppSettings and OtaUpdateManager state. OTA runs in steps: a row click asks
 * OtaUpdateManager to check, a FirmwareCheckedEvent carries the answer to the update dialog, the
 * dialog's button starts the download, and progress events feed status back into the OTA row.
 * Commands leave as QueueCommandEvent posts, and their replies are handled as MessageEvent.
 */
package net.veltalio.watch.mywatch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import net.veltalio.watch.R;
import net.veltalio.watch.alarm.AlarmActivity;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.bindwatch.UnbindFragment;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.DisconnectWatchEvent;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.StartLocalOtaEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.event.OtaProgressEvent;
import net.veltalio.watch.event.StateChangedEvent;
import net.veltalio.watch.event.FirmwareCheckedEvent;
import net.veltalio.watch.event.WatchSettingsChangedEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.ByteUtils;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.FileUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.main.AdjustTimeActivity;
import net.veltalio.watch.model.TimeOfDay;
import net.veltalio.watch.ota.OtaInfo;
import net.veltalio.watch.ota.OtaUpdateManager;
import net.veltalio.watch.user.UserManager;

import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * Shows the watch status header and the settings list. Most actions only run while WatchManager
 * reports the watch as authed. Whenever isOtaRunning() returns true, OTA, restore-factory and
 * unbind are refused with a toast.
 */
public class MyWatchFragment extends BaseFragment {

	public static final String TAG = MyWatchFragment.class.getSimpleName();

	@Bind(R.id.titleBarFrame)
	TitleBarLayout mTitleBar;
	@Bind(R.id.power)
	TextView mPower;
	@Bind(R.id.state)
	TextView mState;
	@Bind(R.id.reminderImg)
	ImageView mReminderImg;
	@Bind(R.id.reminderTxt)
	TextView mReminderTxt;
	@Bind(R.id.timeImg)
	ImageView mTimeImg;
	@Bind(R.id.timeTxt)
	TextView mTimeTxt;
	@Bind(R.id.alarmImg)
	ImageView mAlarmImg;
	@Bind(R.id.alarmTxt)
	TextView mAlarmTxt;
	@Bind(R.id.topInfo)
	RelativeLayout mTopInfo;
	@Bind(R.id.unbind)
	TextView mUnbind;
	@Bind(R.id.listView)
	ListView mList;
	/**
	 * Created in onCreate, so it already exists when onViewInflated attaches it and when onResume
	 * or the event handlers call refresh.
	 */
	private SettingsAdapter adapter;
	private Dialog dialog = null;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_my_watch, container,
				false);
		return view;
	}

	@Override
	public void onViewInflated(View view) {
		super.onViewInflated(view);
		// This is only a first value: onResume calls updateConnectionState, which replaces the
		// text with a full, low or disconnected string.
		mPower.setText(AppSettings.getInstance().getBatteryLevel() + "%");
		mState.setText(getString(R.string.my_watch_power_left_day));
		mList.setAdapter(adapter);
		// Runs after setAdapter so the adapter's rows are in place when the list height is fitted.
		CommonUtils.fitListViewHeight(mList);
		adapter.notifyDataSetChanged();
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
				View view, int i, long l) {
				// Long presses do nothing while the watch is not authed, and the method then
				// returns false.
				if(WatchManager.getInstance().isAuthed()) {
					final int id = (int) adapter.getItemId(i);
					//升级固件
					switch (id) {
					// The method returns true only when showOtaStartDialog opened its dialog,
					// which marks the long press as consumed. When that call returns false (OTA
					// running or no image file), control falls through to return false.
					case -87162875: { // update_watch_ota
						if(showOtaStartDialog()) {
							return true;
						}
						break;
					}

					case -87162873: {// about_watch：反激活
						// A long press on the about row asks UserManager for the status of the
						// watch's PCBA serial, subscribed on the io scheduler. No navigation
						// happens on this path.
						UserManager  .getInstance().queryStatus(WatchManager.getInstance().getPcbaSn())
							.subscribeOn (Schedulers.io()) 
							.subscribe(new Observer<String>() {
								@Override
								public void onCompleted() {

								} 
								@Override
								public void onError(Throwable e) { 
								}

							@Override
							public void onNext(String s) {
								handleStatus(s);
							}
							public void handleStatus(String  data) { 

								// Only these two status strings queue WATCH_SET_INACTIVATE_STATUS
								// with false. Any other answer is ignored.
								if(TextUtils.equals(data, "inactive") || TextUtils.equals(data, "unregister")){
									EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_INACTIVATE_STATUS,false)));
									Logger.generalLog.debug(TAG, "反激活手表成功！");
									return;
								}

							}
							}); 
						break;
					}

					}
				}

				return false;
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Row ids are the SparseArray keys returned by getItemId, so these case labels
				// must match the keys put in initItems.
				if (WatchManager.getInstance().isAuthed()) {
					int id = (int) adapter.getItemId(i);
					switch (id) {
					case -87162873: { // about_watch
						// Each sub-screen replaces the shared fragment_container and is added to
						// the back stack under its TAG, so Back returns here. The four animations
						// are enter, exit, pop-enter and pop-exit.
						getFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
							.replace(R.id.fragment_container, new AboutWatchFragment()).addToBackStack(AboutWatchFragment.TAG)
							.commit();
						break;
					}

					case -87162875: { // update_watch_ota
						// This only starts the version check. The update dialog appears later,
						// from the FirmwareCheckedEvent handler.
						startOtaUpdate();
						break;
					}

					case -87162874: { // my_watch_restore_factory
						// When isOtaRunning() is true the restore is refused. Otherwise the
						// command is posted only after the user confirms with the positive button.
						if (WatchManager.getInstance().isOtaRunning()) {
							ToastUtils.showToast(getActivity(), getString(R.string.update_ota_error));
						} else {
							DialogUtils.showConfirmDialog(getActivity(), getString(R.string.my_watch_restore_factory), getString(R.string.my_watch_restore_factory_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_RESTORE_FACTORY)));
										}
									}
								});
						}
						break;
					}

					case -87162880: { // settings_find_phone
						getFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
							.replace(R.id.fragment_container, new FindPhoneFragment()).addToBackStack(FindPhoneFragment.TAG)
							.commit();
						break;
					}
					case -87162877: { // set_auxiliary_functions
						getFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
							.replace(R.id.fragment_container, new AuxiliaryFragment()).addToBackStack(AuxiliaryFragment.TAG)
							.commit();
						break;
					}
					case -87162876: { // dial mode
						getFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
							.replace(R.id.fragment_container, new DialModeFragment()).addToBackStack(DialModeFragment.TAG)
							.commit();
						break;
					}
					case -87162872: { // power mode
						getFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
							.replace(R.id.fragment_container, new PowerModeFragment()).addToBackStack(PowerModeFragment.TAG)
							.commit();
						break;
					}
					}
				}else {
					// Without auth only the about row reacts, which matches getView keeping that
					// row in the enabled colors.
					int id = (int) adapter.getItemId(i);
					switch(id){
					case -87162873:{ // about_watch
						getFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
							.replace(R.id.fragment_container, new AboutWatchFragment()).addToBackStack(AboutWatchFragment.TAG)
							.commit();
						break;
					}
					}
				}
			}
		});
		mUnbind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as restore-factory: unbinding is blocked while isOtaRunning() is
				// true.
				if(WatchManager.getInstance().isOtaRunning()) {
					ToastUtils.showToast(getActivity(), getString(R.string.update_ota_unbind_error));
				} else {

					getFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
						.replace(R.id.fragment_container, new UnbindFragment()).addToBackStack(UnbindFragment.TAG)
						.commit();

				}
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAutoRegisterEvent(true);
		// The stored type name is passed as the adapter's version argument. initItems receives it
		// but builds the same seven rows whatever its value.
		adapter = new SettingsAdapter(getActivity(), AppSettings.getInstance().getTypeName());
	}

	/**
	 * Settings such as dial mode are reread on the next getView, so a redraw is enough to show a
	 * change.
	 */
	public void onEventMainThread(WatchSettingsChangedEvent event) {
		mTopInfo.invalidate();
		adapter.refresh();
	}

	public void onEventMainThread(FirmwareCheckedEvent event) {
		Logger.thirdLog.debug(TAG, "onEventMainThread(AppUpdateEvent event)");
		Logger.generalLog.debug(TAG, "WatchOtaUpdateModelEvent updateInfo = " + event.otaInfo);
		// A null task means the check failed. A task with available false means there is nothing
		// newer.
		if(event.otaInfo == null) {
			ToastUtils.showToastRes(getActivity(), R.string.check_watch_update_error);
		} else if(event.otaInfo.available){
			OtaInfo info = event.otaInfo;
			showOtaUpdateDialog(info);
		} else {
			ToastUtils.showToastRes(getActivity(), R.string.no_app_and_router_update);
		}
	}

	public void onEventMainThread(OtaProgressEvent event) {
		Logger.altLog.debug(TAG, "onEventMainThread(WatchOtaUpdateProgressModelEvent event)");
		// Progress and status are stored in OtaUpdateManager before the refresh, because getView
		// reads them back from there to pick the OTA row's text.
		OtaUpdateManager.getInstance().setProgress(event.progress);
		OtaUpdateManager.getInstance().setStatus(event.status);
		updateConnectionState(WatchManager.getInstance().isAuthed());
		if(adapter != null) {
			adapter.refresh();
		}
	}

	public void onEventMainThread(StateChangedEvent event) {
		if(Logger.enabled) {
			Logger.generalLog.debug(TAG, "onNewState: state=" + event.state);
		}
		// The header follows isAuthed() rather than event.state, so the state value is used only
		// for logging.
		updateConnectionState(WatchManager.getInstance().isAuthed());
		mTopInfo.invalidate();
		adapter.refresh();
	}

	public void onEventMainThread(MessageEvent event) {
		// Dispatches on the command the reply belongs to. Targets not listed here are ignored.
		switch(event.target) {
		case WATCH_GET_SYSTEM_TIME_RESP:{
			// The reply layout as read here: bytes 0-2 and 3-5 build two TimeOfDay values, and
			// bytes 6, 7 and 8 are printed as date parts. The reply therefore needs at least nine
			// bytes.
			TimeOfDay systemTime = new TimeOfDay(event.bytes[0],event.bytes[1],event.bytes[2]);
			TimeOfDay clickTime = new TimeOfDay(event.bytes[3],event.bytes[4],event.bytes[5]);
			String  msgString = "系统日期:"+(int)event.bytes[6]+"年"+(int)event.bytes[7]+"月"+(int)event.bytes[8]+"日"+
				"\n系统时间:"+systemTime.getHour()+":"+systemTime.getMinute()+":"+systemTime.getSecond()+
				"\n指针时间:"+clickTime.getHour()+":"+clickTime.getMinute()+":"+clickTime.getSecond(); 
			DialogUtils.showCustomDialog(this.getActivity(), "手表系统时间",msgString ,
				null,getString(R.string.util_common_ok),new  DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}); 

			break;
		}
		case WATCH_RESTORE_FACTORY_RESP: {
			// After a successful reset the connection is dropped and dial mode 2 is stored.
			// Because 2 is not 0, the dial-mode row shows the roll text on its next draw.
			EventBus.post(new DisconnectWatchEvent());
			AppSettings.getInstance().setDialMode(2);
			// MainActivity's resume then reminds the user to set the watch time.
			AppSettings.getInstance().setTimingRemindType(2);
			ToastUtils.showToastRes(getActivity(), R.string.my_watch_restore_factory_success);
			break;
		}

		case WATCH_RESTORE_FACTORY_FAILED_RESP: {
			ToastUtils.showToastRes(getActivity(), R.string.my_watch_restore_factory_failed);
			break;
		}

		case WATCH_FIND_WATCH_RESP: {
			ToastUtils.showToastRes(getActivity(), R.string.my_watch_find_watch_success);
			break;
		}

		case WATCH_FIND_WATCH_FAILED_RESP: {
			ToastUtils.showToastRes(getActivity(), R.string.my_watch_find_watch_failed);
			break;
		}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Title, header and rows are refreshed every time the screen returns, since auth, battery
		// and OTA state may have changed while another screen was shown.
		mTitleBar.setTitle(getString(R.string.my_watch_title), false);
		mTitleBar.refresh();
		updateConnectionState(WatchManager.getInstance().isAuthed());
		if (Logger.enabled) {
			Logger.generalLog.debug(TAG, "onResume");
		}
		mTopInfo.invalidate();
		adapter.refresh();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns false, with no dialog, when isOtaRunning() is true or when no OTA image file is
	 * present on external storage. Confirming the dialog posts a StartLocalOtaEvent, which starts the OTA.
	 */
	private boolean showOtaStartDialog() {
		if(WatchManager.getInstance().isOtaRunning()) {
			return false;
		}
		if(!FileUtils.fileExists(CommonUtils.getExternalStoragePath() + "/veltalio/OTA/watch_ota.img")) {
			return false;
		}
		DialogUtils.showConfirmDialog(getActivity(), getString(R.string.update_watch_ota),
			getString(R.string.update_ota_start_confirm),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						ToastUtils.showToast(getActivity(), getString(R.string.update_ota_start_tips, 1));
						EventBus.post(new StartLocalOtaEvent());
					}
				}
			});
		return true;
	}

	/**
	 * connected is the isAuthed() value passed by each caller. true picks battery-dependent header
	 * colors and full-opacity shortcuts, and false greys everything out.
	 */
	private void updateConnectionState(boolean connected) {
		if(connected) {
			// get watch information
			int powerLeft = AppSettings.getInstance().getBatteryLevel();
			// Below 50 counts as low: a level of 49 shows the replace-battery text on the low
			// background, while 50 already shows the full text.
			if(powerLeft < 50) {
				mTopInfo.setBackgroundColor(getResources().getColor(
					R.color.my_watch_power_low_bg));
				mPower.setText(R.string.my_watch_power_none);
				mState.setText(R.string.my_watch_power_replace_battery);
				mState.setTextColor(getResources().getColor(
					R.color.my_watch_power_left_color_yellow_bg));
			} else {
				mTopInfo.setBackgroundColor(getResources().getColor(
					R.color.my_watch_power_full_bg));
				mPower.setText(R.string.my_watch_power_full);
				mState.setText(R.string.my_watch_power_left_day);
				mState.setTextColor(getResources().getColor(
					R.color.my_watch_power_left_color_blue_bg));
			}
			// Shortcut icons are at full opacity when connected and at 0.4 when not, matching the
			// three click methods, which do nothing unless authed.
			mReminderImg.setAlpha(1f);
			mTimeImg.setAlpha(1f);
			mAlarmImg.setAlpha(1f);
			mReminderTxt.setTextColor(getResources().getColor(
				R.color.my_watch_title_text_color));
			mTimeTxt.setTextColor(getResources().getColor(
				R.color.my_watch_title_text_color));
			mAlarmTxt.setTextColor(getResources().getColor(
				R.color.my_watch_title_text_color));
		} else {
			mTopInfo.setBackgroundColor(getResources().getColor(
				R.color.window_background_color_deep_blue));
			mPower.setText(R.string.my_watch_disconnect);
			mState.setText(R.string.my_watch_power_unknow);
			mReminderImg.setAlpha(0.4f);
			mTimeImg.setAlpha(0.4f);
			mAlarmImg.setAlpha(0.4f);
			mReminderTxt.setTextColor(getResources().getColor(
				R.color.my_watch_disable_text_color));
			mTimeTxt.setTextColor(getResources().getColor(
				R.color.my_watch_disable_text_color));
			mAlarmTxt.setTextColor(getResources().getColor(
				R.color.my_watch_disable_text_color));
			mState.setTextColor(getResources().getColor(
				R.color.my_watch_power_left_color_gray_bg));
		}
	}

	/**
	 * Reached through the ViewBinder's debounced listener. Like the time and alarm buttons, it
	 * does nothing unless the watch is authed.
	 */
	@OnClick (R.id.reminderBtn)
	void reminderOnClick(){
		if(WatchManager.getInstance().isAuthed()) {
			getFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.out_from_right)
				.replace(R.id.fragment_container, new RemindFragment()).addToBackStack(RemindFragment.TAG)
				.commit();
		}
	}
	@OnClick (R.id.timeBtn)
	void timeOnClick(){
		if(WatchManager.getInstance().isAuthed()) {
			Intent i = new Intent();
			i.setClass(this.getActivity().getBaseContext(),AdjustTimeActivity.class);
			this.startActivity(i); 
		}
	}
	@OnClick (R.id.alarmBtn)
	void alarmOnClick(){
		if(WatchManager.getInstance().isAuthed()) {
			Intent i = new Intent();
			i.setClass(this.getActivity().getBaseContext(), AlarmActivity.class);
			this.startActivity(i); 
		}
	}

	private void startOtaUpdate() {
		// Checks run in this order: isOtaRunning, network, a check already in progress, and then
		// the request is sent.
		if(WatchManager.getInstance().isOtaRunning()) {
			ToastUtils.showToastRes(getActivity(), R.string.update_ota_repeat);
			return;
		}
		// Parsed before the network check, but used only for the log line and for the version
		// string sent to checkUpdate.
		long version = ByteUtils.parseDigitsToLong(AppSettings.getInstance().getFirmwareVersion());
		Logger.generalLog.debug(TAG, "version = " + version);
		if(!CommonUtils.isNetworkAvailable(getActivity())) {
			ToastUtils.showToastRes(getActivity(), R.string.settings_wan_type_failed);
			return;
		}
		// A check already in flight is refused, so a second tap cannot send another request.
		if(OtaUpdateManager.getInstance().checking) {
			ToastUtils.showToastRes(getActivity(), R.string.checking_router_update);
			return;
		}
		String pId = AppSettings.getInstance().getProductId();
		// When no product id is stored, a fixed default id is sent instead.
		if(TextUtils.isEmpty(pId)){
			pId = "WA212345678909";//获取保存的，或者默认
		}
		String typeName = AppSettings.getInstance().getTypeName();
		// The plain type name is sent unless storage is larger than 10499 or the watch is not R22.
		// In those cases a build-type and hardware suffix is added.
		if(CommonUtils.isStorageLargerThan(10499) || !WatchManager.getInstance().isR22()) {
			int hw = AppSettings.getInstance().getHardwareVersion();
			int type = AppSettings.getInstance().getBuildType();
			// Build types of 3 or more share index 3 of buildTypes, so any larger value reads the
			// same suffix.
			if(type >= 3) {
				type = 3;
			}
			// R22 watches get the parts joined directly and others get underscores: for type name
			// T, suffix B and hardware 2, the result is TB2 or T_B_2.
			typeName = WatchManager.getInstance().isR22() ? 
				typeName + DndHelper.buildTypes[type] + hw : typeName + "_" + DndHelper.buildTypes[type] + "_" + hw;
		}
		// The version is sent as a decimal string, and the answer comes back through the
		// FirmwareCheckedEvent handler.
		OtaUpdateManager.getInstance().checkUpdate(typeName, pId, "" + version);
	}

	private void showOtaUpdateDialog(OtaInfo updateInfo) {
		long version = ByteUtils.parseDigitsToLong(AppSettings.getInstance().getFirmwareVersion());
		// The final argument is true only for an R22 watch whose parsed current firmware version
		// is at most 10400. How that flag changes the dialog is decided inside DialogUtils.
		DialogUtils.showRomOtaUpdateDialog(getActivity(), updateInfo.size, updateInfo.version, updateInfo.description,
			R.string.update_watch_ota,

			new DialogUtils.ViewClickListener() {
				@Override
				public void onViewClick(View vew) {
					// startDownload reports whether the download began. A false result only shows
					// the update-failed toast.
					if(!OtaUpdateManager.getInstance().startDownload()) {
						ToastUtils.showToastRes(getActivity(), R.string.update_failed);
					} else {
						ToastUtils.showToastRes(getActivity(), R.string.update_ota_start_success);

					}
				}
			},version <=10400 && WatchManager.getInstance().isR22() ).setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
	}

	/**
	 * Holds one row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById calls.
	 */
	public class ViewHolder {
		public ImageView arrowImg;
		public TextView titleText;
		public TextView infoText;
		public TextView detailText;
		public ImageView newIconImg;
	}

	/**
	 * Describes one settings row: its title string resource and whether its arrow shows. The
	 * two-argument constructor leaves text null.
	 */
	private static class ItemInfo {
		int titleRes;
		String text;
		boolean arrowVisible;

		public ItemInfo(int titleRes, String text, boolean arrowVisible) {
			this.titleRes = titleRes;
			this.text = text;
			this.arrowVisible = arrowVisible;
		}

		public ItemInfo(int titleRes, boolean arrowVisible) {
			this(titleRes, null, arrowVisible);
		}
	}

	/**
	 * Backs mList with a fixed set of seven rows keyed by item id, and positions map to keys in
	 * SparseArray order. Row contents are recomputed on every getView from live app state, so
	 * refresh only has to ask the list to redraw.
	 */
	private class SettingsAdapter extends BaseAdapter {
		private SparseArray<ItemInfo> items;
		private final LayoutInflater inflater;
		private String deviceId;

		public SettingsAdapter(Context context, String version) {
			this.inflater = LayoutInflater.from(context);
			// Read once at construction and used as the key for the stored new-firmware version. A
			// product id stored later is not seen by this adapter.
			deviceId = AppSettings.getInstance().getProductId();
			initItems(version);
		}

		// keys are item ids, values hold the title shown in the list
		private void initItems(String version) {
			// SparseArray keeps its keys sorted in ascending order, so the list order is
			// -87162880, -87162877, -87162876, -87162875, -87162874, -87162873, -87162872, whatever the order of
			// the put calls.
			this.items = new SparseArray<ItemInfo>(6);
			this.items.put(-87162880, new ItemInfo(
				R.string.settings_find_phone, true));
			this.items.put(-87162877, new ItemInfo(
				R.string.set_auxiliary_functions, true));
			this.items.put(-87162876, new ItemInfo(
				R.string.my_watch_dial_mode, true));
			this.items.put(-87162875, new ItemInfo(
				R.string.update_watch_ota, true));

			this.items.put(-87162874, new ItemInfo(
				R.string.my_watch_restore_factory,
				true));
			this.items.put(-87162873, new ItemInfo(
				R.string.about_watch, true));
			this.items.put(-87162872, new ItemInfo(
				R.string.my_watch_power_mode, true));
		}

		/**
		 * Position is an index into the sorted keys, so position 0 is the find-phone row and
		 * position 6 is the power-mode row.
		 */
		public ItemInfo getItemAt(int position) {
			return this.items.valueAt(position);
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		/**
		 * Returns the key as the row id. The click and long-click listeners cast it back to int to
		 * switch on it.
		 */
		@Override
		public long getItemId(int position) {
			return this.items.keyAt(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// A new row view gets a holder filled once, and a recycled view reuses the holder
			// stored in its tag.
			if(convertView == null) {
				holder = new ViewHolder();
				view = this.inflater.inflate(R.layout.list_item_watch_info,
					parent, false);
				view.setTag(holder);
				holder.arrowImg = (ImageView) view.findViewById(R.id.arrowImg);
				holder.titleText = (TextView) view.findViewById(R.id.title);
				holder.infoText = (TextView) view.findViewById(R.id.info);
				holder.detailText = (TextView) view.findViewById(R.id.detail);
				holder.newIconImg = (ImageView) view
					.findViewById(R.id.newIconImage);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ItemInfo info = getItemAt(position);
			int id = (int) getItemId(position);
			// Rows use the enabled colors while authed. The about row (-87162873) keeps them even
			// when not authed.
			if(WatchManager.getInstance().isAuthed()
				|| id == -87162873) {
				holder.titleText.setTextColor(getResources().getColor(
					R.color.my_watch_title_text_color));
				holder.infoText.setTextColor(getResources().getColor(
					R.color.my_watch_info_text_color));
				holder.detailText.setTextColor(getResources().getColor(
					R.color.my_watch_detail_text_color));
			} else {
				holder.titleText.setTextColor(getResources().getColor(
					R.color.my_watch_disable_text_color));
				holder.infoText.setTextColor(getResources().getColor(
					R.color.my_watch_disable_text_color));
				holder.detailText.setTextColor(getResources().getColor(
					R.color.my_watch_disable_text_color));
			}
			holder.titleText.invalidate();
			holder.infoText.invalidate();
			// Every per-row state is reset first, because a recycled view may come from the OTA
			// row with its detail text shown, its new icon visible or its info text hidden.
			holder.detailText.setVisibility(View.GONE);
			holder.arrowImg.setVisibility(info.arrowVisible ? View.VISIBLE
				: View.GONE);
			holder.titleText.setText(info.titleRes);
			String infoString = null;
			holder.newIconImg.setVisibility(View.GONE);
			holder.infoText.setVisibility(View.VISIBLE);
			switch(id) {
			// The OTA status picks what replaces the info text: 1 shows downloading, 7 or 8 the
			// connecting title, 2 updating with the progress value, and 4 success. Any other
			// status keeps the current-version info text.
			case -87162875: { // update_watch_ota
				//升级状态栏
				if(OtaUpdateManager.getInstance().getStatus() == 1) {
					holder.detailText.setVisibility(View.VISIBLE);
					holder.infoText.setVisibility(View.GONE);
					holder.detailText.setText(R.string.update_watch_ota_downloading);
				} else if(OtaUpdateManager.getInstance().getStatus() == 7
					|| OtaUpdateManager.getInstance().getStatus() == 8) {
					holder.detailText.setVisibility(View.VISIBLE);
					holder.infoText.setVisibility(View.GONE);
					holder.detailText.setText(R.string.steper_count_connectting_title);
				} else if(OtaUpdateManager.getInstance().getStatus() == 2) {
					holder.detailText.setVisibility(View.VISIBLE);
					holder.infoText.setVisibility(View.GONE);
					holder.detailText.setText(getString(
						R.string.update_watch_ota_updating,
						OtaUpdateManager.getInstance().getProgress()));
				} else if(OtaUpdateManager.getInstance().getStatus() == 4) {
					//更新成功
					holder.detailText.setVisibility(View.VISIBLE);
					holder.infoText.setVisibility(View.GONE);
					holder.detailText.setText(getString(R.string.update_watch_ota_success));
				} else {
					holder.detailText.setVisibility(View.GONE);
					holder.infoText.setVisibility(View.VISIBLE);
				}

				//新版本提示
				String newVersion = AppSettings.getInstance().getNewFirmwareVersion(deviceId);
				String curVerson = AppSettings.getInstance().getFirmwareVersion();
				String currentVersion;
				// The new icon shows only when a current version is stored and the stored new
				// version parses to a larger number, for example 10500 against 10400.
				if(!TextUtils.isEmpty(curVerson)) {
					if(!TextUtils.isEmpty(newVersion)
						&& ByteUtils.parseDigitsToLong(newVersion) > ByteUtils
						.parseDigitsToLong(curVerson)) {
						holder.newIconImg.setVisibility(View.VISIBLE);
					}
					StringBuffer stringBuffer = new StringBuffer(curVerson);
					// Dots are inserted between digit pairs counted from the right, working right
					// to left so that earlier positions do not shift. 10400 becomes 104.00 and
					// 102030 becomes 10.20.30, and the V prefix then gives V104.00.
					for(int index = stringBuffer.length(); index > 1; index -= 2) {
						if(index != stringBuffer.length()) {
							stringBuffer.insert(index, '.');
						}
					}
					stringBuffer.insert(0, 'V');
					currentVersion = new String(stringBuffer);
					if(CommonUtils.isStorageLargerThan(10499)
						|| !WatchManager.getInstance().isR22()) {
						// Here build type 1 is shown with the suffix at index 3, and any other
						// value indexes buildTypes directly, whereas startOtaUpdate only folds 3
						// and above into 3.
						int type = AppSettings.getInstance().getBuildType();
						if(type == 1) {
							type = 3;
						}
						currentVersion += DndHelper.buildTypes[type];
					}
				} else {
					// With no stored firmware version, the version part of the formatted text is
					// empty.
					currentVersion = "";
				}
				infoString = getString(
					R.string.update_watch_ota_current_version, currentVersion);
			}
			break;
			// Dial mode 0 shows the query text. Any other stored value, including the 2 written
			// after a factory reset, shows the roll text.
			case -87162876: { // dial mode
				infoString = AppSettings.getInstance().getDialMode() == 0 ?
					getString(R.string.dial_mode_query) : getString(R.string.dial_mode_roll);
				break;
			}

			}

			// Rows other than OTA and dial mode leave infoString null, which clears any text left
			// from a recycled row.
			holder.infoText.setText(infoString);

			return view;
		}
	}

}
