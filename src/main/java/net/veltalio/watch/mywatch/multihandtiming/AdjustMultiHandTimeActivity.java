/*
 * An activity whose fragment is a new AdjustSmallHandFragment and which, when destroyed, queues a
 * WATCH_TIMING_STOP_TIMING command on the event bus.
 */
package net.veltalio.watch.mywatch.multihandtiming;

import android.content.Intent;

import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;
import net.veltalio.watch.lib.util.EventBus;

/**
 * Hosts the multi-hand calibration flow, starting with the small dial hands.
 */
public class AdjustMultiHandTimeActivity extends BaseFragmentActivity {
    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new AdjustSmallHandFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, however the screen is closed, wrapping the command in a
        // RequestEvent inside a QueueCommandEvent.
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_TIMING_STOP_TIMING)));
    }
}
