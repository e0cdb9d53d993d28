/*
 * A debug panel sends single watch commands and shows the watch's replies. onCreate builds the
 * notification adapter, and initView attaches it to the list, adds range-clamping watchers to the
 * number fields and gives every button a ButtonClickListener. mList.setAdapter relies on onCreate
 * having run before initView. The adapter's switches and the setNotifySwitchBtn branch share the
 * bit mask notifySwitchFlags: toggles edit the mask, and pressing the button sends it. Two
 * onEventMainThread methods take StateChangeEvent and MessageEvent: one refreshes the connection
 * label, the other turns each reply into a label update or a toast.
 */
package net.veltalio.watch.test;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.bindwatch.UnbindActivity;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.DisconnectWatchEvent;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.StartLocalOtaEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.event.StateChangeEvent;
import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.lib.base.TitleBarFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.ByteUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.SwitchButton;
import net.veltalio.watch.lib.widget.SwitchItemHolder;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.AlarmClockView;

/**
 * Debug screen that turns button presses into watch commands posted on EventBus, mostly as a
 * QueueCommandEvent wrapping a RequestEvent, and reports each MessageEvent reply as a toast.
 */
public class TestFragment extends TitleBarFragment
{
	/**
	 * Used as the log tag for the adapter's debug lines and the timing log in onClick.
	 */
	public static final String TAG = TestFragment.class.getSimpleName();
	@Bind(R.id.bindMac)
	TextView		mBindMac;
	@Bind(R.id.conStatus)
	TextView		mConStatus;

	@Bind(R.id.handHour)
	EditText		mHour;
	@Bind(R.id.handMinute)
	EditText		mMinute;
	@Bind(R.id.notifyIdx)
	EditText		mNotifyIdx;

	@Bind(R.id.notifyName)
	TextView		mNotifyName;
	@Bind(R.id.switchButton)
	SwitchButton	mSwitchButton;
	@Bind(R.id.startHour)
	EditText		mStartHour;
	@Bind(R.id.startMinute)
	EditText		mStartMinute;
	@Bind(R.id.endHour)
	EditText		mEndHour;
	@Bind(R.id.endMinute)
	EditText		mEndMinute;

	@Bind(R.id.name)
	EditText		mName;
	@Bind(R.id.target)
	EditText		mTarget;

	@Bind(R.id.powerMode)
	EditText		mPowerMode;
	@Bind(R.id.handMode)
	EditText		mHandMode;
	@Bind(R.id.alarmIdx)
	EditText		mAlarmIdx;

	@Bind(R.id.listView1)
	ListView		mList;
	@Bind(R.id.alarmClock)
	AlarmClockView	mAlarmClock;

	@Bind(R.id.version)
	TextView		mVersion;
	@Bind(R.id.power)
	TextView		mPower;
	/** 通知开关标志位，每个开关占一位*/
	private int notifySwitchFlags = 0x1d03;

	/**
	 * Created in onCreate with the activity as context, then handed to mList in initView.
	 */
	private NotifyAdapter adapter;
	/**
	 * Keys 0 to 5 are put in ascending order, so valueAt(i) returns the item stored under key i.
	 * The adapter and both index fields depend on this, because they index by position with
	 * valueAt. The map is static and filled only in the static block, so its size stays six.
	 */
	private static SparseArray<NotifyItem> notifyItems = new SparseArray<TestFragment.NotifyItem>(16);
	private static class NotifyItem
	{
		int iconRes;

		int titleRes;

		/**
		 * Position of this item's switch in notifySwitchFlags. sendNotifyBtn also passes it to
		 * DndHelper.bitAt.
		 */
		int bitIndex;

		/**
		 * The id argument is stored as bitIndex.
		 */
		public NotifyItem(int iconRes, int titleRes, int id)
		{
			super();
			this.iconRes = iconRes;
			this.titleRes = titleRes;
			this.bitIndex = id;
		}
	}

