/*
 * Builds a shareable summary card from either step data or sleep data and passes an image of it to
 * one of four share methods on ShareActivity. onCreate reads the share type and the parcelled
 * record from arguments set by a newInstance factory. onViewInflated then fills the header, the
 * three info rows and the avatar according to that type. It also starts an installed-app lookup
 * that fills installedApps asynchronously, and each share handler refuses to run until that map
 * holds its package key. A share tap shows a loading dialog and asks
 * StepDetailRepository.saveShareImage for a file built from the title bar, share strip and bottom
 * container views. On the main thread it then passes the file path to the host activity, or shows
 * a failure toast.
 */
package net.veltalio.watch.share;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.account.model.AccountInfo;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.DialogUtils;
import net.veltalio.watch.lib.util.FormatUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.main.MainApp;
import net.veltalio.watch.main.StepDetailRepository;
import net.veltalio.watch.model.DayStepModel;
import net.veltalio.watch.model.MonthStepModel;
import net.veltalio.watch.model.WeeklySleepAverage;
import net.veltalio.watch.model.MonthlySleepAverage;
import net.veltalio.watch.model.SleepRecord;
import net.veltalio.watch.model.SleepSummary;
import net.veltalio.watch.model.StepModel;
import net.veltalio.watch.model.WeekStepModel;
import net.veltalio.watch.widget.CircleImageView;
import net.veltalio.watch.widget.RichTextView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The host activity must be a ShareActivity, because onCreate casts getActivity() to it.
 */
public class ShareNewFragment extends BaseFragment{

	/**
	 * These fields are package-private so the ViewBinder can assign them. They are null before
	 * bind and after unbind.
	 */
	@Bind(R.id.shareWeChat) ImageView mShareWeChatImageView;
	@Bind(R.id.shareMoment) ImageView mShareMomentImageView;
	@Bind(R.id.shareQQ) ImageView mShareQQView;
	@Bind(R.id.shareWeibo) ImageView mShareWeiboImageView;
	
	@Bind(R.id.titleBarFrame) TitleBarLayout mTitleBar;
	@Bind(R.id.iconCircleImage) CircleImageView mCircleIconImageView;
	@Bind(R.id.userNameText) TextView userNameText;
	@Bind(R.id.infoText) TextView sportInfoText;
	/**
	 * Shows either the step total as plain text or the sleep total in digit styling, depending on
	 * the share type.
	 */
	@Bind(R.id.stepNumText) RichTextView stepNumberText;
	/**
	 * Rows 1 to 3 each pair an icon, a label and a value. For steps they show distance, active
	 * time and calories. For sleep, the icons and labels depend on the record subtype.
	 */
	@Bind(R.id.image11) ImageView image11;
	@Bind(R.id.text11) TextView text11; 
	@Bind(R.id.text12) RichTextView ritchText12; 
	@Bind(R.id.image21) ImageView image21; 
	@Bind(R.id.text21) TextView text21;
	@Bind(R.id.text22) RichTextView ritchText22;
	@Bind(R.id.image31) ImageView image31;
	@Bind(R.id.text31) TextView text31;
	@Bind(R.id.text32) RichTextView ritchText32;
	/**
	 * Its background drawable is switched per share type in onViewInflated.
	 */
	@Bind(R.id.topContainer) LinearLayout topContainerLayout;
	/**
	 * shareLayout and bottomContainerLayout are passed together with mTitleBar to saveShareImage
	 * when the card is captured.
	 */
	@Bind(R.id.bottomShareContainer) LinearLayout shareLayout;
	@Bind(R.id.bottomContainer) LinearLayout bottomContainerLayout;
	
	private ShareActivity shareActivity;
	private static final String logTag=ShareNewFragment.class.getSimpleName();
	private static final boolean debugEnabled=Logger.enabled;
	
