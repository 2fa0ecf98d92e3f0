/*
 * Downloads an apk from its URL into the download directory on the calling thread and reports
 * progress through a LoadListener. The order is always loadStart first, then loading calls as the
 * byte count grows, then loadFailed or loadComplete. Every failure path deletes any file it
 * started writing. On success the local path is written into the ApkInfo before loadComplete runs,
 * so the listener can read apk.path there.
 */
package com.example.cmp.update;

import com.example.cmp.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk到下载目录. Runs on the caller's thread (UpdateService calls it from its own thread).
 */
public class ApkDownLoader {

	public interface LoadListener {
		void loadStart(ApkInfo apk);

		void loading(ApkInfo apk, long currLen, long maxLen);

		void loadFailed(ApkInfo apk, String errorMsg);

		void loadComplete(ApkInfo apk);
	}

	public static void load(ApkInfo apk, LoadListener listener) {
		listener.loadStart(apk);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File file = null;
		try {
			conn = (HttpURLConnection) new URL(apk.url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// getResponseCode sends the request; any status other than 200 ends with loadFailed
			// carrying the status number, and no file is created.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				listener.loadFailed(apk, "HTTP " + status);
				return;
			}
			// The server may send no length, in which case this is -1; any maxLen of 0 or less
			// switches to the byte-count progress rule and skips the completeness check below.
			long maxLen = conn.getContentLength();
			file = FileUtil.getFile(Constant.DIR.DIR_DOWNLOAD + "/" + getFileName(apk));
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long currLen = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				currLen += len;
				// 进度每变化1%通知一次(长度未知时每256K)
				int percent = maxLen > 0 ? (int) (currLen * 100 / maxLen) : (int) (currLen >> 18);
				// Progress fires only when the computed value changes. With maxLen 1,000,000 and
				// full 8192-byte reads, the first read gives 0 and fires (lastPercent starts at
				// -1), and the second gives 1 and fires. With no length, currLen >> 18 moves once
				// per 262,144 bytes, which is every 32 full reads.
				if (percent != lastPercent) {
					lastPercent = percent;
					listener.loading(apk, currLen, maxLen);
				}
			}
			// The stream is closed and set to null before the length check, so the delete below
			// works on a closed file and the finally block does not close it again.
			out.flush();
			out.close();
			out = null;
			// A short body, such as 900,000 of 1,000,000 bytes, deletes the partial file and fails
			// with both counts; when the length is unknown this check is skipped.
			if (maxLen > 0 && currLen != maxLen) {
				file.delete();
				listener.loadFailed(apk, "incomplete: " + currLen + "/" + maxLen);
				return;
			}
			apk.path = file.getAbsolutePath();
			listener.loadComplete(apk);
		} catch (Exception e) {
			e.printStackTrace();
			// file is set only after the download path is built, so a failure before that point
			// has nothing to delete.
			if (file != null) {
				file.delete();
			}
			// Exceptions without a message fall back to toString, so the listener always gets some
			// text.
			listener.loadFailed(apk, e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			// Errors while closing are ignored, and the connection is disconnected whether or not
			// the download succeeded.
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (Exception e) {
			}
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * 文件名取下载地址的最后一段, 如 http://host/app/v2.apk -> v2.apk
	 */
	private static String getFileName(ApkInfo apk) throws Exception {
		// getPath excludes the query string. A path that ends in a slash, or is empty, gives an
		// empty last segment, so the fixed name update.apk is used instead.
		String path = new URL(apk.url).getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = "update.apk";
		}
		return name;
	}
}
