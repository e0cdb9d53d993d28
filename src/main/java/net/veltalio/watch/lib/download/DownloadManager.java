/*
 * Queues DownloadTask requests and runs them as DownloadRunnable jobs on a two-thread executor,
 * passing status to the DownloadListeners registered through start. Scheduling happens on a
 * background Handler thread: anything that may free a slot or release a task posts message 1, and
 * each handling launches one eligible waiting task and posts again. Runnables report through
 * progressListener, which retires finished tasks and requeues paused ones. Connectivity broadcasts
 * reach onEventAsync as NetworkStateEvents via the EventBus, and there they hold or release tasks
 * by their allowed network type.
 */
package net.veltalio.watch.lib.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.event.NetworkStateEvent;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;

/**
 * Service for managing file downloads.
 */
public class DownloadManager extends IDownloadManager.Stub {
    private static final String TAG = "DownloadManagerService";
    /**
     * Also sizes the executor, so at most two runnables execute at once; extra submissions wait in
     * the executor's queue.
     */
    private static final int MAX_RUNNING_TASK_NUMBER = 2;

    private HandlerThread handlerThread;
    private ScheduleHandler handler;

    /**
     * lock guards waitingTasks and runningTasks. listenersByTask uses its own monitor, which is
     * taken only after lock when both are held, so the two cannot deadlock.
     */
    private final LinkedList<DownloadTask> waitingTasks = new LinkedList<>();
    private final Map<DownloadTask, DownloadRunnable> runningTasks = new HashMap<>();
    private final Map<DownloadTask, List<DownloadListener>> listenersByTask = new HashMap<>();

    private final Object lock = new Object();

    private NetworkStateEvent.ConnectionType networkType;

