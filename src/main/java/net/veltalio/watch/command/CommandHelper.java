/*
 * Translates raw byte frames exchanged with the watch into WatchCommand values, and fills outgoing
 * frames with checksums and the phone clock. Incoming frames go through parseCommand, which wraps
 * them in a Packet and picks an event by command type. For most types it also checks the packet
 * index, and it attaches a slice of the payload when the reply carries data. parseSendCommand does
 * the same classification for frames the phone is about to send, but covers only OTA, access and
 * the two two-byte rate commands. addChecksum, setTimingParam and setPhoneTime build outgoing
 * frames; the two time methods write into the caller's array in place and return that same array.
 */
package net.veltalio.watch.command;

import android.text.TextUtils;

import java.util.Calendar;

import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.lib.util.ByteUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.model.Packet;

/**
 * Holds only static methods and no fields, so no state is shared between calls.
 */
public class CommandHelper {


    /**
     * Starts from a WATCH_COMMAND_NONE event and replaces it only when three things hold: the
     * frame is longer than two bytes, its command value read through Packet equals 2, and its
     * command type (and its index, where checked) matches a listed pair. Any other input,
     * including frames of zero to two bytes, yields the NONE event rather than null, so callers
     * can compare the result's command with WATCH_COMMAND_NONE to drop unknown frames.
     */
    public static MessageEvent parseCommand(byte[] command) {
        // The whole frame is logged in hex before any check, so rejected frames still appear in
        // the log.
        Logger.generalLog.warn("CommandHelper", "commandAnalyze command = " + ByteUtils.toHexString(command));
        MessageEvent resultCommand = new MessageEvent(WatchCommand.WATCH_COMMAND_NONE);
        // Frames of two bytes or fewer are never parsed as packets here; parseSendCommand is where
        // two-byte frames get a meaning.
        if (command.length > 2) {
            Packet packet = new Packet(command);

            // Only frames whose command value is 2 are classified; any other value returns the
            // NONE event unchanged.
            if (packet.getCommand() != 2) {
                return resultCommand;
            }

            // Each outer case is a command type. Cases that break keep the event assigned inside
            // them, while default branches return the untouched NONE event. A type with an index
            // sub-switch also maps any unlisted index to NONE, so a new reply needs both its type
            // case and its index case.
            switch (packet.getCommandType()) {
                case WATCH_SEND_NOTIFY_RESP:
                    resultCommand = new MessageEvent(WatchCommand.WATCH_SEND_NOTIFY_RESP);
                    break;
                case WATCH_REC_REJECT:
                    resultCommand = new MessageEvent(WatchCommand.WATCH_REC_REJECT);
                    break;
                case WATCH_GET_PCBA_SN_RESP:
                    // Serial-number replies pass the payload from offset 0, unlike most indexed
                    // replies below, which pass getPayloadFrom(1).
                    resultCommand = new MessageEvent(WatchCommand.WATCH_GET_PCBA_SN_RESP, packet.getPayloadFrom(0));
                    break;
                case WATCH_GET_WATCH_SN_RESP:
                    resultCommand = new MessageEvent(WatchCommand.WATCH_GET_WATCH_SN_RESP, packet.getPayloadFrom(0));
                    break;
                case WATCH_SET_NOTIFY_RESP:
                    resultCommand = new MessageEvent(WatchCommand.WATCH_SET_NOTIFY_RESP);
                    break;
                case WATCH_SET_NOTIFY_SWITCH_RESP:
                // These two types share one index table. Index 1 gives the close-BLE reply, 8 to
                // 10 give the notify switch and do-not-disturb replies, and 12 and 13 give the
                // activate status replies with payload from offset 1. Index 11 and every other
                // value map to NONE.
                case WATCH_OTHET_BLE_CONTROL_RESP:
                    switch (packet.getIndex()) {
                        case 1:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_CLOSE_BLE_RESP);
                            break;
                        case 8:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_NOTIFY_SWITCH_RESP);
                            break;
                        case 9:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_GET_NOTIFY_SWITCH_RESP);
                            break;
                        case 10:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_NOTIFY_DNDST_RESP);
                            break;
                        case 12:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_GET_ACTIVATE_STATUS_RESP, packet.getPayloadFrom(1));
                            break;
                        case 13:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_INACTIVATE_STATUS_RESP, packet.getPayloadFrom(1));
                            break;
                        default:
                            return resultCommand;
                    }
                    break;
                case WATCH_BIG_PACKET_TRANS_RESP:
                    // Only index 1 is accepted for big-packet replies; any other index drops the
                    // frame.
                    if (packet.getIndex() != 1) {
                        return resultCommand;
                    }

                    resultCommand = new MessageEvent(WatchCommand.WATCH_BIG_PACKET_TRANS_RESP, packet.getPayloadFrom(1));
                    break;
                case WATCH_SET_MODE_RESP:
                    resultCommand = new MessageEvent(WatchCommand.WATCH_SET_MODE_RESP);
                    break;
                case WATCH_FIND_PHONE_AND_WATCH:
                    // Neither find index attaches a payload to the event; indices other than 1 and
                    // 2 give NONE.
                    switch (packet.getIndex()) {
                        case 1:
                            Logger.generalLog.warn("CommandHelper", "收到查找手机");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_REC_FIND_PHONE);
                            break;
                        case 2:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_FIND_WATCH_RESP);
                            break;
                        default:
                            return resultCommand;
                    }
                    break;
                case WATCH_VIB:
                    // Only the query reply at index 1 carries payload; the set reply at index 2
                    // has none.
                    switch (packet.getIndex()) {
                        case 1:
                            Logger.generalLog.warn("CommandHelper", "收到查询震动");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_GET_VIB_TIME_RESP, packet.getPayloadFrom(1));
                            break;
                        case 2:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_VIB_TIME_RESP);
                            break;
                        default:
                            return resultCommand;
                    }
                    break;
                case WATCH_TIMING_AND_COMPASS_RESP:
                    switch (packet.getIndex()) {
                        case 1:
                            // Index 1 is split by payload length. A getPayloadFrom(0) of exactly
                            // one byte means the start-timing reply, and any other length, zero
                            // included, means the manual-hand reply.
                            if (packet.getPayloadFrom(0).length == 1)
                                resultCommand = new MessageEvent(WatchCommand.WATCH_TIMING_START_TIMING_RESP);
                            else {
                                resultCommand = new MessageEvent(WatchCommand.WATCH_TIMING_MANUAL_HAND_RESP);
                            }
                            break;
                        case 2:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_TIMING_STOP_TIMING_RESP);
                            break;
                        // Indices 3 and 4 are not listed in this group and drop the frame.
                        case 5:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SYNC_SYSTEM_TIME_RESP);
                            break;
                        case 6:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_DNDST_MODE_RESP);
                            break;
                        case 7:
                            Logger.generalLog.warn("CommandHelper", "指南针校准开始！");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_START_COMPASS_CALIBRATE_RESP);
                            break;
                        case 8:
                            Logger.generalLog.warn("CommandHelper", "指南针校准停止！");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_STOP_COMPASS_CALIBRATE_RESP);
                            break;
                        case 9:
                            Logger.generalLog.warn("CommandHelper", "查询指南针校准状态响应！");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_GET_COMPASS_CALIBRATE_STATE_RESP, packet.getPayloadFrom(1));
                            break;
                        default:
                            return resultCommand;
                    }
                    break;
                case WATCH_TIMING_SET_TIME_RESP:
                    Logger.generalLog.warn("CommandHelper", "设置校时时间响应！");
                    resultCommand = new MessageEvent(WatchCommand.WATCH_TIMING_SET_TIME_RESP);
                    break;
                case WATCH_GET_REALTIME_TEMP_RESP:
                    // Each temperature case returns directly instead of breaking, which gives the
                    // same result as assigning and breaking. Index 4 is absent and yields NONE.
                    switch (packet.getIndex()) {
                        case 1:
                            Logger.generalLog.warn("CommandHelper", "查询实时温度响应");
                            return new MessageEvent(WatchCommand.WATCH_GET_REALTIME_TEMP_RESP, packet.getPayloadFrom(1));
                        case 2:
                            Logger.generalLog.warn("CommandHelper", "温度自动上传通知");
                            return new MessageEvent(WatchCommand.WATCH_REC_TEMP_NOTIFY, packet.getPayloadFrom(1));
                        case 3:
                            Logger.generalLog.warn("CommandHelper", "获取温度总包数");
                            return new MessageEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_TEMP_PACKET_RESP, packet.getPayloadFrom(1));
                        case 5:
                            Logger.generalLog.warn("CommandHelper", "清除温度数据");
                            return new MessageEvent(WatchCommand.WATCH_SYNC_CLEAR_TEMP_FLASH_RESP);
                        default:
                            return resultCommand;
                    }
                case WATCH_ALARM_CLOCK_RESP:
                    // Indices 2 and 5 log the same text but map to different events: the single
                    // alarm list and the three-alarm list. Index 4 yields NONE.
                    switch (packet.getIndex()) {
                        case 1:
                            Logger.generalLog.warn("CommandHelper", "闹钟设置成功！");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_ALARM_CLOCK_RESP);
                            break;
                        case 2:
                            Logger.generalLog.warn("CommandHelper", "闹钟同步成功！");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_GET_ALARM_CLOCK_RESP, packet.getPayloadFrom(1));
                            break;
                        case 3:
                            Logger.generalLog.warn("CommandHelper", "收到响铃通知！");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_REC_ALARM_NOTIFY, packet.getPayloadFrom(1));
                            break;
                        case 5:
                            Logger.generalLog.warn("CommandHelper", "闹钟同步成功！");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_GET_THREE_ALARM_CLOCK_RESP, packet.getPayloadFrom(1));
                            break;
                        default:
                            return resultCommand;
                    }
                    break;
                case WATCH_ACCESS_RESP:
                    // Index 1 is failure, 2 is success with payload from offset 1, and 4 is
                    // factory restore; index 3 and any other value drop the frame.
                    switch (packet.getIndex()) {
                        case 1:
                            Logger.generalLog.warn("CommandHelper", "授权失败！");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_ACCESS_FAIL);
                            break;
                        case 2:
                            Logger.generalLog.warn("CommandHelper", "授权成功！");
                            // Only this log line reads the payload through copyRange with bounds 0
                            // and 8; the event itself gets getPayloadFrom(1).
                            Logger.generalLog.warn("CommandHelper", "version = " + ByteUtils.toHexString(ByteUtils.copyRange(packet.getPayload(), 0, 8)));
                            resultCommand = new MessageEvent(WatchCommand.WATCH_ACCESS_SUCCESS, packet.getPayloadFrom(1));
                            break;
                        case 4:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_RESTORE_FACTORY_RESP);
                            break;
                        default:
                            return resultCommand;
                    }
                    break;
                case WATCH_GET_POWER_RESP:
                    // The power reply has no index check. It logs the payload range with bounds 0
                    // and 6 under a version label and attaches the full payload from offset 0.
                    Logger.generalLog.warn("CommandHelper", "version = " + ByteUtils.toHexString(ByteUtils.copyRange(packet.getPayload(), 0, 6)));
                    resultCommand = new MessageEvent(WatchCommand.WATCH_GET_POWER_RESP, packet.getPayloadFrom(0));
                    break;
                case WATCH_REC_VOL:
                    // This log runs for every WATCH_REC_VOL frame before the index is checked, so
                    // frames later dropped as NONE are still logged.
                    Logger.generalLog.warn("CommandHelper", "version = " + ByteUtils.toHexString(ByteUtils.copyRange(packet.getPayload(), 0, 6)));
                    switch (packet.getIndex()) {
                        case 1:
                            return new MessageEvent(WatchCommand.WATCH_REC_LOW_VOL_NOTIFY, packet.getPayloadFrom(1));
                        case 2:
                            return new MessageEvent(WatchCommand.WATCH_REC_VOL_NOTIFY, packet.getPayloadFrom(1));
                        default:
                            return resultCommand;
                    }
                case WATCH_SYNC_DATA_RESP:
                    // Sync indices are sparse: 11 to 15, 17, 18 and 21 to 24 are handled, while
                    // 16, 19, 20 and everything else return NONE. The set replies at 11, 18, 21
                    // and 23 carry no payload, yet 13 and 15 do even though they are also set
                    // replies.
                    switch (packet.getIndex()) {
                        case 11:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_SEDENTARY_RESP);
                            break;
                        case 12:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_GET_SEDENTARY_RESP, packet.getPayloadFrom(1));
                            break;
                        case 13:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_STEP_MODE_RESP, packet.getPayloadFrom(1));
                            break;
                        case 14:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_GET_STEP_MODE_RESP, packet.getPayloadFrom(1));
                            break;
                        case 15:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_STEP_CORRECT_RESP, packet.getPayloadFrom(1));
                            break;
                        case 17:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET_RESP, packet.getPayloadFrom(1));
                            break;
                        case 18:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SYNC_DISCONNECT_RESP);
                            break;
                        case 21:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SYNC_CLEAR_FLASH_RESP);
                            break;
                        case 22:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_REC_REALTIME_STEP, packet.getPayloadFrom(1));
                            break;
                        case 23:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_TARGET_RESP);
                            break;
                        case 24:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_GET_TARGET_RESP, packet.getPayloadFrom(1));
                            break;
                        default:
                            return resultCommand;
                    }
                    break;
                case WATCH_OTA_RESP:
                    // Two index pairs share an event. Indices 3 and 19 both give
                    // WATCH_OTA_REC_DATA_REQ with payload from offset 1. Indices 4 and 21 both
                    // give WATCH_OTA_REC_STOP_UPDATE_REQ, but only index 4 attaches a payload, so
                    // that event arrives both with and without data.
                    switch (packet.getIndex()) {
                        case 1:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_OTA_GET_ROM_TYPE_RESP, packet.getPayloadFrom(1));
                            break;
                        case 2:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_OTA_SEND_INFO_RESP, packet.getPayloadFrom(1));
                            break;
                        case 3:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_OTA_REC_DATA_REQ, packet.getPayloadFrom(1));
                            break;
                        case 4:
                            Logger.generalLog.warn("CommandHelper", "OTA升级完成");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_OTA_REC_STOP_UPDATE_REQ, packet.getPayloadFrom(1));
                            break;
                        case 17:
                            Logger.generalLog.warn("CommandHelper", "WATCH_OTA_RESP  WATCH_OTA_SEND_CHECKSUM_RESP");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_OTA_SEND_CHECKSUM_RESP);
                            break;
                        case 19:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_OTA_REC_DATA_REQ, packet.getPayloadFrom(1));
                            break;
                        case 20:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_OTA_REC_DATA_LENGTH_REQ);
                            break;
                        case 21:
                            Logger.generalLog.warn("CommandHelper", "OTA升级完成");
                            resultCommand = new MessageEvent(WatchCommand.WATCH_OTA_REC_STOP_UPDATE_REQ);
                            break;
                        default:
                            return resultCommand;
                    }
                    break;
                case WATCH_NAME_RESP:
                    // Index 2 is absent here: 1 is the set reply and 3 the query reply with
                    // payload.
                    switch (packet.getIndex()) {
                        case 1:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_NAME_RESP);
                            break;
                        case 3:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_GET_NAME_RESP, packet.getPayloadFrom(1));
                            break;
                        default:
                            return resultCommand;
                    }
                    break;
                case WATCH_GET_SYSTEM_TIME_RESP:
                    // The system time reply needs no index check and passes payload from offset 1,
                    // unlike the power reply, which starts at 0.
                    resultCommand = new MessageEvent(WatchCommand.WATCH_GET_SYSTEM_TIME_RESP, packet.getPayloadFrom(1));
                    break;
                case WATCH_BLE_POWER_SAVE_RESP:
                    // Power-save replies use only indices 16 and 17; anything else yields NONE.
                    switch (packet.getIndex()) {
                        case 16:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_SET_BLE_POWER_SAVE_SWITCH_RESP);
                            break;
                        case 17:
                            resultCommand = new MessageEvent(WatchCommand.WATCH_GET_BLE_POWER_SAVE_SWITCH_RESP, packet.getPayloadFrom(1));
                            break;
                        default:
                            return resultCommand;
                    }
                    break;
                default:
                    return resultCommand;
            }
        }


        // Reached by every case that breaks out of the type switch and by short frames that
        // skipped parsing.
        return resultCommand;
    }

    /**
     * Returns a new array one byte longer than the input, with the input copied unchanged and the
     * checksum in the last slot; the input array is not modified. The sum or XOR covers bytes from
     * offset 3 to the end, so a frame of three bytes or fewer gets a trailing 0. TextUtils.equals
     * makes a null mType, or any other string, take the XOR path.
     */
    public static byte[] addChecksum(byte[] command, String mType) {
        byte[] resultCommand = new byte[command.length + 1];
        // Starting at 3 leaves the first three bytes out of the checksum; both loops share this
        // index.
        int index = 3;
        int checksum = 0;

        // R20 uses an additive checksum, other models XOR the bytes
        if (TextUtils.equals(mType, "R20")) {
            for (; index < command.length; index++) {
                // Masking with 0xFF reads each byte as 0 to 255, so 0x80 adds 128 rather than
                // -128. Example: bytes 0xFF and 0x02 after offset 3 sum to 0x101, and only 0x01
                // survives the final mask.
                checksum = checksum + (command[index] & 0xFF);
            }
        } else {
            for (; index < command.length; index++) {
                // Example: bytes 0x01, 0x02 and 0x03 XOR to 0x00, while the additive branch would
                // give 0x06.
                checksum = checksum ^ (command[index] & 0xFF);
            }
        }

        System.arraycopy(command, 0, resultCommand, 0, command.length);
        // The mask and cast keep only the low eight bits. This only matters for the additive
        // branch, since an XOR of masked bytes never exceeds 0xFF.
        resultCommand[command.length] = (byte) (checksum & 0xFF);

        return resultCommand;
    }

    /**
     * Writes into the given array and returns it, so the caller's buffer is changed. It needs
     * command to have at least 13 bytes and param at least two entries; shorter arrays throw
     * ArrayIndexOutOfBoundsException. Bytes 4 and 5 take the low eight bits of param[0] and
     * param[1], and bytes 6 to 11 take the current local date and time from Calendar. setPhoneTime
     * uses the same time layout one byte earlier and without the param bytes.
     */
    public static byte[] setTimingParam(byte[] command, int[] param) {
        command[4] = (byte) (param[0] & 0xFF);
        command[5] = (byte) (param[1] & 0xFF);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);//年
        int month = cal.get(Calendar.MONTH);//月
        int day = cal.get(Calendar.DATE);//日
        int hour = cal.get(Calendar.HOUR_OF_DAY);//时
        int minute = cal.get(Calendar.MINUTE);//分
        int second = cal.get(Calendar.SECOND);//秒
        // The zone offset is read only for the log line; it is not written into the frame.
        int zone = cal.get(Calendar.ZONE_OFFSET);//时区

        Logger.generalLog.warn("CommandHelper", "getTimingParam year = " + year + ", month = " + month + ", day = " + day
                + ", hour = " + hour + ", minute = " + minute + ", second = " + second + ", zone = " + zone);
        // year % 100 keeps the last two digits, so the century is dropped and the value always
        // fits in one byte.
        command[6] = (byte) ((year % 100) & 0xFF);
        // Calendar.MONTH counts from 0, so adding 1 stores the first month as 1 and the last as
        // 12.
        command[7] = (byte) ((month + 1) & 0xFF);
        command[8] = (byte) (day & 0xFF);
        // HOUR_OF_DAY gives 0 to 23, so the frame holds 24-hour time.
        command[9] = (byte) (hour & 0xFF);
        command[10] = (byte) (minute & 0xFF);
        command[11] = (byte) (second & 0xFF);
        // Byte 12 is set to the constant 8, whatever zone value was read above.
        command[12] = 8;
        return command;
    }

    /**
     * Recognizes only a few outgoing frames: OTA frames with index 1, 4 or 5, access frames with
     * index 1 whose first byte of getPayloadFrom(1) is 3 or 4, and the two two-byte rate commands.
     * Every other input, including frames of zero or one byte, returns WATCH_COMMAND_NONE, never
     * null.
     */
    public static WatchCommand parseSendCommand(byte[] command) {
        Logger.generalLog.warn("CommandHelper", "analyzeSendData command = " + ByteUtils.toHexString(command));
        if (command.length > 2) {
            Packet packet = new Packet(command);
            // This is the same command-value gate of 2 as in parseCommand; other values fall
            // through to NONE.
            if (packet.getCommand() == 2) {
                switch (packet.getCommandType()) {
                    // Unlisted OTA indices break out of the switch and reach the NONE return at
                    // the end.
                    case WATCH_OTA:
                        switch (packet.getIndex()) {
                            case 1:
                                return WatchCommand.WATCH_OTA_SEND_CHECKSUM;
                            case 4:
                                return WatchCommand.WATCH_OTA_SEND_DATA_LENGTH;
                            case 5:
                                return WatchCommand.WATCH_OTA_SEND_STOP_UPDATE;
                        }
                        break;
                    case WATCH_ACCESS:
                        if (packet.getIndex() == 1) {
                            // The access mode is read from the first byte of getPayloadFrom(1): 3
                            // maps to WATCH_REQUEST_ACCESS, 4 to WATCH_FORCE_ACCESS, and any other
                            // byte gives NONE.
                            if (packet.getPayloadFrom(1)[0] == 3)
                                return WatchCommand.WATCH_REQUEST_ACCESS;
                            else if (packet.getPayloadFrom(1)[0] == 4)
                                return WatchCommand.WATCH_FORCE_ACCESS;
                        }
                        break;
                }
            }
        } else if(command.length == 2){
            // Two-byte frames bypass Packet and are matched by raw value: 0x33 followed by 0x10 or
            // 0x11. The signed byte comparison matches because all three constants are below 0x80.
            if (command[0] == 0x33 && command[1] == 0x10)
                return WatchCommand.WATCH_INCREASE_COMM_RATE;
            else if (command[0] == 0x33 && command[1] == 0x11)
                return WatchCommand.WATCH_RESTORE_COMM_RATE;
        }

        // This is the shared fallback for unknown types, unlisted indices, other two-byte values
        // and frames shorter than two bytes.
        return WatchCommand.WATCH_COMMAND_NONE;
    }

    /**
     * Writes the current local date and time into bytes 5 to 10 of the caller's array and returns
     * the same array, so command needs at least 12 bytes. The field encoding matches
     * setTimingParam: two-digit year, 1-based month and 24-hour clock.
     */
    public static byte[] setPhoneTime(byte[] command){
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);//年
        int month = cal.get(Calendar.MONTH);//月
        int day = cal.get(Calendar.DATE);//日
        int hour = cal.get(Calendar.HOUR_OF_DAY);//时
        int minute = cal.get(Calendar.MINUTE);//分
        int second = cal.get(Calendar.SECOND);//秒
        // As in setTimingParam, the zone offset reaches only the log.
        int zone = cal.get(Calendar.ZONE_OFFSET);//时区

        Logger.generalLog.warn("CommandHelper", "getPhoneTime year = " + year + ", month = " + month + ", day = " + day
                + ", hour = " + hour + ", minute = " + minute + ", second = " + second + ", zone = " + zone);
        command[5] = (byte) ((year % 100) & 0xFF);
        command[6] = (byte) ((month + 1) & 0xFF);
        command[7] = (byte) (day & 0xFF);
        command[8] = (byte) (hour & 0xFF);
        command[9] = (byte) (minute & 0xFF);
        command[10] = (byte) (second & 0xFF);
        // Byte 11 gets the same constant 8 that setTimingParam puts in byte 12.
        command[11] = 8;
        return command;
    }
}
