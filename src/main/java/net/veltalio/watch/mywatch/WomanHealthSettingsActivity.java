/*
 * Hosts the cycle-settings screen; createFragment ignores the intent and returns a new
 * WomanHealthSettingsFragment.
 */
package net.veltalio.watch.mywatch;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

public class WomanHealthSettingsActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new WomanHealthSettingsFragment();
    }
}
