package net.veltalio.watch.model;

/**
 * 设备信息对象
 */
public class DeviceInfo {

    /**
     * Nothing is checked. batteryLevel starts at 0 and the strings stay null until set.
     */
    private int batteryLevel;
    private String deviceName;
    private String firmwareVersion;
    private String deviceAddress;

    public String getDeviceName() {
        return deviceName;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
