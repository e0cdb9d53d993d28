/*
 * Upgrades watch firmware over BLE by reading an image file, splitting it into two equal halves
 * and sending one half as 20-byte packets in batches. init loads the file. start asks for the ROM
 * type, and that reply picks the half and the batch size and triggers a rate-increase request.
 * Once that request is written the image info goes out, and an info reply with status 0 starts the
 * data phase, where each confirmed write advances the packet index and sends the next batch. A
 * stop reply gives the final result, and state marks each phase.
 */
package net.veltalio.watch.ota;

import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import net.veltalio.watch.command.CommandHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.event.OtaProgressEvent;
import net.veltalio.watch.event.StateChangedEvent;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.ByteUtils;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.model.BleDevice;
import net.veltalio.watch.model.DevicePacket;

public class OtaUpgrader extends OtaTransfer {

	private static final String TAG = "c";
	private final String otaFilePath;
	private final String fileName = "watch_ota.img";
	/** 每个OTA区域和OTA数据用一个校验码*/
	protected final OtaFileBuffer otaFile;
	/**
	 * Read in init; when its digits parse above 10, each batch on newer platforms starts with a
	 * 0xB0 byte and the index in write completions is read one byte later.
	 */
	private String firmwareVersion;
	/** 升级类型*/
	private int romType = 0;
	/** 一次发送包数*/
	private int packetCount = 10;
	
	public OtaUpgrader(BleDevice device) {
		super(device);
		this.otaFilePath = CommonUtils.getExternalStoragePath() + "/veltalio/OTA/" + fileName;
		this.romType = 0;
		this.packetCount = 10;
        otaFile = new OtaFileBuffer();
    }

	public OtaUpgrader(BleDevice device , String firmwareDir) {
		super(device);
		this.otaFilePath = firmwareDir + "/" + fileName;
		this.romType = 0;
		this.packetCount = 10;
		
		// Initialize the buffer.
        otaFile = new OtaFileBuffer();
	}

	@Override
	public void onDataReceived(UUID characteristicUUID , byte[] bytes) {
		synchronized (lock) {
			// Only notifications on the response characteristic are parsed; others are ignored.
			if (NOTIFY_CHAR_UUID.equals(characteristicUUID)) {

				MessageEvent response = CommandHelper.parseCommand(bytes);

				switch (response.target) {
				    case WATCH_OTA_GET_ROM_TYPE_RESP: {
				    	// Byte 6 equal to 0 selects the second half and any other value the first;
				    	// romType indexes both the packet halves and the checksums.
				    	if (response.bytes[6] == 0) {
				    		romType = 0x01;
						}else{
                    		romType = 0x00;
                        }
	                    // A reply longer than 9 bytes carries the watch's maximum write length at
	                    // byte 9, and dividing by 20 gives packets per batch: 200 gives 10.
	                    if (response.bytes.length > 9){
	                    	int maxLength = ByteUtils.bytesToIntRange(response.bytes, 9 , 1);
	                    	packetCount = maxLength / 20;
	                    	Logger.generalLog.debug(TAG, "maxLength = " + maxLength + ", mSendPacketNum = " + packetCount);
	                    }
	                    requestCommRateIncrease();
	                }
	                    break;
	                case WATCH_OTA_SEND_INFO_RESP: {
                        // Status 0 enters state 5, which onDataWritten requires before it sends
                        // more, and sends the first batch from packet 0; any other status fails
                        // the update.
                        if (response.bytes[0] == 0x00) {
                        	packetIndex = 0;
                        	state = 5;
                        	Logger.generalLog.debug(TAG, "********WATCH_OTA_REC_DATA_REQ : mPacketIdx = " + packetIndex );
                        	EventBus.post(new OtaProgressEvent(2, 0));
                        	writeDataOrFail(packetIndex, romType);
                        } else {
                        	state = -1;
                        	EventBus.post(new OtaProgressEvent(5, progress));
                        }
                    }
						break;
	                // Moves the send position; the next completed data write then sends the batch
	                // that starts at this index.
	                case WATCH_OTA_REC_DATA_REQ: {
	                	// Update Location
                    	packetIndex = ByteUtils.bytesToIntLen(response.bytes, 2);
	                }
						break;
	                case WATCH_OTA_REC_STOP_UPDATE_REQ: {
                        // Only this reply reports 100; a nonzero status fails the update at 99.
                        if (response.bytes[0] == 0x00) {
                            //   手表升级成功
                        	state = 0;
                        	EventBus.post(new OtaProgressEvent(4, 100));
                        	Logger.generalLog.debug(TAG, "恭喜您，OTA升级完成！");
                        }else{
                        	state = -1;
                        	EventBus.post(new OtaProgressEvent(5, 99));
                        	Logger.generalLog.debug(TAG, "抱歉，OTA升级失败！");
                        }
                    }
				    default:
					break;
				}
			}
		}
	}
	