	/**
	 * Null until loadSummary answers. The share handlers only test whether a given package key
	 * maps to a non-null value.
	 */
	private HashMap<String,String> installedApps;
	/**
	 * onCreate sets at most one of stepData and sleepData, chosen by shareType. The other stays
	 * null.
	 */
	private StepModel stepData;
	private SleepRecord sleepData;
	/**
	 * Both are clamped to zero or above in onCreate. They feed the distance and calorie strings in
	 * bindStepInfo.
	 */
	private float strideLength;
	private float weight;
	private String shareType;
	
	/**
	 * Shared by all four share handlers. Each tap overwrites it, and the success or error callback
	 * dismisses whichever dialog the field holds at that moment.
	 */
	private Dialog loadingDialog;
	
	/**
	 * Stores the record under "data" and the type under "share_type". onCreate reads "data" back
	 * only when the type is "step" or "sleep", and the type chooses which field receives it.
	 */
	public static ShareNewFragment newInstance(StepModel stepData ,String type) {
		ShareNewFragment fragment = new ShareNewFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", stepData);
		bundle.putString("share_type", type);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Uses the same argument keys as the StepModel overload. Here the parameter named stepData
	 * carries a SleepRecord.
	 */
	public static ShareNewFragment newInstance(SleepRecord stepData ,String type) {
		ShareNewFragment fragment = new ShareNewFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", stepData);
		bundle.putString("share_type", type);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Writes the sleep total into stepNumberText and three more values into rows 1 to 3. Durations
	 * are minutes split into hours and minutes; for example, 450 gives 450/60 = 7 and 450%60 = 30.
	 */
	private void showSleepDetail(long sleepStartTime,long stopTime,int sleepTotalTime,int sleepDeepTime,int sleepShallowTime,int sleepWakeTime){
		
		// A negative awake time is shown as zero rather than as negative hours and minutes.
		if (sleepWakeTime<0) {
			sleepWakeTime=0;
		}
		
		// A zero in either timestamp means there is no start and stop pair. Weekly and monthly
		// averages always take this path, because bindSleepInfo leaves both timestamps at 0. Rows
		// 2 and 3 then show the shallow and awake durations.
		if (sleepStartTime==0 || stopTime==0) {
			stepNumberText.applyDigitStyle(getActivity().getString(R.string.sleep_count_time, sleepTotalTime/60, sleepTotalTime%60), 128, 36, getResources().getColor(R.color.text_white), getResources().getColor(R.color.sleep_share_type_color));
			ritchText32.applyDigitStyle(getString(R.string.sleep_count_time, sleepWakeTime/60, sleepWakeTime%60), 72, 36, getResources().getColor(R.color.share_info_text_color), getResources().getColor(R.color.share_info_text_color));
			ritchText22.applyDigitStyle(getString(R.string.sleep_count_time, sleepShallowTime/60, sleepShallowTime%60), 72, 36, getResources().getColor(R.color.share_info_text_color), getResources().getColor(R.color.share_info_text_color));
			ritchText12.applyDigitStyle(getString(R.string.sleep_count_time, sleepDeepTime/60, sleepDeepTime%60), 72, 36, getResources().getColor(R.color.share_info_text_color), getResources().getColor(R.color.share_info_text_color));
		}else {
			ritchText12.setTextColor(getResources().getColor(R.color.share_info_text_color));
			ritchText22.setTextColor(getResources().getColor(R.color.share_info_text_color));
			stepNumberText.applyDigitStyle(getActivity().getString(R.string.sleep_count_time, sleepTotalTime/60, sleepTotalTime%60), 128, 36, getResources().getColor(R.color.text_white), getResources().getColor(R.color.sleep_share_type_color));
			ritchText12.applyDigitStyle(getString(R.string.sleep_count_time, sleepDeepTime/60, sleepDeepTime%60), 72, 36, getResources().getColor(R.color.share_info_text_color), getResources().getColor(R.color.share_info_text_color));
			
			ritchText22.applyAlternatingStyle(DateUtils.formatDateAlt(sleepStartTime), getResources().getColor(R.color.share_info_text_color), 72, getResources().getColor(R.color.share_info_text_color), 36);
			ritchText32.applyAlternatingStyle(DateUtils.formatDateAlt(stopTime), getResources().getColor(R.color.share_info_text_color), 72, getResources().getColor(R.color.share_info_text_color), 36);
		}
		
		
	}
	
	/**
	 * Falls back to the manager's current account when getAccount returns null. The result can
	 * still be null, and onViewInflated checks for that.
	 */
	private AccountInfo getCurrentAccount(){
		AccountInfo account = AccountManager.getInstance().getAccount();
		if (account == null) {
			account = AccountManager.getInstance().getCurrentAccount();
		}
		return account;
	}
	
	/**
	 * No scheduler is set on this subscription, so the callbacks run on whatever thread
	 * loadSummary emits on. Until one of them fires, installedApps is null and every share tap
	 * shows its not-installed toast.
	 */
	private void loadInstalledApps(){
		StepDetailRepository.getInstance().loadSummary().subscribe(new Action1<HashMap<String, String>>() {

			@Override
			public void call(HashMap<String, String> data) {
				installedApps = data;
			}
        }, new Action1<Throwable>() {

			@Override
			public void call(Throwable error) {
				// a failed load leaves an empty installed-app map
				Logger.thirdLog.error(logTag, "loadSummary failed: " + error);
				installedApps = new HashMap<String, String>();
			}});
	}
	
	/**
	 * Fills the header text, the step total and the three detail rows from stepData. Only
	 * DayStepModel, WeekStepModel and MonthStepModel set the header; any other StepModel leaves it
	 * as the layout has it.
	 */
	private void bindStepInfo(){
		// Starts from the record's total, which is replaced below when the record is for today.
		int totalSteps = stepData.getTotalStepCount();
		
		if (stepData instanceof DayStepModel) {
			DayStepModel dayStep = (DayStepModel)stepData;
			String text = getString(R.string.share_day);
			// month is zero-based, matching Calendar.MONTH, so it is shifted by one for display.
			// For example, month 0 with day 5 is shown as month 1, day 5.
			sportInfoText.setText(getString(R.string.share_info2, text, CommonUtils.formatTwoDigits(dayStep.month+1) +"." +CommonUtils.formatTwoDigits(dayStep.dayOfMonth)));
			Calendar calendar =  Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// When year, month and day all match the device calendar, the count from AppSettings
			// is shown instead of the record's total.
			if (dayStep.year == year && dayStep.month == month && dayStep.dayOfMonth == day) {
				totalSteps = AppSettings.getInstance().getTodayStepCount();
			}
		}else if (stepData instanceof WeekStepModel) {
			WeekStepModel weekStep = (WeekStepModel)stepData;
			String text = getString(R.string.share_week);
			String weekStart = DateUtils.getWeekStartText(weekStep.year, weekStep.weekOfYear);
			
			String weekEnd= DateUtils.getWeekEndText(weekStep.year, weekStep.weekOfYear);
			sportInfoText.setText(getString(R.string.share_info1, text,weekStart,weekEnd));
		}else if (stepData instanceof MonthStepModel) {
			MonthStepModel monthStep = (MonthStepModel)stepData;
			String text = getString(R.string.share_month);
			// Builds the range from the first to the last day of the month. For example, month
			// index 1 in 2024 gives a start of "2.1" and an end of "2." followed by
			// daysInMonth(2024, 2), which takes a one-based month.
			String monthStart = String.valueOf(monthStep.month+1)+".1";
			String monthEnd = String.valueOf( monthStep.month+1+"."+DateUtils.daysInMonth(monthStep.year, monthStep.month+1));
			sportInfoText.setText(getString(R.string.share_info1, text,monthStart,monthEnd));
		}
		
		DisplayMetrics dm=getResources().getDisplayMetrics();
		// A total with more than six digits gets the smaller size: 999999 keeps 6, while 1000000
		// has seven digits and drops to 4. The size is multiplied by density and then passed
		// through dpToPx.
		int fontSize=6;
		int digitCount=String.valueOf(totalSteps).length();
		if (digitCount>6) {
			fontSize=4;
		}
		stepNumberText.setTextSize(CommonUtils.dpToPx(getActivity(), fontSize*dm.density));
		stepNumberText.setText(String.valueOf(totalSteps));
		
		// Distance uses the stride prepared in onCreate. An unset or negative stride becomes 0
		// there, so distance is computed with a stride of 0.
		String sit=FormatUtils.formatDistanceKm(totalSteps, strideLength);
		ritchText12.applyDigitStyle(getString(R.string.steper_detail_item_step_km,sit), 72, 36, getResources().getColor(R.color.share_info_text_color), getResources().getColor(R.color.share_info_text_color));
		
		// getActiveMinutes is passed to a seconds-to-minutes formatter, so its value is treated as
		// seconds here.
		String minute=FormatUtils.formatMinutesFromSeconds(stepData.getActiveMinutes());
		ritchText22.applyDigitStyle(getString(R.string.share_time_detail,minute), 72, 36, getResources().getColor(R.color.share_info_text_color), getResources().getColor(R.color.share_info_text_color));
		
		// Calories use the weight from onCreate, which has already been halved and clamped.
		String klText=FormatUtils.formatCaloriesBurned(totalSteps, weight);
		ritchText32.applyDigitStyle(getString(R.string.steper_detail_item_step_kl,klText), 72, 36, getResources().getColor(R.color.share_info_text_color), getResources().getColor(R.color.share_info_text_color));
	}
	
	
	/**
	 * Starts from the record's own minutes, and for the two average subtypes replaces all four
	 * values with the averages. Only SleepSummary sets timestamps, which is what makes
	 * showSleepDetail show start and stop times for it.
	 */
	private void bindSleepInfo(){
		
		int sleepDeepTime=sleepData.getSleepDeepMinutes();
		
		int sleepShallowTime=sleepData.getSleepShallowMinutes();
		
		int sleepTotalTime=sleepData.getSleepTotalMinutes();
		
		int sleepWakeTime=sleepData.getAwakeMinutes();
		
		sportInfoText.setTextColor(getResources().getColor(R.color.sleep_share_type_color));
		
		long sleepStartTime=0;
		
		long stopTime=0;
		
		if (sleepData instanceof SleepSummary) {
			
			SleepSummary sleepSummary=(SleepSummary)sleepData;
			
			// stopTime takes getTimeMillis and sleepStartTime takes getEndTimeMillis.
			// showSleepDetail puts sleepStartTime in row 2 and stopTime in row 3, under the labels
			// set below.
			stopTime=sleepData.getTimeMillis();
			
			sleepStartTime=sleepSummary.getEndTimeMillis();
			
			String deepSleepText=getString(R.string.share_day_sleep);
			
			sportInfoText.setText(getString(R.string.share_info2, deepSleepText, CommonUtils.formatTwoDigits(sleepSummary.getMonth()+1) +"." +CommonUtils.formatTwoDigits(sleepSummary.getDayOfMonth())));
			
		    // Sets the daily summary's icons and labels, replacing whatever the layout defined.
		    image11.setBackgroundResource(R.drawable.icon_deep_sleep);
		    
		    image21.setBackgroundResource(R.drawable.icon_awake);
		    
		    image31.setBackgroundResource(R.drawable.icon_bed);
		    
		    text11.setText(R.string.sleep_deep_sleep_time);
		    
		    text21.setText(R.string.sleep_end_sleep_time);
		    
		    text31.setText(R.string.sleep_start_sleep_time);
			
		}else if (sleepData instanceof WeeklySleepAverage) {
			
			WeeklySleepAverage sleepNapAverageModel=(WeeklySleepAverage)sleepData;
			
			// Weekly averages replace the per-record minutes read above, before anything is
			// displayed.
			sleepTotalTime=sleepNapAverageModel.getAverageTotalMinutes();
			
			sleepDeepTime=sleepNapAverageModel.getAverageDeepMinutes();
			
			sleepShallowTime=sleepNapAverageModel.getAverageShallowMinutes();
			
			sleepWakeTime=sleepNapAverageModel.getAverageAwakeMinutes();
			
			
			String sleepText=getString(R.string.share_week_sleep);
			
			String weekStart=DateUtils.getWeekStartText(sleepNapAverageModel.getYear(), sleepNapAverageModel.getWeekOfYear());
			
			String weekEnd=DateUtils.getWeekEndText(sleepNapAverageModel.getYear(), sleepNapAverageModel.getWeekOfYear());
			
			sportInfoText.setText(getString(R.string.share_info1, sleepText,weekStart,weekEnd));
			
			image11.setBackgroundResource(R.drawable.icon_deep_sleep);
		    
		    image21.setBackgroundResource(R.drawable.icon_light_sleep);
		    
		    image31.setBackgroundResource(R.drawable.icon_avg_awke);
		    
		    text11.setText(R.string.sleep_avg_deep_sleep_time);
		    
		    text21.setText(R.string.sleep_avg_light_sleep_time);
		    
		    text31.setText(R.string.sleep_avg_awake_time);
			
		}else if (sleepData instanceof MonthlySleepAverage) {
			
			MonthlySleepAverage monthlySleepAverage=(MonthlySleepAverage)sleepData;
			
			String mounthText=getString(R.string.share_month_sleep);
			
			String monthStart = String.valueOf(monthlySleepAverage.getMonth()+1)+".1";
			
			// Uses the same month-range construction as the step case, with getMonth zero-based.
			String monthEnd = String.valueOf(monthlySleepAverage.getMonth()+1+"."+DateUtils.daysInMonth(monthlySleepAverage.getYear(), monthlySleepAverage.getMonth()+1));
			
			sleepWakeTime=monthlySleepAverage.getAverageAwakeMinutes();
			
			sleepDeepTime=monthlySleepAverage.getAverageDeepMinutes();
			
			sleepShallowTime=monthlySleepAverage.getAverageShallowMinutes();
			
			sleepTotalTime=monthlySleepAverage.getAverageTotalMinutes();
			
			image11.setBackgroundResource(R.drawable.icon_deep_sleep);
		    
		    image21.setBackgroundResource(R.drawable.icon_light_sleep);
		    
		    image31.setBackgroundResource(R.drawable.icon_avg_awke);
		    
		    sportInfoText.setText(getString(R.string.share_info1, mounthText,monthStart,monthEnd));
		    
		    text11.setText(R.string.sleep_avg_deep_sleep_time);
		    
		    text21.setText(R.string.sleep_avg_light_sleep_time);
		    
		    text31.setText(R.string.sleep_avg_awake_time);
		}
		
		// Average records and records of any other subtype arrive here with both timestamps at 0.
		showSleepDetail(sleepStartTime,stopTime,sleepTotalTime, sleepDeepTime, sleepShallowTime, sleepWakeTime);
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.fragment_share_new, parent,false);		
	}
	
	@Override
	protected void onViewInflated(View view) {
		super.onViewInflated(view);
		if (TextUtils.equals("step", shareType)) {
			topContainerLayout.setBackground(getResources().getDrawable(R.drawable.bg_step_share));
			// Step icons are the same for every step subtype, while sleep icons are set inside
			// bindSleepInfo per subtype.
			image11.setBackgroundResource(R.drawable.pic_distance);
			image21.setBackgroundResource(R.drawable.pic_time);
			image31.setBackgroundResource(R.drawable.pic_cal);
			bindStepInfo();
		}else if (TextUtils.equals("sleep", shareType)) {
			topContainerLayout.setBackground(getResources().getDrawable(R.drawable.bg_sleep_share));
			bindSleepInfo();
		}
		// The title bar is set up after data binding and is the same for both types: an empty
		// title and a visible start button.
		mTitleBar.setTitleBackground(TitleBarLayout.BACKGROUND_OVER_PICTURE);
		mTitleBar.setVisibility(View.VISIBLE);
		mTitleBar.setTitleText("");
		mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
		mTitleBar.setTitleStartButtonDrawable(getResources().getDrawable(R.drawable.ic_arrow_left_white_normal));
		final AccountInfo account = getCurrentAccount();
		// A saved avatar file takes priority over a remote or default image. If decoding returns
		// null, the view keeps its layout image and nothing is fetched.
		File file = new File(getActivity().getFilesDir(), "avatar.png");
        if(file.exists()){
           Bitmap bitmap= BitmapFactory.decodeFile(file.getPath());
           if (bitmap!=null) {
        	   mCircleIconImageView.setImageBitmap(bitmap);
           }
        }else {
			// The remote load happens only for a non-null account whose nickname differs from the
			// literal compared here. Otherwise the bundled default head image is shown and passed
			// to saveAvatar.
			if (account != null && (account == null || !TextUtils.equals(account.getNickname(), "com.meizu.account"))) {
				// The image URL comes from the account's getCity value.
				String url=account.getCity();
				ImageLoader.getInstance().displayImage(url, mCircleIconImageView, new ImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {}
					@Override
					public void onLoadingCancelled(String imageUri, View loadingView) {}
					@Override
					public void onLoadingStarted(String imageUri, View loadingView) {
					}
					@Override
					public void onLoadingComplete(final String imageUri, View loadingView, final Bitmap loadedImage) {
						// keep a local copy of the downloaded avatar
						new Thread(new Runnable() {
						// Runs on a new plain thread and uses the application context from
						// MainApp.get() rather than the fragment's activity.
						public void run() {
						CommonUtils.saveAvatar(MainApp.get(), loadedImage);
							}
						}).start();
					}
				});
			}else {
				// The default image is decoded on the calling thread and shown at once; only the
				// saveAvatar call goes to a separate thread.
				final Bitmap defaultBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.circle_image_head_default);
				mCircleIconImageView.setImageBitmap(defaultBitmap);
				new Thread(new Runnable() {
					public void run() {
					CommonUtils.saveAvatar(MainApp.get(), defaultBitmap);
						}
					}).start();
			}
		}
        // A stored user name replaces the layout text only when it is non-empty.
        String nickNmame=AppSettings.getInstance().getUserName();
        if (!TextUtils.isEmpty(nickNmame)) {
			userNameText.setText(nickNmame);
		}
        // The installed-app lookup starts last, so share taps made before it answers see a null
        // map.
        loadInstalledApps();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host is not a ShareActivity. All four share
		// callbacks call methods on this reference.
		shareActivity=(ShareActivity)getActivity();
		// getArguments is dereferenced directly, so the fragment must be created through a
		// newInstance factory.
		shareType=getArguments().getString("share_type");
		if (TextUtils.equals("step", shareType)) {
			stepData=getArguments().getParcelable("data");
		}else if (TextUtils.equals("sleep", shareType)) {
			sleepData=getArguments().getParcelable("data");
		}
		// The stored stride is divided by 100, so 70 becomes 0.7, and the stored weight is divided
		// by 2. Each zero or negative result is pinned to 0.0.
		strideLength = AppSettings.getInstance().getStrideLength() / 100.0f;
		weight = AppSettings.getInstance().getWeight() / 2.0f;
		if(strideLength <= 0.0f)
            strideLength = 0.0f;

