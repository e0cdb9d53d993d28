/*
 * Parses a received byte frame: byte 0 is a start marker, byte 1 a length, byte 2 the command,
 * byte 3 is mapped to a WatchContent, byte 4 is an unsigned index, and the last byte is kept as
 * checksum.
 */
package net.veltalio.watch.model;

import net.veltalio.watch.command.WatchContent;
import net.veltalio.watch.lib.util.ByteUtils;

public class Packet {
    private byte startByte, length, command, payloadLength;
    private WatchContent commandType;
    private int index;
    private byte[] payload;
    private byte checksum;

    public Packet(byte[] data) {
        if (data == null || data.length < 5) {
            throw new IllegalArgumentException("packet too short");
        }
        startByte = data[0];
        length = data[1];
        command = data[2];
        commandType = WatchContent.fromContent(data[3]);

        index = data[4] & 0xff;
        // Length minus 2, capped by the bytes from offset 4 onward: length 8 in a 10-byte frame
        // gives min(6, 6) = 6, covering bytes 4 to 9.
        payloadLength = (byte) Math.max(0, Math.min(length - 2, data.length - 4));

        payload = ByteUtils.copyRange(data, 4, payloadLength);

        checksum = data[data.length - 1];
    }

    public byte getCommand() {
        return command;
    }

    /**
     * Offset 0 returns the stored array itself; any other offset copies payloadLength - offset
     * bytes.
     */
    public byte[] getPayloadFrom(int offset) {
        if (offset == 0) {
            return payload;
        } else {
            return ByteUtils.copyRange(payload, offset, payloadLength - offset);
        }
    }

    public byte[] getPayload() {
        return payload;
    }

    public WatchContent getCommandType() {
        return commandType;
    }

    public int getIndex() {
        return index;
    }


}
