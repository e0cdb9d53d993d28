/*
 * Hosts a RunMapFragment as its single fragment; the intent data passed to createFragment is
 * ignored.
 */
package net.veltalio.watch.run;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

public class RunActivity extends BaseFragmentActivity{
    @Override
    protected BaseFragment createFragment(Intent data) {
        return new RunMapFragment();
    }
}
