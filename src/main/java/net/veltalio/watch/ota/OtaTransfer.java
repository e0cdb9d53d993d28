/*
 * Base for watch OTA transfers over a BLE device: it holds the GATT UUIDs, the bound device, a
 * lock, and the state, packet index and progress that subclasses drive from received notifications
 * and write completions.
 */
package net.veltalio.watch.ota;

import java.util.UUID;

import net.veltalio.watch.event.StateChangedEvent;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.model.BleDevice;

public abstract class OtaTransfer extends BaseManager {

	private static final String TAG = "b";
	protected static final UUID OTA_SERVICE_UUID = UUID.fromString("0000a800-0000-1000-8000-00805f9b34fb");
	/** 通过此特征写数据 */
	protected static final UUID WRITE_CHAR_UUID = UUID.fromString("0000a801-0000-1000-8000-00805f9b34fb");
	/** 通过此特征读响应 */
	protected static final UUID NOTIFY_CHAR_UUID = UUID.fromString("0000a802-0000-1000-8000-00805f9b34fb");
	protected static final UUID INDICATE_CHAR_UUID = UUID.fromString("0000a803-0000-1000-8000-00805f9b34fb");
	protected static final UUID OTA_DATA_CHAR_UUID = UUID.fromString("0000a804-0000-1000-8000-00805f9b34fb");

	protected final Object lock = new Object();
	/** Device object*/
	protected BleDevice device;
	
	/**
	 * Positive while a transfer is active and 5 while data packets are being sent; OtaUpgrader
	 * sets 0 when finished and -1 on failure.
	 */
	public int state;
	protected int state2 = 0;
    
	protected int packetIndex;
	protected int progress;
	
	public OtaTransfer(BleDevice device) {
		this.device = device ;
		this.state2 = 0;
		this.state = 0;
		this.progress = 0;
    }

	public void start(){}

	public void bindDevice(BleDevice device){
		this.device = device;
	}

	public boolean hasDevice() {
		return device != null;
	}

	/**
	 * Clears position and progress only; state and the bound device stay as they are.
	 */
	public void reset() {
		this.packetIndex = 0;
		this.progress = 0;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	public boolean isReady() {
		return true;
	}

	public boolean isRunning() {
		return state > 0;
	}
	public boolean isSending() {
		return state == 5;
	}
	public int getState() {
		return state;
	}
	/**
	 * These protocol steps do nothing by default; a subclass overrides the ones its flow uses.
	 */
	public void requestRomType(){}
    public void requestCommRateIncrease() {}
    public void sendOtaInfo() {}
	public abstract void onDataReceived(UUID characteristicUUID, byte[] bytes);
	protected abstract boolean writeOtaData(byte[] bytes);
    public abstract void onDataWritten(UUID characteristicUUID, byte[] bytes, boolean success);
    public abstract void onEventAsync(StateChangedEvent event);
}
