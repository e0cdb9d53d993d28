/*
 * Hosts a single screen: createFragment ignores its intent and always returns a new
 * WomanHealthFragment.
 */
package net.veltalio.watch.mywatch;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

public class WomanHealthActivity extends BaseFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new WomanHealthFragment();
    }
}
