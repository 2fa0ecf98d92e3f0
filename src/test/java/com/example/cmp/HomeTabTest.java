/*
 * Checks the home tab of the main activity: the hotline button and its confirm dialog, the three
 * report-mode buttons that also set what the centre button repeats, the five category tiles, and a
 * start without network. The hotline is read from the same get_phone call the screen makes, so the
 * dialog text and the call intent are checked against the server's answer. click asserts that a
 * listener exists, then idles briefly. started pops the next launch intent and turns its component
 * name into a class. centreBackground reads which drawable resource the centre button's background
 * came from.
 */
package com.example.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.cmp.activity.OpenRecoderActivity;
import com.example.cmp.activity.ToreportActivity;
import com.example.cmp.activity.VideoreportActivity;
import com.example.cmp.widget.ChooseDialog;
import com.example.cmp.widget.CustomProgressDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** The home tab's hotline call and report-mode buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	/**
	 * The confirm dialog's text is this prompt followed by the hotline; when no hotline is loaded,
	 * it is the prompt alone.
	 */
	private static final String PROMPT = "是否确认拨打电话:";

	/** The hotline as the stub server's get_phone answers it (from its hotline.txt). */
	private static String serverHotline() throws Exception {
		// Reads the endpoint the home tab calls at start directly, so the expected number does not
		// depend on what the screen stored.
		URLConnection get = new URL("http://www.report-service.example/api/index/get_phone").openConnection();
		try (InputStream in = get.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("phone");
		}
	}

	private static void click(Activity home, int id) {
		assertTrue(home.findViewById(id).performClick());
		Screens.idleFor(10);
	}

	private static Class<?> started(Activity home) {
		// Each getNextStartedActivity call removes the intent it returns, so every launch is
		// consumed once; null means nothing was launched since the last call.
		Intent next = shadowOf(home).getNextStartedActivity();
		return next == null ? null : toClass(next.getComponent().getClassName());
	}

	private static Class<?> toClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A class name that cannot be loaded fails the test as an assertion rather than as a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	private static int centreBackground(Activity home) {
		// Compares by resource id, so the checks below can name selectors and plain drawables
		// directly.
		return shadowOf(home.findViewById(R.id.id_circle_menu_item_center).getBackground()).getCreatedFromResId();
	}

	private static ChooseDialog callDialog() {
		// Takes the newest dialog Robolectric has recorded; any other dialog shown after the call
		// dialog fails the instanceof check.
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue("call dialog shown", shown instanceof ChooseDialog && shown.isShowing());
		return (ChooseDialog) shown;
	}

	@Test
	public void phoneButtonCallsTheServersHotline() throws Exception {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The loading dialog from setup stays the latest dialog only until the test opens another
		// one, so it is captured first.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue("loading dialog while get_phone runs", loading instanceof CustomProgressDialog);
		// Once it closes, get_phone has answered, so the hotline is set before phone_txt is
		// clicked.
		Screens.waitUntil(() -> !loading.isShowing());

		click(home, R.id.phone_txt);
		ChooseDialog dialog = callDialog();
		String hotline = serverHotline();
		assertEquals(PROMPT + hotline, ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// no only closes
		dialog.findViewById(R.id.no).performClick();
		assertFalse(dialog.isShowing());
		// After no, no call intent may have been queued.
		assertNull(shadowOf(home).getNextStartedActivity());

		// yes calls, from phone_txt and then from the centre, which now repeats the phone mode
		for (int button : new int[] { R.id.phone_txt, R.id.center_txt }) {
			click(home, button);
			dialog = callDialog();
			dialog.findViewById(R.id.yes).performClick();
			assertFalse(dialog.isShowing());
			// Each yes must queue exactly one ACTION_CALL intent whose tel: URI is built from the
			// server's number.
			Intent call = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + hotline, call.getDataString());
		}
		// Choosing the phone mode leaves the centre on the phone selector.
		assertEquals(R.drawable.btn_phone_selector, centreBackground(home));
	}

	@Test
	public void modeButtonsSetTheCentreAndTilesRoute() {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		View centre = home.findViewById(R.id.center_txt);
		// the menu is sized from the screen width: square, a third of it a button
		int w = home.getResources().getDisplayMetrics().widthPixels;
		float density = home.getResources().getDisplayMetrics().density;
		Screens.idleFor(100);
		// For a 320-pixel width at density 1, the shadow layout is 320 - 20 = 300 tall and the
		// centre is (320 - 40) / 3 = 93 wide after integer division; adding 0.5f rounds the dp
		// margins to whole pixels.
		assertEquals(w - (int) (20 * density + 0.5f), home.findViewById(R.id.shadow_lay).getHeight());
		assertEquals((w - (int) (40 * density + 0.5f)) / 3, centre.getWidth());
		// photo by default
		click(home, R.id.center_txt);
		assertEquals(ToreportActivity.class, started(home));

		// Each row holds the mode button, the centre's selector after choosing it, then the
		// drawable the centre shows while pressed and the one it shows after release.
		int[][] modes = {
				{ R.id.photo_txt, R.drawable.btn_photo_selector, R.drawable.photo_click, R.drawable.photo },
				{ R.id.voice_txt, R.drawable.btn_aduit_selector, R.drawable.record_click, R.drawable.record },
				{ R.id.video_txt, R.drawable.btn_voide_selector, R.drawable.video_click, R.drawable.video } };
		Class<?>[] screens = { ToreportActivity.class, OpenRecoderActivity.class, VideoreportActivity.class };
		for (int i = 0; i < modes.length; i++) {
			click(home, modes[i][0]);
			assertEquals(screens[i], started(home));
			assertEquals(modes[i][1], centreBackground(home));
			// A down and an up at the same point, 50 ms apart, make one tap on the centre.
			long t = SystemClock.uptimeMillis();
			centre.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			assertEquals(modes[i][2], centreBackground(home));
			centre.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
			assertEquals(modes[i][3], centreBackground(home));
			Screens.idleFor(10);
			// the touch clicks the centre, which repeats the mode
			assertEquals(screens[i], started(home));
			// Exactly one launch per mode is allowed: the button's own and the centre's repeat,
			// nothing more.
			assertNull(shadowOf(home).getNextStartedActivity());
		}

		// Each tile opens its own fixed report screen; the order here pairs with tileScreens.
		int[] tiles = { R.id.green_plant, R.id.garbage, R.id.road_main, R.id.lakes_main, R.id.llegal_dest };
		Class<?>[] tileScreens = { VideoreportActivity.class, OpenRecoderActivity.class, ToreportActivity.class,
				ToreportActivity.class, ToreportActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			assertEquals(tileScreens[i], started(home));
		}
		// tiles leave the mode and the centre: it still repeats video
		assertEquals(R.drawable.video, centreBackground(home));
		click(home, R.id.center_txt);
		assertEquals(VideoreportActivity.class, started(home));
	}

	@Test
	public void withoutNetworkOnlyToasts() {
		// The network is cleared before setup because the check runs while the activity is
		// created, as the toast right after setup shows.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		ConnectivityManager net = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		Activity home = controller.setup().get();
		assertEquals(home.getString(R.string.check_your_net), ShadowToast.getTextOfLatestToast());
		// No loading dialog means get_phone was never sent.
		assertNull("no loading dialog", ShadowDialog.getLatestDialog());
		// nothing was asked: the hotline stays unknown however long the server is given
		long end = System.currentTimeMillis() + 1000;
		// A second of wall time gives any late answer a chance to arrive before the prompt is read
		// empty.
		Screens.waitUntil(() -> System.currentTimeMillis() > end);
		click(home, R.id.phone_txt);
		// With no hotline, the call dialog still opens and shows the bare prompt.
		assertEquals(PROMPT, ((TextView) callDialog().findViewById(R.id.content)).getText().toString());
	}
}
