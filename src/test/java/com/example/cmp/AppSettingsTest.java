/*
 * Robolectric tests with native graphics for shared helpers: the saved-login store, the Volley
 * image listener, parsing of the update reply, date formatting, file helpers, and typed Volley
 * requests. Several tests read live replies from server URLs, so their expected values come from
 * those servers. Background work is awaited by running the main looper through the Screens helpers
 * until a condition holds.
 */
package com.example.cmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.example.cmp.bean.UseagreementBean;
import com.example.cmp.network.GetData;
import com.example.cmp.update.JsonUtil;
import com.example.cmp.update.UpdadeBean;
import com.example.cmp.util.DateUtil;
import com.example.cmp.volley.GetRequest;
import com.example.cmp.volley.ImageLoadListener;
import com.example.cmp.volley.OnVolleyResponseListener;
import com.example.cmp.volley.VolleyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.net.URL;

/** The saved login and the shared helpers (image listener, update reply, dates, files, requests). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSettingsTest {

	@Test
	public void savedLoginIsStoredEncryptedAndComesBack() {
		App app = App.getInstance();
		// After saving, the raw preference strings must not contain either plain value, yet
		// getUserInfo must return both in order.
		app.saveUser("td-user", "td-secret");
		SharedPreferences sp = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertFalse(sp.getString("username", "").contains("td-user"));
		assertFalse(sp.getString("password", "").contains("td-secret"));
		assertArrayEquals(new String[] {"td-user", "td-secret"}, app.getUserInfo());

		// each field has its own key: a password stored under the username key does not decrypt
		sp.edit().putString("username", sp.getString("password", "")).commit();
		assertNull(app.getUserInfo());
	}

	@Test
	public void imageListenerFadesInARoundedBitmapAndCompletesOnlyOnABitmap() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ColorDrawable loading = new ColorDrawable(Color.GRAY);
		// The listener gets the gray loading drawable and 16 as its last argument; the alpha
		// checks below expect the delivered bitmap to come back with rounded corners.
		ImageLoadListener listener = new ImageLoadListener(view, loading, null, false, 16);
		int[] completed = {0};
		listener.setOnLoadListerner(() -> completed[0]++);
		// The cache never returns a bitmap, so every get goes through the request queue.
		ImageLoader loader = new ImageLoader(com.android.volley.toolbox.Volley.newRequestQueue(RuntimeEnvironment.getApplication()),
				new ImageLoader.ImageCache() {
					@Override
					public Bitmap getBitmap(String url) {
						return null;
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
					}
				});

		loader.get("http://www.cmp-portal.example/files/road1.png", listener);
		// Before any response arrives, the loading drawable is shown and the completion counter is
		// still 0.
		assertTrue(view.getDrawable() == loading);
		assertEquals(0, completed[0]);

		// The main looper runs in 100 ms steps until the completion callback has fired.
		Screens.waitUntil(() -> {
			Screens.idleFor(100);
			return completed[0] > 0;
		});
		assertEquals(1, completed[0]);
		// The image fades in: a TransitionDrawable has the loading drawable as layer 0 and the
		// rounded bitmap as layer 1.
		TransitionDrawable shown = (TransitionDrawable) view.getDrawable();
		assertTrue(shown.getDrawable(0) == loading);
		Bitmap rounded = ((BitmapDrawable) shown.getDrawable(1)).getBitmap();
		// The bitmap keeps its 64-pixel width. The corner pixel (0,0) is cut away and transparent,
		// while the centre pixel (32,24) is opaque.
		assertEquals(64, rounded.getWidth());
		assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
		assertEquals(255, Color.alpha(rounded.getPixel(32, 24)));
	}

	@Test
	public void parseJsonFillsTheServersVersionOnCodeZeroOnly() throws Exception {
		String reply;
		// The test fetches the same update reply the app would parse, from the URL GetData gives.
		try (InputStream in = new URL(GetData.getUpdateVersion()).openStream()) {
			reply = new String(in.readAllBytes(), "UTF-8");
		}
		UpdadeBean newest = JsonUtil.parseJson(reply);
		// Code "0" fills the info with the server's version, size and download URL.
		assertEquals("0", newest.getCode());
		assertEquals("1.1", newest.getInfo().getAPP_BBH());
		assertEquals("197", newest.getInfo().getAPP_SIZE());
		assertEquals("http://server.example/upgrade/cmp-1.1.apk", newest.getInfo().getFULL_APP_URL());

		// A reply with code "2" parses to code "1" with no info, so any non-zero server code
		// becomes the same failure result.
		UpdadeBean refused = JsonUtil.parseJson("{\"code\":\"2\",\"msg\":\"no\"}");
		assertEquals("1", refused.getCode());
		assertNull(refused.getInfo());
	}

	@Test
	public void datesOfAnEarlierMonthShowInFull() {
		// A date one month back always lies outside the current month, so both formatters must
		// give the full yyyy-MM-dd form. makeDate takes seconds as a long, makeShareDate as a
		// string.
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		String full = new SimpleDateFormat("yyyy-MM-dd").format(lastMonth.getTime());
		assertEquals(full, DateUtil.makeDate(lastMonth.getTimeInMillis() / 1000));
		assertEquals(full, DateUtil.makeShareDate(lastMonth.getTimeInMillis() / 1000 + ""));
		// getShortDate keeps the date part of a value with date and time, and returns an empty
		// string for a slash-separated value.
		assertEquals("2024-06-01", DateUtil.getShortDate("2024-06-01 10:00:00"));
		assertEquals("", DateUtil.getShortDate("2024/06/01"));
	}

	@Test
	public void fileHelpersLeaveNoPartialCopyAndSkipMissingPaths() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// The stream yields 100 bytes of 'a' and then throws, imitating a read that breaks partway
		// through.
		InputStream failing = new InputStream() {
			int left = 100;

			@Override
			public int read() throws IOException {
				if (left-- <= 0) {
					throw new IOException("read error");
				}
				return 'a';
			}
		};
		File dest = new File(dir, "copy-" + System.nanoTime());
		// The volley FileUtil copy must not leave the partly written destination behind after the
		// read error.
		com.example.cmp.volley.FileUtil.copyTo(failing, dest.getPath());
		assertFalse(dest.exists());

		File missing = new File(dir, "missing-" + System.nanoTime());
		// Both FileUtil classes' deleteAll must accept a path that does not exist without
		// throwing.
		com.example.cmp.util.FileUtil.deleteAll(missing);
		com.example.cmp.volley.FileUtil.deleteAll(missing);
		assertFalse(missing.exists());
	}

	@Test
	public void requestGivesParseErrorOnANonJsonReplyAndRawTextWhenAsked() {
		Object[] got = new Object[2];
		// The request targets an apk file, so JSON parsing fails and onError gets a ParseError. A
		// null success is stored as the text "null" so the wait below still ends.
		GetRequest<UseagreementBean> bad = new GetRequest<UseagreementBean>("http://server.example/upgrade/cmp-1.1.apk",
				UseagreementBean.class, new OnVolleyResponseListener<UseagreementBean>() {
					@Override
					public void onSuccess(UseagreementBean response) {
						got[0] = response == null ? "null" : response;
					}

					@Override
					public void onError(VolleyError error) {
						got[0] = error;
					}
				});
		GetRequest<String> raw = new GetRequest<String>("http://www.app-server.example/api/index/get_xy?", String.class,
				new OnVolleyResponseListener<String>() {
					@Override
					public void onSuccess(String response) {
						got[1] = response;
					}

					@Override
					public void onError(VolleyError error) {
						got[1] = error;
					}
				});
		// With JSON parsing off, the body is passed to onSuccess as plain text.
		raw.setIsParseJson(false);
		VolleyManager.addRequest(bad, this);
		VolleyManager.addRequest(raw, this);
		// Both slots are non-null only after both callbacks have run, whichever ran first.
		Screens.waitUntil(() -> got[0] != null && got[1] != null);
		assertTrue(String.valueOf(got[0]), got[0] instanceof ParseError);
		// The raw text must start like the server's JSON and contain the agreement title, showing
		// the body arrived unparsed and decoded as UTF-8.
		assertTrue(String.valueOf(got[1]), got[1] instanceof String && ((String) got[1]).startsWith("{\"view\""));
		assertTrue((String) got[1], ((String) got[1]).contains("使用协议"));
	}
}
