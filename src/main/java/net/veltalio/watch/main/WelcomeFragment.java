/*
 * Runs a splash screen that styles its background by the stored watch type and shows the app
 * version by build channel. On first launch it records the launch time and zone offset, then
 * applies default settings. Each resume decides, through checkNeedLogin, whether to open
 * MainActivity or AccountLoginActivity, and posts a timed hand-off on a main-looper handler. A
 * StateChangeEvent reporting authentication can cancel that timer and hand off early. Pausing
 * cancels the timer and finishes the host activity. The handler, needLogin and startTime are
 * shared between these callbacks.
 */
package net.veltalio.watch.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.Calendar;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.event.StateChangeEvent;
import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.account.error.TokenException;
import net.veltalio.watch.lib.account.model.AccountInfo;
import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.user.AccountLoginActivity;

public class WelcomeFragment extends BaseFragment {

    public static final String TAG = "WelcomeFragment";

    /**
     * Uses the main looper so both runnables run on the UI thread and can be cancelled from
     * onResume, onPause and the event handler.
     */
    private Handler handler;
    private long startTime, stopTime, elapsedTime;
    /**
     * Set by checkNeedLogin in onResume; selects the target in startNextActivity and gates the
     * early hand-off in onEventMainThread.
     */
    private boolean needLogin;
    private boolean firstLaunch;

    @Bind(R.id.welcomeView)
    LinearLayout welcomeView;
    @Bind(R.id.version)
    TextView mVer;

    /**
     * The longer delay applies only when checkNeedLogin is true and the watch is not yet
     * authenticated; every other case waits 500 ms.
     */
    private final long timeoutDelay = 1000L;
    private final long shortDelay = 500L;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopTime = System.currentTimeMillis();
            elapsedTime = stopTime - startTime;

            Logger.generalLog.debug(TAG, "timeout period = " + elapsedTime);

            startNextActivity();
        }
    };

    /**
     * Posted from onPause rather than run inline, so the host finishes on a later main-loop pass;
     * getBaseActivity can be null once detached.
     */
    private final Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            BaseFragmentActivity btAct = getBaseActivity();
            if(btAct != null)
                btAct.finishCompat();
        }
    };

    /**
     * needLogin true opens MainActivity, false opens AccountLoginActivity; nothing starts if the
     * fragment has no activity.
     */
    private void startNextActivity() {
        Activity activity = getActivity();
        if(activity != null) {
            Intent intent = needLogin ? new Intent(activity, MainActivity.class) :
                    new Intent(activity, AccountLoginActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * A found account gives true. When findAccount throws because no account exists, or any other
     * failure occurs, the result is !firstLaunch: no account on first launch gives false and leads
     * to AccountLoginActivity.
     */
    private boolean checkNeedLogin() {
        try {
            AccountInfo account = findAccount();
            needLogin = account == null ? !firstLaunch : true;
            return needLogin;
        } catch (TokenException e) {
            e.printStackTrace();
            needLogin = !firstLaunch;
            return needLogin;
        } catch (Throwable e) {
            needLogin = !firstLaunch;
            return needLogin;
        }

    }

    /**
     * Prefers the current account, then the stored one; never returns null, throwing
     * TokenException instead.
     */
    private AccountInfo findAccount() throws TokenException {

        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
        if (account == null) {

            account = AccountManager.getInstance().getAccount();
        }

        if (account == null)
            throw new TokenException();

        return account;

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        return rootView;
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);

        // The first matching branch sets the background; a watch type matching no branch keeps the
        // layout's default.
        String wtype = AppSettings.getInstance().getWatchType();

        if (DndHelper.isFemaleWatchType(wtype, "")) {
            welcomeView.setBackgroundResource(R.drawable.splash_bg_female_x);
        } else if (DndHelper.isFemaleWatchType(wtype, "")) {
            welcomeView.setBackgroundResource(R.drawable.splash_bg_female_y);
            mVer.setTextColor(0xeeeeee);
        } else if (DndHelper.isFemaleWatchType(wtype, "")) {
            welcomeView.setBackgroundResource(R.drawable.splash_bg_female_r);
            mVer.setTextColor(0xeeeeee);
        } else if (DndHelper.isFemaleWatchType(wtype, "")) {
            welcomeView.setBackgroundResource(R.drawable.splash_bg_female_a);
        } else if (DndHelper.isFemaleWatchType(wtype, "")) {
            welcomeView.setBackgroundResource(R.drawable.splash_bg_female_e);
        } else if (DndHelper.isFemaleWatchType(wtype, "")) {
            welcomeView.setBackgroundResource(R.drawable.splash_bg_female_g);
        } else if (DndHelper.isFemaleWatchSn(wtype)) {
            welcomeView.setBackgroundResource(R.drawable.splash_bg_female_r);
        } else if (DndHelper.isMaleWatchType(wtype, "")) {
            welcomeView.setBackgroundResource(R.drawable.splash_bg_male_h);
        } else if (DndHelper.isMaleWatchType(wtype, "")) {
            welcomeView.setBackgroundResource(R.drawable.splash_bg_male_f);
        } else if (DndHelper.isMaleWatchSn(wtype)) {
            welcomeView.setBackgroundResource(R.drawable.splash_bg_male_z);
        }

        String version = CommonUtils.getAppVersionName(getActivity());

        // Any channel other than alpha or beta uses the release string.
        switch (BaseApp.getInstance().getBuildChannel().value) {
            case "alpha":
                mVer.setText(getString(R.string.about_app_name_alpha, "", version));
                break;
            case "beta":
                mVer.setText(getString(R.string.about_app_name_beta, "", version));
                break;
            default:
                mVer.setText(getString(R.string.about_app_name_release, "", version));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        handler = new Handler(Looper.getMainLooper());

        // First launch: record time and zone offset, then apply default settings
        firstLaunch = AppSettings.getInstance().isFirstLaunch();
        if (firstLaunch) {
            long ti = System.currentTimeMillis();
            AppSettings.getInstance().setFirstLaunchTime(ti);
            // ZONE_OFFSET is the raw offset from UTC in milliseconds, without daylight saving.
            int zo = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
            AppSettings.getInstance().setZoneOffset(zo);
            AppSettings.getInstance().setSettingsInitialized(true);

            DndHelper.resetDndstDefaults();

            AppSettings.getInstance().setDndInitialized(true);
        }
    }

    /**
     * Acts only when the watch is authenticated and needLogin is true; removing the timeout first
     * keeps startNextActivity from running a second time.
     */
    public void onEventMainThread(StateChangeEvent event) {

        if (WatchManager.getInstance().isAuthed() && needLogin) {
            handler.removeCallbacks(timeoutRunnable);

            stopTime = System.currentTimeMillis();
            elapsedTime = stopTime - startTime;

            Logger.generalLog.debug(TAG, "auth period = " + elapsedTime);

            startNextActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the splash for any reason, including after launching the next activity, finishes
        // the host.
        handler.removeCallbacks(timeoutRunnable);
        handler.post(pauseRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.removeCallbacks(timeoutRunnable);
        // Removing before posting keeps repeated resumes from queuing two timeouts; startTime is
        // reset so the logged period covers only this resume.
        startTime = System.currentTimeMillis();
        handler.postDelayed(timeoutRunnable, checkNeedLogin() && !WatchManager.getInstance().isAuthed() ? timeoutDelay : shortDelay);
    }

}
