/*
 * Static helpers for a watch app's reminder and do-not-disturb (DND) rules, plus serial-number
 * checks and small intent and formatting utilities. All DND state lives in one long in
 * AppSettings. Bits 0-7 hold the switch (1 on, 2 off), bits 8-15 the end minute, 16-23 the end
 * hour, 24-31 the start minute and 32-39 the start hour. Each getter and setter reads the whole
 * long, masks only its own bytes and writes it back, so the other fields survive. isInDndstWindow
 * combines the switch and both times with the clock, and isRemindAllowed checks it after the
 * per-flag remind bits.
 */
package net.veltalio.watch.command;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.main.MainApp;
import net.veltalio.watch.main.ViewPagerActivity;
import net.veltalio.watch.model.TimeOfDay;
import net.veltalio.watch.user.HelpActivity;

public class DndHelper {
    private static final String     TAG                = "i";
    private static       double     thresholdHigh      = 30d;
    private static       double     thresholdLow       = 27d;
    // PCBA 号长度
    private static       int        snLength           = 16;
    // PCBA 号 type 位
    private static       int        typeCharIndex      = 4;
    // PCBA 号名字 位
    private static       int        modelCodeIndex     = 3;
    public static final  String[]   buildTypes         = {"Eng", "Rel", "Test", ""};
    public static final  String[]   versionNames       = {"V1.0", "V1.1", "unknown"};

    /**
     * Mask with only that bit set; Java takes the shift count mod 32, so position 32 gives the
     * same mask as 0.
     */
    public static int bitAt(int position) {
        return (1 << position);
    }

    /**
     * Forces one bit on or off and leaves the rest, e.g. setBit(0b0101, 1, true) is 0b0111 and
     * setBit(0b0101, 2, false) is 0b0001.
     */
    public static int setBit(int target, int position, boolean set) {
        return set ? target | (bitAt(position)) : target & (~(bitAt(position)));
    }
    public static boolean isBitSet(int target, int position) {
        return (target & (bitAt(position))) != 0;
    }

    /**
     * 启动帮助界面, 并传递指定外链的 id
     */
    public static Intent newHelpIntent(Context context, String url, boolean jumpOrNot) {
        // With no network the user sees a toast and null is returned, so callers that use the
        // result must check for null.
        if (!CommonUtils.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(context, R.string.router_net_disconnect);
            return null;
        }
        Intent intent = new Intent();
        intent.setClass(context, HelpActivity.class);
        // The url goes under the extra key "index" only when given; otherwise the intent carries
        // no extra.
        if (url != null) {
            intent.putExtra("index", url);
        }
        // true hands the intent back unstarted for the caller to launch; false starts it here from
        // the given context and still returns it.
        if (jumpOrNot) {
            return intent;
        } else {
            context.startActivity(intent);
            return intent;
        }
    }

    public static Intent newViewPagerIntent(Context context, boolean jumpOrNot) {
        Intent intent = new Intent();
        intent.setClass(context, ViewPagerActivity.class);
        if (jumpOrNot) {
            return intent;
        } else {
            context.startActivity(intent);
            return intent;
        }
    }

    /**
     * Only the end time is rendered; the start only decides whether the end falls on the next day.
     * For 22:30 to 06:05, 6 < 22, so "06:05" is put into the second-day string; equal times count
     * as the same day.
     */
    public static String formatDndRange(int start_h, int start_m, int end_h, int end_m) {
        DecimalFormat formatter = new DecimalFormat("00");
        String res;
        if (end_h < start_h || (end_h == start_h && end_m < start_m)) {
            res = MainApp.get().getString(R.string.set_remind_dndst_second_day,
                    formatter.format(end_h) + ":" + formatter.format(end_m));
        } else {
            res = formatter.format(end_h) + ":" + formatter.format(end_m);
        }
        return res;
    }

    public static void openViewPager(Context context) {
        newViewPagerIntent(context, false);
    }

    public static void openHelp(Context context, String url) {
        newHelpIntent(context, url, false);
    }

