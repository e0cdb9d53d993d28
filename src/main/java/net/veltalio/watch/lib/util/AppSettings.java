/*
 * Stores and reads the app's settings in one private SharedPreferences file reached through a
 * lazily built singleton. Each setting has one key constant; public getters read it directly and
 * setters write it through small type-specific put helpers, while many extra methods forward to
 * them so that callers using other names reach the same key. Keys ending in an underscore are
 * prefixes that an index, token, package name or device id completes, keeping one value per
 * completion. While a key is unset its getter returns a fixed default, mostly 0, null or false.
 */
package net.veltalio.watch.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.veltalio.watch.lib.base.BaseApp;

/**
 * The app's stored settings, kept in one SharedPreferences file. A value that callers write and
 * read under several names is kept under one key.
 */
public class AppSettings {

    /**
     * Opened with MODE_PRIVATE, so other apps cannot read it; renaming the file would leave every
     * stored value behind in the old one.
     */
    private static final String PREFS_NAME = "app_settings";

    /**
     * These strings are what is stored on disk: changing one makes existing installs read the
     * default for that setting. Each key must also keep one value type, since reading it with a
     * getter of another type throws ClassCastException.
     */
    private static final String KEY_ACCOUNT_ID = "account_id";
    /**
     * Completed by the account token; a null token yields the key account_state_null, as Java
     * string concatenation writes null as text.
     */
    private static final String KEY_ACCOUNT_STATE = "account_state_";
    private static final String KEY_ACTIVATED = "activated";
    private static final String KEY_AD_PIC_URL = "ad_pic_url";
    private static final String KEY_AD_URL = "ad_url";
    private static final String KEY_ADJUST_TIME_MODE = "adjust_time_mode";
    /**
     * Completed by the alarm index, e.g. alarm_2; it cannot clash with alarm_name_ keys because an
     * int's text never starts with a letter.
     */
    private static final String KEY_ALARM = "alarm_";
    private static final String KEY_ALARM_NAME = "alarm_name_";
    /**
     * Completed by a package name; the app_selected_ prefix below keeps a separate boolean for the
     * same package.
     */
    private static final String KEY_APP_REMIND = "app_remind_";
    private static final String KEY_APP_SELECTED = "app_selected_";
    private static final String KEY_APP_RUNNING = "app_running";
    private static final String KEY_AVATAR_CHANGED = "avatar_changed";
    private static final String KEY_AWAKE_TARGET = "awake_target";
    private static final String KEY_BIND_TIME = "bind_time";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_BLE_POWER_SAVE = "ble_power_save";
    private static final String KEY_BLUETOOTH_ENABLED = "bluetooth_enabled";
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String KEY_CALL_DELAY = "call_delay_seconds";
    private static final String KEY_CONNECT_TYPE = "connect_type";
    private static final String KEY_CYCLE_LENGTH = "cycle_length";
    private static final String KEY_DAY_COUNT = "day_count";
    private static final String KEY_DEVICE_ADDRESS = "device_address";
    private static final String KEY_DEVICE_MODEL = "device_model";
    private static final String KEY_DIAL_MODE = "dial_mode";
    private static final String KEY_DIAMETER = "diameter";
    private static final String KEY_DND_INITIALIZED = "dnd_initialized";
    private static final String KEY_DNDST_FLAG = "dndst_flag";
    private static final String KEY_FEATURE_LEVEL = "feature_level";
    private static final String KEY_FIND_PHONE = "find_phone";
    private static final String KEY_FIRMWARE_VERSION = "firmware_version";
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String KEY_HEAD_IMAGE_PATH = "head_image_path";
    private static final String KEY_HEADER_IMAGE_PATH = "header_image_path";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_HW_VERSION = "hw_version";
    private static final String KEY_LAST_CHECK_TIME = "last_check_time";
    private static final String KEY_LAST_EVENT_TIME = "last_event_time";
    private static final String KEY_LAST_REPORT_TIME = "last_report_time";
    private static final String KEY_LAST_SLEEP_SYNC_TIME = "last_sleep_sync_time";
    private static final String KEY_LAST_STATUS_SYNC_TIME = "last_status_sync_time";
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    private static final String KEY_LAST_TIMING_TIME = "last_timing_time";
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time";
    private static final String KEY_LOW_POWER_REMIND = "low_power_remind";
    private static final String KEY_MENSES_LENGTH = "menses_length";
    private static final String KEY_MENSES_START_TIME = "menses_start_time";
    private static final String KEY_MIN_OFFSET = "min_offset";
    private static final String KEY_NEED_SYNC = "need_sync";
    /**
     * Completed by the device id given to getNewFirmwareVersion, so each device has its own value.
     */
    private static final String KEY_NEW_FIRMWARE_VERSION = "new_firmware_version_";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_OPEN_MAIN_ON_BACK = "open_main_on_back";
    private static final String KEY_PCBA_SN = "pcba_sn";
    private static final String KEY_POWER = "power";
    private static final String KEY_POWER_MODE = "power_mode";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_REAL_STEP_COUNT = "real_step_count";
    private static final String KEY_REMIND_FLAGS = "remind_flags";
    private static final String KEY_RINGTONE_INDEX = "ringtone_index";
    private static final String KEY_ROM_TYPE = "rom_type";
    private static final String KEY_SCALE_PERCENT = "scale_percent";
    private static final String KEY_SEDENTARY = "sedentary";
    private static final String KEY_SETTINGS_INITIALIZED = "settings_initialized";
    private static final String KEY_SEX = "sex";
    /**
     * The sync time prefixes are completed per device id, or for sync_time_ per caller-given name,
     * so one device's times never overwrite another's.
     */
    private static final String KEY_SLEEP_DOWNLOAD_TIME = "sleep_download_time_";
    private static final String KEY_SLEEP_PERCENT = "sleep_percent";
    private static final String KEY_SLEEP_TARGET_HOURS = "sleep_target_hours";
    private static final String KEY_SLEEP_UPLOAD_TIME = "sleep_upload_time_";
    private static final String KEY_SPORT_DOWNLOAD_TIME = "sport_download_time_";
    private static final String KEY_SPORT_UPLOAD_TIME = "sport_upload_time_";
    private static final String KEY_STEP_CORRECT_TIME = "step_correct_time";
    private static final String KEY_STEP_COUNT = "step_count";
    private static final String KEY_STEP_MODE = "step_mode";
    private static final String KEY_STEP_TARGET = "step_target";
    private static final String KEY_START_MAIN = "start_main";
    private static final String KEY_SYNC_TIME = "sync_time_";
    private static final String KEY_SYNCED_DATA_COUNT = "synced_data_count";
    private static final String KEY_TEMP_RECORD = "temp_record";
    private static final String KEY_TIME_CHANGED_AT = "time_changed_at";
    private static final String KEY_TIME_ZONE_OFFSET = "time_zone_offset";
    private static final String KEY_TIMING_REMIND_TYPE = "timing_remind_type";
    private static final String KEY_UNBOUND = "unbound";
    private static final String KEY_VIBRATE_LEVEL = "vibrate_level";
    private static final String KEY_VIBRATION_TIME = "vibration_time";
    private static final String KEY_WATCH_NAME = "watch_name";
    private static final String KEY_WATCH_SN = "watch_sn";
    private static final String KEY_WATCH_STATE = "watch_state";
    private static final String KEY_WEAR_STATE_DEBUG = "wear_state_debug";
    private static final String KEY_WEIGHT = "weight";

