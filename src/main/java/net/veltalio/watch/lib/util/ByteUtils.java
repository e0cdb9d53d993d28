package net.veltalio.watch.lib.util;

public class ByteUtils {

	/**
	 * convert byte[] (max 4 bytes) to int
	 */
	public static int bytesToInt(byte[] bytes) {
		return bytesToIntAt(bytes, 0, bytes.length, 4);
	}

	/**
	 * convert byte[] to int (max supported length = 4)
	 * 
	 * @param len : max byte length considered for conversion
	 */
	public static int bytesToIntLen(byte[] bytes, int len) {
		return bytesToIntRange(bytes, 0, len);
	}

	/**
	 * Little-endian conversion of bytes to int, reading at most maxSupportedLen bytes
	 */
	public static int bytesToIntAt(byte[] bytes, int offset, int len, int maxSupportedLen) {
		int integer = 0;
		if (bytes.length < offset + len) {
			len = bytes.length - offset;
		}
		if (len > maxSupportedLen) {
			len = maxSupportedLen;
		}
		for (int ii=offset; ii<offset + len; ii++) {
			integer = integer | ((bytes[ii] & 0xFF) << ((ii-offset)*8));
		}
		return integer;
	}

	/**
	 * Convert long to byte[]
	 *
	 * @param len: byte[] length: if more than 8, it will be treated as 8
	 */
	public static byte[] longToBytes(long value, int len) {
		if (len >= 8) len = 8;
		byte[] bytes = new byte[len];
		for (int ii=0; ii<len; ii++) {
			bytes[ii] = (byte) ((value >> (ii * 8)) & 0xFF);
		}
		return bytes;
	}

	/**
	 * copy data from data[i] to byte[] till length = len
	 * if length of data less than offset+len, then it will only copy until end of the data
	 * @return byte[]
	 */
	public static byte[] copyRange(byte[] data, int offset, int len) {
		if (data.length < offset + len) {
			len = data.length - offset;
		}
		byte[] info = new byte[len];
		System.arraycopy(data, offset, info, 0, len);
		return info;
	}

	/**
	 * convert byte[] to int (max support length = 4)
	 *
	 * @param startPos : start index on the byte[]
	 * @param len      : byte[] len to consider from, max 4
	 * @return int value
	 */
	public static int bytesToIntRange(byte[] bytes, int startPos, int len) {
		return bytesToIntAt(bytes, startPos, len, 4);
	}

	/**
	 * copy byte[] to new byte[]
	 * @return new byte[]
	 */
	public static byte[] copyBytes(byte[] data) {
		int len = data.length;
		byte[] dest = new byte[len];
		System.arraycopy(data, 0, dest, 0, len);
		return dest;
	}
}
