package net.veltalio.watch.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {
	
	/**
	 * Creates a blurred bitmap using the Renderscript blur effect.
	 */
	public static Bitmap blur(Context context, Bitmap sourceBitmap) {
			//Shrink to 1/16th of the original size
		sourceBitmap = scaleDown(sourceBitmap);
			Bitmap resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);			
			
			RenderScript renderScript = RenderScript.create(context);
			
			Allocation blurInput = Allocation.createFromBitmap(renderScript, sourceBitmap,
																Allocation.MipmapControl.MIPMAP_NONE,
																Allocation.USAGE_SCRIPT);
			Allocation blurOutput = Allocation.createTyped(renderScript, blurInput.getType());
			
			ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
			float radius=20;
			blur.setRadius(radius);
			blur.setInput(blurInput);
			blur.forEach(blurOutput);
			
			blurOutput.copyTo(resultBitmap);
			
			resultBitmap = scaleUp(resultBitmap);
			
			renderScript.destroy();
		
		return resultBitmap;
	}
	
	/**
	 * Scale up the bitmap, simple a x4 zoom
	 */
	private static Bitmap scaleUp(Bitmap sourceBitmap) {
		Matrix matrix = new Matrix();
		//Scale the image
		matrix.postScale(4f, 4f);
		
		Bitmap scaledBitmapAndroid =
		Bitmap.createBitmap(
			sourceBitmap,0,0,
		sourceBitmap.getWidth(),
		sourceBitmap.getHeight(),
		matrix,
		true);
		
		return scaledBitmapAndroid;
	}
	
	/**
	 * Scale down the bitmap horizontally and vertically by a factor of 4
	 */
	private static Bitmap scaleDown(Bitmap sourceBitmap) {
		Matrix matrix = new Matrix();
		//Scale the image
		matrix.postScale(0.25f, 0.25f);
		
		Bitmap scaledBitmapAndroid =
		Bitmap.createBitmap(
			sourceBitmap,0,0,
		sourceBitmap.getWidth(),
		sourceBitmap.getHeight(),
		matrix,
		true);
		
		return scaledBitmapAndroid;
	}

}
