/*
 * Shows the result of pairing and sends the user on. The result string given to newInstance picks
 * the branch in onViewInflated. Success starts four backup actions, shows the success view and
 * makes the complete button open ViewPagerActivity. Any other value posts a sticky
 * DisconnectWatchEvent, shows the failure view and makes the rebind button restart scanning.
 * onResume sets the title from the same string, and the unbind link leads to MainActivity.
 */
package net.veltalio.watch.bindwatch;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import net.veltalio.watch.R;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.DisconnectWatchEvent;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.main.MainActivity;
import net.veltalio.watch.main.MainApp;
import net.veltalio.watch.main.ViewPagerActivity;
import net.veltalio.watch.service.BackUpDataService;

public class BindResultFragment extends BaseFragment {

    public static final String TAG = BindResultFragment.class.getSimpleName();

    /**
     * Intent extra key under which BindFragment passes one of the three RESULT_ values below.
     */
    public static final String RESULT_KEY = "bindResult";
    public static final String RESULT_SUCCESS = "bindSuccess";
    public static final String RESULT_FAILURE = "bindFailure";
    public static final String RESULT_FAILURE_CERT = "secCertFailure";
    public static final String ERROR_MESSAGE = "";

    @Bind(R.id.bindSuccessView) LinearLayout mBindSuccessView;
    @Bind(R.id.bindFailedView) LinearLayout mBindFailedView;
    @Bind(R.id.bindSuccess) ImageView mBindSuccess;
    @Bind(R.id.bindFailed) ImageView mBindFailed;
    @Bind(R.id.tips) TextView mTips1;
    @Bind(R.id.tips2) TextView mTips2;
    @Bind(R.id.tips3) TextView mTips3;
    @Bind(R.id.setBgRunTips) TextView mSetBgRunTips;
    @Bind(R.id.complete) Button mComplete;
    @Bind(R.id.reBind) Button mReBind;
    @Bind(R.id.titleBarFrame) TitleBarLayout mTitleBar;
    @Bind(R.id.unbind) TextView mUnbind;
    /**
     * Read from AppSettings once, when the view is inflated; the complete button's listener uses
     * this stored value, not a fresh read.
     */
    private boolean needSyncTime;

    private String result;
    private String errorMsg;

    public static BindResultFragment newInstance(String result, String errorMsg) {
        BindResultFragment fragment = new BindResultFragment();
        fragment.result = result;
        fragment.errorMsg = errorMsg;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_bind_result, container, false);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        final AppSettings settings = AppSettings.getInstance();
        needSyncTime = settings.isNeedSyncTime();

        mUnbind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUnbind.getPaint().setAntiAlias(true);

        Button button;
        View.OnClickListener clickListener = null;
        // Only an exact RESULT_SUCCESS counts as success; null or any other string takes the
        // failure branch.
        if (TextUtils.equals(result, RESULT_SUCCESS)) {
            // Each call starts BackUpDataService separately with a single action code, so the
            // service gets four start requests.
            sendBackUpAction(538313508);
            sendBackUpAction(538313512);
            sendBackUpAction(538313507);

            sendBackUpAction(538313513);

            // 绑定成功
            mBindSuccessView.setVisibility(View.VISIBLE);
            mBindFailedView.setVisibility(View.GONE);

            mComplete.setText(R.string.common_view_bgrun_setting_guide);
            mSetBgRunTips.setVisibility(View.VISIBLE);

            button = mComplete;
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = null;
                    // 需要同步时间
                    if (needSyncTime) {
                        long time = System.currentTimeMillis();
                        settings.setLastSyncTime(time);
                        QueueCommandEvent evt = new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_SYNC_SYSTEM_TIME));
                        EventBus.postSticky(evt);

                        i = new Intent(getActivity(), ViewPagerActivity.class);
                        startActivity(i);
                    } else {
                        i = new Intent(getActivity(), ViewPagerActivity.class);
                        startActivity(i);
                    }
                    // Called after startActivity, so the next screen is already requested when
                    // MainApp is asked to finish its tracked activities.
                    MainApp.get().finishAllActivities();
                }
            };
        } else {
            EventBus.postSticky(new DisconnectWatchEvent(true));
            // 绑定失败
            mBindSuccessView.setVisibility(View.GONE);
            mBindFailedView.setVisibility(View.VISIBLE);
            // The certificate failure swaps the image and shows the three tip lines. mTips1 shows
            // errorMsg, and concatenating with "" turns a null message into the text "null".
            if (TextUtils.equals(result, RESULT_FAILURE_CERT)) {
                mBindFailed.setImageResource(R.drawable.pic_activate_fail);
                mTips1.setVisibility(View.VISIBLE);
                mTips1.setText(errorMsg + "");
                mTips2.setVisibility(View.VISIBLE);
                mTips3.setVisibility(View.VISIBLE);
            }

            // Only one of mComplete or mReBind gets a listener from this method.
            button = mReBind;
            clickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    MainApp.get().finishAllActivities();
                    // ScanActivity's own onCreate also calls finishAllActivities before it
                    // registers itself.
                    Intent intent = new Intent(getActivity(), ScanActivity.class);
                    startActivity(intent);
                }
            };
        }

        // 按钮添加监听器
        button.setOnClickListener(clickListener);
    }

    @OnClick (R.id.unbind)
     void gotoMainView() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // RESULT_FAILURE_CERT, null and any unknown value all get the certificate failure title.
        if (TextUtils.equals(result, RESULT_SUCCESS)) {
            mTitleBar.setTitle(getString(R.string.bind_bind_success), true);
        } else if (TextUtils.equals(result, RESULT_FAILURE)) {
            mTitleBar.setTitle(getString(R.string.bind_bind_failed), true);
        } else {
            mTitleBar.setTitle(getString(R.string.bind_sec_vert_failed), true);
        }
    }

    /**
     * Puts the action code in a Bundle under "doAction" and starts BackUpDataService. The intent
     * is built with MainApp.get() as context but started through the activity.
     */
    private void sendBackUpAction(int action) {
        Intent backUpIntent = new Intent(MainApp.get(), BackUpDataService.class);
        Bundle backUpBundle = new Bundle();
        backUpBundle.putInt("doAction", action);
        backUpIntent.putExtras(backUpBundle);
        getActivity().startService(backUpIntent);
    }
}