    /**
     * Allowed only if bit alarm_flag is set in the stored remind flags, the per-key switch is on
     * for flags 0, 1 and 8, and the DND window is not active now. The key is read only for those
     * three flags.
     */
    public static boolean isRemindAllowed(int alarm_flag, String flag_ten_msg) {
        final AppSettings npref = AppSettings.getInstance();
        boolean res = isBitSet(npref.getRemindFlags(), alarm_flag);
        if (!res) {
            return res;
        }

        // Flags 0, 1 and 8 additionally depend on the per-key setting
        if (alarm_flag == 0
                || alarm_flag == 1
                || alarm_flag == 8) {
            if (!npref.isRemindEnabled(flag_ten_msg)) {
                return false;
            }
        }
        return !isInDndstWindow();
    }

    public static boolean isRemindAllowedDefault(String flag_ten_msg) {
        return isRemindAllowed(0, flag_ten_msg);
    }

    /**
     * Needs a 16-character serial starting with "WA", C or D at index 4, and text from index 3
     * that begins with watchDeviceType. A type of two or more characters therefore also has to
     * match index 4; an empty type matches any valid serial.
     */
    public static boolean isMaleWatchType(String pcbaSn, String watchDeviceType) {
        Logger.generalLog.debug(TAG, "isMaleWatchType pcbaSn = "+pcbaSn+", type = "+watchDeviceType);
        if (TextUtils.isEmpty(pcbaSn) || pcbaSn.length() != snLength || !pcbaSn.startsWith("WA")) {
            return false;
        }
        String typeCode = pcbaSn.substring(typeCharIndex);
        if (!typeCode.startsWith("C") && !typeCode.startsWith("D")) {
            return false;
        }
        String model = pcbaSn.substring(modelCodeIndex);
        if (model.startsWith(watchDeviceType)) {
            Logger.generalLog.debug(TAG, "isMaleWatchType");
            return true;
        }
        return false;
    }

    /**
     * Same checks as isMaleWatchType, but with E, F or G at index 4.
     */
    public static boolean isFemaleWatchType(String pcbaSn, String watchDeviceType) {
        Logger.generalLog.debug(TAG, "isFemaleWatchType pcbaSn = "+pcbaSn+", type = "+watchDeviceType);
        if (TextUtils.isEmpty(pcbaSn) || pcbaSn.length() != snLength || !pcbaSn.startsWith("WA")) {
            return false;
        }
        String typeCode = pcbaSn.substring(typeCharIndex);
        if (!typeCode.startsWith("E") && !typeCode.startsWith("F") && !typeCode.startsWith("G")) {
            return false;
        }
        String model = pcbaSn.substring(modelCodeIndex);
        if (model.startsWith(watchDeviceType)) {
            Logger.generalLog.debug(TAG, "isFemaleWatchType");
            return true;
        }
        return false;
    }

    /**
     * Checks only length, "WA" prefix and the C or D type character, with no model match.
     */
    public static boolean isMaleWatchSn(String sn) {
        if (TextUtils.isEmpty(sn) || sn.length() != snLength || !sn.startsWith("WA")) {
            return false;
        }
        String typeCode = sn.substring(typeCharIndex);
        if (!typeCode.startsWith("C") && !typeCode.startsWith("D")) {
            return false;
        }
        return true;
    }

    public static boolean isFemaleWatchSn(String sn) {
        if (TextUtils.isEmpty(sn) || sn.length() != snLength || !sn.startsWith("WA")) {
            return false;
        }
        String typeCode = sn.substring(typeCharIndex);
        if (!typeCode.startsWith("E") && !typeCode.startsWith("F") && !typeCode.startsWith("G")) {
            return false;
        }
        return true;
    }

    /**
     * Clears the low byte and writes 1 for on or 2 for off; the time bytes above are kept.
     */
    public static void setDndstEnabled(boolean enabled) {
        long flag = AppSettings.getInstance().getDndstFlag();
        flag = flag & (~0xff);
        if (enabled) {
            flag = flag | (0x1L << 0);
        } else {
            flag = flag | (0x2L << 0);
        }
        Logger.generalLog.debug(TAG, "setDndstSwitch flag = "+flag);
        AppSettings.getInstance().setDndstFlag(flag);
    }

