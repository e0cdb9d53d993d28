/*
 * Hosts WatchInitFragment and keeps MainApp's activity list in step with its own lifetime.
 * onCreate calls finishAllActivities before adding this activity, so that call cannot include it.
 * onDestroy removes it again, which keeps each add paired with a remove.
 */
package net.veltalio.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;
import net.veltalio.watch.main.MainApp;

public class WatchInitActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new WatchInitFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApp.get().finishAllActivities();
        MainApp.get().addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApp.get().removeActivity(this);
    }

}
