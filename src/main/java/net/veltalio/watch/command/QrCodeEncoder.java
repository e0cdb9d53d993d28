/*
 * Turns text into a QR code image. ZXing encodes the text as a matrix at the requested size, and
 * each cell of that matrix becomes one opaque pixel in a new ARGB Bitmap.
 */
package net.veltalio.watch.command;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class QrCodeEncoder {
	private static String emptyString = "";

	public static Bitmap createQrBitmap(String content, int imageSize)
			throws WriterException {

		Hashtable<EncodeHintType, Object> hist = new Hashtable<EncodeHintType, Object>();
		// Declaring UTF-8 lets text outside ASCII be encoded as UTF-8 bytes.
		hist.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.QR_CODE, imageSize, imageSize, hist);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Pixels are stored row by row, so with width 200 the cell (3, 2) lands at
					// 2*200+3 = 403.
					pixels[y * width + x] = 0xff000000;
				} else {
					pixels[y * width + x] = 0xffffffff;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		
		return bitmap;
		
	}

}