	/**
	 * Row order and bit order differ. Position 3 uses bit 0 and position 0 uses bit 10, so convert
	 * a list position to a bit only through bitIndex. All six rows share one icon.
	 */
	static
	{
		notifyItems.put(0, new NotifyItem(R.drawable.device_detail_internet, R.string.notify_switch_call, 10));
		notifyItems.put(1, new NotifyItem(R.drawable.device_detail_internet, R.string.notify_switch_sms,11));
		notifyItems.put(2, new NotifyItem(R.drawable.device_detail_internet, R.string.notify_switch_missed_call, 12));
		notifyItems.put(3, new NotifyItem(R.drawable.device_detail_internet, R.string.notify_switch_qq, 0));
		notifyItems.put(4, new NotifyItem(R.drawable.device_detail_internet, R.string.notify_switch_wechat,1));
		notifyItems.put(5, new NotifyItem(R.drawable.device_detail_internet, R.string.notify_switch_dingtalk, 8));
	}

	/**
	 * attachToRoot is false, so container only supplies layout parameters and the caller adds the
	 * view itself.
	 */
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.fragment_test, container,false);
	}

	@Override
	public void initView(View view)
	{
		super.initView(view);
		// The bind MAC label keeps its layout text when no MAC is stored.
		if (AppSettings.getInstance().getBindMac() != null)
			mBindMac.setText(AppSettings.getInstance().getBindMac());
		updateConnectionStatus();
		// Each button gets its own listener instance, but all of them dispatch on the view id
		// inside onClick. A new button needs both a line here and a case there.
		view.findViewById(R.id.reConnect).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.getPowerBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.setNotifySwitchBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.setDNDSTModeBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.setAlarmClockBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.getAlarmClockBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.setNameBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.getNameBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.setModeBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.setTargetBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.getTargetBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.startTimingBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.timingBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.syncTimeBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.endTimingBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.syncDataBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.startSendRealStep).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.stopSendRealStep).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.sendNotifyBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.otaBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.unbindBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.getCompassStateBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.startCompassCalibrateBtn).setOnClickListener(new ButtonClickListener());
		view.findViewById(R.id.stopCompassCalibrateBtn).setOnClickListener(new ButtonClickListener());
		// Accepts 0..11 only; 12 or more resets to "0". The setText call re-enters the watcher,
		// but "0" passes the check, so it does not loop. Text that ByteUtils.isNumeric rejects is
		// left as typed.
		mHour.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String string = s.toString();
				if (ByteUtils.isNumeric(string) && Integer.parseInt(string) > 11)
				{
					mHour.setText("0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// Same pattern as the hour watcher, with a limit of 59. Writing "0" re-enters the watcher,
		// passes the check and stops there.
		mMinute.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String string = s.toString();
				if (ByteUtils.isNumeric(string) && Integer.parseInt(string) > 59)
				{
					mMinute.setText("0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// When the text is numeric, the index is checked against 0..5. An index in range shows
		// that item's title, so typing 3 shows the title stored at position 3, whose bit is 0. An
		// index out of range is rewritten to "0", which re-enters the watcher and shows item 0's
		// title. Text that isNumeric rejects clears the title instead.
		mNotifyIdx.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String string = s.toString();
				if (ByteUtils.isNumeric(string))
				{
					int value = Integer.parseInt(string);
					if (value < 0 || value > 5)
					{
						mNotifyIdx.setText("0");
					}
					else
					{
						// valueAt is safe here only because value was just checked to be 0..5 and
						// the map holds keys 0..5.
						NotifyItem NotifyItem = notifyItems.valueAt(value);
						// The int overload of setText resolves titleRes as a string resource.
						mNotifyName.setText(NotifyItem.titleRes);
						
					}
				}
				else
				{
					mNotifyName.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// The start and end hour fields accept 0..23, and the start and end minute fields below
		// accept 0..59. Larger numbers are reset to "0". The DND button still checks that each
		// field is numeric before sending.
		mStartHour.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String string = s.toString();
				if (ByteUtils.isNumeric(string) && Integer.parseInt(string) > 23)
				{
					mStartHour.setText("0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		mStartMinute.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String string = s.toString();
				if (ByteUtils.isNumeric(string) && Integer.parseInt(string) > 59)
				{
					mStartMinute.setText("0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		mEndHour.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String string = s.toString();
				if (ByteUtils.isNumeric(string) && Integer.parseInt(string) > 23)
				{
					mEndHour.setText("0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		mEndMinute.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String string = s.toString();
				if (ByteUtils.isNumeric(string) && Integer.parseInt(string) > 59)
				{
					mEndMinute.setText("0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// The four DND time fields are editable only while the switch is on. The switch state is
		// also sent with the DND command as 1 when checked and 2 when not.
		mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked)
			{
				boolean enable = checked ? true : false;
				mStartHour.setEnabled(enable);
				mStartMinute.setEnabled(enable);
				mEndHour.setEnabled(enable);
				mEndMinute.setEnabled(enable);
			}
		});
		// Keeps the alarm index in 1..10: 0 or anything above 10 becomes "1". The reset text
		// passes the check, so the watcher does not loop. The getAlarmClockBtn branch checks the
		// same range again before sending.
		mAlarmIdx.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String string = s.toString();
				if (ByteUtils.isNumeric(string))
				{
					int Idx = Integer.parseInt(string);
					if (Idx > 10 || Idx == 0)
						mAlarmIdx.setText("1");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// Power mode and, below, hand mode accept 0 or 1. A larger number is rewritten to "0".
		mPowerMode.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String string = s.toString();
				if (ByteUtils.isNumeric(string) && Integer.parseInt(string) > 1)
				{
					mPowerMode.setText("0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		mHandMode.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String string = s.toString();
				if (ByteUtils.isNumeric(string) && Integer.parseInt(string) > 1)
				{
					mHandMode.setText("0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// adapter must already exist here; it is built in onCreate.
		mList.setAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setAutoRegisterEvent(true);
		// Built before any view exists. The constructor reads notifySwitchFlags at this moment, so
		// the switches start from the field's initial mask.
		adapter = new NotifyAdapter( getActivity());
	}
	
	/**
	 * Shows one switch row per notifyItems entry. checkedStates keeps each row's on/off state by
	 * position, so a recycled row can be redrawn with the right state. The same toggles also
	 * update notifySwitchFlags.
	 */
	private class NotifyAdapter extends BaseAdapter
	{
		private final LayoutInflater inflater;
		private boolean[] checkedStates;
		public NotifyAdapter(Context context)
		{
			super();
			this.inflater = LayoutInflater.from(context);
			// Sized once from the static map. The map never changes after class load, so positions
			// 0..5 stay valid.
			checkedStates = new boolean[notifyItems.size()];
			for (int i = 0; i < notifyItems.size(); i++)
			{
				NotifyItem item = getNotifyItem(i);
				// A row starts checked when its bit is 1 in the mask. For example, bitIndex 8
				// gives (0x1d03 >> 8) & 1 = 0x1d & 1 = 1, so the row is checked.
				checkedStates[i] = ((notifySwitchFlags >> item.bitIndex) & 0x1) == 1;
				Logger.generalLog.debug(TAG, "position = " + i + ", id = " + item.bitIndex + ", title = " + getText(item.titleRes));
			}
			
		}
		
		public NotifyItem getNotifyItem(int position)
		{
			return notifyItems.valueAt(position);
		}
		@Override
		public int getCount()
		{
			return notifyItems.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return getNotifyItem(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			// Returns the SparseArray key, which equals the position because keys run 0..5 in
			// order.
			return notifyItems.keyAt(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Standard holder reuse: a row is inflated only when convertView is null, and the
			// holder is kept in the view's tag for later reuse.
			SwitchItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_switchbtn, parent, false);
				holder = new SwitchItemHolder(convertView, 33, 1);
				convertView.setTag(holder);
			} else {
				holder = (SwitchItemHolder) convertView.getTag();
			}
			Resources resources = getResources();
			NotifyItem item = getNotifyItem(position);
			Logger.generalLog.debug(TAG, "position = " + position + ", id = " + item.bitIndex);
			Drawable icon = resources.getDrawable(item.iconRes);
			String title = resources.getString(item.titleRes);
			holder.icon.setImageDrawable(icon);
			holder.title.setText(title);
			// The checked state comes from checkedStates, not from the recycled view. The listener
			// is then replaced, so a recycled row reports its new position rather than the one it
			// showed before.
			holder.switchButton.setCheckedUpdate(checkedStates[position]);
			holder.switchButton.setOnCheckedChangeListener(new ItemCheckedListener(position));
			
			return convertView;
		}
		
		/**
		 * Captures one list position. A toggle only updates local state; nothing reaches the watch
		 * until setNotifySwitchBtn sends the whole mask.
		 */
		class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener
		{
			private int position;
			
			public ItemCheckedListener(int position)
			{
				super();
				this.position = position;
			}
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				checkedStates[position] = isChecked;
				NotifyItem item = getNotifyItem(position);
				// Replaces the mask with DndHelper.setBit's result for this item's bit and the new
				// checked state.
				notifySwitchFlags = DndHelper.setBit(notifySwitchFlags,item.bitIndex , isChecked);
			}
			
		}

	}
	/**
	 * Any connection state change redraws the status label from WatchManager's current GATT state.
	 */
	public void onEventMainThread(StateChangeEvent event)
	{
		updateConnectionStatus();
	}
	/**
	 * Maps each known GATT state to a fixed label. A state not listed leaves the previous text in
	 * place.
	 */
	private void updateConnectionStatus()
	{
		switch (WatchManager.getInstance().getGattState())
		{
		case DISCONNECTED:
			mConStatus.setText("未连接");
			break;
		case DISCONNECTING:
			mConStatus.setText("正在断开连接...");
			break;
		case CONNECTING:
			mConStatus.setText("正在连接...");
			break;
		case CONNECTED:
			mConStatus.setText("已连接");
			break;
		case AUTHED:
			mConStatus.setText("已授权");
			break;
		default:
			break;
		}
	}
	/**
	 * Branches that return post nothing: bad input shows a toast and returns, and unknown ids
	 * return. Every path that reaches the final post has set queueCommandEvent.
	 */
	class ButtonClickListener implements View.OnClickListener
	{
		
		@Override
		public void onClick(View v)
		{
			// Typed as BusEvent so the OTA branch can hold a StartLocalOtaEvent while the others
			// hold QueueCommandEvent.
			BusEvent queueCommandEvent = null;
			switch (v.getId())
			{
			case R.id.getPowerBtn:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_POWER));
				break;
			case R.id.reConnect:
				// Reconnect posts a bare DisconnectWatchEvent, not a wrapped request.
				EventBus.post(new DisconnectWatchEvent());
				return;
			case R.id.setNotifySwitchBtn:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_NOTIFY, new int[] {notifySwitchFlags}));
				break;
			case R.id.setDNDSTModeBtn:
				// All four fields must pass isNumeric. Disabled fields still keep their text and
				// are sent. For example, 22, 30, 7 and 0 with the switch on give the arguments 22,
				// 30, 7, 0, 1.
				String startHourString = mStartHour.getText().toString();
				String startMinuteString = mStartMinute.getText().toString();
				String endHourString = mEndHour.getText().toString();
				String endMinuteString = mEndMinute.getText().toString();
				if (ByteUtils.isNumeric(startHourString) && ByteUtils.isNumeric(startMinuteString)
						&& ByteUtils.isNumeric(endHourString) && ByteUtils.isNumeric(endMinuteString))
				{
					queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_DNDST_MODE, Integer.parseInt(startHourString), Integer.parseInt(startMinuteString),
							Integer.parseInt(endHourString), Integer.parseInt(endMinuteString), mSwitchButton.isChecked() ? 1 : 2));
				}
				else
				{
					ToastUtils.showToast(getActivity(), "请输入正确时间！");
					return;
				}
				break;
			case R.id.setAlarmClockBtn:
				// A null result returns silently with no toast. Otherwise the array must have at
				// least six entries, because indexes 0 to 5 are sent in order.
				int[] alarmClockInfo = mAlarmClock.getAlarmClockInfo();
				if (alarmClockInfo != null)
				{
					queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_ALARM_CLOCK, alarmClockInfo[0], alarmClockInfo[1], alarmClockInfo[2], alarmClockInfo[3],
						alarmClockInfo[4], alarmClockInfo[5]));
				}
				else
				{
					return;
				}
				break;
			case R.id.getAlarmClockBtn:
				// Re-checks the range at send time. Text that isNumeric rejects gets the same
				// toast as a number outside 1..10.
				String idx = mAlarmIdx.getText().toString();
				if (ByteUtils.isNumeric(idx))
				{
					int Idx = Integer.parseInt(idx);
					if (Idx >= 1 && Idx <= 10)
					{
						queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_ALARM_CLOCK, new int[] {Idx}));
					}
					else
					{
						ToastUtils.showToast(getActivity(), "请输入1~10之间的整数！");
						return;
					}
				}
				else
				{
					ToastUtils.showToast(getActivity(), "请输入1~10之间的整数！");
					return;
				}
				break;
			case R.id.setNameBtn:
				String name = mName.getText().toString();
				// Only emptiness is checked; any non-empty text is sent as the name.
				if (TextUtils.isEmpty(name))
				{
					ToastUtils.showToast(getActivity(), "名字不能为空！");
					return;
				}
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_NAME, name));
				break;
			case R.id.getNameBtn:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_NAME));
				break;
			case R.id.setModeBtn:
				String powerModeString = mPowerMode.getText().toString();
				String handModeString = mHandMode.getText().toString();
				// Both fields must pass isNumeric. Their watchers have already kept each value at
				// 0 or 1.
				if (ByteUtils.isNumeric(powerModeString) && ByteUtils.isNumeric(handModeString))
					queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_MODE, Integer.parseInt(powerModeString), Integer.parseInt(handModeString)));
				else
				{
					ToastUtils.showToast(getActivity(), "模式不能为空！");
					return;
				}
				break;
			case R.id.setTargetBtn:
				String targetString = mTarget.getText().toString();
				// Only isNumeric is checked; the number is sent as typed, with no range limit.
				if (ByteUtils.isNumeric(targetString))
					queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SET_TARGET, new int[] {Integer.parseInt(targetString)}));
				else
				{
					ToastUtils.showToast(getActivity(), "目标步数不能为空！");
					return;
				}
				break;
			case R.id.getTargetBtn:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_TARGET));
				break;
			case R.id.startTimingBtn:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_START_TIMING));
				break;
			case R.id.timingBtn:
				// Both values are logged before validation, so invalid input still shows up in the
				// log.
				String hourString = mHour.getText().toString();
				String minuteString = mMinute.getText().toString();
				Logger.generalLog.debug(TAG, "timing hour = " + hourString + ", minute = " + minuteString);
				if (ByteUtils.isNumeric(hourString) && ByteUtils.isNumeric(minuteString))
				{
					queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_SET_TIME, Integer.parseInt(hourString), Integer.parseInt(minuteString)));
				}
				else
				{
					ToastUtils.showToast(getActivity(), "请输入正确时间！");
					return;
				}
				break;
			case R.id.syncTimeBtn:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SYNC_SYSTEM_TIME));
				break;
			case R.id.endTimingBtn:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_STOP_TIMING));
				break;
			case R.id.syncDataBtn:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET));
				break;
			case R.id.startSendRealStep:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_START_SEND_REAL_STEP));
				break;
			case R.id.stopSendRealStep:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_STOP_SEND_REAL_STEP));
				break;
			case R.id.sendNotifyBtn:
				// The index is checked against 0..5 again here. The watcher does not reject text
				// that isNumeric refuses, so that text gets the toast. What is sent is
				// DndHelper.bitAt of the item's bitIndex, not the index itself; index 3, for
				// example, passes bit 0.
				String idxString = mNotifyIdx.getText().toString();
				if (ByteUtils.isNumeric(idxString))
				{
					int value = Integer.parseInt(idxString);
					if (value < 0 || value > 5)
					{
						ToastUtils.showToast(getActivity(), "请输入0~5之间的整数！");
						return;
					}
					NotifyItem notifyItem = notifyItems.valueAt(value);
					queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SEND_NOTIFY, new int[] {DndHelper.bitAt(notifyItem.bitIndex)}));
				}
				else
				{
					ToastUtils.showToast(getActivity(), "请输入0~5之间的整数！");
					return;
				}
				break;
			case R.id.otaBtn:
				// OTA posts a StartLocalOtaEvent, not a watch request.
				queueCommandEvent = new StartLocalOtaEvent();
				
				break;
			case R.id.unbindBtn:
				// Opens UnbindActivity and finishes the host activity without posting anything to
				// the bus.
				startActivity(new Intent(getActivity(), UnbindActivity.class));
				getActivity().finish();
				return;
			case R.id.getCompassStateBtn:
				queueCommandEvent  = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_COMPASS_CALIBRATE_STATE));
				break;
			case R.id.startCompassCalibrateBtn:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_START_COMPASS_CALIBRATE));
				break;
			case R.id.stopCompassCalibrateBtn:
				queueCommandEvent = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_STOP_COMPASS_CALIBRATE));
				break;
			default:
				return;
			}
			// The only post for command branches. Every branch that breaks out of the switch has
			// set queueCommandEvent before this line.
			EventBus.post(queueCommandEvent);
		}
	}
	/**
	 * Handles watch replies by event.target. Branches that show their own toast return early,
	 * those that only set value fall through to the shared toast at the end, and unknown targets
	 * show nothing.
	 */
	public void onEventMainThread(MessageEvent event)
	{
		String value = null;
		switch (event.target)
		{
		case WATCH_GET_POWER_RESP:
			// The first six bytes are shown as the version and byte 6 as the power value, in both
			// the labels and the toast. event.bytes must therefore hold at least seven bytes.
			mVersion.setText("版本号：" + ByteUtils.toStringFull(ByteUtils.copyRange(event.bytes, 0, 6)));
			mPower.setText("电量："+ ByteUtils.bytesToIntRange(event.bytes, 6, 1));
			value = "固件版本号为:" + ByteUtils.toStringFull(ByteUtils.copyRange(event.bytes, 0, 6)) + "\n 电量为:"
					+ ByteUtils.bytesToIntRange(event.bytes, 6, 1) + "%";
			ToastUtils.showToast(getActivity(), value);
			return;
		case WATCH_ACCESS_SUCCESS:
			// With bytes present, the version is read from offsets 2 to 7 and the power from byte
			// 8, two bytes later than in the power reply. Without bytes, only the success toast
			// appears.
			if (event.bytes != null)
			{
				value = ByteUtils.toStringFull(ByteUtils.copyRange(event.bytes, 2, 6));
				mVersion.setText("版本号："+ value);
				int power = ByteUtils.bytesToIntRange(event.bytes,  8, 1);
				mPower.setText("电量："+ power);
			}
			value = "授权成功!";
			break;
		case WATCH_ACCESS_FAIL:
			value = "授权失败!";
			break;
		case WATCH_SET_ALARM_CLOCK_RESP:
			value = "设置闹钟成功!";
			break;
		case WATCH_GET_ALARM_CLOCK_RESP:
			value = "查询闹钟成功!";
			break;
		case WATCH_GET_ALARM_CLOCK:
			// Shows the first entry of event.names as it is.
			value = event.names[0];
			ToastUtils.showToast(getActivity(), value);
			return;
		case WATCH_SET_NAME_RESP:
			value = "设置手表名称成功!";
			break;
		case WATCH_SET_MODE_RESP:
			value = "设置功耗模式/小指针模式成功!";
			break;
		case WATCH_SET_HAND_POSITION_RESP:
			value = "设置指针位置!";
			break;
		case WATCH_GET_NAME_RESP:
			value = "手表名字为：" + ByteUtils.toStringFull(event.bytes);
			ToastUtils.showToast(getActivity(), value);
			return;
		case WATCH_SET_TARGET_RESP:
			value = "设置运动目标成功！";
			break;
		case WATCH_GET_TARGET_RESP:
			// Reads a four-byte step target at offset 0, then one byte each for power mode and
			// hand mode at offsets 4 and 5. A mode value of 1 selects the first label in each
			// pair.
			int target = ByteUtils.bytesToIntRange(event.bytes, 0, 4);
			int powerMode = ByteUtils.bytesToIntRange(event.bytes, 4, 1);
			int handMode = ByteUtils.bytesToIntRange(event.bytes, 5, 1);
			value = "目标步数为：" + target + ", 功耗模式 = " + (powerMode == 1 ? "低功耗模式" : "普通功耗模式") + ", 小指针模式 = " + (handMode == 1? "轮询模式" : "查询模式");
			ToastUtils.showToast(getActivity(), value);
			return;
		case WATCH_SYNC_SYSTEM_TIME_RESP:
			value = "开始同步手机日期时间!";
			break;
		case WATCH_TIMING_START_TIMING_RESP:
			value = "开始校时!";
			break;
		case WATCH_TIMING_STOP_TIMING_RESP:
			value = "停止校时!";
			break;
		case WATCH_TIMING_SET_TIME_RESP:
			value = "正在校准时间!";
			break;
		case WATCH_SYNC_GET_TOTAL_PACKET_RESP:
			value = "开始同步数据!";
			break;
		case WATCH_SYNC_GET_DATA_FINISH_RESP:
			// Removes the sticky event before the toast.
			EventBus.removeStickyEvent(event);
			value = "同步数据完成";
			break;
		case WATCH_SYNC_CLEAR_FLASH_RESP:
			value = "同步完成清除手表数据!";
			break;
		case WATCH_OTA_START_UPDATE:
			value = "开始OTA升级!";
			break;
		case WATCH_OTA_SEND_DATA_LENGTH:
			value = "OTA发送数据长度!";
			break;
		case WATCH_OTA_SEND_CHECKSUM_RESP:
			value = "OTA发送数据校验值!";
			break;
		case WATCH_SEND_NOTIFY_RESP:
			// The notify reply is accepted silently, with no toast.
			return;
		case WATCH_SET_NOTIFY_RESP:
			value = "设置通知开关成功!";
			break;
		case WATCH_SEND_REJECT:
			value = "拒绝接听电话!";
			break;
		case WATCH_SEND_FIND_PHONE:
			value = "查找手机!";
			break;
		case WATCH_OTA_SEND_STOP_UPDATE:
			value = "停止OTA升级!";
			break;
		case WATCH_SET_DNDST_MODE_RESP:
			value  = "设置勿扰模式成功!";
			break;
		case WATCH_TIMING_SECOND_CLOCKWISE_TIMING:
			value = "秒针顺时针校时!";
			break;
		case WATCH_TIMING_SECOND_ANTCLOCK_TIMING:
			value = "秒针逆时针校时!";
			break;
		case WATCH_GET_COMPASS_CALIBRATE_STATE_RESP:
			// A first byte of 0 gets the calibrated message; any other value gets the message
			// asking the user to calibrate.
			int isCalibrated = ByteUtils.bytesToIntRange(event.bytes,  0,  1);
			if (isCalibrated == 0)
			{
				value = "恭喜，指南针已校准！";
			}
			else
			{
				value = "指南针还没有校准，请进行校准!";
			}
			break;
		case WATCH_START_COMPASS_CALIBRATE_RESP:
			value = "开始校准指南针!";
			break;
		case WATCH_STOP_COMPASS_CALIBRATE_RESP:
			value = "停止校准指南针!";
			break;
		default:
			return;
		}
		// Shared toast for every branch that only set value.
		ToastUtils.showToast(getActivity(), value);
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	/**
	 * Runs on every resume, so the version and power labels are reset to the values stored in
	 * AppSettings. This overwrites whatever the last reply wrote into them.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		TitleBarLayout titleBarLayout = getTitleBar();
		titleBarLayout.setTitleBackground(64);
		titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_CENTER);
		titleBarLayout.setTitleText("接口调试");
		mVersion.setText("版本号：" + AppSettings.getInstance().getVersionName());
		mPower.setText("电量：" + AppSettings.getInstance().getPowerLevel());
	}
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
}
