/*
 * Handles the "find my phone" request. toggleRingtone does nothing during an active call, silences
 * the ringer while a call is ringing, and stops the alarm ringtone if it is playing. Otherwise it
 * starts the configured alarm ringtone, vibrates and lights the screen for 5 seconds. muteRinger
 * saves the current ringer mode in savedRingerMode, and restoreRinger, called from stopRingtone,
 * puts it back. A value of -1 means no mode is saved. The context used throughout comes from
 * BaseManager.
 */
package net.veltalio.watch.account;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.Logger;

/**
 * 1, 如果在打电话，不能响铃
 * 2, 如果在响铃，找手机按键，则切换手机到静音模式
 * 3, 找手机按键
 */
public class RingManager extends BaseManager{
    private static final String TAG = "";

    private static volatile RingManager instance;
    /**
     * The -1 sentinel lets muteRinger save only once, so a second mute cannot overwrite the user's
     * mode with SILENT.
     */
    int savedRingerMode = -1;
    /**
     * Created on the first toggle and reused afterwards.
     */
    private RingtoneManager ringtoneManager = null;
    private Ringtone ringtone = null;
    private Vibrator vibrator = null;


    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static RingManager getInstance() {
        if (instance == null) {
            // 多个线程同时检查，保证只有一个线程能够新建对象，提高效率
            synchronized (RingManager.class) {
                if (instance == null) {
                    Logger.generalLog.warn(TAG, "new a RingManager instance");
                    instance = new RingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs init right away, so the BaseManager setup is done before any method uses context.
     */
    public RingManager() {
        savedRingerMode = -1;
        init();
    }

    @Override
    public boolean init() {
        return super.init();
    }

    @Override
    public void release() {
        if (Logger.enabled) Logger.generalLog.warn(TAG, "release");
        super.release();
    }

    /**
     * 手机响铃
     */
    public void toggleRingtone() {
        if (isInCall()) {
            return;
        }
        // A ringing call means the key press silences the phone instead of starting the alarm.
        if (isRinging()) {
            muteRinger();
            return;
        }
        try {
            // getCursor loads the alarm list so that getRingtone can index it by the stored
            // position.
            if (ringtoneManager == null) {
                ringtoneManager = new RingtoneManager(context);
                ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
                ringtoneManager.getCursor();
                ringtone = ringtoneManager.getRingtone(AppSettings.getInstance().getRingtonePosition());
            } else if (ringtone != null) {
                if (ringtone.isPlaying()) {
                    ringtone.stop();
                    if (vibrator != null) {
                        vibrator.cancel();
                    }
                    return;
                }
            }
            // Fetched again on every start, so a changed ringtone position takes effect on the
            // next press.
            ringtone = ringtoneManager.getRingtone(AppSettings.getInstance().getRingtonePosition());
            ringtone.play();
            if (vibrator == null) {
                vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            long[] pattern = { };
            // A repeat index of -1 plays the pattern once without looping.
            vibrator.vibrate(pattern, -1);

            // 设置长亮
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on; acquire(5000) releases the lock by itself
            // after 5 s.
            PowerManager.WakeLock fullWakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            fullWakeLock.acquire(5000);
        } catch (Exception e) {
        }
    }

    /**
     * Stops sound and vibration, then puts back any ringer mode saved by muteRinger.
     */
    public void stopRingtone() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        restoreRinger();
    }

    public void muteRinger() {
        if (savedRingerMode == -1) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            savedRingerMode = audioManager.getRingerMode();
            // An already silent ringer is still saved, so restoring it later just sets SILENT
            // again.
            if(savedRingerMode != AudioManager.RINGER_MODE_SILENT) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        }
    }
    public void restoreRinger() {
        if(savedRingerMode != -1) {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(savedRingerMode);
            // Clearing the sentinel lets the next muteRinger save the mode afresh.
            savedRingerMode = -1;
        }
    }

    public boolean isInCall() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephonyManager.getCallState();
        // OFFHOOK means a call is dialing, active or on hold.
        return (TelephonyManager.CALL_STATE_OFFHOOK == state);
    }
    public boolean isRinging() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephonyManager.getCallState();
        return (TelephonyManager.CALL_STATE_RINGING == state);
    }
    // 只有此态下可静音
    // offHook, 不响或者不静音
}
