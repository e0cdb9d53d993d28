package net.veltalio.watch.model;

import net.veltalio.watch.lib.util.ByteUtils;

/**
 * 设备包数据对象
 */
public class DevicePacket {


    private byte type;
    private int value;
    private int index;
    private String address;

    /**
     *
     * @param type byte   (1 byte)
     * @param value int   (2 bytes) 0x0000 ~ 0xffff
     * @param index int   (1 byte)
     * @param address String (6 bytes)
     */
    public DevicePacket(byte type, int value, int index, String address) {
        this.type = type;
        this.value = value;
        this.index = index;
        this.address = address;
    }

    /**
     * Builds a 10-byte packet: address in bytes 0–5, index in byte 6, value in bytes 7–8, and type
     * in byte 9.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[10];
        byte[] bAddress = ByteUtils.truncateUtf8Bytes(this.address, 6);
        System.arraycopy(bAddress, 0, bytes, 0, 6);
        // Only the low 8 bits of index survive, so 300 becomes 44.
        bytes[6] = (byte) (index & 0xff);
        System.arraycopy(ByteUtils.longToBytes(value, 2), 0, bytes, 7, 2);
        bytes[9] = type;
        return bytes;
    }

}
