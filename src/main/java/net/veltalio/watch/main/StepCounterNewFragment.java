/*
 * Drives the main step-counter screen: a progress circle with distance and calories, a title bar
 * with a header background, and a list of step, sleep and related entries fed from local
 * repositories and a bound step-count service. Lifecycle callbacks load settings and stored data,
 * bind the service and start two interval timers. Bus events about Bluetooth, connection,
 * authorization and sync move the shared connectState and refresh the header, title and list.
 * Pull-to-refresh either asks the service for fresh data or falls back to the local database.
 * dailyStats, connectState, stepTarget and isBound are shared state that most handlers read and
 * rewrite.
 */
package net.veltalio.watch.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.veltalio.watch.R;
import net.veltalio.watch.account.SleepChartRepository;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.adapter.StepCounterAdapter;
import net.veltalio.watch.bindwatch.ScanActivity;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.command.PermissionHelper;
import net.veltalio.watch.event.ActivatedEvent;
import net.veltalio.watch.event.WatchAuthFailedEvent;
import net.veltalio.watch.event.WatchAuthorizedEvent;
import net.veltalio.watch.event.BluetoothStateEvent;
import net.veltalio.watch.event.AuthedLinkLostEvent;
import net.veltalio.watch.event.SyncFailedEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.ConnectWatchEvent;
import net.veltalio.watch.event.ReadyEvent;
import net.veltalio.watch.event.SyncFinishedEvent;
import net.veltalio.watch.event.StickySyncProgressEvent;
import net.veltalio.watch.event.StartEvent;
import net.veltalio.watch.event.StateChangeEvent;
import net.veltalio.watch.event.StateChangedEvent;
import net.veltalio.watch.event.SyncRequestEvent;
import net.veltalio.watch.event.WearStatusEvent;
import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.SlidePanelActivity;
import net.veltalio.watch.lib.base.BaseService;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.FileUtils;
import net.veltalio.watch.lib.util.FormatUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.model.BleDevice;
import net.veltalio.watch.model.DayStepModel;
import net.veltalio.watch.model.SleepSummary;
import net.veltalio.watch.mywatch.WomanHealthActivity;
import net.veltalio.watch.service.StepCountService;
import net.veltalio.watch.sleep.SleepDetailActivity;
import net.veltalio.watch.steper.SteperCountDetailActivity;
import net.veltalio.watch.user.ClipImageActivity;
import net.veltalio.watch.user.UserManager;
import net.veltalio.watch.wearstatus.WearStatusActivity;
import net.veltalio.watch.widget.CustomeCircleProgressView;
import net.veltalio.watch.widget.XCustomeListView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.observers.Subscribers;
import rx.schedulers.Schedulers;

public class StepCounterNewFragment extends BaseFragment implements XCustomeListView.XListViewListener {

    private static final String LOG_TAG = StepCounterNewFragment.class.getSimpleName();
    private static final boolean DEBUG = Logger.enabled;
    /**
     * Maps popup menu keys to string ids. SparseArray keeps keys sorted ascending, so -3276800
     * (default picture) sits at index 0 and -3276799 (album) at index 1; the menu callback relies
     * on that order through keyAt.
     */
    private static SparseArray<Integer> MENU_ITEMS = new SparseArray<>(2);
    private PermissionHelper permissionChecker;
    private WatchManager watchManager;
    private StepDetailRepository stepDataManager;
    private SleepChartRepository detailLoader;
    /**
     * Last distance and calorie strings that refreshStepViews passed on, so the random hint text
     * is redrawn only when one of the figures changes.
     */
    private String lastDistanceText;
    private String lastCaloriesText;

    static {
        MENU_ITEMS.put(-3276800, R.string.pic_default);
        MENU_ITEMS.put(-3276799, R.string.personal_setting_select_from_album);
    }

    @Bind(R.id.titleBarFrame) TitleBarLayout mTitleBar;
    @Bind(R.id.circleProgressView) CustomeCircleProgressView mCircleProgressView;
    @Bind(R.id.calInfoText) TextView mCalInfoTex;
    @Bind(R.id.xlistView) XCustomeListView mXListView;
    @Bind(R.id.headerLayout) LinearLayout mHeaderLayout;

    private StepCounterAdapter stepAdapter;
    private StepCountService stepService;
    private Subscription refreshSubscription;
    /**
     * isBound means a watch address is stored in settings; serviceBound means a bindService call
     * succeeded and must be undone in onDestroy.
     */
    private boolean isBound;
    private boolean serviceBound;
    private Bitmap headerBitmap;

    /**
     * stepTarget, stepLength and calorieFactor are filled by loadSettings and clamped there to
     * zero or more.
     */
    private int stepTarget;
    private float stepLength;
    private float calorieFactor;