    /**
     * Built on the first getInstance call and then shared by every caller in the process.
     */
    private static AppSettings instance;

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        // getSharedPreferences hands out one cached object per file name within a process, so any
        // other code opening app_settings sees the same values.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized stops two threads from both passing the null check and building two instances;
     * the Context is whatever BaseApp.getInstance() returns on that first call.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(BaseApp.getInstance());
        }
        return instance;
    }

    /**
     * Returns the same singleton as getInstance.
     */
    public static AppSettings getSettings() {
        return getInstance();
    }

    /**
     * Each helper opens its own editor and applies it: readers see the value at once, the disk
     * write happens in the background, and a failed write is not reported to the caller.
     */
    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // account

    public int getAccountId() {
        // 0 stands for no stored account id.
        return prefs.getInt(KEY_ACCOUNT_ID, 0);
    }

    public void setAccountId(int accountId) {
        putInt(KEY_ACCOUNT_ID, accountId);
    }

    public String getAccountStatus(String token) {
        // Reads the key setAccountState writes for the same token; null when nothing was stored
        // for it.
        return prefs.getString(KEY_ACCOUNT_STATE + token, null);
    }

    public void setAccountState(String token, String state) {
        putString(KEY_ACCOUNT_STATE + token, state);
    }

    public String getToken() {
        // Resolves through getStrUUID to getPcbaSn, so the token is the stored PCBA serial and
        // null while none is stored.
        return getStrUUID();
    }

    public String getSavedToken() {
        // Returns the same value as getToken.
        return getToken();
    }

    public String getEmailName() {
        // Resolves through getDeviceId to the PCBA serial as well.
        return getDeviceId();
    }

    public String getUUID() {
        // Unlike getStrUUID, this reads the watch_sn key rather than the PCBA serial.
        return getWatchSn();
    }

    public String getStrUUID() {
        return getPcbaSn();
    }

    // personal info

    public String getNickname() {
        // getNickName and getUserName forward here, so all three read the one nickname key.
        return prefs.getString(KEY_NICKNAME, null);
    }

    public String getNickName() {
        return getNickname();
    }

    public String getUserName() {
        return getNickname();
    }

    public void setNickname(String nickname) {
        putString(KEY_NICKNAME, nickname);
    }

    /** 1 man, 2 woman, 0 unset. */
    public int getSex() {
        return prefs.getInt(KEY_SEX, 0);
    }

    public void setSex(int sex) {
        putInt(KEY_SEX, sex);
    }

    public long getBirthday() {
        // 0 means no birthday stored; setBornTime writes this same key.
        return prefs.getLong(KEY_BIRTHDAY, 0L);
    }

    public void setBirthday(long timeMillis) {
        putLong(KEY_BIRTHDAY, timeMillis);
    }

    public void setBornTime(long timeMillis) {
        setBirthday(timeMillis);
    }

    /** Height in cm, 0 while unset. */
    public int getHeight() {
        return prefs.getInt(KEY_HEIGHT, 0);
    }

    public void setHeight(int height) {
        putInt(KEY_HEIGHT, height);
    }

    /**
     * The distance formulas take the user's height in cm as their stride base.
     */
    public int getStepLength() {
        return getHeight();
    }

    /**
     * Returns the same stored height as getStepLength and getStrideLength.
     */
    public int getStride() {
        return getHeight();
    }

    public int getStrideLength() {
        return getHeight();
    }

    /** Weight in half kilograms, 0 while unset. */
    public int getWeight() {
        return prefs.getInt(KEY_WEIGHT, 0);
    }

    public void setWeight(int weight) {
        putInt(KEY_WEIGHT, weight);
    }

    /**
     * Returns the stored weight unchanged, in whatever units setWeight was given.
     */
    public int getCalorieBase() {
        return getWeight();
    }

    /**
     * Personal info is needed until height and weight have been entered.
     */
    public boolean needsPersonalInfo() {
        // E.g. height 170 with weight 0 gives true; only when both are nonzero is the answer
        // false, and a negative value counts as entered.
        return getHeight() == 0 || getWeight() == 0;
    }

    public boolean isFirstSetup() {
        // Runs the same height and weight test as needsPersonalInfo.
        return needsPersonalInfo();
    }

    public boolean isAvatarChanged() {
        // false while the flag has never been stored.
        return prefs.getBoolean(KEY_AVATAR_CHANGED, false);
    }

    public void setAvatarChanged(boolean changed) {
        putBoolean(KEY_AVATAR_CHANGED, changed);
    }

    public void setHeadImagePath(String path) {
        putString(KEY_HEAD_IMAGE_PATH, path);
    }

    public String getHeaderImagePath() {
        return prefs.getString(KEY_HEADER_IMAGE_PATH, null);
    }

    public void setHeaderImagePath(String path) {
        putString(KEY_HEADER_IMAGE_PATH, path);
    }

    // app state

    /** True until the first launch time has been recorded. */
    public boolean isFirstLaunch() {
        // 0 doubles as the unset marker, so storing 0 through setFirstLaunchTime keeps this
        // returning true.
        return prefs.getLong(KEY_FIRST_LAUNCH_TIME, 0L) == 0L;
    }

    public void setFirstLaunchTime(long timeMillis) {
        putLong(KEY_FIRST_LAUNCH_TIME, timeMillis);
    }

    public void setSettingsInitialized(boolean initialized) {
        putBoolean(KEY_SETTINGS_INITIALIZED, initialized);
    }

    public void setDndInitialized(boolean initialized) {
        putBoolean(KEY_DND_INITIALIZED, initialized);
    }

    public void setAppRunning(boolean running) {
        putBoolean(KEY_APP_RUNNING, running);
    }

    /** Whether the guide opens the main screen when it is left; true in the first setup. */
    public boolean shouldStartMain() {
        // Returns true while start_main has no stored value.
        return prefs.getBoolean(KEY_START_MAIN, true);
    }

    public boolean shouldOpenMainOnBack() {
        // Returns false while open_main_on_back has no stored value.
        return prefs.getBoolean(KEY_OPEN_MAIN_ON_BACK, false);
    }

    public void setAdjustTimeMode(int mode) {
        putInt(KEY_ADJUST_TIME_MODE, mode);
    }

    public String getConnectType() {
        // null while no connect type has been stored.
        return prefs.getString(KEY_CONNECT_TYPE, null);
    }

    public void setConnectType(String type) {
        putString(KEY_CONNECT_TYPE, type);
    }

    public void setBluetoothEnabled(boolean enabled) {
        putBoolean(KEY_BLUETOOTH_ENABLED, enabled);
    }

    public boolean isWearStateDebug() {
        return prefs.getBoolean(KEY_WEAR_STATE_DEBUG, false);
    }

    public void setWearStateDebug(boolean enabled) {
        putBoolean(KEY_WEAR_STATE_DEBUG, enabled);
    }

    public boolean isTempRecordEnabled() {
        return prefs.getBoolean(KEY_TEMP_RECORD, false);
    }

    public String getAdUrl() {
        return prefs.getString(KEY_AD_URL, null);
    }

    public void setAdUrl(String url) {
        putString(KEY_AD_URL, url);
    }

    public String getAdPicUrl() {
        return prefs.getString(KEY_AD_PIC_URL, null);
    }

    public void setAdPicUrl(String url) {
        putString(KEY_AD_PIC_URL, url);
    }

    public long getLastCheckTime() {
        // 0 while no check time has been stored.
        return prefs.getLong(KEY_LAST_CHECK_TIME, 0L);
    }

    public void setLastCheckTime(long timeMillis) {
        putLong(KEY_LAST_CHECK_TIME, timeMillis);
    }

    public long getLastUploadTime() {
        return prefs.getLong(KEY_LAST_UPLOAD_TIME, 0L);
    }

    public void setLastEventTime(long timeMillis) {
        putLong(KEY_LAST_EVENT_TIME, timeMillis);
    }

    public long getLastReportTime() {
        return prefs.getLong(KEY_LAST_REPORT_TIME, 0L);
    }

    public void setLastReportTime(long timeMillis) {
        putLong(KEY_LAST_REPORT_TIME, timeMillis);
    }

    public int getTimingRemindType() {
        return prefs.getInt(KEY_TIMING_REMIND_TYPE, 0);
    }

    public void setTimingRemindType(int type) {
        putInt(KEY_TIMING_REMIND_TYPE, type);
    }

    public boolean isLowPowerRemindOn() {
        // Defaults to true, so the low-power reminder counts as on until it is stored as off.
        return prefs.getBoolean(KEY_LOW_POWER_REMIND, true);
    }

    public void setLowPowerRemind(boolean on) {
        putBoolean(KEY_LOW_POWER_REMIND, on);
    }

    // bound watch

    /** Bluetooth address of the bound watch, null while unbound. */
    public String getDeviceAddress() {
        // setWatchMac and the getters getBoundAddress, getBtMac, getBindMac and getBoundWatch all
        // forward to this one key.
        return prefs.getString(KEY_DEVICE_ADDRESS, null);
    }

    public void setDeviceAddress(String address) {
        putString(KEY_DEVICE_ADDRESS, address);
    }

    public void setWatchMac(String address) {
        setDeviceAddress(address);
    }

    public String getBoundAddress() {
        return getDeviceAddress();
    }

    public String getBtMac() {
        return getDeviceAddress();
    }

    public String getBindMac() {
        return getDeviceAddress();
    }

    public String getBoundWatch() {
        return getDeviceAddress();
    }

    /** PCBA serial of the bound watch; records are stored under it as the device id. */
    public String getPcbaSn() {
        // Many getters below forward here; setPcbaSn(null) removes the key, as putString with null
        // acts as remove, so all of them then return null.
        return prefs.getString(KEY_PCBA_SN, null);
    }

    public void setPcbaSn(String sn) {
        putString(KEY_PCBA_SN, sn);
    }

    public void setWatchSerial(String sn) {
        setPcbaSn(sn);
    }

    public String getSn() {
        return getPcbaSn();
    }

    public String getDeviceSn() {
        return getPcbaSn();
    }

    public String getDeviceId() {
        return getPcbaSn();
    }

    public String getBindDeviceId() {
        return getPcbaSn();
    }

    public String getBoundDeviceId() {
        return getPcbaSn();
    }

    public String getBoundWatchId() {
        return getPcbaSn();
    }

    public String getWatchId() {
        return getPcbaSn();
    }

    public String getWatchSn() {
        // A separate key from the PCBA serial; getUUID reads this one.
        return prefs.getString(KEY_WATCH_SN, null);
    }

    public void setWatchSn(String sn) {
        putString(KEY_WATCH_SN, sn);
    }

    public String getDeviceModel() {
        // getWatchModel, getWatchType, getTypeName and, through getTypeName, getRequestPrefix all
        // return this string.
        return prefs.getString(KEY_DEVICE_MODEL, null);
    }

    public void setDeviceModel(String model) {
        putString(KEY_DEVICE_MODEL, model);
    }

    public String getWatchModel() {
        return getDeviceModel();
    }

    public String getWatchType() {
        return getDeviceModel();
    }

    public String getTypeName() {
        return getDeviceModel();
    }

    public String getRequestPrefix() {
        return getTypeName();
    }

    public String getProductId() {
        // null while no product id has been stored.
        return prefs.getString(KEY_PRODUCT_ID, null);
    }

    public int getHwVersion() {
        // 0 while unset; getHardwareVersion and getModelCode forward here and return the same int.
        return prefs.getInt(KEY_HW_VERSION, 0);
    }

    public int getHardwareVersion() {
        return getHwVersion();
    }

    public int getModelCode() {
        return getHwVersion();
    }

    public int getRomType() {
        // getBuildType and getTypeIndex forward here; 0 while unset.
        return prefs.getInt(KEY_ROM_TYPE, 0);
    }

    public int getBuildType() {
        return getRomType();
    }

    public int getTypeIndex() {
        return getRomType();
    }

    /** Firmware version string as the watch reports it, e.g. "010300". */
    public String getFirmwareVersion() {
        return prefs.getString(KEY_FIRMWARE_VERSION, null);
    }

    public void setVersion(String version) {
        // setVersion and setWatchVersion write the key that getFirmwareVersion, getDeviceVersion
        // and getVersionName read.
        putString(KEY_FIRMWARE_VERSION, version);
    }

    public void setWatchVersion(String version) {
        setVersion(version);
    }

    public String getDeviceVersion() {
        return getFirmwareVersion();
    }

    public String getVersionName() {
        return getFirmwareVersion();
    }

    public String getNewFirmwareVersion(String deviceId) {
        // E.g. device id abc reads new_firmware_version_abc; a null id reads
        // new_firmware_version_null.
        return prefs.getString(KEY_NEW_FIRMWARE_VERSION + deviceId, null);
    }

    public void setOtaUpdateResult(int result) {
        putInt(KEY_TIMING_REMIND_TYPE, result);
    }

    public int getBatteryLevel() {
        // The battery level is kept under the power key; getPowerLevel, setPower and
        // setWatchBattery use that key too, and 0 is returned while unset.
        return prefs.getInt(KEY_POWER, 0);
    }

    public int getPowerLevel() {
        return getBatteryLevel();
    }

    public void setPower(int power) {
        putInt(KEY_POWER, power);
    }

    public void setWatchBattery(int power) {
        setPower(power);
    }

    public void setWatchName(String name) {
        putString(KEY_WATCH_NAME, name);
    }

    public void setWatchState(int state) {
        putInt(KEY_WATCH_STATE, state);
    }

    public void setUnbound(boolean unbound) {
        putBoolean(KEY_UNBOUND, unbound);
    }

    public void setBindTime(long timeMillis) {
        putLong(KEY_BIND_TIME, timeMillis);
    }

    public void setActivated(boolean activated) {
        putBoolean(KEY_ACTIVATED, activated);
    }

    /** Activation is required until the watch has been stored as activated. */
    public boolean isActivationRequired() {
        // Negates the stored flag, so this is true while activated is unset or stored as false.
        return !prefs.getBoolean(KEY_ACTIVATED, false);
    }

    public void setBrightness(int brightness) {
        putInt(KEY_BRIGHTNESS, brightness);
    }

    public void setVibrateLevel(int level) {
        putInt(KEY_VIBRATE_LEVEL, level);
    }

    public void setFeatureLevel(int level) {
        putInt(KEY_FEATURE_LEVEL, level);
    }

    // watch settings

    /** Dial (hand) mode: the second value of WATCH_SET_MODE. */
    public int getDialMode() {
        return prefs.getInt(KEY_DIAL_MODE, 0);
    }

    public void setDialMode(int mode) {
        putInt(KEY_DIAL_MODE, mode);
    }

    public void setWatchMode(int mode) {
        // setWatchMode writes the dial_mode key as well.
        setDialMode(mode);
    }

    public int getPowerModeLevel() {
        return getDialMode();
    }

    public int getPowerMode() {
        // power_mode is its own key, separate from dial_mode; 0 while unset.
        return prefs.getInt(KEY_POWER_MODE, 0);
    }

    public void setPowerMode(int mode) {
        putInt(KEY_POWER_MODE, mode);
    }

    public int getStepTarget() {
        // setTarget writes this key; getTargetSteps and getGoal forward here.
        return prefs.getInt(KEY_STEP_TARGET, 0);
    }

    public void setTarget(int target) {
        putInt(KEY_STEP_TARGET, target);
    }

    public int getTargetSteps() {
        return getStepTarget();
    }

    public int getGoal() {
        return getStepTarget();
    }

    public int getSearchDays() {
        return getStepTarget();
    }

    public int getStepMode() {
        return prefs.getInt(KEY_STEP_MODE, 0);
    }

    public void setStepMode(int mode) {
        putInt(KEY_STEP_MODE, mode);
    }

    public long getLastStepCorrectTime() {
        // 0 while no step correction time has been stored.
        return prefs.getLong(KEY_STEP_CORRECT_TIME, 0L);
    }

    public void setStepCorrectTime(long timeMillis) {
        putLong(KEY_STEP_CORRECT_TIME, timeMillis);
    }

    public int getVibrationTime() {
        return prefs.getInt(KEY_VIBRATION_TIME, 0);
    }

    public void setVibrationTime(int time) {
        putInt(KEY_VIBRATION_TIME, time);
    }

    public void setVibTime(int time) {
        // Writes the same key as setVibrationTime.
        setVibrationTime(time);
    }

    public boolean isBlePowerSaveOn() {
        // Defaults to false; setBlePowerSaveEnabled writes the same key.
        return prefs.getBoolean(KEY_BLE_POWER_SAVE, false);
    }

    public void setBlePowerSaveOn(boolean on) {
        putBoolean(KEY_BLE_POWER_SAVE, on);
    }

    public void setBlePowerSaveEnabled(boolean on) {
        setBlePowerSaveOn(on);
    }

    /** Sedentary reminder settings, as SedentaryInfo.toLong() encodes them. */
    public long getSedentarySetting() {
        // 0 while no sedentary setting has been stored.
        return prefs.getLong(KEY_SEDENTARY, 0L);
    }

    public void setSedentary(long value) {
        putLong(KEY_SEDENTARY, value);
    }

    /**
     * Alarm 1..3 as AlarmInfo.toLong() encodes it; an unset alarm is an off alarm carrying its
     * index.
     */
    public long getAlarm(int index) {
        // The cast comes before the shift because Java masks int shift distances to five bits, so
        // an int shifted by 32 would stay unchanged; index 2 gives 8589934592 and index 3 gives
        // 12884901888.
        return prefs.getLong(KEY_ALARM + index, ((long) index) << 32);
    }

    public void setAlarm(int index, long value) {
        // No range check: any int index makes its own alarm_ key, and getAlarm reads the same key
        // back.
        putLong(KEY_ALARM + index, value);
    }

    public long getAlarmValue(int index) {
        return getAlarm(index);
    }

    public long getAlarmPreferences(int index) {
        return getAlarm(index);
    }

    public String getAlarmName(int index) {
        // null while no name has been stored for that index.
        return prefs.getString(KEY_ALARM_NAME + index, null);
    }

    public void setAlarmName(int index, String name) {
        putString(KEY_ALARM_NAME + index, name);
    }

    // reminders

    public int getRemindFlags() {
        // getDndFlags returns these same flags; 0 while unset.
        return prefs.getInt(KEY_REMIND_FLAGS, 0);
    }

    public void setRemindFlags(int flags) {
        putInt(KEY_REMIND_FLAGS, flags);
    }

    public int getDndFlags() {
        return getRemindFlags();
    }

    public long getDndstFlag() {
        // Stored as a long, unlike the int remind flags; 0 while unset.
        return prefs.getLong(KEY_DNDST_FLAG, 0L);
    }

    public void setDndstFlag(long flag) {
        putLong(KEY_DNDST_FLAG, flag);
    }

    public int getCallDelaySeconds() {
        // 0 while unset; getCallNotifyDelay returns the same value.
        return prefs.getInt(KEY_CALL_DELAY, 0);
    }

    public void setCallDelaySeconds(int seconds) {
        putInt(KEY_CALL_DELAY, seconds);
    }

    public int getCallNotifyDelay() {
        return getCallDelaySeconds();
    }

    /** Whether notifications of the app with this package name are forwarded to the watch. */
    public boolean isAppRemindEnabled(String packageName) {
        // false both when unset and when stored as off; hasAppRemind tells these two cases apart.
        return prefs.getBoolean(KEY_APP_REMIND + packageName, false);
    }

    public void setAppRemindEnabled(String packageName, boolean enabled) {
        putBoolean(KEY_APP_REMIND + packageName, enabled);
    }

    public void setAppRemindSwitch(String packageName, boolean enabled) {
        setAppRemindEnabled(packageName, enabled);
    }

    public boolean isAppRemindSelected(String packageName) {
        return isAppRemindEnabled(packageName);
    }

    public boolean isRemindEnabled(String packageName) {
        return isAppRemindEnabled(packageName);
    }

    /** Whether a reminder choice has been saved for this package. */
    public boolean hasAppRemind(String packageName) {
        // contains is true for a stored false as well, e.g. after setAppRemindEnabled(pkg, false).
        return prefs.contains(KEY_APP_REMIND + packageName);
    }

    /** The pending choice in the app list, before it is saved as the reminder setting. */
    public void setAppSelected(String packageName, boolean selected) {
        // Uses the app_selected_ prefix, so this never changes what isAppRemindEnabled returns.
        putBoolean(KEY_APP_SELECTED + packageName, selected);
    }

    public boolean isFindPhoneEnabled() {
        // false while unset; isFindPhoneRingEnabled returns the same value.
        return prefs.getBoolean(KEY_FIND_PHONE, false);
    }

    public void setFindPhoneEnabled(boolean enabled) {
        putBoolean(KEY_FIND_PHONE, enabled);
    }

    public boolean isFindPhoneRingEnabled() {
        return isFindPhoneEnabled();
    }

    public int getRingtoneIndex() {
        // 0 while unset; getRingtonePosition returns the same index.
        return prefs.getInt(KEY_RINGTONE_INDEX, 0);
    }

    public void setRingtoneIndex(int index) {
        putInt(KEY_RINGTONE_INDEX, index);
    }

    public int getRingtonePosition() {
        return getRingtoneIndex();
    }

    // steps and sleep

    /** Today's steps as the watch last reported them. */
    public int getRealStepCount() {
        // 0 while unset; getTodaySteps and getTodayStepCount return the same value.
        return prefs.getInt(KEY_REAL_STEP_COUNT, 0);
    }

    public void setRealStepCount(int steps) {
        putInt(KEY_REAL_STEP_COUNT, steps);
    }

    public int getTodaySteps() {
        return getRealStepCount();
    }

    public int getTodayStepCount() {
        return getRealStepCount();
    }

    /** Average steps per day shown in the side menu. */
    public int getStepCount() {
        // A separate key from real_step_count, so the side menu average and today's steps never
        // overwrite each other.
        return prefs.getInt(KEY_STEP_COUNT, 0);
    }

    public void setStepCount(int steps) {
        putInt(KEY_STEP_COUNT, steps);
    }

    /** Number of days shown in the side menu next to the average. */
    public int getDayCount() {
        // 0 while no day count has been stored.
        return prefs.getInt(KEY_DAY_COUNT, 0);
    }

    public void setDayCount(int days) {
        putInt(KEY_DAY_COUNT, days);
    }

    public int getSleepTargetHours() {
        // 0 while no sleep target has been stored.
        return prefs.getInt(KEY_SLEEP_TARGET_HOURS, 0);
    }

    public int getSleepPercent() {
        return prefs.getInt(KEY_SLEEP_PERCENT, 0);
    }

    public int getAwakeTarget() {
        return prefs.getInt(KEY_AWAKE_TARGET, 0);
    }

    public int getMinOffset() {
        return prefs.getInt(KEY_MIN_OFFSET, 0);
    }

    public int getScalePercent() {
        return prefs.getInt(KEY_SCALE_PERCENT, 0);
    }

    public int getDiameter() {
        return prefs.getInt(KEY_DIAMETER, 0);
    }

    public int getCycleLength() {
        // 0 while no cycle length has been stored.
        return prefs.getInt(KEY_CYCLE_LENGTH, 0);
    }

    public void setCycleLength(int days) {
        putInt(KEY_CYCLE_LENGTH, days);
    }

    public int getMensesLength() {
        return prefs.getInt(KEY_MENSES_LENGTH, 0);
    }

    public void setMensesLength(int days) {
        putInt(KEY_MENSES_LENGTH, days);
    }

    public long getMensesStartTime() {
        // 0 while no start time has been stored.
        return prefs.getLong(KEY_MENSES_START_TIME, 0L);
    }

    public void setMensesStartTime(long timeMillis) {
        putLong(KEY_MENSES_START_TIME, timeMillis);
    }

    // sync

    public long getLastSleepSyncTime() {
        // 0 while no sleep sync time has been stored.
        return prefs.getLong(KEY_LAST_SLEEP_SYNC_TIME, 0L);
    }

    public void setLastSleepSyncTime(long timeMillis) {
        putLong(KEY_LAST_SLEEP_SYNC_TIME, timeMillis);
    }

    public long getLastStatusSyncTime() {
        // 0 while no status sync time has been stored.
        return prefs.getLong(KEY_LAST_STATUS_SYNC_TIME, 0L);
    }

    public void setLastStatusSyncTime(long timeMillis) {
        putLong(KEY_LAST_STATUS_SYNC_TIME, timeMillis);
    }

    public long getLastTimingTime() {
        return prefs.getLong(KEY_LAST_TIMING_TIME, 0L);
    }

    public void setLastTimingTime(long timeMillis) {
        putLong(KEY_LAST_TIMING_TIME, timeMillis);
    }

    public void setLastSyncTime(long timeMillis) {
        putLong(KEY_LAST_SYNC_TIME, timeMillis);
    }

    public void setSyncedDataCount(int count) {
        putInt(KEY_SYNCED_DATA_COUNT, count);
    }

    /** Whether the watch's clock must be set when a watch is bound; true until set otherwise. */
    public boolean isNeedSyncTime() {
        // Returns true while need_sync is unset; setNeedSync writes that same key.
        return prefs.getBoolean(KEY_NEED_SYNC, true);
    }

    public void setNeedSync(boolean needSync) {
        putBoolean(KEY_NEED_SYNC, needSync);
    }

    /** Raw time zone offset in ms last sent to the watch, 0 while none was sent. */
    public int getTimeZoneOffset() {
        // Kept as int milliseconds: UTC+8 is 28800000, well inside int range, and 0 stands both
        // for UTC and for no value stored.
        return prefs.getInt(KEY_TIME_ZONE_OFFSET, 0);
    }

    public void setTimeZoneOffset(int offset) {
        putInt(KEY_TIME_ZONE_OFFSET, offset);
    }

    public void setZoneOffset(int offset) {
        // Writes the same key as setTimeZoneOffset.
        setTimeZoneOffset(offset);
    }

    public void setTimeChangedAt(long timeMillis) {
        putLong(KEY_TIME_CHANGED_AT, timeMillis);
    }

    public long getSportUploadTime(String deviceId) {
        // E.g. device id abc uses sport_upload_time_abc, so each device keeps its own time; 0
        // while unset.
        return prefs.getLong(KEY_SPORT_UPLOAD_TIME + deviceId, 0L);
    }

    public void setSportUploadTime(String deviceId, long timeMillis) {
        putLong(KEY_SPORT_UPLOAD_TIME + deviceId, timeMillis);
    }

    public long getSportDownloadTime(String deviceId) {
        // Same per-device scheme under the sport_download_time_ prefix; 0 while unset.
        return prefs.getLong(KEY_SPORT_DOWNLOAD_TIME + deviceId, 0L);
    }

    public void setSportDownloadTime(String deviceId, long timeMillis) {
        putLong(KEY_SPORT_DOWNLOAD_TIME + deviceId, timeMillis);
    }

    public long getSleepUploadTime(String deviceId) {
        // Same per-device scheme under the sleep_upload_time_ prefix; 0 while unset.
        return prefs.getLong(KEY_SLEEP_UPLOAD_TIME + deviceId, 0L);
    }

    public void setSleepUploadTime(String deviceId, long timeMillis) {
        putLong(KEY_SLEEP_UPLOAD_TIME + deviceId, timeMillis);
    }

    public long getSleepDownloadTime(String deviceId) {
        // Same per-device scheme under the sleep_download_time_ prefix; 0 while unset.
        return prefs.getLong(KEY_SLEEP_DOWNLOAD_TIME + deviceId, 0L);
    }

    public void setSleepDownloadTime(String deviceId, long timeMillis) {
        putLong(KEY_SLEEP_DOWNLOAD_TIME + deviceId, timeMillis);
    }

    public void setSyncTime(String name, long timeMillis) {
        // The name completes the sync_time_ prefix, e.g. sleep gives sync_time_sleep.
        putLong(KEY_SYNC_TIME + name, timeMillis);
    }
}
