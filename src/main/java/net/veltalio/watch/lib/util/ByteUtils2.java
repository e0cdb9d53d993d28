package net.veltalio.watch.lib.util;

import android.text.TextUtils;

import com.google.common.base.Charsets;
import com.google.common.base.Utf8;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ByteUtils2 {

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
