/*
 * Configures the Universal Image Loader singleton with default display options and cache limits;
 * it must run once before any display call.
 */
package com.example.cmp.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片加载器初始化: after init, ImageLoader.getInstance().displayImage(uri, imageView) works
 * with memory and disk caching by default.
 */
public class UniversalImageLoader {

	public static void init(Context context) {
		// Images are cached in memory and on disk, EXIF orientation is applied, and bitmaps decode
		// as RGB_565, which halves memory use compared with ARGB_8888 but drops alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Loader threads run below normal priority, and memory keeps only one size per image. Disk
		// files get MD5 names within a 50 MB cache. LIFO loads the most recently requested images
		// first, which suits fast-scrolling lists.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
