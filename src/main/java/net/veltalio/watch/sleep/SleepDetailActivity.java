/*
 * Hosts the sleep detail screen, building its fragment from the launching intent's "index" int
 * extra, or 1 when that extra is absent.
 */
package net.veltalio.watch.sleep;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

/**
 * Sleep Detail Activity
 */
public class SleepDetailActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return SleepDetailFragment.newInstance(intent.getIntExtra("index", 1));
    }
}
