/*
 * Robolectric tests of the audio report flow. Holding the record button writes a WAV, the report
 * screen fills the phone and location, and submitting sends the file and report to the server,
 * which the test reads back to check the stored WAV header. Other tests cover deletion of a short
 * recording, the validation order on submit, and playback that resumes after the screen pauses.
 */
package com.example.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cmp.activity.AudioreportActivity;
import com.example.cmp.activity.OpenRecoderActivity;
import com.example.cmp.activity.ReportSucessActivity;
import com.example.cmp.util.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Recording a WAV by holding the button, and sending it as an audio report. */
@RunWith(RobolectricTestRunner.class)
public class AudioReportTest {

	/**
	 * The Robolectric application, used to reach the shadowed telephony and location services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Reads a URL's whole body into bytes.
	 */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/**
	 * Sends a single-pointer event at (10,10) through the view's normal touch dispatch, as a
	 * finger would.
	 */
	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	@Test
	public void heldRecordingIsSentAsWavReport() throws Exception {
		// The millisecond clock without its first six digits gives seven digits, so each run uses
		// a fresh 11-digit phone and the server list filtered by phone holds only this run's
		// report.
		String phone = "1375" + String.valueOf(System.currentTimeMillis()).substring(6);
		// The line number carries a +86 prefix; the report screen must show it without the prefix.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+86" + phone);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.25);
		here.setLongitude(120.17);
		here.setTime(System.currentTimeMillis());
		// The fix is stamped with the current time, so a newest-last-known-fix lookup returns it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		OpenRecoderActivity recoder = Robolectric.buildActivity(OpenRecoderActivity.class).setup().get();
		View button = recoder.findViewById(R.id.recoder_layout);
		touch(button, MotionEvent.ACTION_DOWN);
		// The test holds the button for 25 rounds of 50 ms of looper time plus 50 ms of real
		// sleep, well past the short-press limit, while the recorder keeps writing.
		for (int i = 0; i < 25; i++) {
			Screens.idleFor(50);
			Thread.sleep(50);
		}
		touch(button, MotionEvent.ACTION_UP);
		recoder.findViewById(R.id.btn_finish).performClick();
		// Finish closes the recorder and starts the report screen, whose intent carries the WAV
		// path under "url".
		assertTrue(recoder.isFinishing());
		AudioreportActivity report = (AudioreportActivity) Screens.follow(recoder);
		File wav = new File(report.getIntent().getStringExtra("url"));
		assertEquals(phone, ((TextView) report.findViewById(R.id.phone_et)).getText().toString());

		TextView location = report.findViewById(R.id.location);
		// The test waits until the location text is filled and the loading dialog has closed.
		Screens.waitUntil(() -> location.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		report.findViewById(R.id.menu_txt).performClick();
		// The type picker dialog holds a pull-to-refresh list; its first row is the one whose
		// title is checked below.
		ListView types = ((PullToRefreshListView) ShadowDialog.getLatestDialog().findViewById(R.id.ptr_listview)).getRefreshableView();
		Screens.idleFor(100);
		Screens.clickRow(types, 0);
		assertEquals("道路设施", ((TextView) report.findViewById(R.id.menu_txt)).getText().toString());
		report.findViewById(R.id.sumit).performClick();
		// Submitting must open the success screen, show the success toast and store the phone in
		// App.
		Screens.waitUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
		assertEquals(ReportSucessActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
		assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, App.getInstance().getPhone());

		// The server lists the report with the uploaded file, which is the recorded WAV.
		JSONArray list = new JSONObject(new String(fetch("http://www.cmp-portal.example/api/index/pro_list?audit=99&recycle=0&category=&p=1&phone="
				+ phone), StandardCharsets.UTF_8)).getJSONArray("list");
		// Exactly one report matches the unique phone.
		assertEquals(1, list.length());
		JSONObject sent = list.getJSONObject(0);
		// Type "1" marks an audio report, and the stored address must equal the location text
		// shown on screen.
		assertEquals("1", sent.getString("type"));
		assertEquals("道路设施", sent.getString("cate_title"));
		assertEquals(location.getText().toString(), sent.getString("address"));
		byte[] data = fetch(sent.getString("videourl"));
		// The uploaded file has the same byte count as the local recording.
		assertEquals(wav.length(), data.length);
		// The canonical 44-byte PCM WAV header is little-endian. The RIFF size at 4 is the total
		// minus 8, format tag 1 at 20 means PCM, and the data size at 40 is the total minus 44.
		// For example, an 88,244-byte file gives 88,236 and 88,200.
		ByteBuffer head = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(data, 0, 4, StandardCharsets.US_ASCII));
		assertEquals("WAVEfmt ", new String(data, 8, 8, StandardCharsets.US_ASCII));
		assertEquals(data.length - 8, head.getInt(4));
		assertEquals(1, head.getShort(20));
		assertEquals("data", new String(data, 36, 4, StandardCharsets.US_ASCII));
		assertEquals(data.length - 44, head.getInt(40));
		// more than the second the button was held (byte rate at 28)
		assertTrue(head.getInt(40) >= head.getInt(28));
		// The stub's upload list must include this report's file URL with type "1".
		JSONArray uploads = new JSONObject(new String(fetch("http://www.cmp-portal.example/stub/state"), StandardCharsets.UTF_8)).getJSONArray("uploads");
		boolean found = false;
		for (int i = 0; i < uploads.length(); i++) {
			JSONObject u = uploads.getJSONObject(i);
			found |= u.getString("fileurl").equals(sent.getString("videourl")) && u.getString("type").equals("1");
		}
		assertTrue(found);
	}

