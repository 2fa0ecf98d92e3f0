/*
 * Posts and refreshes status-bar notifications and cancels all of them together. Every posted id
 * is added to the static ids list, and clearNotification cancels each one listed. The manager is
 * cached lazily in notifyManager by getNotificationManager; showInstallNotication posts through
 * that field, so it relies on clearNotification having filled it, which happens only when the
 * context is not null.
 */
package com.example.cmp.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.example.cmp.MainActivity;
import com.example.cmp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class NotificationUtils {

	private static Notification getNotification(int id, String title) {
		// A notification stored in map under this id is reused; otherwise a new auto-cancelling
		// one is built, and it is not put into map.
		Notification notification = map.get(id);
		if (null == notification) {
			notification = new Notification(R.drawable.download_ico2x, title, System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		return notification;
	}

	public static final int NOTIFICATION_ID_UPDATE = 100;// 推送更新
	public static NotificationManager notifyManager = null;
	public static HashMap<Integer, Notification> map = new HashMap<Integer, Notification>();
	/**
	 * Duplicate ids are kept out by the contains checks, and the list is never emptied, so ids
	 * stay listed after they are cancelled.
	 */
	public static ArrayList<Integer> ids = new ArrayList<Integer>();
	public static final String START_BY_NOTIFICATION = "START_BY_NOTIFICATION";

	public static NotificationManager getNotificationManager(Context context) {
		if (context == null)
			return null;

		if (null == notifyManager) {
			notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notifyManager;
	}

	/**
	 * 清空消息通知栏
	 */
	public static void clearNotification(Context context) {
		if (null == context)
			return;

		NotificationUtils.getNotificationManager(context);
		if (!ids.isEmpty()) {
			for (Integer notifyid : ids) {
				notifyManager.cancel(notifyid);
			}
		}
	}

	/**
	 * 下载完毕之后的通知栏提示
	 *
	 * @param context
	 * @param id
	 * @param title
	 * @param desc
	 * @param filePath
	 */
	public static void showInstallNotication(Context context, int id, String title, String desc, String filePath) {
		// 清空之前全部任务
		clearNotification(context);
		Notification notification = new Notification(R.drawable.download_ico2x, title, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent();
		File file = new File(filePath);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// Tapping this notification opens the downloaded file as an APK package, which starts
		// installation.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists keeps its
		// identity but has its extras replaced.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, desc, pendingIntent);
		notifyManager.notify(id, notification);
		if (!ids.contains(id)) {
			ids.add(id);
		}
	}

	public static void updateNotication(Notification notification, Context context, String title, String desc, int id, String packageName) {

		// This method looks up its own manager instead of using the cached notifyManager.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification n = getNotification(id, title);
		// With a package name whose launch intent resolves, that app opens with the
		// START_BY_NOTIFICATION extra set to true; otherwise MainActivity opens, without the
		// extra.
		Intent notificationIntent = TextUtils.isEmpty(packageName) ? null
				: context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (notificationIntent != null) {
			notificationIntent.putExtra(START_BY_NOTIFICATION, true);
		} else {
			notificationIntent = new Intent(context, MainActivity.class);
		}

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(context, title, desc, contentIntent);
		nm.notify(id, n);
		if (!ids.contains(id)) {
			ids.add(id);
		}
	}
}