    /**
     * Stays null until first assigned; refreshHeader switches on it, and a switch on a null enum
     * throws NullPointerException, so it must be set before any refreshHeader call.
     */
    private BleDevice.State connectState;
    /**
     * Slot 0 holds today's steps and slot 2 the value passed to setYesterdayStepCount. Every slot
     * must stay non-null, because slot 0 is auto-unboxed to int in several places.
     */
    private Integer[] dailyStats = new Integer[4];
    private Dialog setTargetDialog = null;
    private Drawable calIcon;
    private Drawable distanceIcon;
    /**
     * Counts ConnectWatchEvents seen while the watch is not authorized; finishRefresh resets it to
     * zero.
     */
    private int retryCount = 0;

    @OnClick(R.id.circleProgressView)
    void showSteperCountDetail() {
        // Three outcomes, tested in order: Bluetooth off (read from the circle view's own state)
        // asks the system to enable it with request code 808; no bound watch (read from the field)
        // opens the scan screen; otherwise the header-image menu opens.
        if (mCircleProgressView.getConnectState() == BleDevice.State.BLEDISABLE) {
            Intent btIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(btIntent, 808);
        }
        else if (connectState == BleDevice.State.UNBIND) {
            startActivity(new Intent(getActivity(), ScanActivity.class));
        }
        else {

            DialogUtils.showListTextPopup(getActivity(), MENU_ITEMS, new DialogUtils.IntSelectListener() {
                @Override
                public void onSelected(int id) {
                    // id is the chosen row position, and keyAt turns it back into the menu key,
                    // e.g. row 1 gives -3276799, the album entry.
                    switch (MENU_ITEMS.keyAt(id)) {
                        case -3276799:
                            // The picker opens only when both calls return true; with && the write
                            // permission is requested only after the read request returns true.
                            if (permissionChecker.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    && permissionChecker.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                pickHeaderImage();
                            }
                            break;
                        case -3276800:
                            // Clearing the stored path and dropping the bitmap leaves headerBitmap
                            // null, so refreshHeader falls back to the plain or time-of-day
                            // background.
                            AppSettings.getInstance().setHeaderImagePath("");
                            if (headerBitmap != null && !headerBitmap.isRecycled()) {
                                headerBitmap.recycle();
                                headerBitmap = null;
                            }
                            refreshHeader();
                            break;
                    }
                }
            });
        }
    }


    /**
     * Hides the hint while the watch is not authorized; otherwise shows one of four comparison
     * texts built from the given calorie or distance figure, with a matching icon on the left.
     */
    private void updateCalorieText(float calorie, float distance) {
        TextView v;
        if (!WatchManager.getInstance().isAuthed()) {
            mCalInfoTex.setVisibility(View.GONE);
            return;
        }
        else {
            mCalInfoTex.setVisibility(View.VISIBLE);
        }
        // Math.random() lies in [0,1), so ceil(x*4) gives 1 to 4, and 0 only when random returns
        // exactly 0.0; 1 and 0 fall to the default case. Example: 0.3 gives 1.2, ceiled to 2, the
        // calorie text of case 2. Each text comes up about a quarter of the time.
        int type = (int) Math.ceil(Math.random() * 4);
        switch (type){
            case 2:
                String diC1 = FormatUtils.formatRatio(calorie, 62);
                diC1 = getString(R.string.main_mutton_of_shashlik, diC1);
                mCalInfoTex.setText(diC1);
                v = mCalInfoTex;
                v.setCompoundDrawables(calIcon, null, null, null);
                break;
            case 3:
                String diC2 = FormatUtils.formatRatio(calorie, 14);
                diC2 = getString(R.string.main_potato_of_chips, diC2);
                mCalInfoTex.setText(diC2);
                v = mCalInfoTex;
                v.setCompoundDrawables(calIcon, null, null, null);
                break;
            case 4:
                // Only this case uses distance and the distance icon; the other three use calorie
                // and the calorie icon. setCompoundDrawables needs drawable bounds, which onCreate
                // sets.
                String diC3 = FormatUtils.formatRatio(distance, 0.4F);
                diC3 = getString(R.string.main_of_playground, diC3);
                mCalInfoTex.setText(diC3);
                v = mCalInfoTex;
                v.setCompoundDrawables(distanceIcon, null, null, null);
                break;
            default:
                String diC5 = FormatUtils.formatRatio(calorie, 116);
                diC5 = getString(R.string.main_bowl_of_rice, diC5);
                mCalInfoTex.setText(diC5);
                v = mCalInfoTex;
                v.setCompoundDrawables(calIcon, null, null, null);
        }

    }

    private void openStepDetail(int defaultPos){
        Intent openStepDetailIntent = new Intent(getActivity(), SteperCountDetailActivity.class);
        openStepDetailIntent.putExtra("index", defaultPos);
        startActivity(openStepDetailIntent);
    }



