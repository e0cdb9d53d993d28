package net.veltalio.watch.command;

import android.graphics.Bitmap;

import com.google.c.a_2;
import com.google.c.b.b_2;
import com.google.c.c_2;
import com.google.c.e_2;
import com.google.c.h;

import java.util.Hashtable;

public class QrCodeEncoder {
	private static String emptyString = "";

	/**
	 * The bitmap takes the matrix's own width and height, requested as imageSize by imageSize.
	 */
	public static Bitmap createQrBitmap(String content, int imageSize)
			throws h {

		Hashtable<c_2, Object> hist = new Hashtable<c_2, Object>();
		hist.put(c_2.CHARACTER_SET, "utf-8");
		b_2 matrix = new e_2().a(content,
				a_2.QR_CODE, imageSize, imageSize);
		int width = matrix.b();
		int height = matrix.c();
		int[] pixels = new int[width * height];

		// Row-major fill at y * width + x: set modules become opaque black, unset ones opaque
		// white.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.a(x, y)) {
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
