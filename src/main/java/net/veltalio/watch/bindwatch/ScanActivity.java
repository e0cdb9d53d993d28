/*
 * Hosts the scanning screen with a new ScanFragment, clearing MainApp's tracked activities on
 * create and deregistering on destroy.
 */
package net.veltalio.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;
import net.veltalio.watch.main.MainApp;

public class ScanActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new ScanFragment();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // finishAllActivities runs before addActivity, so this new activity is not one of those
        // finished.
        MainApp.get().finishAllActivities();
        MainApp.get().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MainApp.get().removeActivity(this);
    }
}
