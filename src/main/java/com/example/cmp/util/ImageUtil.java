/*
 * Bitmap helpers: decode a file sampled down to fit a box, re-encode a bitmap as JPEG under a size
 * limit and save it, and clip a bitmap to rounded corners. When no target file is given,
 * compressBmpToFile gets one from FileUtil.generateFile.
 */
package com.example.cmp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageUtil {

	/** 压缩后的JPEG最大字节数 */
	private static final int MAX_JPEG_BYTES = 300 * 1024;

	/**
	 * 按尺寸压缩: decodes the file sampled down by a power of 2 so that it fits maxW x maxH.
	 * Returns null when the path is null or not a picture.
	 */
	public static Bitmap compressImageFromFile(String path, int maxW, int maxH) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. If the file
		// is not a picture, the second decode returns null.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample size doubles until the scaled size fits. For example, 4000x3000 into 1280x720
		// tries 2 (2000x1500) and 4 (1000x750, still taller than 720), then settles on 8
		// (500x375).
		while (opts.outWidth / sample > maxW || opts.outHeight / sample > maxH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 按质量压缩并保存为JPEG: lowers the quality until the JPEG is at most 300K (down to 10).
	 * file null: a new file from FileUtil.generateFile. Returns the file's path, null on failure.
	 */
	public static String compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps down 90, 80, …, 10 and stops at the first result of 307,200 bytes or less.
		// For example, 500K at 90 and 280K at 80 keeps 80. At 10 the loop stops even if the result
		// is still larger.
		while (baos.size() > MAX_JPEG_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// generateFile names files by the millisecond and gives null on a clash: try again
		for (int i = 0; file == null && i < 5; i++) {
			file = FileUtil.generateFile(FileUtil.TYPE.IMAGE_JPG, "jpg");
			if (file == null) {
				try {
					// There are up to five attempts, 2 ms apart; an interrupt only ends that wait
					// early.
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
			}
		}
		if (file == null) {
			return null;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// The buffered JPEG bytes are copied to the file, and the path is returned only after
			// the flush succeeds.
			baos.writeTo(fos);
			fos.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 圆角图片: a copy of the bitmap with corners of radius px
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int px) {
		// The output is ARGB_8888 so the cut-off corners can be transparent, even when the source
		// has no alpha.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The opaque rounded rectangle acts as a mask; its colour is irrelevant, only its alpha
		// counts.
		canvas.drawRoundRect(rectF, px, px, paint);
		// SRC_IN keeps source pixels only where the mask is opaque, so everything outside the
		// rounded corners stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