    ////////////////////////////////
    // WRITE DATA
    ////////////////////////////////
	/**
	 * 从 currentPacket 开始发送 romType 分区的数据包
	 */
	private boolean writeDataLocked(int currentPacket , int romType) {
		
        Logger.generalLog.debug(TAG, "writeDataLocked: packetIdx = " + currentPacket);

		// From API 18 one write carries a whole batch; older platforms send a single 21-byte frame
		// of 0xB0 plus one packet.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){

			// With 10 packets per batch the frame is 1 + 10 × 20 = 201 bytes, or 200 without the
			// header below; near the end, slots past the last packet stay zero.
			if( ByteUtils.parseDigitsToLong(firmwareVersion) > 10 ){
				byte[] temp = new byte[1 + packetCount * 20];
				temp[0] = (byte)0xB0 ;
				for (int i = 0; i < packetCount; i++) {
					if ((currentPacket + i) >= otaFile.getPacketCount()) {
						break;
					}

					System.arraycopy(otaFile.getPacket(currentPacket + i, romType), 0, temp, 1 + (20 * i), 20);
				}
				return writeOtaData(temp);
			}
			
			byte[] temp = new byte[packetCount * 20];
			for (int i = 0; i < packetCount; i++) {
				if ((currentPacket + i) >= otaFile.getPacketCount()) {
					break;
				}
				
				System.arraycopy(otaFile.getPacket(currentPacket + i, romType), 0, temp, 20 * i, 20);
			}
			return writeOtaData(temp);
		}

		byte[] temp = new byte[21];
		temp[0] = (byte) 0xB0;

		System.arraycopy(otaFile.getPacket(currentPacket, romType), 0, temp, 1, 20);

