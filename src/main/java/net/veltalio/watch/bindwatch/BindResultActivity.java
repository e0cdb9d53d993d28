/*
 * Shows the pairing outcome: the fragment is built from the result code and error message extras
 * set by BindFragment, and back presses are ignored, so the user has to choose one of the options
 * on the screen.
 */
package net.veltalio.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;

import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;
import net.veltalio.watch.main.MainApp;

public class BindResultActivity extends BaseFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        String bindResult = intent.getStringExtra(BindResultFragment.RESULT_KEY);
        String errorMsg = intent.getStringExtra(BindResultFragment.ERROR_MESSAGE);
        return BindResultFragment.newInstance(bindResult, errorMsg);
    }

    @Override
    public void onBackPressed() {
        // Skipping super.onBackPressed keeps the activity open when back is pressed.
        return;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MainApp.get().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApp.get().removeActivity(this);
    }
}
