/*
 * Shows a page with a title bar and a single button that launches an external app's main screen,
 * after checking that the app is installed.
 */
package net.veltalio.watch.mywatch;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.OnClick;

import net.veltalio.watch.R;
import net.veltalio.watch.account.AppInfoManager;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;

/**
 * Desc：引导打开微信的页面
 */
public class OpenWeChatFragment extends BaseFragment {
    public static final String TAG = "OpenWeChatFragment";

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_open_wechat, container, false);
    }

    @Override
    protected void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        // The title is set once here, when the view is inflated, not on each resume.
        mTitleBar.setTitle(getString(R.string.wechat_sports_open_wechat_title), true);
        mTitleBar.refresh();
    }

    @OnClick(R.id.openWechat)
    void onClickOpenWechat() {
        // Installation is checked first, and a toast is shown instead when the app is absent, so
        // startActivity is never reached for a missing app.
        if (!AppInfoManager.getInstance().hasWeChat()) {
            ToastUtils.showToastRes(getActivity(), R.string.login_uninstall_weixin);
            return;
        }

        // Builds an explicit launcher intent for a fixed package and activity.
        // FLAG_ACTIVITY_NEW_TASK starts it in its own task instead of on top of this activity's
        // task.
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
