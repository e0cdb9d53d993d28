/*
 * Maps each single-byte BLE command code to a named constant. fromContent finds the constant for a
 * received byte.
 */
package net.veltalio.watch.command;

public enum WatchContent{
	/**********************************BLE内容****************************************************************/

	WATCH_SEND_NOTIFY(0x02),
	WATCH_SEND_NOTIFY_RESP(0x12),
	WATCH_REC_REJECT(0x13),
	WATCH_SET_NOTIFY_RESP(0x14),
	/**
	 * Shares 0x32 with WATCH_OTHET_BLE_CONTROL_RESP. It is declared first, so fromContent returns
	 * it for 0x32.
	 */
	WATCH_SET_NOTIFY_SWITCH_RESP(0x32),

	WATCH_SEND_PHONE_AND_WATCH(0x06),
	WATCH_FIND_PHONE_AND_WATCH(0x16),

	WATCH_TIMING_AND_COMPASS(0x08),
	WATCH_TIMING_AND_COMPASS_RESP(0x18),

	WATCH_TIMING_SET_TIME(0x09),
	WATCH_TIMING_SET_TIME_RESP(0x19),

	WATCH_ACCESS(0x0b),
	WATCH_ACCESS_RESP(0x1b),

	WATCH_GET_POWER(0x0c),
	WATCH_GET_POWER_RESP(0x1c),

	WATCH_SYNC_DATA(0x0d),
	WATCH_SYNC_DATA_RESP(0x1d),

	WATCH_OTA(0x0e),
	WATCH_OTA_RESP(0x1e),

	WATCH_NAME_RESP(0x1f),

	WATCH_ALARM_CLOCK_RESP(0x1a),

	WATCH_SET_MODE_RESP(0x15),

	WATCH_GET_SYSTEM_TIME_RESP(0x86),

	WATCH_GET_PCBA_SN_RESP(0xee),

	WATCH_GET_WATCH_SN_RESP(0xef),

	WATCH_GET_REALTIME_TEMP_RESP(0x33),

	WATCH_REC_VOL(0x21),

	WATCH_VIB(0x35),

	WATCH_ACTIVATE_STATUS_RESP(0x34),

	WATCH_OTHET_BLE_CONTROL_RESP(0x32),

	WATCH_BLE_POWER_SAVE_RESP(0x42),

	WATCH_BIG_PACKET_TRANS_RESP(0xC0),


	WATCH_CONTENT_NONE(0x00);

	public final int content;
	
	private WatchContent(int content) {
		this.content = content;
	}
	
	public static WatchContent fromContent(byte b) {
		// Reading the byte as unsigned lets codes above 0x7F match. For example, byte -18 becomes
		// 238 (0xee), which is WATCH_GET_PCBA_SN_RESP.
		int content=com.google.common.primitives.UnsignedBytes.toInt(b);
		for (WatchContent type : values()) {
			if (type.content == content) {
				return type;
			}
		}

		// An unmatched code gives the same result as code 0x00.
		return WATCH_CONTENT_NONE;
	}

}