    private ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING_TASK_NUMBER);
    private static volatile DownloadManager instance;
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers, networkReceiver and progressListener included, run before this body, so
     * the receiver is already set when it is registered.
     */
    private DownloadManager() {
        // Start the handler
        handlerThread = new HandlerThread("DownloadManagerService", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new ScheduleHandler(handlerThread.getLooper());

        // Initialize network status monitor
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BaseApp.getInstance().registerReceiver(networkReceiver, filter);
        networkType = NetworkStateEvent.fromContext(BaseApp.getInstance());

        EventBus.register(this);
    }


    /**
     * Statuses: 1 queued, 2 downloading, 3 paused, 4 completed, 5 failed, 6 cancelled. This is
     * called from executor threads and from start. For 4, 5 or 6 the listener list is removed, so
     * a later start for the same task begins with only its new listener.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(final DownloadTask task, final int status, final long downloaded, final long total) {
            if(Logger.enabled) Logger.fifthLog.debug(TAG, "onDownloading, file=" + task.getFile().getName() + ", status=" + status + ", downloaded=" + downloaded + ", fileSize=" + total);
            synchronized (lock) {
                // Completed, failed or cancelled
                if ((4 == status) ||
                    (5 == status) ||
                    (6 == status)) {
                    runningTasks.remove(task);
                    handler.sendEmptyMessage(1);
                }
                // Paused
                if(3 == status){
                    // Only a task that was running goes back, at the head of the queue so it
                    // resumes before newer ones. A pause reported for a task that is still waiting
                    // leaves the queue unchanged.
                    if(null != runningTasks.remove(task))
                        waitingTasks.addFirst(task);
                    handler.sendEmptyMessage(1);
                }
            }
            synchronized (listenersByTask) {
                List<DownloadListener> listeners = null;
                if ((4 == status) ||
                    (5 == status) ||
                    (6 == status))
                    listeners = listenersByTask.remove(task);
                else
                    listeners = listenersByTask.get(task);
                if(null == listeners)
                    return;
                // A listener that throws is logged, and the rest are still notified.
                for(DownloadListener listener : listeners){
                    try {
                        listener.onProgress(status, downloaded, total);
                    }catch (Exception e){
                        Logger.generalLog.debugWithThrowable(TAG, "Notify downloading, file=" + task.getFile().getName(), e);
                    }
                }
            }
        }
    };

    interface ProgressListener{
        void onProgress(DownloadTask task, int status, long downloaded, long total);
    }

    private class ScheduleHandler extends Handler{
        public ScheduleHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1: // Start the next download task
                    // Dropping the pending 1s folds a burst of requests into one pass. Each pass
                    // reposts after a launch, so the queue drains one task per message.
                    removeMessages(1);
                    synchronized (lock) {
                        if (waitingTasks.size() <= 0 ||
                            runningTasks.size() > MAX_RUNNING_TASK_NUMBER) {
                            break;
                        }
                        for(Iterator<DownloadTask> taskIterator = waitingTasks.iterator(); taskIterator.hasNext();) {
                            DownloadTask task = taskIterator.next();
                            DownloadTask.DownloadAction operation = task.getAction();
                            // Paused tasks, and tasks whose isRunning flag updateTaskForNetwork
                            // has set, are left in the queue and skipped.
                            if(DownloadTask.DownloadAction.PAUSE == operation || task.isRunning())
                                continue;
                            if(Logger.enabled) Logger.fifthLog.debug(TAG, "DOWNLOAD, Task=" + task);
                            taskIterator.remove();
                            DownloadRunnable runnable = new DownloadRunnable(task, progressListener);
                            runningTasks.put(task, runnable);
                            executor.submit(runnable);
                            sendEmptyMessage(1);
                            break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Matches by target file, so a second request for the same file finds the queued one.
     */
    private DownloadTask findWaitingTask(DownloadTask taskTemplate){
        synchronized (lock) {
            for (DownloadTask task : waitingTasks) {
                if (task.getFile().equals(taskTemplate.getFile())) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Sets the isRunning flag, which the scheduler skips on and DownloadRunnable.shouldContinue
     * stops on. OFFLINE sets it for every task and WIFI clears it for every task. On MOBILE it is
     * cleared for NetworkType.MOBILE tasks and set for NetworkType.WIFI ones. Other connection
     * types leave the flag alone.
     */
    private void updateTaskForNetwork(DownloadTask task, NetworkStateEvent.ConnectionType type){
        if(NetworkStateEvent.ConnectionType.OFFLINE == type && !task.isRunning())
            task.setRunning(true);
        else if(NetworkStateEvent.ConnectionType.WIFI == type && task.isRunning())
            task.setRunning(false);
        else if(NetworkStateEvent.ConnectionType.MOBILE == type) {
            if ((DownloadTask.NetworkType.MOBILE == task.getNetworkType()) && task.isRunning())
                task.setRunning(false);
            else if ((DownloadTask.NetworkType.WIFI == task.getNetworkType()) && !task.isRunning())
                task.setRunning(true);
        }
    }

    /**
     * Running tasks that become flagged stop at their next shouldContinue check, and the
     * scheduling pass posted here picks up released ones.
     */
    private void refreshAllTasks() {
        synchronized (lock) {
            for(DownloadTask task : runningTasks.keySet())
                updateTaskForNetwork(task, networkType);
            for (DownloadTask task : waitingTasks)
                updateTaskForNetwork(task, networkType);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void start(final DownloadTask task, final DownloadListener downloadListener) throws RemoteException {
        synchronized (lock) {
            if (null != downloadListener) {
                synchronized (listenersByTask) {
                    List<DownloadListener> listeners = listenersByTask.get(task);
                    if(null == listeners){
                        listeners = new ArrayList<>();
                    }
                    listeners.add(downloadListener);
                    listenersByTask.put(task, listeners);
                }
            }

            DownloadTask exist = findWaitingTask(task);
            if (null == exist) {
                DownloadRunnable runnable = runningTasks.get(task);
                if (null != runnable){
                    // A changed action, such as CANCEL, then takes effect at the runnable's next
                    // shouldContinue check.
                    runnable.bindTask(task);
                }else{
                    waitingTasks.add(task);
                    updateTaskForNetwork(task, networkType);
                    if (downloadListener != null) {
                        // Queued
                        progressListener.onProgress(task, 1, 0, 0);
                    }
                }
            } else {
                // The merged action decides which status is sent. getTotal() goes in the
                // downloaded slot, matching how DownloadRunnable fills these two fields.
                exist.updateFrom(task);
                if(DownloadTask.DownloadAction.CANCEL == exist.getAction()) {
                    progressListener.onProgress(exist, 6, exist.getTotal(), exist.getDownloaded());
                } else if(DownloadTask.DownloadAction.PAUSE == exist.getAction()) {
                    progressListener.onProgress(exist, 3, exist.getTotal(), exist.getDownloaded());
                } else if((DownloadTask.DownloadAction.DOWNLOAD == exist.getAction())){
                    progressListener.onProgress(exist, 1, exist.getTotal(), exist.getDownloaded());
                }
            }
            handler.sendEmptyMessage(1);
        }
    }

    public void onEventAsync(NetworkStateEvent event) {
        synchronized (lock) {
            // Only a real change of connection type re-evaluates the tasks.
            if(networkType != event.getType()) {
                networkType = event.getType();
                if (Logger.enabled)
                    Logger.fifthLog.debug(TAG, "Network status changed, status=" + networkType);
                refreshAllTasks();
            }
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each connectivity broadcast becomes a NetworkStateEvent on the EventBus this object
            // registered with, so it arrives at onEventAsync.
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, action))
                EventBus.post(new NetworkStateEvent(NetworkStateEvent.fromContext(context)));
        }
    };
}
