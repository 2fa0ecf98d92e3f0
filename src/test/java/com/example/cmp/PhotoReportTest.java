/*
 * Drives the photo report screen under Robolectric from device state through the camera, the
 * picture grid and the type picker to the server, then reads the report and its uploads back over
 * HTTP. device sets the SIM number and, optionally, a GPS fix before start builds the screen,
 * because the screen reads both while starting. start then waits for the loading dialog to close
 * and, when located, for the location field. capture answers the pending camera request by writing
 * the file the screen named, so the grid gets either a real image or a too-small one. The grid
 * ends in an add cell, which addByCamera and the six-picture limit check rely on.
 */
package com.example.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.cmp.activity.ReportSucessActivity;
import com.example.cmp.activity.ToreportActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/** The photo report screen, from the camera to the stored report. */
@RunWith(RobolectricTestRunner.class)
public class PhotoReportTest {

	/**
	 * A null sim leaves no line number, so the phone field starts empty, as the validation test
	 * needs.
	 */
	static void device(String sim, boolean located) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(sim);
		if (located) {
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(30.25);
			l.setLongitude(120.16);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		}
	}

	private static ToreportActivity start(String sim, boolean located) {
		device(sim, located);
		// Registers VideoReportTest.Media under the media authority before the screen is built.
		Robolectric.setupContentProvider(VideoReportTest.Media.class, "media");
		ToreportActivity a = Robolectric.buildActivity(ToreportActivity.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Without a fix the location never fills, so only the dialog is waited for.
		Screens.waitUntil(() -> !loading.isShowing() && (!located || text(a, R.id.location).length() > 0));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Answers the camera intent the screen started last: a noisy JPEG, or junkBytes zero bytes. */
	private static File capture(Activity a, int junkBytes) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// The screen names the output file through EXTRA_OUTPUT; the test writes to that path, so
		// the grid entry is that file.
		File out = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		if (junkBytes > 0) {
			try (FileOutputStream os = new FileOutputStream(out)) {
				// A run of zero bytes is not a decodable image; the test below uses 600 bytes to
				// check that such a capture is dropped.
				os.write(new byte[junkBytes]);
			}
		} else {
			jpeg(out);
		}
		// A null data intent matches a camera that wrote to EXTRA_OUTPUT and returned nothing
		// else.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		// Idling the main looper lets the screen handle the result before the caller reads the
		// grid.
		shadowOf(Looper.getMainLooper()).idle();
		return out;
	}

	private static File jpeg(File out) throws Exception {
		// The top byte makes every pixel opaque, and nextInt(0xffffff) picks the colour; random
		// colours keep the JPEG from compressing to a handful of bytes.
		int[] px = new int[160 * 120];
		Random r = new Random();
		for (int i = 0; i < px.length; i++) {
			px[i] = 0xff000000 | r.nextInt(0xffffff);
		}
		try (FileOutputStream os = new FileOutputStream(out)) {
			Bitmap.createBitmap(px, 160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		return out;
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.mgridview);
	}

	private static void tapCell(Activity a, int position) {
		// Passes the cell's view, its position, and the position again as the id, the way a tap on
		// the grid would.
		grid(a).performItemClick(grid(a).getChildAt(position), position, position);
	}

	/** Taps the add cell, then 拍照 in the picker. */
	private static void addByCamera(Activity a) throws Exception {
		// The add cell is always last, so its position is count - 1.
		tapCell(a, grid(a).getCount() - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		capture(a, 0);
	}

	static void chooseType(Activity a, int row) {
		a.findViewById(R.id.menu_txt).performClick();
		// The type picker is a dialog holding a pull-to-refresh list; clicking a row sets menu_txt
		// to that type.
		PullToRefreshListView list = (PullToRefreshListView) ShadowDialog.getLatestDialog().findViewById(R.id.ptr_listview);
		Screens.clickRow(list.getRefreshableView(), row);
	}

	static JSONObject get(String path) throws Exception {
		// Paths are read from the local server and must begin with a slash.
		try (InputStream in = new URL("http://127.0.0.1" + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	static JSONArray reportsOf(String phone) throws Exception {
		return get("/api/index/pro_list?audit=99&recycle=0&category=&p=1&phone=" + phone).getJSONArray("list");
	}

	/** The original file name and type of a stored upload, by its URL. */
	static JSONObject upload(String fileurl) throws Exception {
		// The server's state lists each upload with its stored URL, original file name and type;
		// the scan fails the test when no entry matches.
		JSONArray uploads = get("/stub/state").getJSONArray("uploads");
		for (int i = 0; i < uploads.length(); i++) {
			if (uploads.getJSONObject(i).getString("fileurl").equals(fileurl)) {
				return uploads.getJSONObject(i);
			}
		}
		throw new AssertionError("not uploaded: " + fileurl);
	}

	@Test
	public void reportWithTwoPicturesReachesServer() throws Exception {
		ToreportActivity a = start("+8613700042001", true);
		// The +86 prefix is dropped from the SIM number before it fills the phone field.
		assertEquals("13700042001", text(a, R.id.phone_et));
		// The location field is filled from the fix as lat,lng.
		assertEquals("30.25,120.16", text(a, R.id.location));
		// The screen opens the camera as it starts, so this first capture answers that request
		// without tapping the add cell.
		capture(a, 0);
		addByCamera(a);
		// Two pictures plus the add cell.
		assertEquals(3, grid(a).getCount());
		// Names are compared as sets because the order of uploads is not checked.
		Set<String> taken = new HashSet<>(Arrays.asList(((File) grid(a).getItemAtPosition(0)).getName(),
				((File) grid(a).getItemAtPosition(1)).getName()));
		((EditText) a.findViewById(R.id.title_et)).setText("路灯不亮");
		chooseType(a, 0);
		assertEquals("道路设施", text(a, R.id.menu_txt));

		a.findViewById(R.id.sumit).performClick();
		Screens.waitUntil(a::isFinishing);

		// Success finishes the screen and opens the success screen.
		assertEquals(ReportSucessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13700042001", App.getInstance().getPhone());
		JSONObject report = reportsOf("13700042001").getJSONObject(0);
		assertEquals("路灯不亮", report.getString("content"));
		assertEquals("道路设施", report.getString("cate_title"));
		// With a located device, the address is the coordinate text, and lat and lng are also sent
		// separately.
		assertEquals("30.25,120.16", report.getString("address"));
		assertEquals("30.25 120.16", report.getString("lat") + " " + report.getString("lng"));
		JSONArray pictures = report.getJSONArray("picture");
		assertEquals(2, pictures.length());
		Set<String> sent = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			JSONObject up = upload(pictures.getString(i));
			// Each picture URL must map to an upload of type 0 that carries the name of one of the
			// captured files.
			assertEquals("0", up.getString("type"));
			sent.add(up.getString("filename"));
		}
		assertEquals(taken, sent);
	}

	@Test
	public void sumitChecksPhoneTitleLocationTypeInOrder() throws Exception {
		// No SIM and no fix leave phone and location empty, so each check can be hit in turn.
		ToreportActivity a = start(null, false);
		// Counting the existing reports first tells the one new report apart from those of earlier
		// runs.
		int before = reportsOf("13700042002").length();
		String[] refused = { "电话号码不能为空", "标题不能为空", "位置不能为空", "请选择上报类型" };
		int[] fills = { R.id.phone_et, R.id.title_et, R.id.location };
		String[] values = { "13700042002", "井盖缺失", "人民路" };
		// Each pass submits, expects the refusal for the first missing field, then fills that
		// field; the last pass fills nothing, because the type comes only from the picker.
		for (int i = 0; i < refused.length; i++) {
			a.findViewById(R.id.sumit).performClick();
			assertEquals(refused[i], ShadowToast.getTextOfLatestToast());
			if (i < fills.length) {
				((EditText) a.findViewById(fills[i])).setText(values[i]);
			}
		}
		// After a second of idling, no refused submit may have finished the screen.
		Screens.idleFor(1000);
		assertFalse(a.isFinishing());
		// With every field and no picture the report goes at once.
		chooseType(a, 3);
		a.findViewById(R.id.sumit).performClick();
		Screens.waitUntil(a::isFinishing);
		JSONArray after = reportsOf("13700042002");
		assertEquals(before + 1, after.length());
		// The newest report heads the list, so index 0 is the one just sent.
		assertEquals("环境卫生", after.getJSONObject(0).getString("cate_title"));
		assertEquals(0, after.getJSONObject(0).getJSONArray("picture").length());
	}

	@Test
	public void addCellDropsSmallCaptureAndRefusesSeventhEntry() throws Exception {
		ToreportActivity a = start("+8613700042003", false);
		// A 600-byte capture is deleted and adds nothing, leaving only the add cell.
		File small = capture(a, 600);
		assertFalse(small.exists());
		assertEquals(1, grid(a).getCount());
		// Five camera pictures fill positions 0 to 4, with the add cell at 5.
		for (int i = 0; i < 5; i++) {
			addByCamera(a);
		}
		// The sixth from the album: a pick among the images, answered with a picture file.
		tapCell(a, 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals("image/*", pick.intent.getType());
		File album = jpeg(new File(a.getCacheDir(), "album.jpg"));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, grid(a).getCount());
		// Six pictures leave the add cell as a seventh entry, a File whose path is net.htjs.add.
		assertEquals("net.htjs.add", ((File) grid(a).getItemAtPosition(6)).getPath());
		Dialog picker = ShadowDialog.getLatestDialog();
		tapCell(a, 6);
		// Tapping it only shows a toast: the picker stays closed, and no camera or album request
		// is started.
		assertEquals("最多添加六张图片!", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isShowing());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

}
