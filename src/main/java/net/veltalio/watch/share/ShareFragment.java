/*
 * Builds a share card for step or sleep statistics and lets the user send a snapshot of it to one
 * of four social targets. onCreate reads the share type and data record from the arguments, and
 * stride and weight from app settings. onViewInflated, which relies on those values, then picks
 * the background, fills the text cells through bindStepData or bindSleepData, and loads the avatar
 * and user name. Each share button checks a per-app flag, renders the layout to an image file on
 * an io thread and hands the file path to the host ShareActivity. A loading dialog is shown while
 * the file is produced.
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

import net.veltalio.watch.R;
import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.account.model.AccountInfo;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.DialogUtils;
import net.veltalio.watch.lib.util.FormatUtils;
import net.veltalio.watch.lib.util.Logger;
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

public class ShareFragment extends BaseFragment {
    private static final String TAG = "ShareFragment";
    private static final boolean DEBUG = Logger.enabled;
    @Bind(R.id.shareContainer)
    LinearLayout shareContainerLayout;
    @Bind(R.id.shareLayout)
    LinearLayout shareLayout;
    @Bind(R.id.iconCircleImage)
    CircleImageView mCircleIconImageView;
    @Bind(R.id.shareWeChat)
    ImageView mShareWeChatImageView;
    @Bind(R.id.shareMoment)
    ImageView mShareMomentImageView;
    @Bind(R.id.shareQQ)
    ImageView mShareQQView;
    @Bind(R.id.shareWeibo)
    ImageView mShareWeiboImageView;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.userNameText)
    TextView userNameText;
    @Bind(R.id.infoText)
    TextView sportInfoText;
    @Bind(R.id.stepNumText)
    RichTextView stepNumberText;
    @Bind(R.id.leftText1)
    TextView leftText;
    @Bind(R.id.leftText2)
    RichTextView leftRitchText;
    @Bind(R.id.centerText1)
    TextView centerText;
    @Bind(R.id.centerText2)
    RichTextView centerRitchText;
    @Bind(R.id.rightText1)
    TextView rightText;
    @Bind(R.id.rightText2)
    RichTextView rightRitchText;
    /**
     * Holds either "step" or "sleep". It decides which of stepData and sleepData is filled and
     * which bind path runs. Any other value leaves both records null and skips data binding.
     */
    private String shareType;
    private StepModel stepData;
    private SleepRecord sleepData;
    /**
     * Shared by all four share handlers. Each callback dismisses whatever dialog this field refers
     * to when the callback runs.
     */
    private Dialog loadingDialog;
    /**
     * The stride setting divided by 100, with zero or negative results clamped to 0. It is passed
     * to formatDistanceKm.
     */
    private float strideRatio;
    /**
     * Half the weight setting, with zero or negative results clamped to 0. It is passed to
     * formatCaloriesBurned.
     */
    private float weightFactor;
    private ShareActivity shareActivity;
    /**
     * Index 0 gates both WeChat buttons, index 1 gates QQ and index 2 gates Weibo. A false entry
     * shows a "not installed" toast instead of sharing.
     */
    private boolean[] appInstalled = new boolean[3];

    /**
     * Fills the headline and the three detail cells for sleep. The layout is chosen only by the
     * timestamps: both nonzero selects the date layout, and otherwise the duration layout is used.
     * Minutes are split into hours and remainder for the format string, so 135 minutes becomes (2,
     * 15).
     */
    private void showSleepDetail(long startTimeMillis,
                                 long endTimeMillis,
                                 int totalMinutes,
                                 int deepMinutes,
                                 int shallowMinutes,
                                 int awakeMinutes) {
        // summary data
        if (startTimeMillis != 0 && endTimeMillis != 0) {
            // The headline shows total sleep in both branches. It uses size 128 against 72 for the
            // cells and the sleep accent colour for the secondary part.
            stepNumberText.applyDigitStyle(
                    getActivity().getString(R.string.sleep_count_time,
                            totalMinutes / 60, totalMinutes % 60),
                    128,
                    36,
                    getResources().getColor(R.color.text_white),
                    getResources().getColor(R.color.sleep_share_type_color)
            );
            // In the date layout the left and center cells show the start and end of the night as
            // formatted dates, not durations.
            leftRitchText.setText(DateUtils.formatDateAlt(startTimeMillis));
            centerRitchText.setText(DateUtils.formatDateAlt(endTimeMillis));
            rightRitchText.applyDigitStyle(
                    getString(R.string.sleep_count_time, deepMinutes / 60, deepMinutes % 60),
                    72,
                    36,
                    getResources().getColor(R.color.text_white),
                    getResources().getColor(R.color.light_gray)
            );
        }
        // non-summary data
        else {
            stepNumberText.applyDigitStyle(
                    getActivity().getString(R.string.sleep_count_time,
                            totalMinutes / 60, totalMinutes % 60),
                    128,
                    36,
                    getResources().getColor(R.color.text_white),
                    getResources().getColor(R.color.sleep_share_type_color)
            );
            // In the duration layout the left cell repeats the total, the center cell shows light
            // sleep and the right cell shows deep sleep.
            leftRitchText.applyDigitStyle(
                    getString(R.string.sleep_count_time, totalMinutes / 60, totalMinutes % 60),
                    72, 36,
                    getResources().getColor(R.color.text_white),
                    getResources().getColor(R.color.light_gray)
            );
            centerRitchText.applyDigitStyle(
                    getString(R.string.sleep_count_time, shallowMinutes / 60, shallowMinutes % 60),
                    72,
                    36,
                    getResources().getColor(R.color.text_white),
                    getResources().getColor(R.color.light_gray)
            );
            rightRitchText.applyDigitStyle(
                    getString(R.string.sleep_count_time, deepMinutes / 60, deepMinutes % 60),
                    72,
                    36,
                    getResources().getColor(R.color.text_white),
                    getResources().getColor(R.color.light_gray)
            );
        }
    }

    /**
     * Prefers getAccount and falls back to getCurrentAccount. The result can still be null, and
     * onViewInflated checks for that before using it.
     */
    private AccountInfo currentAccount() {
        AccountInfo account = AccountManager.getInstance().getAccount();
        if (account == null) {
            account = AccountManager.getInstance().getCurrentAccount();
        }
        return account;
    }

    private void setupExtras() {
    }

    /**
     * Sets the period label from the concrete StepModel subtype, then fills the step count,
     * distance, active time and calories from the shared StepModel getters. A subtype other than
     * the three handled here leaves the period label unchanged, but the statistics are still
     * filled.
     */
    private void bindStepData() {
        // data time info
        if (stepData instanceof DayStepModel) {
            String desc = getString(R.string.share_day);
            DayStepModel dayStepModel = (DayStepModel) stepData;
            // The month is zero-based, so 1 is added before padding. For example month 2 with day
            // 5 is shown as the third month and fifth day, joined by a dot.
            String data = CommonUtils.formatTwoDigits(dayStepModel.month + 1) + "." + CommonUtils.formatTwoDigits(dayStepModel.dayOfMonth);
            sportInfoText.setText(getString(R.string.share_info2, desc, data));
        } else if (stepData instanceof WeekStepModel) {
            WeekStepModel weekStepModel = (WeekStepModel) stepData;
            String desc = getString(R.string.share_week);
            String start = DateUtils.getWeekStartText(weekStepModel.year, weekStepModel.weekOfYear);
            String end = DateUtils.getWeekEndText(weekStepModel.year, weekStepModel.weekOfYear);
            sportInfoText.setText(getString(R.string.share_info1, desc, start, end));
        } else if (stepData instanceof MonthStepModel) {
            MonthStepModel monthStepModel = (MonthStepModel) stepData;
            String desc = getString(R.string.share_month);
            // Java evaluates the leading int addition first and only then concatenates. Month 4
            // therefore yields "5.1", not "41.1".
            String start = monthStepModel.month + 1 + ".1";
            // daysInMonth receives the 1-based month, the same value shown in the label, and its
            // result becomes the end day.
            String end = monthStepModel.month + 1 + "." + DateUtils.daysInMonth(monthStepModel.year, monthStepModel.month + 1);
            sportInfoText.setText(getString(R.string.share_info1, desc, start, end));
        }

        int stepCount = stepData.getTotalStepCount();
        // step info
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Counts longer than six digits get the smaller base size. 1234567 has 7 characters and
        // gives 4, while 98765 gives 6.
        int len = String.valueOf(stepCount).length() > 6 ? 4 : 6;
        // The base size is multiplied by screen density before dpToPx converts it, and the result
        // goes to setTextSize.
        int stepTextSize = CommonUtils.dpToPx(getActivity(), len * dm.density);
        stepNumberText.setTextSize(stepTextSize);
        stepNumberText.setText(String.valueOf(stepCount));

        // step distance
        String distance = FormatUtils.formatDistanceKm(stepCount, strideRatio);
        leftRitchText.applyDigitStyle(
                getString(R.string.steper_detail_item_step_km, distance),
                72,
                36,
                getResources().getColor(R.color.text_white),
                getResources().getColor(R.color.light_gray)
        );

        // step time
        String time = FormatUtils.formatMinutesFromSeconds(stepData.getActiveMinutes());
        centerRitchText.applyDigitStyle(
                getString(R.string.share_time_detail, time),
                72,
                36,
                getResources().getColor(R.color.text_white),
                getResources().getColor(R.color.light_gray)
        );

        // step calory
        String calory = FormatUtils.formatCaloriesBurned(stepCount, weightFactor);
        rightRitchText.applyDigitStyle(
                getString(R.string.steper_detail_item_step_kl, calory),
                72,
                36,
                getResources().getColor(R.color.text_white),
                getResources().getColor(R.color.light_gray)
        );
    }

    /**
     * Starts from the per-record minute values and lets the weekly and monthly branches replace
     * them with averages. Only the SleepSummary branch sets timestamps, which is what makes
     * showSleepDetail pick the date layout.
     */
    private void bindSleepData() {
        int deepMinutes = sleepData.getSleepDeepMinutes();
        int shallowMinutes = sleepData.getSleepShallowMinutes();
        int totalMinutes = sleepData.getSleepTotalMinutes();
        int awakeMinutes = sleepData.getAwakeMinutes();
        long startTimeMillis = 0;
        long endTimeMillis = 0;
        // The period label takes the sleep accent colour for every sleep subtype, including ones
        // no branch below handles.
        sportInfoText.setTextColor(getResources().getColor(R.color.sleep_share_type_color));
        if (sleepData instanceof SleepSummary) {
            SleepSummary detailSummary = (SleepSummary) sleepData;
            String desc = getString(R.string.share_day_sleep);
            String data = CommonUtils.formatTwoDigits(detailSummary.getMonth() + 1) + "."
                    + CommonUtils.formatTwoDigits(detailSummary.getDayOfMonth());
            sportInfoText.setText(getString(R.string.share_info2, desc, data));
            // Only the center and right labels are replaced for a single night. The left label
            // keeps the layout's own text.
            centerText.setText(R.string.sleep_awake_sleep_share);
            rightText.setText(R.string.sleep_deep_sleep_share);
            // This is the only branch that sets nonzero start and end times. Weekly and monthly
            // data reach showSleepDetail with both at 0.
            startTimeMillis = sleepData.getTimeMillis();
            endTimeMillis = ((SleepSummary) sleepData).getEndTimeMillis();
        } else if (sleepData instanceof WeeklySleepAverage) {
            WeeklySleepAverage Detail = (WeeklySleepAverage) sleepData;
            // These averages overwrite the minutes read from the base getters above.
            shallowMinutes = Detail.getAverageShallowMinutes();
            awakeMinutes = Detail.getAverageAwakeMinutes();
            deepMinutes = Detail.getAverageDeepMinutes();
            totalMinutes = Detail.getAverageTotalMinutes();
            String desc = getString(R.string.share_week_sleep);
            String start = DateUtils.getWeekStartText(Detail.getYear(), Detail.getWeekOfYear());
            String end = DateUtils.getWeekEndText(Detail.getYear(), Detail.getWeekOfYear());
            sportInfoText.setText(getString(R.string.share_info1, desc, start, end));
            leftText.setText(R.string.sleep_avsleep_time);
            centerText.setText(R.string.sleep_avg_light_sleep_time);
            rightText.setText(R.string.sleep_avg_deep_sleep_time);
        } else if (sleepData instanceof MonthlySleepAverage) {
            MonthlySleepAverage Detail = (MonthlySleepAverage) sleepData;
            String desc = getString(R.string.share_month_sleep);
            // The same left-to-right evaluation as the step month applies, so month 0 gives "1.1".
            String start = Detail.getMonth() + 1 + ".1";
            String end = Detail.getMonth() + 1 + "." + DateUtils.daysInMonth(Detail.getYear(), Detail.getMonth() + 1);
            shallowMinutes = Detail.getAverageShallowMinutes();
            awakeMinutes = Detail.getAverageAwakeMinutes();
            deepMinutes = Detail.getAverageDeepMinutes();
            totalMinutes = Detail.getAverageTotalMinutes();
            sportInfoText.setText(getString(R.string.share_info1, desc, start, end));
            leftText.setText(R.string.sleep_avsleep_time);
            centerText.setText(R.string.sleep_avg_light_sleep_time);
            rightText.setText(R.string.sleep_avg_deep_sleep_time);
        }
        // awakeMinutes is passed along with the others.
        showSleepDetail(startTimeMillis, endTimeMillis, totalMinutes, deepMinutes, shallowMinutes, awakeMinutes);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated without attaching it to container. The caller is expected to add
        // the returned view.
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        // Chooses the background and the binding path by share type. An unknown type gets neither,
        // but the title bar and avatar are still set up.
        if (TextUtils.equals("step", shareType)) {
            shareContainerLayout.setBackground(getResources().getDrawable(R.drawable.share_step_background_drawable));
            bindStepData();
        } else if (TextUtils.equals("sleep", shareType)) {
            shareContainerLayout.setBackground(getResources().getDrawable(R.drawable.share_sleep_background_drawable));
            bindSleepData();
        }
        // The title bar is forced visible with an empty title and refreshed after its background
        // is set.
        mTitleBar.setTitleBackground(576);
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.setTitleText("");
        mTitleBar.refresh();

        // bind data
        AccountInfo account = currentAccount();
        // A cached avatar in the app's private files directory takes priority over the network and
        // the default image.
        File avatarFile = new File(getActivity().getFilesDir(), "avatar.png");


        // If the cached file exists but cannot be decoded, the view keeps its current image and no
        // other source is tried.
        if (avatarFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getPath());
            if (bitmap != null) {
                mCircleIconImageView.setImageBitmap(bitmap);
            }
        } else if (account != null && !(account != null && TextUtils.equals(account.getNickname(), "com.meizu.account"))) {
            // The account's getCity value is what is handed to ImageLoader as the image URI.
            final String avatarUrl = account.getCity();
            ImageLoader.getInstance().displayImage(avatarUrl, mCircleIconImageView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {

                    // After a successful load the bitmap is passed to CommonUtils.saveAvatar on a
                    // new thread, keeping the write off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.saveAvatar(MainApp
                                    .getInstance(), loadedImage);
                        }
                    }).start();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // The default head image is decoded once, shown immediately and also passed to
            // saveAvatar on a separate thread.
            final Bitmap defaultAvaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_image_head_default);
            mCircleIconImageView.setImageBitmap(defaultAvaBitmap);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.saveAvatar(MainApp.getInstance(), defaultAvaBitmap);
                }
            }).start();
        }
        // An empty stored user name leaves the layout's default text in place.
        String name = AppSettings.getInstance().getUserName();
        if (!TextUtils.isEmpty(name)) {
            userNameText.setText(name);
        }
        setupExtras();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareActivity = (ShareActivity) getActivity();
        shareType = getArguments().getString("share_type");
        if (TextUtils.equals("step", shareType)) {
            stepData = getArguments().getParcelable("data");
        } else if (TextUtils.equals("sleep", shareType)) {
            sleepData = getArguments().getParcelable("data");
        }
        // A stride of 75 gives 0.75 and a weight of 60 gives 30. Negative settings are clamped to
        // 0.
        strideRatio = AppSettings.getInstance().getStride() / 100f;
        weightFactor = AppSettings.getInstance().getWeight() / 2f;
        if (strideRatio <= 0) {
            strideRatio = 0f;
        }
        if (weightFactor <= 0) {
            weightFactor = 0f;
        }

    }

    /**
     * Unlike the other three handlers, this one passes null instead of mTitleBar to
     * saveShareImage. It also passes a null title to shareToQq.
     */
    @OnClick(R.id.shareQQ)
    void shareQQ() {
        if (!appInstalled[1]) {
            ToastUtils.showToastRes(getActivity(), R.string.share_not_install_qq);
            return;
        }
        loadingDialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.router_loading_process));
        // saveShareImage runs on the io scheduler and results come back on the main thread, so the
        // dialog and activity calls happen on the UI thread. Errors dismiss the dialog and show a
        // failure toast.
        StepDetailRepository.getInstance().saveShareImage(getActivity(), null, shareLayout, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {

            @Override
            public void call(File file) {

                DialogUtils.dismissDialog(loadingDialog);
                shareActivity.shareToQq(null, file.getAbsolutePath());
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {

                DialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToastRes(getActivity(), R.string.share_fail);
            }
        });
    }

    /**
     * Uses the WeChat flag and passes 1 as the last argument to shareToWeChat. The chat button
     * passes 0 instead.
     */
    @OnClick(R.id.shareMoment)
    void shareWeChatMoment() {
        if (!appInstalled[0]) {
            ToastUtils.showToastRes(getActivity(), R.string.share_not_install_wechat);
            return;
        }
        loadingDialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.router_loading_process));
        StepDetailRepository.getInstance().saveShareImage(getActivity(), mTitleBar, shareLayout, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {

            @Override
            public void call(File file) {

                DialogUtils.dismissDialog(loadingDialog);
                // The dialog is dismissed before handing off to the activity. The chat and Weibo
                // handlers dismiss it afterwards instead.
                shareActivity.shareToWeChat("", file.getAbsolutePath(), 1);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {

                DialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToastRes(getActivity(), R.string.share_fail);
            }
        });
    }

    /**
     * Shares the same snapshot as the moment button, logs the file path, then calls shareToWeChat
     * with 0.
     */
    @OnClick(R.id.shareWeChat)
    void shareWeiChat() {
        if (!appInstalled[0]) {
            ToastUtils.showToastRes(getActivity(), R.string.share_not_install_wechat);
            return;
        }
        loadingDialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.router_loading_process));
        StepDetailRepository.getInstance().saveShareImage(getActivity(), mTitleBar, shareLayout, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {

            @Override
            public void call(File file) {

                Logger.thirdLog.debug(TAG, "call(File file):" + file.getAbsolutePath());
                shareActivity.shareToWeChat("", file.getAbsolutePath(), 0);
                DialogUtils.dismissDialog(loadingDialog);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {

                DialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToastRes(getActivity(), R.string.share_fail);
            }
        });
    }

    /**
     * Gated by index 2 of appInstalled. It passes the absolute path of the rendered file to
     * shareToWeibo with an empty text argument.
     */
    @OnClick(R.id.shareWeibo)
    void showWeibo() {

        if (!appInstalled[2]) {
            ToastUtils.showToastRes(getActivity(), R.string.share_not_install_sina_weibo);
            return;
        }
        loadingDialog = DialogUtils.showLoadingDialog(getActivity(), getString(R.string.router_loading_process));
        StepDetailRepository.getInstance().saveShareImage(getActivity(), mTitleBar, shareLayout, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {
            @Override
            public void call(File file) {
                String absolutePath = file.getAbsolutePath();
                // The path is written through the error log level, although the path itself is the
                // successful result.
                Logger.thirdLog.error(TAG, "file.getAbsolutePath():" + absolutePath);
                shareActivity.shareToWeibo("", absolutePath);
                DialogUtils.dismissDialog(loadingDialog);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {

                DialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToastRes(getActivity(), R.string.share_fail);
            }
        });
    }
}
