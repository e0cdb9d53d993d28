/*
 * Hosts the welcome screen: createFragment returns a new WelcomeFragment for whatever intent it is
 * given, ignoring the intent.
 */
package net.veltalio.watch.main;

import android.content.Intent;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;

public class WelcomeActivity extends BaseFragmentActivity {
    private final static String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new WelcomeFragment();
    }

}
