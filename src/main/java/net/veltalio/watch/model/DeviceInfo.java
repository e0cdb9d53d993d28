/*
 * Holds one scanned device's signal strength, address, name and model as plain mutable values set
 * through setters; no field is derived from another, and nothing here compares or validates them.
 */
package net.veltalio.watch.model;

/**
 * 设备信息对象
 */
public class DeviceInfo {

    /**
     * Nothing is checked. rssi starts at 0 and the strings stay null until set.
     */
    private int rssi;
    private String mac;
    private String name;
    private String model;

    public String getMac() {
        return mac;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getRssi() {
        return rssi;
    }
}
