/*
 * Loads image files scaled down to fit a box, and writes bitmaps to files as PNG or JPEG.
 */
package com.hp.smartmobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCompressUtil {

	/**
	 * Decodes the image file scaled down to fit within width x height, keeping its aspect.
	 */
	public static Bitmap compressBySize(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while halving once more would still cover the box, so the decoded
		// image is never smaller than width by height. For 4000x3000 into 800x600, samples 2 and 4
		// pass, while 8 would give a width of 500, so the sample stays 4.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// Fresh options, so the real decode does not keep inJustDecodeBounds.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		// Takes the tighter side's ratio, so the whole image fits: 1000x750 into 800x600 gives
		// 0.8, which yields 800x600.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Never scales up; an image already inside the box is returned as decoded.
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	/**
	 * Saves the bitmap as dir/fileName, PNG for a .png name, else JPEG.
	 */
	public static void saveImg(Bitmap bitmap, String dir, String fileName) throws IOException {
		File file = new File(dir, fileName);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// The extension check ignores case, so a.PNG is saved as PNG; the quality of 90
			// applies to JPEG, and PNG ignores it.
			Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 90, out);
		} finally {
			out.close();
		}
	}
}
