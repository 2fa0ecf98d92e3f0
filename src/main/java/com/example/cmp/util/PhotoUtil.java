/*
 * Starts camera and gallery intents for a picture and maps a returned Uri to a readable file path.
 * For the camera, the target file is made before the intent starts and returned to the caller, who
 * reads it once the result arrives. getPath falls back to copying the content into a new image
 * file when the Uri gives no existing path.
 */
package com.example.cmp.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * 拍照 / 相册选图
 */
public class PhotoUtil {

	/**
	 * 拍照: starts the camera writing into a new file of the image dir.
	 * Returns that file, or null when no file could be made or the camera cannot be started.
	 */
	public static File getPhotoByTaking(Activity activity, int request) {
		File file = FileUtil.generateFile(FileUtil.TYPE.IMAGE_JPG, "jpg");
		if (file == null) {
			return null;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			activity.startActivityForResult(intent, request);
		} catch (RuntimeException e) {
			// 没有相机应用, or the camera permission is not granted
			e.printStackTrace();
			// The empty file made above is removed, so a failed start leaves nothing behind.
			file.delete();
			return null;
		}
		return file;
	}

	/**
	 * 从相册选择图片
	 */
	public static void getPhotoFromAlbum(Activity activity, int request) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// setType alone would clear the data Uri: set both
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			activity.startActivityForResult(intent, request);
		} catch (RuntimeException e) {
			// 没有相册应用
			e.printStackTrace();
		}
	}

	/**
	 * Uri转文件路径: file:// gives its path; content:// the media DATA column, or else a copy of
	 * the content in the image dir. null when none can be had.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri's path is returned as is, without checking that the file exists.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Any other scheme, such as http, gives null.
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			// The media DATA column is trusted only when the provider has it (index 0 or more) and
			// the path it names exists on disk.
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = index < 0 ? null : cursor.getString(index);
				if (path != null && new File(path).exists()) {
					return path;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path before the copy fallback starts.
			if (cursor != null) cursor.close();
		}
		// 没有可读的路径: 复制内容到图片目录
		File file = FileUtil.generateFile(FileUtil.TYPE.IMAGE_JPG, "jpg");
		if (file == null) {
			return null;
		}
		try {
			InputStream in = resolver.openInputStream(uri);
			if (in != null) {
				// copyTo writes only to a path that does not exist yet
				file.delete();
				FileUtil.copyTo(in, file.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success is judged by file length: a failed or empty copy leaves 0 bytes, the file is
		// deleted, and the method returns null.
		if (file.length() > 0) {
			return file.getAbsolutePath();
		}
		file.delete();
		return null;
	}
}
