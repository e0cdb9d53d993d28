/*
 * Records one GPS run. A location client, built on first use, delivers fixes to onLocationChanged,
 * which stores each good fix in trackData and adds straight-line distance only while the mode is
 * running. A one-second Timer advances the elapsed time and recomputes speed. The mode (0 stopped,
 * 1 running, 2 paused) is kept in trackData's calorie field, so getMode and the distance check
 * both read it there. Callers start location updates, then call startRecording, pauseRecording,
 * resumeRecording and stopRecording; trackData is shared between the Timer thread and the location
 * callback, and both post it on EventBus as a RunInfoEvent.
 */
package net.veltalio.watch.run;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.Timer;
import java.util.TimerTask;

import net.veltalio.watch.event.RunInfoEvent;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.model.SportRecord;

/**
 * Tracks one GPS session: records fixes into trackData, adds distance only while running, and
 * posts a RunInfoEvent every second and on each moved fix.
 */
public class LocationTracker extends BaseManager implements AMapLocationListener {
    private static final String TAG = "a";

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    private Timer timer = null;

    private LatLng lastLatLng = null;
    /**
     * True until the first good fix after construction, pause or stop; that fix only seeds
     * lastLatLng, so no distance is added for the gap since the last recorded point.
     */
    private boolean firstFix = true;

    private SportRecord trackData = new SportRecord();

    // mode: 0 = stopped, 1 = running, 2 = paused
    public LocationTracker() {
        // The tracker starts in mode 0, stopped.
        trackData.setCalorie(0);
    }

    /**
     * The task runs once with no delay and then every 1000 ms on the Timer's own thread, advancing
     * elapsed time, recomputing speed and posting the record.
     */
    private void startTimer() {
        Logger.generalLog.warn(TAG, "startTimer");

        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                trackData.tick();
                trackData.computeSpeed();

                EventBus.post(new RunInfoEvent(trackData));
            }
        }, 0, 1000);
    }


    public int getMode() {
        return trackData.getCalorie();
    }


    public LatLng toLatLng(AMapLocation loc) {
        return new LatLng(loc.getLatitude(), loc.getLongitude());
    }

    /**
     * Starts the clock, clears the record and sets mode 1, which is the only mode in which
     * onLocationChanged adds distance.
     */
    public void startRecording() {
        startTimer();
        trackData.reset();
        trackData.setCalorie(1);
    }

    /**
     * Stops the clock but keeps seconds and distance, and sets mode 2 so moves add no distance;
     * resetting firstFix makes the first fix after resume a fresh start, so the path covered while
     * paused is not counted.
     */
    public void pauseRecording() {
        stopTimer();
        trackData.setCalorie(2);
        firstFix = true;
    }

    public void resumeRecording() {
        startTimer();
        trackData.setCalorie(1);
    }

    public void stopRecording() {
        stopTimerWithReset();
        trackData.reset();
        trackData.setCalorie(0);
        firstFix = true;
    }

    /**
     * Unlike stopTimer, this also zeroes the elapsed seconds, and it does so only when a timer was
     * running.
     */
    public void stopTimerWithReset() {
        if (timer != null) {
            Logger.generalLog.warn(TAG, "stopTimer");
            trackData.setSeconds(0L);
            timer.cancel();
            timer = null;
        }
    }

    public void stopTimer() {
        if (timer != null) {
            Logger.generalLog.warn(TAG, "stopTimer");
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The client is built and configured only once, in high-accuracy mode with this object as
     * listener; later calls just restart updates.
     */
    public void startLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
            //初始化定位参数
            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
        }
        locationClient.startLocation();
    }

    /**
     * Destroys the client and drops the reference, so the next startLocation builds a fresh one.
     */
    public void stopLocation() {
        if (locationClient != null) {
            // 停止定位
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }


    @Override
    public void onLocationChanged(AMapLocation loc) {
        // Fixes with a non-zero error code are only logged. A good fix is always stored, and valid
        // is true only for the first fix of a segment.
        if (null != loc) {
            if (loc != null && loc.getErrorCode() == 0) {
                LatLng latLng = toLatLng(loc);
                trackData.setLocation(loc);
                trackData.setLatLng(latLng);

                if (firstFix) {
                    lastLatLng = latLng;
                    EventBus.post(new RunInfoEvent(trackData));
                    firstFix = false;
                    trackData.setValid(true);
                } else {
                    trackData.setValid(false);
                }

                // On a segment's first fix lastLatLng equals latLng, so this block is skipped, and
                // an unchanged position posts nothing. Example: in mode 1, a move that
                // calculateLineDistance measures as 12.5 adds 12.5 to the distance; in mode 2 the
                // point still replaces lastLatLng but the distance stays the same.
                if (!lastLatLng.equals(latLng)) {
                    Log.e("Amap", loc.getLatitude() + "," + loc.getLongitude());

                    if (trackData.getCalorie() == 1) {
                        trackData.addDistance(AMapUtils.calculateLineDistance(lastLatLng, latLng));
                        trackData.computeSpeed();
                    }

                    lastLatLng = latLng;

                    EventBus.post(new RunInfoEvent(trackData));
                }

            } else {
                Log.e("AmapErr", "定位失败," + loc.getErrorCode() + ": " + loc.getErrorInfo());
            }
        }
    }

}
