/*
 * Drives the first step of pairing a watch. onCreate announces the chosen watch with a sticky
 * ConnectWatchEvent; onViewInflated clears stale sticky events and plays a vibration animation.
 * Once the animation's total frame time has passed, a VibrateAnimationDoneEvent swaps it for a
 * confirm image and an underlined help link. Outcome events (MessageEvent, BindTimeoutEvent,
 * TextFlagEvent), or a bound watch found in onResume, open BindResultActivity with a result code
 * and finish this screen.
 */
package net.veltalio.watch.bindwatch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import net.veltalio.watch.R;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.model.BannerItem;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.ConnectWatchEvent;
import net.veltalio.watch.event.VibrateAnimationDoneEvent;
import net.veltalio.watch.event.BindTimeoutEvent;
import net.veltalio.watch.event.TextFlagEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.widget.TitleBarLayout;

public class BindFragment extends BaseFragment {
    public final static String TAG = BindFragment.class.getSimpleName();
    /**
     * Set by newInstance or read back from the activity intent in onCreate; it must be non-null
     * before onViewInflated reads its title.
     */
    private BannerItem watchInfo;
    private AnimationDrawable vibrateAnim;
    @Bind(R.id.watchVibrate) ImageView mWatchVibrate;
    @Bind(R.id.bindConfirm) ImageView mBindConfirm;
    @Bind(R.id.titleBarFrame) TitleBarLayout mTitleBar;
    @Bind(R.id.watchMac) TextView mWatchMac;
    @Bind(R.id.noVibrate) TextView mNoVibrate;

    public static BindFragment newInstance(BannerItem info) {
        BindFragment fragment = new BindFragment();
        fragment.watchInfo = info;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_bind, container, false);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        // 清除之前的事件
        EventBus.removeStickyEvent(MessageEvent.class);
        // Drops a result or animation-done event left from an earlier attempt so this screen does
        // not act on it.
        EventBus.removeStickyEvent(VibrateAnimationDoneEvent.class);