	@Test
	public void shortPressDeletesTheRecording() throws Exception {
		// The test presses and releases at once, with no looper time between.
		OpenRecoderActivity recoder = Robolectric.buildActivity(OpenRecoderActivity.class).setup().get();
		View button = recoder.findViewById(R.id.recoder_layout);
		long before = System.currentTimeMillis();
		touch(button, MotionEvent.ACTION_DOWN);
		File made = null;
		// The test looks in each day folder under the voice directory for a .wav modified at most
		// a second before the press, which is the file the press just created.
		for (File day : new File(Constant.DIR.DIR_VOICE).listFiles()) {
			for (File f : day.listFiles()) {
				if (f.lastModified() >= before - 1000 && f.getName().endsWith(".wav")) {
					made = f;
				}
			}
		}
		assertTrue(made != null && made.exists());
		// An immediate release deletes that file and shows the too-short toast.
		touch(button, MotionEvent.ACTION_UP);
		assertFalse(made.exists());
		assertEquals(app.getString(R.string.yst_recording_time_is_too_short), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendingChecksPhoneLocationAndType() {
		// The report screen opens with a path to a file that does not exist, and no phone or
		// location is simulated, so both start empty.
		AudioreportActivity report = Robolectric.buildActivity(AudioreportActivity.class,
				new Intent().putExtra("url", "/nonexistent.wav")).setup().get();
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		TextView phone = report.findViewById(R.id.phone_et);
		assertEquals("", phone.getText().toString());
		// Each step sets the phone and expects one toast, which pins the order of checks: phone
		// first, then location, then type.
		String[][] steps = {{"", "电话号码不能为空"}, {"13750000001", "位置不能为空"}, {"13750000001", "请选择上报类型"}};
		for (String[] step : steps) {
			phone.setText(step[0]);
			// The location is filled only before the last step, so the second step still fails on
			// it.
			if (step[1].equals("请选择上报类型")) {
				((TextView) report.findViewById(R.id.location)).setText("测试路1号");
			}
			report.findViewById(R.id.sumit).performClick();
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		// After the failed submits, no loading dialog is showing and no screen was started, so
		// nothing was sent.
		Screens.idleFor(500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(report).getNextStartedActivity());
	}

	@Test
	public void playbackResumesWherePaused() {
		String path = new File(Constant.DIR.DIR_VOICE, "played.wav").getAbsolutePath();
		// A 5000 ms clip with no preparation delay is registered for the path, so the shadow
		// player can play it without a real file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created is recorded, so the test can reach the one in use after
		// resume.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<AudioreportActivity> screen = Robolectric.buildActivity(AudioreportActivity.class,
				new Intent().putExtra("url", path)).setup();
		Activity report = screen.get();
		// Clicking the audio text starts playback.
		report.findViewById(R.id.audio_txt).performClick();
		assertTrue(players.get(0).isPlaying());
		// 700 ms of looper time moves the shadow player's position forward.
		Screens.idleFor(700);
		screen.pause();
		assertFalse(players.get(0).isPlaying());
		screen.resume();
		// The last player created is used, whether resume made a new one or kept the same.
		MediaPlayer again = players.get(players.size() - 1);
		assertTrue(again.isPlaying());
		Screens.idleFor(0);
		// A position of 700 shows playback continued from the pause point instead of restarting at
		// 0.
		assertEquals(700, again.getCurrentPosition());
	}
}
