/*
 * Opens the wear-status screen by handing the base fragment activity a new WearStatusFragment to
 * host.
 */
package net.veltalio.watch.wearstatus;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

public class WearStatusActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return WearStatusFragment.newInstance();
    }
}