        // Must come before startVibrateAnimation, which casts this drawable to AnimationDrawable.
        mWatchVibrate.setImageResource(R.anim.watch_r22_vibrate_anim);
        mNoVibrate.setVisibility(View.INVISIBLE);
        // setFlags replaces all paint flags with only the underline flag, so anti-aliasing has to
        // be switched back on by the next line.
        mNoVibrate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mNoVibrate.getPaint().setAntiAlias(true);
        mWatchMac.setText(getString(R.string.bind_watch_mac, watchInfo.getTitle()));
        startVibrateAnimation();
    }


    @OnClick(R.id.noVibrate)
    void onClickNoVibrate() {
        // Negative button opens help through DndHelper, positive button finishes the activity; any
        // other button does nothing.
        DialogUtils.showCustomDialog(
                getActivity(),null,
                getString(R.string.bind_watch_err_tip),
                getString(R.string.util_common_remind_help),
                getString(R.string.bind_retry_bind),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            DndHelper.openHelp(getActivity(), "");
                        } else if (which == DialogInterface.BUTTON_POSITIVE) {
                            getActivity().finish();
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt by the system loses the field set by newInstance, so the hosting
        // activity's "watchinfo" extra is used instead.
        if (watchInfo == null) {
            watchInfo = (BannerItem) getActivity().getIntent().getSerializableExtra("watchinfo");
        }
        // Asks BaseFragment to register this fragment for events; the onEventMainThread methods
        // below are the handlers.
        setAutoRegisterEvent(true);
        // Posted sticky so a subscriber that registers after this call still gets the watch to
        // connect to.
        EventBus.postSticky(new ConnectWatchEvent(watchInfo));
    }

    /**
     * 启动手表震动通知
     */
    private void startVibrateAnimation() {
        // Start the animation
        vibrateAnim = (AnimationDrawable) mWatchVibrate.getDrawable();
        vibrateAnim.start();

        // 震动动画结束后，显示手表无震动提示信息和确认按钮
        int interval = 0;
        // The wait is one full pass of the animation: for frames of 300, 300 and 400 ms, interval
        // becomes 1000, so the done event is posted one second after start.
        for (int i=0; i<vibrateAnim.getNumberOfFrames(); i++) {
            interval += vibrateAnim.getDuration(i);
        }

        // TODO:Handler的使用是由风险，可能导致内存泄漏！
        Handler handler = new Handler();
        // A Handler made with no arguments is bound to the calling thread's looper, so the
        // Runnable runs back on that thread after interval milliseconds.
        handler.postDelayed(new Runnable() {
            public void run() {
            EventBus.post(new VibrateAnimationDoneEvent());
            }
        }, interval);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitleBar.setTitle(getString(R.string.bind_watch), true);
        mTitleBar.refresh();
        AppSettings settings = AppSettings.getInstance();
        // A watch already stored as bound on any resume skips the wait and opens the success
        // result directly.
        Object watchDesc = settings.getBoundWatch();
        if (watchDesc != null) {
            Logger.generalLog.debug(TAG, "BindResultActivity 5");
            Intent intent = new Intent();
            intent.setClass(getActivity(), BindResultActivity.class);
            intent.putExtra(BindResultFragment.RESULT_KEY, BindResultFragment.RESULT_SUCCESS);
            startActivity(intent);
            // Finishing takes this screen off the back stack once the result screen has been
            // started.
            getActivity().finish();
        }
    }

    public void onEventMainThread(MessageEvent event) {
        // Each handler removes its event from the sticky store first, so the same event is not
        // delivered again.
        EventBus.removeStickyEvent(event);

        Intent intent = null;
        switch (event.target) {
            case WATCH_ACCESS_SUCCESS:
                // An accepted watch that still needs activation does not lead to the result
                // screen; the handler returns and this screen keeps waiting.
                if (WatchManager.getInstance().needsActivation()) {
                    return;
                } else {
                    Logger.generalLog.debug(TAG, "BindResultActivity 2");
                    intent = new Intent();
                    intent.setClass(getActivity(), BindResultActivity.class);
                    intent.putExtra(BindResultFragment.RESULT_KEY, BindResultFragment.RESULT_SUCCESS);
                }
                break;
            /** 配对失败，发送配对失败消息 **/
            case WATCH_ACCESS_FAIL:
                intent = new Intent();
                intent.setClass(getActivity(), BindResultActivity.class);
                intent.putExtra(BindResultFragment.RESULT_KEY, BindResultFragment.RESULT_FAILURE);
                break;
            default:
                return;
        }
        startActivity(intent);
        getActivity().finish();
    }

    public void onEventMainThread(VibrateAnimationDoneEvent event) {
        EventBus.removeStickyEvent(event);
        // Stop the animation
        if (vibrateAnim != null && vibrateAnim.isRunning()) {
            vibrateAnim.stop();
        }

        mWatchVibrate.setVisibility(View.INVISIBLE);
        mNoVibrate.setVisibility(View.VISIBLE);
        // A single Animation instance started on both views makes the link and the confirm image
        // fade in together.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mNoVibrate.startAnimation(anim);

        mBindConfirm.setImageResource(R.drawable.bind_confirm_r22);
        mBindConfirm.setVisibility(View.VISIBLE);
        mBindConfirm.startAnimation(anim);
    }

    public void onEventMainThread(BindTimeoutEvent event) {
        EventBus.removeStickyEvent(event);
        Logger.generalLog.debug(TAG, "BindResultActivity 1");
        Intent intent = new Intent();
        intent.setClass(getActivity(), BindResultActivity.class);
        intent.putExtra(BindResultFragment.RESULT_KEY, BindResultFragment.RESULT_FAILURE);
        startActivity(intent);
        getActivity().finish();
    }

    public void onEventMainThread(TextFlagEvent event) {
        EventBus.removeStickyEvent(event);
        Intent intent;
        // flag true leads to success and false to the certificate failure; in both cases
        // event.message travels under ERROR_MESSAGE, and BindResultFragment shows it only for the
        // certificate failure.
        if (event.flag) {
            Logger.generalLog.debug(TAG, "BindResultActivity 3");
            intent = new Intent();
            intent.setClass(getActivity(), BindResultActivity.class);
            intent.putExtra(BindResultFragment.RESULT_KEY, BindResultFragment.RESULT_SUCCESS);
        } else {
            Logger.generalLog.debug(TAG, "BindResultActivity 4");
            intent = new Intent();
            intent.setClass(getActivity(), BindResultActivity.class);
            intent.putExtra(BindResultFragment.RESULT_KEY, BindResultFragment.RESULT_FAILURE_CERT);
        }
        intent.putExtra(BindResultFragment.ERROR_MESSAGE, event.message);
        startActivity(intent);
        getActivity().finish();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
