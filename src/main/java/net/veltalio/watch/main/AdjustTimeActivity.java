/*
 * Hosts watch time adjustment: it resets the adjust mode setting to 0 and starts with the
 * second-hand fragment. Pressing back may open MainActivity, depending on a setting. Destroying
 * the activity, whichever step was reached, queues a stop-timing command.
 */
package net.veltalio.watch.main;

import android.content.Intent;

import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;

public class AdjustTimeActivity extends BaseFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        AppSettings.getInstance().setAdjustTimeMode(0);
        return new AdjustSecondHandFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The parent's back handling runs first, then MainActivity is launched only when the
        // setting asks for it.
        if (AppSettings.getInstance().shouldOpenMainOnBack()) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_STOP_TIMING)));
    }
}
