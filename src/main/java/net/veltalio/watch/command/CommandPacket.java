package net.veltalio.watch.command;

import java.util.HashMap;

import net.veltalio.watch.lib.util.ByteUtils;
import net.veltalio.watch.lib.util.Logger;

/**
 * Help to generate packets.
 */
public class CommandPacket {

    /**
     * Save packets for the commands
     */
    private static final HashMap<Integer, byte[]> packets = new HashMap<>();


    /**
     * Packet that sends a notification.
     * The cammond ID is WATCH_SEND_NOTIFY.
     */
    private static final byte[] sendNotifyPacket = {0x22, 0x04, 0x02, 0x02, 0x00, 0x00};

    /**
     * Set the notification switch.
     */
    private static final byte[] setNotifySwitchPacket = {0x22, 0x05, 0x02, 0x22, 0x08, 0x00, 0x00};

    /**
     * Get the notification switch.
     */
    private static final byte[] getNotifySwitchPacket = {0x22, 0x03, 0x02, 0x22, 0x09};

    /**
     * Set do not disturb flag in notify command.
     */
    private static final byte[] setNotifyDndstPacket = {0x22, 0x08, 0x02, 0x02, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Sends a reject command to the watch.
     */
    private static final byte[] sendRejectPacket = {0x22, 0x03, 0x02, 0x13, 0x01};

    /**
     * Set notification.
     */
    private static final byte[] setNotifyPacket = {0x22, 0x04, 0x02, 0x04, 0x00, 0x00};

    /**
     * Starts finding phone
     */
    private static final byte[] sendFindPhonePacket = {0x22, 0x03, 0x02, 0x06, 0x01};

    /**
     * Start timing.
     */
    private static final byte[] timingStartPacket = {0x22, 0x03, 0x02, 0x08, 0x01};

    /**
     * Stop timing
     */
    private static final byte[] timingStopPacket = {0x22, 0x03, 0x02, 0x08, 0x02};

    /**
     * Move the hands of the watch manually.
     */
    private static final byte[] timingManualHandPacket = {0x22, 0x04, 0x02, 0x08, 0x01, (byte) 0x00};

    /**
     * Move the hands of the second hand clockwisely.
     */
    private static final byte[] timingSecondClockwisePacket = {0x22, 0x03, 0x02, 0x08, 0x03};

    /**
     * Move the hands of the second hand anticlockwisely.
     */
    private static final byte[] timingSecondAntclockPacket = {0x22, 0x03, 0x02, 0x08, 0x04};

    /**
     * Sync watch system time
     */
    private static final byte[] syncSystemTimePacket = {0x22, 0x0a, 0x02, 0x08, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Set DNDST(do not disturb) mode.
     */
    private static final byte[] setDndstModePacket = {0x22, 0x08, 0x02, 0x08, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Spare commamd
     */
    private static final byte[] spareCommandPacket = {0x22, 0x04, 0x02, 0x09, 0x00, 0x00};

    /**
     * Set the hands of the watch, i.e. the watch system time.
     */
    private static final byte[] timingSetTimePacket = {
            0x22, 0x0b, 0x02, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * Request access command
     */
    private static final byte[] requestAccessPacket = {0x22, 0x04, 0x02, 0x0b, 0x01, 0x03};

    /**
     * Force access command.
     */
    private static final byte[] forceAccessPacket = {0x22, 0x04, 0x02, 0x0b, 0x01, 0x04};

    /**
     * Gets watches battery level.
     */
    private static final byte[] getPowerPacket = {34, 3, 2, 12, 1};

    /**
     * Total packet for getting statistics data.
     */
    private static final byte[] syncGetTotalPacket = {0x22, 0x03, 0x02, 0x0d, 0x01};

    /**
     * Disconnect statistics data.
     */
    private static final byte[] syncDisconnectPacket = {0x22, 0x03, 0x02, 0x0d, 0x02};

    /**
     * Get packet for getting statistics data
     */
    private static final byte[] syncGetDataPacket = {0x22, 0x05, 0x02, 0x0d, 0x03, 0x00, 0x00};

    /**
     * sync get run data
     */
    private static final byte[] syncGetRunDataPacket = {0x22, 0x05, 0x02, 0x0d, 0x21, 0x00, 0x00};

    /**
     * sync get sleep data
     */
    private static final byte[] syncGetSleepDataPacket = {0x22, 0x05, 0x02, 0x0d, 0x23, 0x00, 0x00};

    /**
     * Clear statistics data flash of watches.
     */
    private static final byte[] syncClearFlashPacket = {0x22, 0x03, 0x02, 0x0d, 0x05};

    /**
     * Temperature statistics data total packet.
     */
    private static final byte[] syncGetTotalTempPacket = {0x22, 0x03, 0x02, 0x23, 0x03};

    /**
     * Temperature statistics data get data packet
     */
    private static final byte[] syncGetTempDataPacket = {0x22, 0x05, 0x02, 0x23, 0x25, 0x00, 0x00};

    /**
     * Temperature statistics data clear flash packet.
     */
    private static final byte[] syncClearTempFlashPacket = {0x22, 0x03, 0x02, 0x23, 0x05};

    /**
     * Ota send checksum packet.
     */
    private static final byte[] otaSendChecksumPacket = {0x22, 0x05, 0x02, 0x0e, 0x01, 0x00, 0x00};

    /**
     * Ota disconnect packet.
     */
    private static final byte[] otaDisconnectPacket = {0x22, 0x03, 0x02, 0x0e, 0x02};

    /**
     * Ota start update packet.
     */
    private static final byte[] otaStartUpdatePacket = {0x22, 0x03, 0x02, 0x0e, 0x03};

    /**
     * Ota send data length packet.
     */
    private static final byte[] otaSendDataLengthPacket = {0x22, 0x07, 0x02, 0x0e, 0x04, 0x00, 0x00, 0x00, 0x00};

    /**
     * The real data send to the watch.
     */
    private static final byte[] otaSendDataPacket = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * Ota send stop update packet
     */
    private static final byte[] otaSendStopUpdatePacket = {0x22, 0x03, 0x02, 0x0e, 0x05};

    /**
     * Get watch ota(update) system type.
     */
    private static final byte[] otaGetRomTypePacket = {0x22, 0x03, 0x02, 0x0e, 0x01};

    /**
     * Commend watch to increase the communication rate.
     */
    private static final byte[] increaseCommRatePacket = {0x33, 0x10};

    /**
     * Commend watch to restore the communication rate.
     */
    private static final byte[] restoreCommRatePacket = {0x33, 0x11};

    /**
     * Send update infomation from application to watch.
     */
    private static final byte[] otaSendInfoPacket = {
            0x22, 0x0d, 0x02, 0x0e, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * Set name packet.
     */
    private static final byte[] setNamePacket = {
            0x22, 0x10, 0x02, 0x0f, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * Get name packet
     */
    private static final byte[] getNamePacket = {0x22, 0x03, 0x02, 0x0f, 0x03};

    /**
     * In the 0x22 templates, the second byte equals the array length minus 2. Here that is 11
     * bytes with 0x09. Keep that byte in step when adding or removing bytes from any of these
     * arrays.
     */
    private static final byte[] setAlarmClockPacket = {
        0x22, 0x09, 0x02, 0x0a, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    /**
     * getAlarmClockPacket is 6 bytes with 0x04 in the second position. Its last byte is zero as
     * declared.
     */
    private static final byte[] getAlarmClockPacket = {0x22, 0x04, 0x02, 0x0a, 0x02, 0x00};

    /**
     * setTargetPacket is 9 bytes, so its second byte is 0x07. getTargetPacket is 5 bytes with
     * 0x03.
     */
    private static final byte[] setTargetPacket = {0x22, 0x07, 0x02, 0x0d, 0x07, 0x00, 0x00, 0x00, 0x00};
    /**
     * The get form is 5 bytes and carries no trailing value bytes.
     */
    private static final byte[] getTargetPacket = {0x22, 0x03, 0x02, 0x0d, 0x08};

    /**
     * setModePacket is 6 bytes with 0x04 in the second position.
     */
    private static final byte[] setModePacket = {0x22, 0x04, 0x02, 0x05, 0x00, 0x00};

    /**
     * The start and stop real step packets differ only in their last byte, 0x09 versus 0x0a.
     */
    private static final byte[] startSendRealStepPacket = {0x22, 0x03, 0x02, 0x0d, 0x09};
    /**
     * This differs from the start packet only in its last byte.
     */
    private static final byte[] stopSendRealStepPacket = {0x22, 0x03, 0x02, 0x0d, 0x0a};

    /**
     * The three compass packets share the 0x08 group byte and differ only in the last byte: 0x09,
     * 0x07 and 0x08.
     */
    private static final byte[] getCompassCalibrateStatePacket = {0x22, 0x03, 0x02, 0x08, 0x09};
    /**
     * The start packet ends in 0x07.
     */
    private static final byte[] startCompassCalibratePacket = {0x22, 0x03, 0x02, 0x08, 0x07};
    /**
     * The stop packet ends in 0x08.
     */
    private static final byte[] stopCompassCalibratePacket = {0x22, 0x03, 0x02, 0x08, 0x08};
    /**
     * This shares the 0x06 group byte with sendFindPhonePacket. The last byte is 0x02 here and
     * 0x01 there.
     */
    private static final byte[] findWatchPacket = {0x22, 0x03, 0x02, 0x06, 0x02};

    /**
     * 0xfe is above 127, so it needs the (byte) cast to fit in a byte array initializer. Stored,
     * it reads back as -2.
     */
    private static final byte[] getPcbaSnPacket = {0x22, 0x03, 0x02, (byte) 0xfe, 0x02};
    /**
     * This differs from getPcbaSnPacket only in its last byte, 0x03 versus 0x02.
     */
    private static final byte[] getWatchSnPacket = {0x22, 0x03, 0x02, (byte) 0xfe, 0x03};

    /**
     * restoreFactoryPacket shares the 0x0b group byte with the request and force access packets,
     * but it is the 5-byte form.
     */
    private static final byte[] restoreFactoryPacket = {0x22, 0x03, 0x02, 0x0b, 0x04};

    /**
     * This uses the alarm clock group byte 0x0a with 0x05 as its last byte.
     */
    private static final byte[] getThreeAlarmClockPacket = {0x22, 0x03, 0x02, 0x0a, 0x05};

    /**
     * 0x85 needs the (byte) cast for the same reason. As a signed byte it is -123.
     */
    private static final byte[] getSystemTimePacket = {0x22, 0x03, 0x02, (byte) 0x85, 0x14};
    /**
     * This is 6 bytes with one trailing byte, which is zero as declared.
     */
    private static final byte[] sendAlarmNotifyRespPacket = {0x22, 0x04, 0x02, 0x0a, 0x03, 0x00};

    /**
     * This is 12 bytes with 0x0a in the second position, following the same length rule as the
     * other 0x22 templates.
     */
    private static final byte[] setSedentaryPacket = {
            0x22, 0x0a, 0x02, 0x0d, 0x0b, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    /**
     * getSedentaryPacket is the 5-byte read form of the 0x0d group.
     */
    private static final byte[] getSedentaryPacket = {0x22, 0x03, 0x02, 0x0d, 0x0c};


    /**
     * closeBlePacket shares the 0x22 group byte with the notification switch and activation
     * packets.
     */
    private static final byte[] closeBlePacket = {0x22, 0x03, 0x02, 0x22, 0x01};

    /**
     * setStepModePacket is 6 bytes and carries one trailing byte after the 0x0d, 0x0d pair.
     * getStepModePacket is the 5-byte form with no trailing byte.
     */
    private static final byte[] setStepModePacket = {0x22, 0x04, 0x02, 0x0d, 0x0d, 0x00};
    /**
     * The read form of the step mode pair.
     */
    private static final byte[] getStepModePacket = {0x22, 0x03, 0x02, 0x0d, 0x0e};

    /**
     * This uses the 0x23 group byte, the same one as the temperature statistics packets.
     */
    private static final byte[] getRealtimeTempPacket = {0x22, 0x03, 0x02, 0x23, 0x01};


    /**
     * This is the 5-byte form with 0x03 as its length byte.
     */
    private static final byte[] getActivateStatusPacket = {0x22, 0x03, 0x02, 0x22, 0x0c};
    /**
     * The array is 5 bytes with 0x03 as its length byte.
     */
    private static final byte[] setInactivateStatusPacket = {0x22, 0x03, 0x02, 0x22, 0x0d};

    /**
     * 设置激活状态
     */
    private static final byte[] setActivateStatusPacket = {0x22, 0x03, 0x02, 0x22, 0x0d, 0x01};

    /**
     * 备用的激活命令
     */
    private static final byte[] spareActivatePacket = {0x22, 0x03, 0x02, 0x22, 0x0d, 0x02};

    /**
     * 设置震动时长
     */
    private static final byte[] setVibTimePacket = {0x22, 0x05, 0x02, 0x25, 0x02, 0x00, 0x00};
    /**
     * getVibTimePacket is 5 bytes. setVibTimePacket is 7 bytes with two trailing bytes.
     */
    private static final byte[] getVibTimePacket = {0x22, 0x03, 0x02, 0x25, 0x01};


    /**
     * 设置计步修正开关
     */
    private static final byte[] setStepCorrectPacket = {0x22, 0x04, 0x02, 0x0d, 0x0f, 0x01};

    /**
     * 设置蓝牙低功耗开关
     */
    private static final byte[] setBlePowerSaveSwitchPacket = {0x22, 0x04, 0x02, 0x32, 0x10, 0x00};

    /**
     * 查询蓝牙低功耗开关的当前状态
     */
    private static final byte[] getBlePowerSaveSwitchPacket = {0x22, 0x03, 0x02, 0x32, 0x11};

    static {

        // data push request from app
        putPacket(WatchCommand.WATCH_SEND_NOTIFY.command, sendNotifyPacket);
        // These registrations must stay below the array declarations. Using a static field by its
        // simple name before its declaration is an illegal forward reference and does not compile.
        putPacket(WatchCommand.WATCH_SET_NOTIFY_SWITCH.command, setNotifySwitchPacket);
        // Registered next to the set form under its own code.
        putPacket(WatchCommand.WATCH_GET_NOTIFY_SWITCH.command, getNotifySwitchPacket);
        putPacket(WatchCommand.WATCH_SET_NOTIFY_DNDST.command, setNotifyDndstPacket);
        putPacket(WatchCommand.WATCH_SEND_REJECT.command, sendRejectPacket);
        putPacket(WatchCommand.WATCH_SET_NOTIFY.command, setNotifyPacket);

        // examine watch
        putPacket(WatchCommand.WATCH_SEND_FIND_PHONE.command, sendFindPhonePacket);

        // revise time and date
        putPacket(WatchCommand.WATCH_TIMING_START_TIMING.command, timingStartPacket);
        // The start and stop timing packets differ only in their last byte.
        putPacket(WatchCommand.WATCH_TIMING_STOP_TIMING.command, timingStopPacket);
        putPacket(WatchCommand.WATCH_TIMING_MANUAL_HAND.command, timingManualHandPacket);
        putPacket(WatchCommand.WATCH_TIMING_SECOND_CLOCKWISE_TIMING.command, timingSecondClockwisePacket);
        putPacket(WatchCommand.WATCH_TIMING_SECOND_ANTCLOCK_TIMING.command, timingSecondAntclockPacket);
        putPacket(WatchCommand.WATCH_SYNC_SYSTEM_TIME.command, syncSystemTimePacket);
        putPacket(WatchCommand.WATCH_SET_DNDST_MODE.command, setDndstModePacket);
        putPacket(WatchCommand.WATCH_TIMING_SET_TIME.command, timingSetTimePacket);

        // operation status of devices
        putPacket(WatchCommand.WATCH_REQUEST_ACCESS.command, requestAccessPacket);
        // The request and force access packets differ only in their last byte.
        putPacket(WatchCommand.WATCH_FORCE_ACCESS.command, forceAccessPacket);
        putPacket(WatchCommand.WATCH_GET_POWER.command, getPowerPacket);

        // device synchronization for statistics data
        putPacket(WatchCommand.WATCH_SYNC_GET_TOTAL_PACKET.command, syncGetTotalPacket);
        // The statistics packets share the 0x0d group byte.
        putPacket(WatchCommand.WATCH_SYNC_DISCONNECT.command, syncDisconnectPacket);
        putPacket(WatchCommand.WATCH_SYNC_GET_DATA.command, syncGetDataPacket);
        putPacket(WatchCommand.WATCH_SYNC_CLEAR_FLASH.command, syncClearFlashPacket);

        // OTA updates
        putPacket(WatchCommand.WATCH_OTA_SEND_CHECKSUM.command, otaSendChecksumPacket);
        // The OTA packets share the 0x0e group byte, except the all-zero data template.
        putPacket(WatchCommand.WATCH_OTA_DISCONNECT.command, otaDisconnectPacket);
        putPacket(WatchCommand.WATCH_OTA_START_UPDATE.command, otaStartUpdatePacket);
        putPacket(WatchCommand.WATCH_OTA_SEND_DATA_LENGTH.command, otaSendDataLengthPacket);
        // This template has no 0x22 header or length byte. It is 18 bytes, and every byte is zero
        // as declared here.
        putPacket(WatchCommand.WATCH_OTA_SEND_DATA.command, otaSendDataPacket);
        putPacket(WatchCommand.WATCH_OTA_SEND_STOP_UPDATE.command, otaSendStopUpdatePacket);

        //  Device name management
        putPacket(WatchCommand.WATCH_SET_NAME.command, setNamePacket);
        // The 5-byte read form of the name packets.
        putPacket(WatchCommand.WATCH_GET_NAME.command, getNamePacket);

        // alarm clock management
        putPacket(WatchCommand.WATCH_SET_ALARM_CLOCK.command, setAlarmClockPacket);
        // The alarm clock get template is 6 bytes.
        putPacket(WatchCommand.WATCH_GET_ALARM_CLOCK.command, getAlarmClockPacket);

        // target management
        putPacket(WatchCommand.WATCH_SET_TARGET.command, setTargetPacket);
        // The 5-byte read form for the target.
        putPacket(WatchCommand.WATCH_GET_TARGET.command, getTargetPacket);

        // mode settings
        putPacket(WatchCommand.WATCH_SET_MODE.command, setModePacket);

        // device instruction management
        putPacket(WatchCommand.WATCH_START_SEND_REAL_STEP.command, startSendRealStepPacket);
        // The stop form ends in 0x0a.
        putPacket(WatchCommand.WATCH_STOP_SEND_REAL_STEP.command, stopSendRealStepPacket);

        // watches with compass
        putPacket(WatchCommand.WATCH_GET_COMPASS_CALIBRATE_STATE.command, getCompassCalibrateStatePacket);
        putPacket(WatchCommand.WATCH_START_COMPASS_CALIBRATE.command, startCompassCalibratePacket);
        putPacket(WatchCommand.WATCH_STOP_COMPASS_CALIBRATE.command, stopCompassCalibratePacket);
        putPacket(WatchCommand.WATCH_FIND_WATCH.command, findWatchPacket);

        // watch information
        putPacket(WatchCommand.WATCH_GET_PCBA_SN.command, getPcbaSnPacket);
        putPacket(WatchCommand.WATCH_GET_WATCH_SN.command, getWatchSnPacket);
        putPacket(WatchCommand.WATCH_RESTORE_FACTORY.command, restoreFactoryPacket);
        putPacket(WatchCommand.WATCH_GET_THREE_ALARM_CLOCK.command, getThreeAlarmClockPacket);
        putPacket(WatchCommand.WATCH_GET_SYSTEM_TIME.command, getSystemTimePacket);
        putPacket(WatchCommand.WATCH_SEND_ALARM_NOTIFY_RESP.command, sendAlarmNotifyRespPacket);

        // management for sedentary reminder
        putPacket(WatchCommand.WATCH_SET_SEDENTARY.command, setSedentaryPacket);
        putPacket(WatchCommand.WATCH_GET_SEDENTARY.command, getSedentaryPacket);

        //  obtain the type of software installed
        putPacket(WatchCommand.WATCH_OTA_GET_ROM_TYPE.command, otaGetRomTypePacket);

        // communication rate
        putPacket(WatchCommand.WATCH_INCREASE_COMM_RATE.command, increaseCommRatePacket);
        // Both communication rate packets are only two bytes and start with 0x33, so the 0x22
        // length rule does not apply to them.
        putPacket(WatchCommand.WATCH_RESTORE_COMM_RATE.command, restoreCommRatePacket);

        // send update information for ota
        putPacket(WatchCommand.WATCH_OTA_SEND_INFO.command, otaSendInfoPacket);

        // turn off bluetooth
        putPacket(WatchCommand.WATCH_CLOSE_BLE.command, closeBlePacket);

        // set step mode
        putPacket(WatchCommand.WATCH_SET_STEP_MODE.command, setStepModePacket);
        // The read form pairs with the step mode set form above.
        putPacket(WatchCommand.WATCH_GET_STEP_MODE.command, getStepModePacket);

        // temperature
        putPacket(WatchCommand.WATCH_GET_REALTIME_TEMP.command, getRealtimeTempPacket);

        // get sleep and movement data
        putPacket(WatchCommand.WATCH_SYNC_GET_RUN_DATA.command, syncGetRunDataPacket);
        // The sleep data template ends in 0x23 then two zero bytes.
        putPacket(WatchCommand.WATCH_SYNC_GET_SLEEP_DATA.command, syncGetSleepDataPacket);

        // temperature statistics data
        putPacket(WatchCommand.WATCH_SYNC_GET_TOTAL_TEMP_PACKET.command, syncGetTotalTempPacket);
        // The temperature data template ends in 0x25 then two zero bytes.
        putPacket(WatchCommand.WATCH_SYNC_GET_TEMP_DATA.command, syncGetTempDataPacket);
        putPacket(WatchCommand.WATCH_SYNC_CLEAR_TEMP_FLASH.command, syncClearTempFlashPacket);

        // Activated state management
        putPacket(WatchCommand.WATCH_GET_ACTIVATE_STATUS.command, getActivateStatusPacket);
        // WATCH_SET_INACTIVATE_STATUS and WATCH_SET_ACTIVATE_STATUS are registered as separate
        // arrays. Each code keeps its own template.
        putPacket(WatchCommand.WATCH_SET_INACTIVATE_STATUS.command, setInactivateStatusPacket);
        putPacket(WatchCommand.WATCH_SET_ACTIVATE_STATUS.command, setActivateStatusPacket);

        // Management for watch vibration
        putPacket(WatchCommand.WATCH_SET_VIB_TIME.command, setVibTimePacket);
        // The vibration time read form.
        putPacket(WatchCommand.WATCH_GET_VIB_TIME.command, getVibTimePacket);

        // Set step correction switch
        putPacket(WatchCommand.WATCH_SET_STEP_CORRECT.command, setStepCorrectPacket);

        // Set BLE power save switch
        putPacket(WatchCommand.WATCH_SET_BLE_POWER_SAVE_SWITCH.command, setBlePowerSaveSwitchPacket);

        // Get BLE power save switch
        putPacket(WatchCommand.WATCH_GET_BLE_POWER_SAVE_SWITCH.command, getBlePowerSaveSwitchPacket);
    }

    /**
     * Registers a template under a command code. HashMap.put replaces any earlier entry, so if two
     * commands share a code, the one registered last wins. The map keeps this array object itself,
     * so a later change to one of the static arrays shows up in every later lookup for that code.
     * The packets map is declared above the static block, so it already exists when the block
     * calls this method. If it were declared below the block, it would still be null here and
     * class loading would fail.
     */
    static void putPacket(int code, byte[] packet) {
        packets.put(code, packet);
    }


    /**
     * Get a packet from cached commands.
     *
     * @param watchCommand The command for which the packet will be generated.
     * @return The packet for the command.
     */
    public static byte[] getPacket(WatchCommand watchCommand) {
        // This logs on every call, and it repeats the same map lookup that the return line makes.
        Logger.generalLog.warn("CommandPacket", "getCommamdPacket: packet = " + ByteUtils.toHexString(packets.get(watchCommand.command)));
        // A command with no registered template finds null in the map. A null watchCommand throws
        // NullPointerException on the .command access before any lookup happens.
        return ByteUtils.copyBytes(packets.get(watchCommand.command));
    }
}