    private final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openDrawer();
        }
    };

    private final View.OnLongClickListener titleLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            // Toggles the wear-state debug title. Enabling hands the title to the WearStatusEvent
            // handler; disabling restores the normal title at once.
            boolean enabled = !AppSettings.getInstance().isWearStateDebug();
            AppSettings.getInstance().setWearStateDebug(enabled);

            if (enabled) {
                EventBus.post(new ReadyEvent());
            } else {
                updateTitle(WatchManager.getInstance().isActivated());
            }

            return false;
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a BaseService.ServiceBinder or the cast throws. stepService is
            // set only here, some time after bindService has returned.
            stepService = (StepCountService) ((BaseService.ServiceBinder) service).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // serviceBound is left as it is, so onDestroy still unbinds after a disconnect.
            stepService = null;
        }
    };

    /**
     * Sets the title from the activation flag. Dev mode shows the device's toString() where a
     * device exists. While wear-state debug is on, the title belongs to the WearStatusEvent handler, so
     * only a ReadyEvent is posted.
     */
    private void updateTitle(boolean isActive) {
        if (AppSettings.getInstance().isWearStateDebug()) {
            EventBus.post(new ReadyEvent());
            return;
        }
        if (isActive) {
            if (BaseApp.getInstance().isAlphaBuild() && WatchManager.getInstance().getGatt() != null) {
                mTitleBar.setTitleText(WatchManager.getInstance().getGatt().toString());
            } else {
                mTitleBar.setTitleText(getString(R.string.app_name));
            }
        } else {
            if (BaseApp.getInstance().isAlphaBuild()) {
                if (WatchManager.getInstance().getGatt() != null) {
                    mTitleBar.setTitleText(WatchManager.getInstance().getGatt().toString() + "(inactive)");
                } else {
                    mTitleBar.setTitleText(getString(R.string.app_name) + "(inactive)");
                }
            } else {
                mTitleBar.setTitleText(getString(R.string.app_name) + "(inactive)");
            }
        }
    }


    /**
     * With no connected service this only binds, passing the doAction extra; needRequestStepData
     * then has no effect, and the data request happens on a later call once onServiceConnected has
     * set stepService.
     */
    private void bindStepService(boolean needRequestStepData) {
        if (stepService == null) {
            if (DEBUG){
                Logger.thirdLog.debug(LOG_TAG, "bindService()");
            }
            Intent startIntent = new Intent(getActivity(), StepCountService.class);
            startIntent.putExtra("doAction", 538313733);
            // The OR keeps serviceBound true once any bind has succeeded, so a later failed bind
            // cannot hide a binding that onDestroy must still release.
            serviceBound = getActivity().bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE) || serviceBound;
        }
        else if (needRequestStepData) {
            if (DEBUG){
                Logger.thirdLog.debug(LOG_TAG, "mStepCountService.startGetStepData()");
            }
            stepService.requestStepCount();
        }

    }

    /**
     * Sets the title, header background and circle state from connectState: AUTHED uses the chosen
     * picture or a time-of-day picture, UNBIND and BLEDISABLE use a plain colour, and every other
     * state shows the connecting title over the plain colour.
     */
    private void refreshHeader() {
        switch (connectState) {
            case AUTHED:
                updateTitle(WatchManager.getInstance().isActivated());
                // The break inside this branch keeps the custom picture and skips the time-of-day
                // fallback.
                if (headerBitmap != null) {
                    mHeaderLayout.setBackground(new BitmapDrawable(getResources(), headerBitmap));
                    break;
                }
                mHeaderLayout.setBackground(null);
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                // 06:00 to 17:59 gets the morning picture; e.g. 17:59 is morning and 18:00 is
                // night, as is 05:59.
                if (hour >= 6 && hour < 18) {
                    mHeaderLayout.setBackgroundResource(R.drawable.pic_morning);
                } else {
                    mHeaderLayout.setBackgroundResource(R.drawable.pic_night);
                }
                break;
            case UNBIND:
            case BLEDISABLE:
                updateTitle(WatchManager.getInstance().isActivated());
                mHeaderLayout.setBackground(null);
                mHeaderLayout.setBackgroundColor(getResources().getColor(R.color.step_header_bg_color));
                break;
            default:
                if (BaseApp.getInstance().isAlphaBuild()) {
                    updateTitle(WatchManager.getInstance().isActivated());
                }else {
                    mTitleBar.setTitleText(getString(R.string.steper_count_connectting_title));
                }
                mHeaderLayout.setBackground(null);
                mHeaderLayout.setBackgroundColor(getResources().getColor(R.color.step_header_bg_color));
        }
        // The circle view keeps its own copy of the state, which showSteperCountDetail reads back
        // to detect BLEDISABLE.
        mCircleProgressView.setConnectState(connectState);
    }

    private void loadSettings() {
        stepTarget = AppSettings.getInstance().getStepTarget();
        // Scales the stored step length by 1/100, e.g. 70 becomes 0.7; the calorie factor is half
        // the stored calorie base.
        stepLength = AppSettings.getInstance().getStepLength() / 100.0f;
        calorieFactor = (AppSettings.getInstance().getCalorieBase() / 2.0f);
        dailyStats[0] = AppSettings.getInstance().getTodaySteps();
        // The adapter receives stepTarget before the clamping below, so a negative stored target
        // reaches the adapter unchanged while the field becomes 0.
        stepAdapter.setGoal(stepTarget);
        stepAdapter.setStepCount(dailyStats[0]);
        stepAdapter.notifyDataSetChanged();

        if (DEBUG) {
            Logger.thirdLog.debug(LOG_TAG, "initNumber() stepTarget:" + stepTarget);
        }

        if (stepTarget <= 0) {
            stepTarget = 0;
        }
        if (stepLength <= 0) {
            stepLength = 0;
        }
        if (calorieFactor <= 0) {
            calorieFactor = 0;
        }
    }

    private void showSyncHint() {
        if (watchManager.isAuthed()) {
            mXListView.setProgressTitle(getString(R.string.steper_count_syncing_data));
        } else {
            mXListView.setSyncHint(getString(R.string.steper_count_connect_watch), getString(R.string.steper_count_connect_watch_sync_data));
        }
    }

    /**
     * Used when no watch is bound: disables pull refresh, clears record and sleep data and zeroes
     * every slot of dailyStats, which keeps each slot non-null.
     */
    private void resetStepData() {
        mXListView.setPullRefreshEnable(false);
        stepAdapter.setRecordData((DayStepModel) null);
        stepAdapter.setSleepData((SleepSummary)null);
        dailyStats[0] = 0;
        dailyStats[1] = 0;
        dailyStats[2] = 0;
        dailyStats[3] = 0;
        stepAdapter.setGoal(0);
        stepAdapter.setStepCount(0);
        stepAdapter.setYesterdayStepCount(0);
        stepAdapter.notifyDataSetChanged();
    }

    private void loadDbData() {
        if (DEBUG){
            Logger.thirdLog.debug(LOG_TAG, "loadDBData()");
        }
        // Calendar.MONTH is zero-based, so the loaders receive 0 for January.
        Calendar cal = Calendar.getInstance();
        // Starts three independent loads on the io scheduler with results delivered on the main
        // thread; their completion order is not fixed.
        stepDataManager.loadDayTotals(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), DateUtils.yesterday(new Date()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer[]>() {
                    @Override
                    public void call(Integer[] stepSummaries) {
                        if (DEBUG) {
                            Logger.thirdLog.debug(LOG_TAG, "countObservable()");
                        }

                        // Replaces the whole array with the emitted one, so whether every slot is
                        // non-null now depends on what loadDayTotals emits.
                        dailyStats = stepSummaries;
                        stepAdapter.setStepCount(dailyStats[0]);
                        stepAdapter.setYesterdayStepCount(dailyStats[2]);
                        stepAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DEBUG) {
                            Logger.thirdLog.debug(LOG_TAG, "countObservable() call(Throwable throwable)");
                        }
                        // dailyStats keeps its previous values.
                    }
                });

        stepDataManager.loadDayDetail(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DayStepModel>() {
                    @Override
                    public void call(DayStepModel stepSummary) {
                        if (DEBUG) {
                            Logger.thirdLog.debug(LOG_TAG, "steperDetailObservable()");
                        }
                        stepAdapter.setRecordData(stepSummary);

                        // Both the detail and sleep loads call finishRefresh, on success or error,
                        // so whichever completes first stops the pull-refresh indicator.
                        finishRefresh();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DEBUG) {
                            Logger.thirdLog.debug(LOG_TAG, "steperDetailObservable() call(Throwable throwable)");
                        }
                        finishRefresh();
                    }
                });

        detailLoader.loadDailyStats(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SleepSummary>() {
                    @Override
                    public void call(SleepSummary summary) {
                        if (DEBUG) {
                            Logger.thirdLog.debug(LOG_TAG, "steperDetailObservable()");
                        }
                        stepAdapter.setSleepData(summary);

                        finishRefresh();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DEBUG) {
                            Logger.thirdLog.debug(LOG_TAG, "steperDetailObservable() call(Throwable throwable)");
                        }
                        finishRefresh();
                    }
                });
    }

    /**
     * Reloads only today's sleep summary; unlike loadDbData it leaves the refresh state and
     * retryCount alone.
     */
    private void loadDetailData(){
        Calendar cal = Calendar.getInstance();
        detailLoader.loadDailyStats(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SleepSummary>() {
                    @Override
                    public void call(SleepSummary summary) {
                        if (DEBUG) {
                            Logger.thirdLog.debug(LOG_TAG, "steperDetailObservable()");
                        }

                        stepAdapter.setSleepData(summary);

                        stepAdapter.notifyDataSetChanged();

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DEBUG) {
                            Logger.thirdLog.debug(LOG_TAG, "steperDetailObservable() call(Throwable throwable)");
                        }
                    }
                });
    }

    /**
     * Re-reads the bound address and connection state, redraws the header, then fills the circle
     * with progress, distance and calories computed from dailyStats[0].
     */
    private void refreshStepViews() {
        isBound = !TextUtils.isEmpty(AppSettings.getInstance().getBoundAddress());
        connectState = isBound ? WatchManager.getInstance().getGattState() : BleDevice.State.UNBIND;
        refreshHeader();
        if (isBound) {
            mCircleProgressView.setProgress(stepTarget, dailyStats[0]);

            String distance = FormatUtils.formatDistanceKm(dailyStats[0], stepLength);
            String calories = FormatUtils.formatCaloriesBurned(dailyStats[0], calorieFactor);
            String centerText = getString(R.string.steper_count_data_km_k, distance, calories);
            mCircleProgressView.setSubtitle(centerText);
            // The hint is redrawn only when authorized and a figure changed; when authorized and
            // nothing changed the method returns and the current hint stays.
            if (WatchManager.getInstance().isAuthed() && (!TextUtils.equals(distance, lastDistanceText) || !TextUtils.equals(calories, lastCaloriesText))) {
                lastCaloriesText = calories;
                lastDistanceText = distance;
                // Float.valueOf needs both formatted strings to be plain decimal numbers,
                // otherwise it throws NumberFormatException.
                updateCalorieText(Float.valueOf(calories), Float.valueOf(distance));
                return;
            }
            if (WatchManager.getInstance().isAuthed()) {
                return;
            }
        }
        // Reached when no watch is bound or the watch is not authorized; in the unauthorized case
        // updateCalorieText hides the hint.
        updateCalorieText(0.0f, 0.0f);
    }

    /**
     * onResume wraps this subscriber with Subscribers.from, so onPause cancels only the wrapper
     * and the same object can be subscribed again on the next resume.
     */
    Subscriber<Long> refreshSubscriber = new Subscriber<Long>(){
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onNext(Long aLong) {
            onTick(aLong);
        }

        public void onTick(Long tick) {
            // Each tick asks the service for step data only while the fragment is visible and the
            // watch is authorized.
            if (isVisible() && WatchManager.getInstance().isAuthed()) {
                bindStepService(true);
            }
        }
    };

    /**
     * Subscribed directly once in onCreate and cancelled in onDestroy. RxJava's interval emits on
     * the computation scheduler, so the text is formatted on that thread and the view update is
     * posted to the main handler.
     */
    Subscriber<Long> updateSubscriber = new Subscriber<Long>(){

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onNext(Long aLong) {
            onTick(aLong);
        }

        public void onTick(Long tick) {
            if (isVisible() && WatchManager.getInstance().isAuthed()) {
                final String distance = FormatUtils.formatDistanceKm(dailyStats[0], stepLength);
                final String calories = FormatUtils.formatCaloriesBurned(dailyStats[0], calorieFactor);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateCalorieText(Float.valueOf(calories), Float.valueOf(distance));
                    }
                });
            }
        }
    };

    /**
     * Ends a pending pull refresh and redraws the list; also restarts the ConnectWatchEvent retry
     * count.
     */
    private void finishRefresh() {
        retryCount = 0;
        if (mXListView.pullRefreshing) {
            mXListView.stopRefresh();
        }
        stepAdapter.notifyDataSetChanged();
    }

    /**
     * Fire-and-forget sync: both the result and any error are ignored, and nothing touches views,
     * so no main-thread observer is set.
     */
    private void refreshUserInfo() {
        UserManager.getInstance().syncUserInfo()
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * The picked image comes back in onActivityResult under request code 60001.
     */
    private void pickHeaderImage() {
        Intent albumIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(albumIntent, 60001);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_stepcounter_new, container, false);
    }

    /**
     * The host must be a SlidePanelActivity or the cast throws; its slide panel is closed before
     * the pane opens.
     */
    public void openDrawer(){
        SlidePanelActivity activity = (SlidePanelActivity) getActivity();
        activity.closeSlidePanel();
        ((SlidingPaneLayout) activity.findViewById(R.id.slide_layout)).openPane();
    }

    @Override
    protected void onViewInflated(View rootView) {
        super.onViewInflated(rootView);

        mTitleBar.setTitleBackground(TitleBarLayout.BACKGROUND_OVER_HEADER);
        mTitleBar.setTitleGravity(TitleBarLayout.TITLE_CENTER);

        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleStartButtonDrawable(getResources().getDrawable(R.drawable.my_btn));
        mTitleBar.setTitleStartButtonOnClickListener(titleClickListener);
        mTitleBar.setTitleStartButtonOnLongClickListener(titleLongClickListener);
        updateTitle(WatchManager.getInstance().isActivated());

        // stepAdapter must already exist here; onCreate creates it.
        mXListView.setAdapter(stepAdapter);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is skipped and later positions shift down by one before asking the
                // adapter, so list position 1 maps to adapter item 0.
                if(i < 1){
                    return;
                }
                // item ids as reported by the adapter
                int id = (int) stepAdapter.getItemId(i - 1);
                Intent openDetailIntent;
                switch (id) {
                    case -103940095:
                        openStepDetail(0);
                        break;
                    case -103940094:
                        openDetailIntent = new Intent(getActivity(), SleepDetailActivity.class);
                        openDetailIntent.putExtra("index", 0);
                        startActivity(openDetailIntent);
                        break;
                    case -103940093:
                        // The woman-health screen opens only for a watch serial that DndHelper
                        // accepts, or on an alpha build.
                        if (DndHelper.isFemaleWatchSn(AppSettings.getInstance().getWatchSn()) || BaseApp.getInstance().isAlphaBuild()) {
                            openDetailIntent = new Intent();
                            openDetailIntent.setClass(
                                    getActivity().getBaseContext(),
                                    WomanHealthActivity.class);
                            startActivity(openDetailIntent);
                        }

                        break;
                }
            }
        });

        mXListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(i < 1){
                    return false;
                }
                int id = (int) stepAdapter.getItemId(i - 1);
                switch (id) {
                    case -103940096: {
                        startActivity(new Intent(getActivity(), WearStatusActivity.class));
                        break;
                    }
                }
                return false;
            }
        });
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);
        // isBound here is the value onCreate read; onResume and the event handlers update
        // pull-refresh afterwards.
        mXListView.setPullRefreshEnable(isBound);
    }


    @Override
    public void onPullRefresh() {
        // Without a bound watch the refresh ends at once with a hint; with Bluetooth off, stored
        // data is reloaded instead of syncing.
        isBound = !TextUtils.isEmpty(AppSettings.getInstance().getBoundAddress());
        if (isBound) {
            if (!CommonUtils.isBluetoothEnabled()) {
                ToastUtils.showErrorRes(getActivity(), R.string.bind_open_bt_tip);
                loadDbData();
            } else {
                showSyncHint();
                bindStepService(true);
            }
        } else {
            ToastUtils.showErrorRes(getActivity(), R.string.adjust_time_tip_bind);
            finishRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled in onViewInflated, so any load-more request is stopped
        // immediately.
        mXListView.stopLoadMore();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; every result, handled or not, still goes to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 60001: {
                    ContentResolver resolver = getActivity().getContentResolver();
                    Uri originalUri = data.getData();        //获得图片的uri
                    String picturePath = FileUtils.getPathFromUri(getActivity(), originalUri);
                    // When the uri gives no file path, the image is read through the content
                    // resolver and saved as tempMainBg.png in the app files directory, and that
                    // file's path is used.
                    if (picturePath == null) {
                        try {
                            Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                            if (photo != null) {
                                Logger.generalLog.warn(LOG_TAG, "photo 不为空");
                                CommonUtils.saveBitmapPng(getActivity(), photo, 0, 0, "tempMainBg.png", getActivity().getFilesDir().getPath());
                                photo.recycle();
                                picturePath = (getActivity().getFilesDir().getPath() + "/" + "tempMainBg.png");
                                Logger.generalLog.warn(LOG_TAG, "picturePath = " + picturePath);
                            } else {
                                Logger.generalLog.warn(LOG_TAG, "photo 为空");
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // If neither route produced a path, the clip step is skipped.
                    if (picturePath == null) {
                        break;
                    }
                    Intent clipIntent = new Intent();
                    clipIntent.setClass(getActivity(), ClipImageActivity.class);
                    clipIntent.putExtra("image_path", picturePath);
                    clipIntent.putExtra("image_name", "stepHeaderPic.png");
                    clipIntent.putExtra("image_type", "bg");
                    startActivityForResult(clipIntent, 60002);
                    break;
                }
                case 60002: {
                    // Reads the file named by the image_name extra above from the app files
                    // directory; when it is absent nothing changes.
                    File to = new File(getActivity().getFilesDir(), "stepHeaderPic.png");
                    if (to.exists()) {
                        if (headerBitmap != null && !headerBitmap.isRecycled()) {
                            headerBitmap.recycle();
                            headerBitmap = null;
                        }
                        // decodeFile returns null for an unreadable file; the path is still
                        // stored, and refreshHeader then shows the time-of-day picture.
                        headerBitmap = BitmapFactory.decodeFile(to.getAbsolutePath());
                        AppSettings.getInstance().setHeaderImagePath(to.getAbsolutePath());
                        refreshHeader();
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAutoRegisterEvent(true);

        permissionChecker = new PermissionHelper(getActivity());
        watchManager = WatchManager.getInstance();
        stepDataManager = StepDetailRepository.getInstance();
        detailLoader = SleepChartRepository.getInstance();
        stepAdapter = new StepCounterAdapter(getActivity());
        // Fills every slot so the auto-unboxing of dailyStats[0] elsewhere never meets null.
        dailyStats[0] = new Integer(0);
        dailyStats[1] = new Integer(0);
        dailyStats[2] = new Integer(0);
        dailyStats[3] = new Integer(0);
        isBound = !TextUtils.isEmpty(AppSettings.getInstance().getBoundAddress());
        stepAdapter.setShowDetails(isBound);
        String path = AppSettings.getInstance().getHeaderImagePath();
        if(!TextUtils.isEmpty(path)){
            // decodeFile returns null if the stored file is missing or cannot be decoded, leaving
            // headerBitmap null.
            headerBitmap = BitmapFactory.decodeFile(path);
        }

        calIcon = getResources().getDrawable(R.drawable.icon_cal);
        distanceIcon = getResources().getDrawable(R.drawable.icon_distance);
        calIcon.setBounds(0, 0, calIcon.getMinimumWidth(), calIcon.getMinimumHeight());
        distanceIcon.setBounds(0, 0, distanceIcon.getMinimumWidth(), distanceIcon.getMinimumHeight());
        //每20秒更新一次卡路里的数据
        Observable.interval(10, 20, TimeUnit.SECONDS).subscribe(updateSubscriber);
    }

    @Override
    public void onDestroy() {
        // Unbinds whenever a bind was made, connected or not.
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
            stepService = null;
        }
        // Stops the 20-second calorie-text timer started in onCreate.
        updateSubscriber.unsubscribe();
        super.onDestroy();
    }

    public void onEventMainThread(StartEvent event) {
        openDrawer();
    }

    /**
     * Only active in wear-state debug mode: statuses -1, 0 and 1 get fixed Chinese labels (not
     * worn, unknown, worn) followed by the short time; any other status leaves the title
     * unchanged.
     */
    public void onEventMainThread(WearStatusEvent event) {
        if (!AppSettings.getInstance().isWearStateDebug()) {
            return;
        }

        String timeText = DateUtils.formatDateShort(event.timeMillis);
        switch (event.wearStatus) {
            case -1:
                mTitleBar.setTitleText("未佩戴" + timeText);
                break;
            case 0:
                mTitleBar.setTitleText("未知" + timeText);
                break;
            case 1:
                mTitleBar.setTitleText("佩戴" + timeText);
                break;
        }
    }

    public void onEventMainThread(BluetoothStateEvent event) {
        // Removing the sticky event keeps it from being delivered again on a later registration.
        EventBus.removeStickyEvent(event);
        updateTitle(event.enabled);
    }

    public void onEventMainThread(ActivatedEvent event) {
        EventBus.removeStickyEvent(event);
        updateTitle(event.activated);
    }

    public void onEventMainThread(SyncRequestEvent event) {
    }

    /**
     * Re-reads state and target, then either continues a pending pull refresh with a data request
     * or, when a service is connected, starts real-time step updates.
     */
    public void onEventMainThread(WatchAuthorizedEvent event) {
        EventBus.removeStickyEvent(event);

        connectState = watchManager.getGattState();
        refreshHeader();

        stepTarget = AppSettings.getInstance().getStepTarget();
        refreshStepViews();

        stepAdapter.setGoal(stepTarget);
        stepAdapter.notifyDataSetChanged();

        if (mXListView.pullRefreshing) {
            showSyncHint();
            bindStepService(true);
        } else if (stepService != null) {
            stepService.startRealTimeStepData();
        }

        refreshUserInfo();
    }

    /**
     * Pull refresh is only ever enabled here, never disabled, even when the watch is no longer
     * authorized.
     */
    public void onEventMainThread(StateChangeEvent event) {
        isBound = !TextUtils.isEmpty(AppSettings.getInstance().getBoundAddress());
        connectState = isBound ? watchManager.getGattState() : BleDevice.State.UNBIND;
        refreshHeader();

        if (watchManager.isAuthed()) {
            mXListView.setPullRefreshEnable(true);
        }
    }

    /**
     * Bluetooth off shows BLEDISABLE or UNBIND and ends or falls back from a refresh; authorized
     * shows AUTHED; otherwise shows CONNECTING and counts the attempt.
     */
    public void onEventMainThread(ConnectWatchEvent event) {
        if (!CommonUtils.isBluetoothEnabled()) {
            isBound = !TextUtils.isEmpty(AppSettings.getInstance().getBoundAddress());
            connectState = isBound ? BleDevice.State.BLEDISABLE : BleDevice.State.UNBIND;
            refreshHeader();
            if (!mXListView.pullRefreshing) {
                finishRefresh();
            } else {
                loadDbData();
            }
        } else if (watchManager.isAuthed()) {
            mXListView.setPullRefreshEnable(true);
            connectState = BleDevice.State.AUTHED;
            refreshHeader();
        } else {
            connectState = BleDevice.State.CONNECTING;
            refreshHeader();
            // On the sixth unauthorized event in a row loadDbData runs, and again on each later
            // one until its loaders call finishRefresh and reset the count.
            retryCount ++;
            if (mXListView.pullRefreshing && retryCount > 5) {
                loadDbData();
            }else if(retryCount > 5){
                loadDbData();
            }
        }
    }

    // Use for simple update
    public void onEventMainThread(StateChangedEvent event) {
        refreshStepViews();
    }

    public void onEventMainThread(WatchAuthFailedEvent event) {
        EventBus.removeStickyEvent(event);
        // Uses the stored isBound rather than re-reading settings.
        connectState = isBound ? watchManager.getGattState() : BleDevice.State.UNBIND;
        refreshHeader();

        if (mXListView.pullRefreshing) {
            loadDbData();
        } else {
            finishRefresh();
        }
    }

    public void onEventMainThread(AuthedLinkLostEvent event) {
        EventBus.removeStickyEvent(event);
        updateTitle(WatchManager.getInstance().isActivated());

        if (mXListView.pullRefreshing) {
            loadDbData();
        } else {
            finishRefresh();
        }
    }

    public void onEventMainThread(SyncFailedEvent event) {
        if (DEBUG){
            Logger.thirdLog.debug(LOG_TAG, "onEventMainThread(BleSyncDataFailureEvent event)");
        }
        EventBus.removeStickyEvent(event);
        if (mXListView.pullRefreshing) {
            loadDbData();
        } else {
            finishRefresh();
        }
    }

    public void onEventMainThread(SyncFinishedEvent event) {
        if (DEBUG) {
            Logger.thirdLog.debug(LOG_TAG, "onEventMainThread(BleSyncDataFinishEvent event)");
        }
        EventBus.removeStickyEvent(event);
        loadDbData();
    }

    /**
     * event.index is the progress and event.total the size, despite the local names. Example:
     * index 3 of total 12 gives 0.25, shown as 25%. A total of 0 or less avoids the division and
     * reloads stored data.
     */
    public void onEventMainThread(StickySyncProgressEvent event) {
        EventBus.removeStickyEvent(event);
        int subItemNum = event.total;
        int totalItemNum = event.index;
        if (subItemNum > 0) {
            NumberFormat numberFormat = NumberFormat.getPercentInstance();
            numberFormat.setMinimumFractionDigits(0);
            float precentFloat = (1.0f * totalItemNum) / subItemNum;
            String precentStr = numberFormat.format(precentFloat);
            mXListView.setSyncHint(getString(R.string.steper_count_sync_data), getString(R.string.steper_count_sync_data_percent, precentStr));
        } else {
            loadDbData();
        }
    }

    public void onEventMainThread(MessageEvent event) {
        switch (event.target) {
            case WATCH_REC_REALTIME_STEP:
                // Real-time steps are read back from settings rather than from the event.
                dailyStats[0] = AppSettings.getInstance().getTodaySteps();
                stepAdapter.setStepCount(dailyStats[0]);
                stepAdapter.notifyDataSetChanged();
                mCircleProgressView.setProgress(stepTarget, dailyStats[0]);
                refreshStepViews();
                break;
            case WATCH_SET_TARGET:
                // Fully qualified to tell this DialogUtils from the imported one used for
                // dismissing.
                setTargetDialog = net.veltalio.watch.lib.util.DialogUtils.showLoadingDialog(getActivity(), getString(R.string.set_target_setting), false);
                break;
            case WATCH_SET_TARGET_RESP:
                DialogUtils.dismissDialog(setTargetDialog);
                EventBus.removeStickyEvent(event);
                stepTarget = AppSettings.getInstance().getStepTarget();
                stepAdapter.setGoal(stepTarget);
                mCircleProgressView.setProgress(stepTarget, dailyStats[0]);
                refreshStepViews();
                stepAdapter.notifyDataSetChanged();
                break;
            case WATCH_SET_TARGET_FAILED_RESP:
                DialogUtils.dismissDialog(setTargetDialog);
                ToastUtils.showToastRes(getActivity(), R.string.set_target_failed);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // refreshSubscription is assigned in onResume, which always runs before onPause.
        refreshSubscription.unsubscribe();
        if (stepService != null) {
            stepService.setResumed(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadSettings must run before the circle is drawn, since it puts today's stored steps
        // into dailyStats[0].
        loadDetailData();
        loadSettings();
        stepAdapter.initItems();
        stepAdapter.notifyDataSetChanged();
        mCircleProgressView.setProgress(stepTarget, dailyStats[0]);
        isBound = !TextUtils.isEmpty(AppSettings.getInstance().getBoundAddress());
        stepAdapter.setShowDetails(isBound);
        refreshStepViews();
        if (isBound) {
            refreshUserInfo();
            stepAdapter.notifyDataSetChanged();
            mXListView.setPullRefreshEnable(true);
            loadDbData();
            // connectState is overridden after refreshStepViews has drawn the header, so this
            // value appears at the next refreshHeader call.
            if (!CommonUtils.isBluetoothEnabled()) {
                connectState = BleDevice.State.BLEDISABLE;
            } else if (CommonUtils.isBluetoothEnabled()) {
                connectState = BleDevice.State.CONNECTING;
                bindStepService(false);
            }
        } else {
            connectState = BleDevice.State.UNBIND;
            mXListView.stopRefresh();
            resetStepData();
        }

        if (stepService != null) {
            stepService.setResumed(true);
        }
        //订阅一个长周期的刷新处理 10分钟刷新一次
        refreshSubscription = Observable.interval(5, 600, TimeUnit.SECONDS).subscribe(Subscribers.from(refreshSubscriber));
    }
}
