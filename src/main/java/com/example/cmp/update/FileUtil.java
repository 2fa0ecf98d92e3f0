/*
 * Helpers for the update flow: a free-space check on external storage, opening a file with a view
 * intent, stripping or detecting characters of a fixed set, two random capital letters, resolving
 * a content Uri to a file path, and creating a file along with its parent directories. openFile
 * works through getSuffix and then getType to choose a MIME type. The only shared state is the
 * compiled pattern used by the two character methods, and no call order is needed.
 */
package com.example.cmp.update;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.example.cmp.App;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {

	/**
	 * 判断当前存储路径剩余空间是否大于指定大小
	 *
	 * @param size
	 *            /byte
	 */
	public static boolean isHaveEnoughSpace(long size) {
		// Any failure while reading the storage stats leaves this false, so an error reads as "not
		// enough space".
		boolean flag = false;
		try {
			// 取得sdcard文件路径
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// 获取单个数据块的大小(Byte)
			long blocSize = statFs.getBlockSize();
			// 空闲的数据块的数量
			long freeBlocks = statFs.getAvailableBlocks();
			// 可用空间大小(Byte)
			long freeSpace = freeBlocks * blocSize;
			if (freeSpace > size) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 打开文件
	 *
	 * @param filePath
	 */
	public static void openFile(Context context, String filePath) {
		File f = new File(filePath);
		// Nothing happens unless the path names an existing regular file with a usable suffix.
		if (f.isFile()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String fileName = f.getName();
			String suffix = getSuffix(fileName);
			if (null != suffix) {
				String type = getType(suffix);
				// For an unknown suffix the intent is still started, but without data or type.
				if (null != suffix && null != type) {
					Uri uri = Uri.parse("file://" + filePath);
					intent.setDataAndType(uri, type);
				}
				try {
					// A failure to start an activity, for example when no app handles the type, is
					// swallowed silently.
					context.startActivity(intent);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 获取文件的类型
	 *
	 * @param suffix
	 * @return
	 */
	private static String getType(String suffix) {
		String type = null;
		if (null != suffix) {
			suffix = suffix.toLowerCase();
			if (suffix.endsWith("apk")) {
				type = "application/vnd.android.package-archive";
			} else if (suffix.endsWith("jpg") || suffix.endsWith("gif") || suffix.endsWith("png") || suffix.endsWith("jpeg") || suffix.endsWith("bmp")) {
				type = "image/*";
			} else if (suffix.endsWith("txt") || suffix.endsWith("lrc")) {
				type = "text/plain";
			} else if (suffix.endsWith("epub")) {
				type = "application/epub+zip";
			} else if (suffix.endsWith("m4a") || suffix.endsWith("mp3") || suffix.endsWith("mid") || suffix.endsWith("xmf") || suffix.endsWith("ogg") || suffix.endsWith("wav")||suffix.endsWith("amr")||suffix.endsWith("wma")) {
				type = "audio/*";
			} else if (suffix.endsWith("mp4") || suffix.endsWith("3gp")) {
				type = "video/*";
			}
		}
		return type;
	}

	/**
	 * 获取文件类型的扩展名
	 *
	 * @param fileName
	 * @return
	 */
	public static String getSuffix(String fileName) {
		String suffix = null;
		if (null != fileName) {
			int indexOf = fileName.lastIndexOf(".");
			// Returns null when there is no dot, when the dot is the last character ("name.") or
			// the first (".nomedia"); "app.v2.apk" gives "apk".
			if (-1 != indexOf && fileName.length() - 1 != indexOf && 0 != indexOf) {
				suffix = fileName.substring(indexOf + 1);
			}
		}
		return suffix;
	}

	/**
	 * 去除特殊字符
	 *
	 * @param str
	 * @return
	 */
	public static String getCorrectStr(String str) {
		try {
			// Pattern.matcher throws on null, so a null input lands in the catch and is returned
			// as is.
			Matcher matcher = pattern.matcher(str);
			String temp = matcher.replaceAll("").trim();
			return temp;
		} catch (Exception e) {
			e.printStackTrace();
			return str;
		}
	}

	/**
	 * 判断是否包含特殊字符
	 *
	 * @param str
	 * @return
	 */
	public static boolean isContainSpecielChar(String str) {
		// Returns true on the first character of the set found; unlike getCorrectStr, a null input
		// throws here.
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}
	/**
	 * A single character class, so each match is exactly one character.
	 */
	private static Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\u951b\u4e02#\u951f??\u9225\ufe3c\u62f7?& amp;*\u951b\u582c\u7d1a\u9225\u65d3\u62f7?+|{}\u9286\u6136\u62f7?\u9225\u6a48\u7d31\u951b\u6c3e\u62f7?\u9225\u6ed0\u62f7?\u9286\u50a6\u7d1d\u9286\u4f8a\u7d35]");

	/**
	 * 获取大写字母表示的2位随机数
	 * @return
	 */
	public static String get2RandomChar() {
		Random mRandom = new Random();  
		int i = mRandom.nextInt(26);
		int j = mRandom.nextInt(26);  
        // The empty string makes the first char start a String concatenation, so the result is two
        // letters from A to Z, e.g. i=2, j=25 gives "CZ", not the sum of two char codes.
        return (char) ('A' + i) + ""+(char) ('A' + j);  
	}
	
	/**
	 * 从Uri中获取文件路径
	 * @param uri
	 * @return
	 */
	public static String getPathFromUri(Uri uri) {
		String filePath = null;
		try {
			ContentResolver cr = App.getInstance().getContentResolver();  
			Cursor cursor = cr.query(uri, null, null, null, null);  
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						// Only the first row is read; if the cursor has no DATA column,
						// getColumnIndexOrThrow throws and the method returns null.
						filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return filePath;  
	}
	
	/**
	 * 按文件路径获取文件，不存在时创建
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static File getFile(String filePath) throws IOException{
		File destDir = new File(filePath);
		// The path must contain a parent directory; an existing file is returned unchanged, never
		// truncated.
		if (!destDir.getParentFile().exists()) {
			destDir.getParentFile().mkdirs();
		}
		if (!destDir.exists()) {
			destDir.createNewFile();
		}
		return destDir;
	}
}
