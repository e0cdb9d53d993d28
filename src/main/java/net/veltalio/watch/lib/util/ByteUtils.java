package net.veltalio.watch.lib.util;

import android.text.TextUtils;

import com.google.common.base.Charsets;
import com.google.common.base.Utf8;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	private static final Charset fallbackCharset = Charset.forName("GBK");
	
	private static final byte[] emptyBytes = new byte[0];

	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	public static long parseDigitsToLong(String input)
	{
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(input);
		String rlt = m.replaceAll("").trim();
		try
		{
			return Long.parseLong(rlt);
		}
		catch (NumberFormatException e)
		{
		}
		return 0;
	}

	public static String toStringTrimmed( byte[] binary )
	{
		int length = binary.length;
		while( length > 0 && binary[ length - 1 ] == 0 )
			-- length;

		if( length <= 0 )
			return null;

		return new String( binary, 0, length, Charsets.US_ASCII );
	}

	public static String bytesToString( byte[] binary, int startIndex, int length )
	{
		while( length > 0 && binary[ startIndex + length - 1] == 0 )
			-- length;

		if( length <= 0 )
			return null;

		byte[] bytes = binary;

		// Bytes that are not valid UTF-8 are decoded with the fallback charset
		boolean isUtf8 = Utf8.isWellFormed(bytes, startIndex, length);
		return isUtf8 ? new String(bytes, startIndex, length, Charsets.UTF_8 ) : new String(bytes, startIndex, length, fallbackCharset );
	}

	public static String toStringFull( byte[] binary )
	{
		return bytesToString( binary, 0, binary.length );
	}

	public static byte[] truncateUtf8Bytes( String input, int maxBytesLength )
	{
		if( TextUtils.isEmpty(input) )
			return emptyBytes;

		if( input.length() > maxBytesLength )
			input = input.substring(0, maxBytesLength);

		byte[] bytes = input.getBytes( Charsets.UTF_8 );
		if( bytes.length <= maxBytesLength )
			return bytes;

		int length = input.length();
		int n = 0;
		int nnn = 0;
		while( n < length )
		{
			char ch = input.charAt(n);
			int next = nnn + ( ( 0 == ( ch & ~0x7F ) ) ? 1 : 2 );
			if( next > maxBytesLength )
				break;

			++ n;
			nnn = next;
		}

		CharBuffer cb = CharBuffer.wrap( input.toCharArray(), 0, n );
		ByteBuffer bb = fallbackCharset.encode( cb.asReadOnlyBuffer() );
		byte[] result = new byte[ nnn ];
		bb.get( result );
		return result;
	}

	// Appends the byte as two hex digits
	private static void appendHexByte(StringBuilder buff, byte binary)
	{
		buff.append(HEX_DIGITS[(binary >>> 4) & 0x0F ]);		
		buff.append(HEX_DIGITS[ binary & 0x0F ]);
	}

	public static String toHexArrayString( byte[] binary, int startIndex, int length )
	{
		if( null == binary )
			return "null";

		StringBuilder buff = new StringBuilder( length * 4 );
		buff.append('[');

		for (int n = 0; n < length; n++) {
			if (n > 0) {
				buff.append(", ");
			}

			appendHexByte(buff, binary[startIndex + n]);
		}

		buff.append(']');
		return buff.toString();
	}

	public static boolean isNumeric(String str){
		if (TextUtils.isEmpty(str)){
			return false;
		}
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if( isNum.matches() ){
			return true;
		} else {
			return false;
		}
	}
	
	public static String toHexString( byte[] binary )
	{
		if(null == binary)
		{
			return toHexArrayString(null, 0, 0);
		}
		return toHexArrayString( binary, 0, binary.length );
	}
}
