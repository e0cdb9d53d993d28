/*
 * Drives step data requests to the watch from a background HandlerThread. Callers send StepHandler
 * messages to start or stop real-time step sending and to poll the total step packet. Each request
 * is queued on EventBus as a QueueCommandEvent only while the watch is authorised. The poll case
 * reschedules itself hourly, and real-time sending starts only while resumed is true. onCreate
 * must run before any public method because it creates the handler they post to, and onDestroy
 * clears pending work and quits the thread.
 */
package net.veltalio.watch.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.base.BaseService;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;

/*
Requests real time step data from the watch and polls the total packet hourly.
 */

public class StepCountService extends BaseService {
    private static final String TAG = StepCountService.class.getSimpleName();

    private static final boolean DEBUG = Logger.enabled;

    private Looper looper;
    private StepHandler handler;
    /**
     * Starts true, so a bind before any setResumed call starts real-time data.
     */
    private boolean resumed = true;
    private WatchManager deviceState;

    /**
     * Posted by the poll case so that the poll case runs again an hour later through a fresh
     * message.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = 538313733;

            handler.sendMessage(msg);
        }
    };

    Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(538313734);
        }
    };

    // 538313733 = poll total steps, 538313734 = start real time steps, 538313735 = stop real time steps
    private final class StepHandler extends Handler {
        public StepHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 538313733:
                    // Removing the pending runnable first keeps a single hourly loop when a poll
                    // is also requested by hand: a manual poll at minute 20 replaces the one due
                    // at minute 0 with one due at minute 20 of the next hour.
                    removeCallbacks(pollRunnable);
                    if (deviceState.isAuthed()) {
                        requestTotalSync();
                    }
                    // Rescheduled even when not authorised, so polling picks up by itself once the
                    // watch is authorised.
                    postDelayed(pollRunnable, 1000 * 60 * 60);
                    break;
                case 538313734:
                    removeCallbacks(startRunnable);
                    // A start that arrives while paused is dropped, not deferred.
                    if (resumed && deviceState.isAuthed()) {
                        startRealStepSend();
                    }
                    break;
                case 538313735:
                    removeCallbacks(startRunnable);
                    if (deviceState.isAuthed()) {
                        stopRealStepSend();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DEBUG)
            Logger.thirdLog.debug(TAG, "onCreate()");

        // The handler's work runs on this background-priority thread, off the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        handler = new StepHandler(looper);
        deviceState = WatchManager.getInstance();
    }

    private void requestTotalSync() {
        // Skips while a sync is already running, so hourly polls do not stack on it.
        if (!deviceState.isAuthed() || deviceState.isSyncing()) {
            return;
        }
        RequestEvent event1 = new RequestEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET);
        EventBus.post(new QueueCommandEvent(event1));
    }

    private void startRealStepSend() {
        if(!deviceState.isAuthed()){
            return;
        }

        RequestEvent event1 = new RequestEvent(WatchCommand.WATCH_START_SEND_REAL_STEP,false, new int[0]);
        EventBus.post(new QueueCommandEvent(event1));
    }

    private void stopRealStepSend(){
        if(!deviceState.isAuthed()){
            return;
        }

        RequestEvent event1 = new RequestEvent(WatchCommand.WATCH_STOP_SEND_REAL_STEP,false, new int[0]);
        EventBus.post(new QueueCommandEvent(event1));
    }

    /**
     * Runs the poll case at once, which also restarts the hourly schedule; nothing is sent while
     * an OTA update runs.
     */
    public void requestStepCount(){
        // A poll is queued only while no OTA update runs.
        if(!WatchManager.getInstance().isOtaRunning()) {
            Message msg = handler.obtainMessage();
            msg.what = 538313733;
            handler.sendMessage(msg);
        }
    }

    /**
     * Pausing sends the stop message and resuming sends the start message; both are handled in
     * order on the handler thread.
     */
    public void setResumed(boolean resumed){
        this.resumed = resumed;

        Message msg = null;
        if(!this.resumed){
            msg = handler.obtainMessage();
            msg.what = 538313735;
        }else {
            Logger.generalLog.warn(TAG, "setOnResume startGetRealTimeStepData");
            msg = handler.obtainMessage();
            msg.what = 538313734;
        }
        handler.sendMessage(msg);
    }

    public void startRealTimeStepData(){
        Logger.generalLog.warn(TAG, "startGetRealTimeStepData");
        Message msg = handler.obtainMessage();
        msg.what = 538313734;
        handler.sendMessage(msg);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DEBUG) Logger.thirdLog.debug(TAG, "onBind(Intent intent)");
        // Each bind starts real-time data and triggers an immediate poll, which also starts the
        // hourly loop.
        startRealTimeStepData();
        requestStepCount();
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(startRunnable);
        // Drops every pending message and runnable before the looper quits and its thread ends.
        handler.removeCallbacksAndMessages(null);
        looper.quit();
    }
}