    /**
     * Only a low byte of exactly 1 counts as enabled; 2, 0 or any other value reads as off.
     */
    public static boolean isDndstEnabled() {
        long flag = AppSettings.getInstance().getDndstFlag();
        Logger.generalLog.debug(TAG, "getDndstSwitch flag = "+flag);
        flag = flag & (0xff << 0);
        return (flag >> 0)==0x1;
    }

    /**
     * Buckets two counts with cut points 120 and 480: low below 120 gives 0; otherwise 1 is low ≥
     * 480 with high ≥ 120, 2 is low ≥ 480 with high < 120, 3 is high ≥ 120 only, and 4 is the
     * rest, e.g. (300, 50).
     */
    public static int classifyRange(int beyond_low, int beyond_high) {
        if (beyond_low < 120) {
            return 0;
        } else if (beyond_low >= 480 && beyond_high >= 120) {
            return 1;
        } else if (beyond_low >= 480 && beyond_high < 120) {
            return 2;
        } else if (beyond_low < 480 && beyond_high >= 120) {
            return 3;
        }
        return 4;
    }

    public static String formatTime(int hour, int minute) {
        DecimalFormat formatter = new DecimalFormat("00");
        return formatter.format(hour) + ":" + formatter.format(minute);
    }

    /**
     * The int mask 0xff << 24 is negative and widens to a long with all upper bits set, but the
     * shift and & 0xff that follow still leave only the minute byte.
     */
    public static TimeOfDay getDndstStartTime() {
        long flag = AppSettings.getInstance().getDndstFlag();
        TimeOfDay tod = new TimeOfDay();
        flag = flag & (0xffL << 32);
        tod.setHour((int)(flag >> 32 & 0xff));
        flag = AppSettings.getInstance().getDndstFlag();
        flag = flag & (0xff << 24);
        tod.setMinute((int)(flag >> 24 & 0xff));
        return tod;
    }

    /**
     * The long casts matter: an int shifted by 32 would not move and would land the hour on the
     * switch byte. Hour and minute must fit in 8 bits, or they spill into the neighbouring fields.
     */
    public static void setDndstStartTime(TimeOfDay tod) {
        long flag = AppSettings.getInstance().getDndstFlag();
        Logger.generalLog.debug(TAG, "setDndstStartTime flag 1 = "+flag);
        flag = flag & (~(0xffL << 32)) & (~(0xffL << 24));
        flag = flag | ((long) tod.getHour() << 32) | ((long) tod.getMinute() << 24);
        Logger.generalLog.debug(TAG, "setDndstStartTime flag = "+flag);
        AppSettings.getInstance().setDndstFlag(flag);
    }

    public static TimeOfDay getDndstEndTime() {
        long flag = AppSettings.getInstance().getDndstFlag();
        TimeOfDay tod = new TimeOfDay();
        flag = flag & (0x00ff << 16);
        tod.setHour((int)(flag >> 16 & 0xff));
        flag = AppSettings.getInstance().getDndstFlag();
        flag = flag & (0xff << 8);
        tod.setMinute((int)(flag >> 8 & 0xff));
        return tod;
    }

    /**
     * Int masks suffice because the end fields lie below bit 31; ~(0xff << 16) is negative and
     * widens with all upper bits set, so the start bytes and the switch survive.
     */
    public static void setDndstEndTime(TimeOfDay tod) {
        long flag = AppSettings.getInstance().getDndstFlag();
        flag = flag & (~(0xff << 16)) & (~(0xff << 8));
        flag = flag | (tod.getHour() << 16) | (tod.getMinute() << 8);
        Logger.generalLog.debug(TAG, "setDndstEndTime flag = "+flag);
        AppSettings.getInstance().setDndstFlag(flag);
    }

