/*
 * Sends a byte array to a watch over BLE as numbered 130-byte frames, one at a time, and turns the
 * watch's reply to the last frame into the activation result. The constructor cuts the data into
 * frames through the inner buffer. start sends frame 0, and each onPacketAcked call sends the
 * frame after the acknowledged one. After the final frame it posts stop and result events and
 * stores the activation flag. The shared lock guards frame building and serializes the writes.
 */
package net.veltalio.watch.ota;

import android.os.SystemClock;

import java.io.IOException;

import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.event.StateChangedEvent;
import net.veltalio.watch.event.StopEvent;
import net.veltalio.watch.event.TextFlagEvent;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.ByteUtils;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.model.BleDevice;

public class ActivationSender extends BaseManager {

	private static final String TAG = "a";

	protected final Object lock = new Object();
    
	protected final OtaBuffer otaFile;
	
	/**
	 * Index of the frame last sent; onPacketAcked overwrites it with the index the watch
	 * acknowledged before moving on.
	 */
	protected int packetIndex;
	
	protected BleDevice device;

	public ActivationSender(BleDevice device , byte[] data) {
		this.device = device ;
		otaFile = new OtaBuffer();
		try {
			otaFile.load(data);
		} catch (IOException e) {
			Logger.generalLog.error(TAG, e.toString());
		}
	}

    /**
     * Resets the position so each run begins with frame 0; the boolean returned by the write is
     * not checked here.
     */
    public void start() {    	
		packetIndex = 0;
		writeOtaDataLocked(otaFile.getPacket(packetIndex));
    }

    /**
     * Receives the acknowledged index, and the next frame is that index + 1: with 3 frames, an ack
     * for 0 sends 1, an ack for 1 sends 2, and an ack for 2 ends the run.
     */
    public void onPacketAcked(int currentPacket , int result ){
		packetIndex = currentPacket ;
		if (packetIndex < otaFile.getPacketCount() - 1) {
			packetIndex++;
			writeOtaDataLocked(otaFile.getPacket(packetIndex));
		}else{
			// After the last packet, a result of 1 marks the watch activated and any other value
			// marks it not activated.
			EventBus.post(new StopEvent());
            WatchManager.getInstance().setActivated(result == 1);
            EventBus.post(new TextFlagEvent(result == 1));
			if(WatchManager.getInstance().isActivated()){
				Logger.generalLog.debug(TAG, "激活手表成功");
				CommonUtils.logIfEnabled("激活手表成功", true, "ActiveInfo.txt");
			}else{
				Logger.generalLog.debug(TAG, "激活手表失败");
				CommonUtils.logIfEnabled("激活手表失败", true, "ActiveInfo.txt");
				AppSettings.getInstance().setActivated(false);
			}
		}
	}
    
	/**
	 * Up to 100 tries 5 ms apart, so a busy link can hold the caller and the lock for about half a
	 * second before false is returned; with no device bound, false comes back without any try.
	 */
	protected boolean writeOtaDataLocked(byte[] bytes) {

		Logger.generalLog.debug(TAG, "writeOTADataLocked: " + ByteUtils.toHexString(bytes));

		synchronized (lock) {
			if (null != device) {
				final int MAX_RETRY_COUNT = 100;

				for (int i = 0; i < MAX_RETRY_COUNT; i++) {

					if (device.writeValue(OtaTransfer.OTA_SERVICE_UUID, OtaTransfer.OTA_DATA_CHAR_UUID, bytes, 2)) {
						if (i > 0) {
							Logger.generalLog.debug(TAG, "ota writeOTADataLocked: retryCount=" + i);
						}
						return true;
					}

					SystemClock.sleep(5);
				}
			}
		}

		Logger.generalLog.debug(TAG, "ota writeOTADataLocked: Fail to write = " + ByteUtils.toHexString(bytes));

		return false;
	}

	@Override
	public boolean init() {
		if (!super.init()) {
			return false;
		}

		// Register listeners
		EventBus.register(this);

		return true;
	}

	@Override
	public void release() {
		if (Logger.enabled) {
			Logger.generalLog.debug(TAG, "release");
		}

		EventBus.unregister(this);

		super.release();
	}
	
	public void onEventAsync(StateChangedEvent event) {
		if (Logger.enabled) {
			Logger.generalLog.debug(TAG, "onNewState: state=" + event.state);
		}

		// A disconnect is logged but starts no action, so this class posts no result event for a
		// run cut off midway.
		if (event.state == BleDevice.State.DISCONNECTED) {
			// 断开连接时无需处理
		}
	}
	
	/**
	 * Each frame is 130 bytes: a 0xC0 header, the low byte of the frame index, then up to 128 data
	 * bytes, with zeros after the data in a shorter last frame.
	 */
	class OtaBuffer {

		private int packetSize = 0;
		private int packetCount = -1;

		public int getPacketCount() {
			return packetCount;
		}

		private byte[] data;
		private byte[][] packets;

		public void load(byte[] inputStream) throws IOException {
			synchronized (lock) {
				data = inputStream;
				packetSize = 128;
				// Rounds up: 300 bytes give ceil(300 / 128) = 3 frames, and the last copies 300 %
				// 128 = 44 bytes.
				packetCount = (int) Math.ceil(data.length / (double) packetSize);

				Logger.generalLog.debug(TAG, "OtaFile numberOfPackets = " + packetCount + ", dataLength = " + data.length);

				// 分包
				/**
				 * 每包固定130字节：第一字节为包头0xC0，第二字节为包序号，其后为最多128字节数据
				 */
				packets = new byte[packetCount][];// 保存所有待发送的数据包
				int offset = 0;
				for (int i = 0; i < packetCount; i++) {
					Logger.generalLog.logConditional(TAG, false, "OtaFile loadData package index i = " + i);
					int copyLength = packetSize;
					// last
					if (i + 1 == packetCount) {
						copyLength = data.length % packetSize;
						// A remainder of 0 means the data ends on a frame boundary, so 256 bytes
						// give two full frames of 128.
						if (copyLength == 0) {
							copyLength = packetSize;
						}
					}

					packets[i] = new byte[130];
					packets[i][0] = (byte) 0xC0 ;
					// Only the low byte of the index fits, so frame 256 carries the same index
					// byte as frame 0.
					packets[i][1] = (byte) (i & 0xFF);

					System.arraycopy(data, offset, packets[i], 2, copyLength);
					Logger.generalLog.debug(TAG, "OtaFile loadData package index i = " + i + ByteUtils.toHexString(packets[i]));

					offset += copyLength;
				}
			}
		}

		public byte[] getPacket(int index) {
			return packets[index];
		}
	}
}
