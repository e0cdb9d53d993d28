/*
 * Hosts the step count detail screen, passing the intent's "index" int extra, or 1 if absent, to
 * its fragment.
 */
package net.veltalio.watch.steper;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

public class SteperCountDetailActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent data) {
        return SteperCountDetailFragment.newInstance(data.getIntExtra("index", 1));
    }
}