    public static void resetDndstDefaults() {
        // Defaults: 22:00 to 07:00, switch off
        TimeOfDay start = new TimeOfDay(22, 0);
        // Packs the 22:00 start with switch byte 2 (off); the end bytes are still zero here.
        long flag = (long) start.getHour() << 32 | 0x02 | ((long) start.getMinute() << 24);
        TimeOfDay end = new TimeOfDay(7, 0);
        // & binds tighter than |, so the end bytes are cleared before 7:00 is ORed in, giving
        // 0x1600070002 in total.
        flag = flag & (~(0xff << 16)) & (~(0xff << 8)) | (end.getHour() << 16) | (end.getMinute() << 8);
        AppSettings.getInstance().setDndstFlag(flag);
    }

    /**
     * False whenever the switch is off. An end earlier than the start wraps past midnight, and
     * both ends are inclusive: 22:00-07:00 holds 23:15 and 07:00 but not 07:30, and 09:10-17:20
     * holds 17:20 but not 17:21. Equal start and end cover only that minute.
     */
    public static boolean isInDndstWindow() {
        TimeOfDay now = new TimeOfDay();
        Calendar calendar = Calendar.getInstance();
        now.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        now.setMinute(calendar.get(Calendar.MINUTE));
        if (!isDndstEnabled()) {
            return false;
        }
        TimeOfDay start = getDndstStartTime();
        TimeOfDay end = getDndstEndTime();
        if (end.getHour() < start.getHour() || (end.getHour() == start.getHour() && end.getMinute() < start.getMinute())) {
            // A wrapped window inside one hour, e.g. 10:40 to 10:20, covers everything except
            // minutes 21-39 of that hour.
            if (start.getHour() == end.getHour()) {
                return now.getHour() != start.getHour() || now.getMinute() <= end.getMinute() || now.getMinute() >= start.getMinute();
            }
            // Hours strictly between end and start lie outside a wrapped window.
            if (now.getHour() > end.getHour() && now.getHour() < start.getHour()) {
                return false;
            }
            if (now.getHour() == end.getHour() && now.getMinute() > end.getMinute()) {
                return false;
            }
            return now.getHour() != start.getHour() || now.getMinute() >= start.getMinute();
        }
        // A non-wrapping window within one hour covers only that hour, between both minutes
        // inclusive.
        if (start.getHour() == end.getHour()) {
            return now.getHour() == start.getHour() && now.getMinute() >= start.getMinute() && now.getMinute() <= end.getMinute();
        }
        if (now.getHour() > start.getHour() && now.getHour() < end.getHour()) {
            return true;
        }
        if (now.getHour() == start.getHour() && now.getMinute() >= start.getMinute()) {
            return true;
        }
        return now.getHour() == end.getHour() && now.getMinute() <= end.getMinute();
    }

    public static String formatDndstStart() {
        TimeOfDay tod = getDndstStartTime();
        DecimalFormat formatter = new DecimalFormat("00");
        return formatter.format(tod.getHour()) + ":" + formatter.format(tod.getMinute());
    }

    /**
     * Same next-day rule as formatDndRange, applied to the stored times.
     */
    public static String formatDndstEnd() {
        TimeOfDay start = getDndstStartTime();
        TimeOfDay end = getDndstEndTime();
        String dndend = "";
        DecimalFormat formatter = new DecimalFormat("00");
        if (end.getHour() < start.getHour() || (end.getHour() == start.getHour() && end.getMinute() < start.getMinute())) {
            dndend = MainApp.get().getString(R.string.set_remind_dndst_second_day, formatter.format(end.getHour()) + ":" + formatter.format(end.getMinute()));
        } else {
            dndend = formatter.format(end.getHour()) + ":" + formatter.format(end.getMinute());
        }
        return dndend;
    }

    public static String formatDndstRange() {
        return formatDndstStart() + "-" + formatDndstEnd();
    }

    /**
     * Flags 10 and 11 are not in the 0, 1, 8 group, so the null key is never read.
     */
    public static boolean isFlagTenEnabled() {
        return isRemindAllowed(10, null);
    }

    public static boolean isFlagElevenEnabled() {
        return isRemindAllowed(11, null);
    }
}
