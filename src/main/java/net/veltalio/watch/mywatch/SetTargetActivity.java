/*
 * Hosts SetTargetFragment as its content, creating a new instance each time createFragment is
 * called.
 */
package net.veltalio.watch.mywatch;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

public class SetTargetActivity extends BaseFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new SetTargetFragment();
    }
}
