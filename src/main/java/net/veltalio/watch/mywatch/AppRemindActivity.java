/*
 * Hosts AppRemindFragment as the screen's fragment; the launching intent is not used to build it.
 */
package net.veltalio.watch.mywatch;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

public class AppRemindActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new AppRemindFragment();
    }


}
