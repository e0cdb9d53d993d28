/*
 * Hosts RemindFragment as this activity's fragment, building a new one whatever the launching
 * intent holds.
 */
package net.veltalio.watch.mywatch;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

public class RemindActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new RemindFragment();
    }
}
