/*
 * Hosts the unbind screen by returning a new UnbindFragment each time BaseFragmentActivity calls
 * createFragment.
 */
package net.veltalio.watch.bindwatch;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

public class UnbindActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new UnbindFragment();
    }
}