		return writeOtaData(temp);
	}

	/**
	 * A batch that can't be written ends the update, as a refused one does.
	 */
	private void writeDataOrFail(int currentPacket, int romType) {
		if (!writeDataLocked(currentPacket, romType)) {
			state = -1;
			EventBus.post(new OtaProgressEvent(5, progress));
		}
	}

	@Override
	public void onDataWritten(UUID characteristicUUID, byte[] bytes, boolean success) {
		synchronized (lock) {
			if (OTA_DATA_CHAR_UUID.equals(characteristicUUID)) {

                // Completions outside the data phase are ignored, so callbacks that arrive after a
                // failure or a finish send nothing.
                if (state != 5)
                    return ;

				if (success) {
					// Reads the index of the batch's first packet, after the 0xB0 byte when the
					// frame has one and at offset 0 otherwise.
					int checkedPacketIndex = ByteUtils.bytesToIntRange(bytes, (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 || ByteUtils.parseDigitsToLong(firmwareVersion) > 10 ? 1 : 0), 2);

					// Advances only when the written batch is the expected one; when packetIndex
					// no longer matches, as after a REC_DATA_REQ, the batch at packetIndex is sent
					// without advancing.
					if (checkedPacketIndex == packetIndex) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

							if ((packetIndex + packetCount) < otaFile.getPacketCount() - 1) {
								// mPacketIdx会在WATCH_OTA_REC_DATA_REQ中被修改
								packetIndex = packetIndex + packetCount;
							}
						} else {
							if (packetIndex < otaFile.getPacketCount() - 1) {
								packetIndex++;
							}
						}
					}

					// Whole percent of packets passed: 250 of 500 gives 50. An event goes out only
					// when this value rises.
					int currentProgressValue = packetIndex * 100 / otaFile.getPacketCount();

					if (currentProgressValue == 100) {
						// 100 is only reported once the watch confirms completion
						currentProgressValue = 99;
					}

					if (progress < currentProgressValue) {
						progress = currentProgressValue;

						EventBus.post(new OtaProgressEvent(2, progress));
					}

					Logger.generalLog.logConditional(TAG, false, "sendData: mPacketIdx = " + packetIndex + ", NumberOfPackets = " + otaFile.getPacketCount());

					if (packetIndex < otaFile.getPacketCount()) {
						writeDataOrFail(packetIndex, romType);
					}

				} else {
					// A failed write resends the same batch.
					writeDataOrFail(packetIndex, romType);
				}
			}else if (WRITE_CHAR_UUID.equals(characteristicUUID)
					&& CommandHelper.parseSendCommand(bytes) == WatchCommand.WATCH_INCREASE_COMM_RATE) {
				sendOtaInfo();
			}
		}
	}
	
	/**
	 * Up to 100 tries 5 ms apart. Callers hold the lock, so a failing write blocks other callbacks
	 * for about half a second before false is returned.
	 */
	@Override
	protected boolean writeOtaData(byte[] bytes) {

		Logger.generalLog.debug(TAG, "writeOTADataLocked: " + ByteUtils.toHexString(bytes));

		if (null != device) {
			final int MAX_RETRY_COUNT = 100;

			for (int i = 0; i < MAX_RETRY_COUNT; i++) {

				if (device.writeValue(OTA_SERVICE_UUID, OTA_DATA_CHAR_UUID, bytes, 2)) {
					if (i > 0) {
						Logger.generalLog.debug(TAG, "ota writeOTADataLocked: retryCount=" + i);
					}
					return true;
				}

				SystemClock.sleep(5);
			}
		}

		Logger.generalLog.debug(TAG, "ota writeOTADataLocked: Fail to write = " + ByteUtils.toHexString(bytes));

		return false;
	}
	
    ////////////////////////////////
    // STATE CONTROL
    ////////////////////////////////
	@Override
	public boolean init() {
		// Check state
		if (!super.init()) {
			return false;
		}

		// Register listeners
		EventBus.register(this);

		// Not running, but returned true if success
		// Loads firmware image into memory
		InputStream inputStream = null;

		// Read once per init, so this one value decides the frame layout for the whole run.
		this.firmwareVersion = AppSettings.getInstance().getFirmwareVersion();

		try {
			state = 1;
			
			inputStream = new FileInputStream(otaFilePath);

			otaFile.load(inputStream);

			EventBus.post(new OtaProgressEvent(1, 0));

			// Waiting update
			return true;
		} catch (IOException e) {
			Logger.generalLog.error(TAG, e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.generalLog.error(TAG, e.toString());
				}
			}
		}

		return false;
	}

	@Override
	public void release() {
		if (Logger.enabled) {
			Logger.generalLog.debug(TAG, "release");
		}

		EventBus.unregister(this);

		super.release();
	}
	/**
	 * Only starts the handshake; data flows after the watch answers.
	 */
	@Override
	public void start() {
		requestRomType();
	}

	// Transition to update state
	@Override
	public void requestRomType() {
		this.state = 6;
		EventBus.post(new RequestEvent(WatchCommand.WATCH_OTA_GET_ROM_TYPE));
	}
    @Override
    public void requestCommRateIncrease() {
    	this.state = 7;
    	EventBus.post(new RequestEvent(WatchCommand.WATCH_INCREASE_COMM_RATE, false, new int[0]));
    }
	@Override
	public void sendOtaInfo(){
		this.state = 8;
        // Needs the image loaded by init, since it sends the checksum and packet count for the
        // selected half.
        DevicePacket dp = new DevicePacket(otaFile.checksums[romType], otaFile.getPacketCount(), romType, "000001");
		EventBus.post(new RequestEvent(WatchCommand.WATCH_OTA_SEND_INFO, true, dp));
	}

	@Override
	public void onEventAsync(StateChangedEvent event) {
		if (Logger.enabled) {
			Logger.generalLog.debug(TAG, "onNewState: state=" + event.state);
		}

		// A disconnect fails the update only once packetIndex is past 0 and state is positive.
		if (event.state == BleDevice.State.DISCONNECTED && packetIndex > 0 && state > 0) {
			state = -1;
			EventBus.post(new OtaProgressEvent(5, progress));
		}
	}
	
	/**
	 * Holds the image as two halves, each cut into 20-byte packets, plus a one-byte XOR checksum
	 * per half.
	 */
	class OtaFileBuffer {

		private int packetSize = 0;
		private int packetCount = -1;

		public int getPacketCount() {
			return packetCount;
		}

		private byte[] checksums;
		private byte[] data;
		private int dataLength;
		private byte[][] halves;
		private byte[][][] packets;

		public void load(InputStream inputStream) throws IOException {
			synchronized (lock) {
				int dualOtaDataLength = 2;

				checksums = new byte[dualOtaDataLength];

				// One read call, sized by available(), fills the buffer; dataLength then holds the
				// count actually read.
				dataLength = inputStream.available();

				data = new byte[dataLength];

				dataLength = inputStream.read(data);

				// 分区
				halves = new byte[dualOtaDataLength][dataLength / dualOtaDataLength];
				// Each half gets floor(length / 2) bytes, so with 1001 bytes each half holds 500
				// and the last byte is left out.
				System.arraycopy(data, 0, halves[0], 0, dataLength / dualOtaDataLength);
				System.arraycopy(data, dataLength / dualOtaDataLength, halves[1], 0, dataLength / dualOtaDataLength);

				// 18 = 20 - 2，每包20字节，前两个字节保存包序号
				packetSize = 18;
				// With 1000 bytes each half is 500, giving ceil(500 / 18) = 28 packets; the last
				// carries 500 % 18 = 14 bytes.
				packetCount = (int) Math.ceil((data.length / dualOtaDataLength) / (double) packetSize);

				Logger.generalLog.debug(TAG, "OtaFile numberOfPackets = " + packetCount + ", dataLength = " + data.length);

				// 分包
				packets = new byte[dualOtaDataLength][packetCount][];// 每个分区的数据包：前两个字节为包序号（低位在前），其后为数据
				for (int j = 0; j < dualOtaDataLength; j++) {

					int checksum = 0;
					int offset = 0;
					for (int i = 0; i < packetCount; i++) {
						Logger.generalLog.logConditional(TAG, false, "OtaFile loadData package index i = " + i);

						int copyLength = packetSize;
						// last
						if (i + 1 == packetCount) {
							copyLength = (data.length / dualOtaDataLength) % packetSize;
							if (copyLength == 0) {
								copyLength = packetSize;
							}
						}

						// XOR of every data byte copied from the half, so the checksum covers
						// exactly the bytes the packets carry.
						for (int k = offset; k < offset + copyLength; k++) {
							checksum = checksum ^ ((byte) halves[j][k] & 0xFF);
						}

						packets[j][i] = new byte[20];
						// Two-byte index, low byte first, so indexes up to 65535 stay distinct.
						packets[j][i][0] = (byte) (i & 0xFF);
						packets[j][i][1] = (byte) ((i >> 8) & 0xFF);

						System.arraycopy(halves[j], offset, packets[j][i], 2, copyLength);
						Logger.generalLog.debug(TAG, "OtaFile loadData package index i = " + i + ByteUtils.toHexString(packets[j][i]));

						offset += copyLength;
					}
					checksums[j] = (byte) (checksum & 0xFF);
				}
			}
		}

		public byte[] getPacket(int index, int otaDataIndex) {
			return packets[otaDataIndex][index];
		}
	}
}
