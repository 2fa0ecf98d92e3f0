/*
 * Robolectric tests of the settings tab reached through MainActivity. They cover the version
 * label, the agreement page loaded into a WebView and the update check against a stub server that
 * offers version 1.1. They also cover UpdateService's download ending in an install intent and
 * notification, the package-added broadcast, and the feedback form stored on the stub server. Each
 * test opens the tab with openSettingsTab, clicks views, and waits through Screens for work done
 * on other threads. setUp resets static state first, because those statics outlive the per-test
 * application.
 */
package com.example.cmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.cmp.activity.FeedbackActivity;
import com.example.cmp.activity.UseagreementActivity;
import com.example.cmp.update.ApkInfo;
import com.example.cmp.update.NotificationUtils;
import com.example.cmp.update.UpdateDialog;
import com.example.cmp.update.UpdateManager;
import com.example.cmp.update.UpdateService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The settings tab (version, agreement, feedback) and the app update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * This MIME type marks both the install intent and the notification whose click opens the
	 * downloaded package.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Set to true before every test, because the tests expect the update dialog when a newer
		// version is offered.
		App.isShouldShowUpdateDialog = true;
		// the singletons keep the context of an earlier test's application
		java.lang.reflect.Field instance = UpdateManager.class.getDeclaredField("instance");
		// Setting the private static field to null by reflection drops the instance that holds the
		// earlier test's application.
		instance.setAccessible(true);
		instance.set(null, null);
		// Cleared for the same reason as UpdateManager's instance.
		NotificationUtils.notifyManager = null;
	}

	@Test
	public void tabShowsVersionAgreementAndDownloadsTheUpdateToInstall() throws Exception {
		MainActivity main = openSettingsTab();
		// The installed versionName here is 1.0, older than the server's 1.1, which is why the
		// check below brings up a dialog.
		assertEquals("1.0", ((TextView) main.findViewById(R.id.version_txt)).getText().toString());

		main.findViewById(R.id.use_agreement).performClick();
		UseagreementActivity agreement = (UseagreementActivity) Screens.follow(main);
		WebView web = (WebView) agreement.findViewById(R.id.webView);
		// The agreement page loads asynchronously, so the test waits until the WebView's shadow
		// has recorded a loadDataWithBaseURL call.
		Screens.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p>欢迎使用城市管理问题上报服务。</p>"));

		main.findViewById(R.id.text_jcgx).performClick();
		// The update check runs off the main thread, so the looper is idled until its dialog has
		// been posted.
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming the dialog closes it and starts UpdateService with an ApkInfo under the apk
		// extra.
		dialog.findViewById(R.id.yes).performClick();
		assertFalse(dialog.isShowing());

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		ApkInfo apk = (ApkInfo) started.getSerializableExtra("apk");
		assertEquals("http://server.example/upgrade/cmp-1.1.apk", apk.url);
		assertEquals(app.getString(R.string.app_name), apk.name);

		// Robolectric records started services but does not run them, so the test builds the
		// service from the recorded intent and calls onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
		// The download finishes on another thread, and the install activity and the notification
		// may appear in either order, so the test waits for both.
		Screens.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null && installNotification() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK_TYPE, install.getType());
		// The served package is found next to the hosts file the JVM was given through
		// jdk.net.hosts.file, so the downloaded bytes can be compared with the served ones.
		Path expected = Paths.get(System.getProperty("jdk.net.hosts.file")).resolveSibling("data/cmp-1.1.apk");
		assertArrayEquals(Files.readAllBytes(expected), Files.readAllBytes(Paths.get(install.getData().getPath())));
		// The notification's click must open the same file as the install intent.
		assertEquals(install.getData(), installNotification());

		// the system tells of the installed package by its package: Uri
		apk.packageName = app.getPackageName();
		// The broadcast is only delivered when the looper runs, which idleFor then does.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + apk.packageName)));
		Screens.idleFor(100);
		String done = app.getString(R.string.notification_install_success_title, apk.name);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Success is recognised by the notification title built from the string resource with the
		// app name.
		assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n -> done.equals(shadowOf(n).getContentTitle())));
	}

	@Test
	public void noDialogForSameOrOlderVersionNorAfterTheBackKey() throws Exception {
		MainActivity main = openSettingsTab();
		// versions compare by number: 1.09 is newer than the server's 1.1
		for (String installed : new String[] {"1.1", "1.2", "1.09", "1.0"}) {
			// Changes the versionName that PackageManager reports for the app before each round.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installed;
			main.findViewById(R.id.text_jcgx).performClick();
			// A check that finds no newer version posts nothing, so the test joins the check's
			// thread rather than waiting for a dialog.
			joinUpdateCheck();
			Screens.idleFor(100);
			// The message names the round. Only 1.0 expects an UpdateDialog, and it is tried last
			// because a dialog shown earlier would stay the latest one in the rounds after it.
			assertEquals(installed, installed.equals("1.0"), ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		}
		Dialog shown = ShadowDialog.getLatestDialog();
		// The Back key must close the dialog, and the next check must not show a new one, so the
		// latest dialog stays the same object.
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(shown.isShowing());
		main.findViewById(R.id.text_jcgx).performClick();
		joinUpdateCheck();
		Screens.idleFor(100);
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void feedbackIsStoredOnTheServerAndTheScreenCloses() throws Exception {
		MainActivity main = openSettingsTab();
		main.findViewById(R.id.set_message).performClick();
		FeedbackActivity feedback = (FeedbackActivity) Screens.follow(main);
		// nanoTime makes the user name unique, so this message can be picked out among messages
		// stored by earlier runs.
		String name = "td" + System.nanoTime();
		((EditText) feedback.findViewById(R.id.edit_text)).setText(name);
		((EditText) feedback.findViewById(R.id.edit_txt)).setText("路灯不亮 " + name);
		feedback.findViewById(R.id.sumit).performClick();
		Screens.waitUntil(feedback::isFinishing);
		assertEquals("留言成功", ShadowToast.getTextOfLatestToast());

		JSONObject stored = null;
		JSONArray messages;
		// The stored messages are read straight from the stub server, outside the app.
		try (InputStream in = new URL("http://www.reportapp.example/stub/state").openStream()) {
			messages = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("messages");
		}
		for (int i = 0; i < messages.length(); i++) {
			// If several messages match, the last one wins.
			if (name.equals(messages.getJSONObject(i).getString("username"))) {
				stored = messages.getJSONObject(i);
			}
		}
		assertNotNull(stored);
		assertEquals("0", stored.getString("parent_id"));
		assertEquals("路灯不亮 " + name, stored.getString("content"));

		// a refused message (no content) is told, and the screen stays
		FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		again.findViewById(R.id.sumit).performClick();
		Screens.waitUntil(() -> app.getString(R.string.yst_error_request).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	private MainActivity openSettingsTab() {
		// A fresh MainActivity is built each time. Clicking the radio button swaps in the settings
		// fragment, and idleFor lets that change run.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_handle).performClick();
		Screens.idleFor(100);
		return main;
	}

	/** The data of the shown notification whose click opens a package to install, or null. */
	private android.net.Uri installNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// getSavedIntent gives the intent wrapped by the notification's PendingIntent.
			Intent click = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
			if (click != null && APK_TYPE.equals(click.getType())) {
				return click.getData();
			}
		}
		return null;
	}

	/** Waits for UpdateManager.start's thread (a check that may call back nothing) to end. */
	private static void joinUpdateCheck() throws InterruptedException {
		// The check's thread is found by its stack: any live thread running code whose class name
		// starts with UpdateManager's, nested classes included. Each such thread is joined for at
		// most 15 s, and the test fails if it is still alive. A thread that has already ended is
		// simply not found.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(UpdateManager.class.getName())) {
					t.join(15000);
					assertFalse(t.isAlive());
					break;
				}
			}
		}
	}
}