        if(weight <= 0.0f)
        	weight = 0.0f;
	}
	
	
	/**
	 * All four handlers follow one sequence: check the package key, show the loading dialog, build
	 * the image off the main thread, then pass its path to the host activity or toast a failure.
	 */
	@OnClick ( R.id.shareQQ)
	void shareQQ(){
		// A missing key and a key mapped to null both count as not installed.
		if (installedApps == null || installedApps.get("com.tencent.mobileqq")==null) {
			ToastUtils.showToastRes(getActivity(), R.string.share_not_install_qq);
			return;
		}
		loadingDialog=DialogUtils.showLoadingDialog(getActivity(), getString(R.string.router_loading_process));
		// subscribeOn(io) moves the subscription off the UI thread, and observeOn(mainThread)
		// brings the callbacks back so the dialog and toast calls run on the UI thread.
		StepDetailRepository.getInstance().saveShareImage(getActivity(),mTitleBar,shareLayout,bottomContainerLayout)
		.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {

			@Override
			public void call(File data) {
				DialogUtils.dismissDialog(loadingDialog);
				// Passes null as the first argument, along with the file path.
				shareActivity.shareToQq(null, data.getAbsolutePath());
			}
        }, new Action1<Throwable>() {
        	
			@Override
			public void call(Throwable error) {
				DialogUtils.dismissDialog(loadingDialog);
				ToastUtils.showToastRes(getActivity(), R.string.share_fail);
			}
			
		});
	}
	
	
	@OnClick ( R.id.shareMoment)
	void shareWeChatMoment(){
		if (installedApps == null || installedApps.get("com.tencent.mm")==null) {
			ToastUtils.showToastRes(getActivity(), R.string.share_not_install_wechat);
			return;
		}
		
		loadingDialog=DialogUtils.showLoadingDialog(getActivity(), getString(R.string.router_loading_process));
		StepDetailRepository.getInstance().saveShareImage(getActivity(),mTitleBar,shareLayout,bottomContainerLayout)
		.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {

			@Override
			public void call(File data) {
				DialogUtils.dismissDialog(loadingDialog);
				// The trailing 1 here, against 0 in shareWeiChat, is the only difference between
				// these two share calls.
				shareActivity.shareToWeChat("",data.getAbsolutePath(),1);
			}
        }, new Action1<Throwable>() {
        	
			@Override
			public void call(Throwable error) {
				DialogUtils.dismissDialog(loadingDialog);
				ToastUtils.showToastRes(getActivity(), R.string.share_fail);
			}
			
		});
	}
	
	@OnClick ( R.id.shareWeChat)
	void shareWeiChat(){
		if (installedApps == null || installedApps.get("com.tencent.mm")==null) {
			ToastUtils.showToastRes(getActivity(), R.string.share_not_install_wechat);
			return;
		}
		loadingDialog=DialogUtils.showLoadingDialog(getActivity(), getString(R.string.router_loading_process));
		StepDetailRepository.getInstance().saveShareImage(getActivity(),mTitleBar,shareLayout,bottomContainerLayout)
		.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {

			@Override
			public void call(File data) {
				Logger.thirdLog.debug(logTag, "call(File file):"+data.getAbsolutePath());
				// Here the dialog is dismissed after the share call returns, unlike in shareQQ and
				// shareWeChatMoment.
				shareActivity.shareToWeChat("",data.getAbsolutePath(),0);
				DialogUtils.dismissDialog(loadingDialog);
			}
        }, new Action1<Throwable>() {
        	
			@Override
			public void call(Throwable error) {
				DialogUtils.dismissDialog(loadingDialog);
				ToastUtils.showToastRes(getActivity(), R.string.share_fail);
			}
			
		});
	}
	
	@OnClick ( R.id.shareWeibo)
	void showWeibo(){
		if (installedApps == null || installedApps.get("com.sina.weibo")==null) {
			ToastUtils.showToastRes(getActivity(), R.string.share_not_install_sina_weibo);
			return;
		}
		loadingDialog=DialogUtils.showLoadingDialog(getActivity(), getString(R.string.router_loading_process));
		StepDetailRepository.getInstance().saveShareImage(getActivity(),mTitleBar,shareLayout,bottomContainerLayout)
		.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {

			@Override
			public void call(File data) {
				String absolutePath = data.getAbsolutePath();
				// The path is logged at error level even on success.
				Logger.thirdLog.error(logTag, "file.getAbsolutePath():"+absolutePath);
				shareActivity.shareToWeibo("", absolutePath);
				DialogUtils.dismissDialog(loadingDialog);
			}
        }, new Action1<Throwable>() {
        	
			@Override
			public void call(Throwable error) {
				DialogUtils.dismissDialog(loadingDialog);
				// Any failure from saveShareImage ends in the same generic failure toast, with the
				// error itself discarded.
				ToastUtils.showToastRes(getActivity(), R.string.share_fail);
			}
			
		});
	}
}
