/*
 * Lets the user pick which apps raise reminders. The fragment loads the app list from
 * AppInfoManager and marks each item from its stored reminder setting. If the manager is still
 * loading, a dialog is shown instead, and the list is loaded once AppListLoadedEvent arrives.
 * Tapping a row toggles it through the adapter. The title bar's OK button saves every item's
 * selection to AppSettings on a background thread, then finishes the activity.
 */
package net.veltalio.watch.mywatch;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import net.veltalio.watch.R;
import net.veltalio.watch.account.AppInfoManager;
import net.veltalio.watch.adapter.AppListAdapter;
import net.veltalio.watch.event.AppListLoadedEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.DialogUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.model.MenuItem;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppRemindFragment extends BaseFragment {

    public static final String TAG = AppRemindFragment.class.getSimpleName();

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.listView)
    ListView mListView;

    /**
     * Null until loadAppList runs. It is built by loadAppList, given to the adapter and iterated
     * by saveAppRemindSwitch.
     */
    List<MenuItem> appList;

    private AppListAdapter adapter;

    /**
     * Holds whichever loading dialog is current, either the wait for app info or the save in
     * progress. The event handler and both save callbacks dismiss it.
     */
    private Dialog progressDialog = null;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_app_remind, container, false);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        // If loading has already finished, the list is filled right away. Otherwise only the
        // dialog is shown here.
        if (!AppInfoManager.getInstance().isLoading()) {
            loadAppList();
        } else {
            // the list is loaded once the app info event arrives
            progressDialog = DialogUtils.showLoadingDialog(getActivity(),
                    getString(R.string.set_remind_getting_app_info), false);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
    }

    /**
     * Removes the event as a sticky event so it is not handed over again, closes the waiting
     * dialog, and builds the list. Each call creates a fresh adapter.
     */
    public void onEventMainThread(final AppListLoadedEvent de) {
        EventBus.removeStickyEvent(de);
        net.veltalio.watch.command.DialogUtils.dismissDialog(progressDialog);
        loadAppList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar is set up on every resume, so the OK click listener is replaced each time
        // with an equivalent one.
        mTitleBar.setTitle(getString(R.string.set_remind_select_app), true);
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);

        mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleEndButtonTextColor(getResources().getColor(R.color.text_center_color));

        mTitleBar.setTitleEndButtonText(getString(R.string.set_remind_app_ok));
        mTitleBar.setTitleEndButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAppRemindSwitch();
            }
        });

        if (Logger.enabled) {
            Logger.generalLog.debug(TAG, "onResume");
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows a saving dialog, then writes the settings on a new thread and handles the result on
     * the main thread. On success the dialog is dismissed and the hosting activity finishes. On
     * error the dialog is dismissed, a toast is shown, and the screen stays open.
     */
    private void saveAppRemindSwitch() {
        progressDialog = DialogUtils.showLoadingDialog(getActivity(),
                getString(R.string.set_remind_saving_app_remind_switch), false);
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Both the enabled flag and the switch for the package id are set to the item's
                // current selection. With an empty list nothing is written, and true is still
                // emitted.
                for (MenuItem item : appList) {
                    Logger.generalLog.debug(TAG, "saveAppRemindSwitch" + " pkgName = " + item.getId());
                    AppSettings.getInstance().setAppRemindEnabled(item.getId(), item.isSelected());
                    AppSettings.getInstance().setAppRemindSwitch(item.getId(), item.isSelected());
                }
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        net.veltalio.watch.command.DialogUtils.dismissDialog(progressDialog);
                        Logger.generalLog.debug(TAG, "save success");
                        AppRemindFragment.this.getActivity().finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        net.veltalio.watch.command.DialogUtils.dismissDialog(progressDialog);
                        Logger.generalLog.debug(TAG, "save failed");
                        ToastUtils.showErrorRes(AppRemindFragment.this.getActivity(), R.string.set_remind_save_app_remind_switch_failed);
                    }
                });
    }

    /**
     * A null list from AppInfoManager becomes an empty list, so the screen shows no rows and
     * saving writes nothing. Each item's selection is reset from isAppRemindEnabled, discarding
     * any earlier in-memory toggles.
     */
    private void loadAppList() {
        appList = AppInfoManager.getInstance().getAppInfoList();
        if (appList == null)
            appList = new ArrayList<>();
        for (int i = 0; i < appList.size(); i++) {
            MenuItem menuItem = appList.get(i);
            if (AppSettings.getInstance().isAppRemindEnabled(menuItem.getId())) {
                menuItem.setSelected(true);
            } else {
                menuItem.setSelected(false);
            }
            appList.set(i, menuItem);
        }
        adapter = new AppListAdapter(getActivity(), appList);
        mListView.setAdapter(adapter);
        // A row tap only toggles the adapter item at that position. Nothing is stored until OK is
        // pressed.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.generalLog.debug(TAG, "setCheckbox position = " + position);
                adapter.toggleItem(position);
            }
        });
    }

}
