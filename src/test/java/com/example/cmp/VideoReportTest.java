/*
 * Robolectric tests of VideoreportActivity. start prepares the device through
 * PhotoReportTest.device, registers the fake Media provider and waits until the location text is
 * filled. record answers the capture intent with a content Uri whose provider row points at a
 * cache-dir file of a chosen size. The tests then submit the report and read the stub server's
 * state to check what was stored and uploaded. One test follows a good report to
 * ReportSucessActivity. The other checks that a missing video, a video over 10 MB and a missing
 * type are each refused without any upload.
 */
package com.example.cmp;

import static com.example.cmp.PhotoReportTest.chooseType;
import static com.example.cmp.PhotoReportTest.reportsOf;
import static com.example.cmp.PhotoReportTest.text;
import static com.example.cmp.PhotoReportTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import com.example.cmp.activity.ReportSucessActivity;
import com.example.cmp.activity.VideoreportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Random;

/** The video report screen, from the recorder's content Uri to the stored report. */
@RunWith(RobolectricTestRunner.class)
public class VideoReportTest {

	/**
	 * The media provider: content://media/name has the DATA column of that file in the cache dir; call() is
	 * its scanFile, which Android asks when a camera intent carries a file:// output.
	 */
	public static class Media extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Returns the given path as a file Uri under EXTRA_STREAM and ignores the method name and
		 * the extras.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA });
			c.addRow(new Object[] { new File(getContext().getCacheDir(), u.getLastPathSegment()).getAbsolutePath() });
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static VideoreportActivity start(String sim) {
		PhotoReportTest.device(sim, true);
		Robolectric.setupContentProvider(Media.class, "media");
		VideoreportActivity a = Robolectric.buildActivity(VideoreportActivity.class).setup().get();
		// Read right after setup, this is the dialog the screen opens at start, and the wait lasts
		// until it closes and a location is shown.
		Dialog loading = ShadowDialog.getLatestDialog();
		Screens.waitUntil(() -> !loading.isShowing() && text(a, R.id.location).length() > 0);
		return a;
	}

	/** Answers the recorder intent with a content Uri for a new file of that many bytes. */
	private static File record(Activity a, long bytes, boolean random) throws Exception {
		// The screen starts the recorder during setup, so its intent is already recorded here.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
		assertEquals(0, started.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
		File clip = new File(a.getCacheDir(), "clip-" + System.nanoTime() + ".mp4");
		try (RandomAccessFile f = new RandomAccessFile(clip, "rw")) {
			if (random) {
				// Random bytes are seeded by the size so that the content repeats between runs.
				// Without them, setLength alone makes a file of that size, which is used for the
				// large cases.
				byte[] b = new byte[(int) bytes];
				new Random(bytes).nextBytes(b);
				f.write(b);
			}
			f.setLength(bytes);
		}
		Uri uri = Uri.parse("content://media/" + clip.getName());
		// The result carries only the content Uri, so the screen has to resolve it through Media
		// to reach the file.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// idleFor(0) runs what the result posted without moving the clock.
		Screens.idleFor(0);
		return clip;
	}

	private static boolean uploaded(File clip) throws Exception {
		// A file counts as uploaded if its name appears in quotes anywhere in the stub server's
		// state JSON.
		return PhotoReportTest.get("/stub/state").toString().contains("\"" + clip.getName() + "\"");
	}

	@Test
	public void videoReportReachesServerWithItsFile() throws Exception {
		VideoreportActivity a = start("+8613700062001");
		// The SIM number is shown without its +86 prefix.
		assertEquals("13700062001", text(a, R.id.phone_et));
		File clip = record(a, 40 * 1024, true);
		a.findViewById(R.id.video_img).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Tapping the preview opens the file Uri rather than the content Uri, which shows the
		// screen resolved the DATA column.
		assertEquals(Uri.fromFile(clip), view.getData());
		assertEquals("video/*", view.getType());
		((EditText) a.findViewById(R.id.title_et)).setText("河面漂浮垃圾");
		// Index 1 of the type list must map to the category title and report type asserted below.
		chooseType(a, 1);

		a.findViewById(R.id.sumit).performClick();
		Screens.waitUntil(a::isFinishing);

		assertEquals(ReportSucessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Two toasts appear, the upload's first and then the report's as the latest.
		assertTrue(ShadowToast.showedToast("上传成功"));
		assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13700062001", App.getInstance().getPhone());
		JSONObject report = reportsOf("13700062001").getJSONObject(0);
		assertEquals("河面漂浮垃圾", report.getString("content"));
		assertEquals("河湖水域", report.getString("cate_title"));
		assertEquals("2", report.getString("type"));
		// The report's audiourl field names the upload record, which must hold the clip's file
		// name, type 1 and its exact size.
		JSONObject up = upload(report.getString("audiourl"));
		assertEquals(clip.getName(), up.getString("filename"));
		assertEquals("1", up.getString("type"));
		assertEquals(40 * 1024, up.getInt("size"));
	}

	@Test
	public void sumitRefusesMissingOrOversizedVideoAndMissingType() throws Exception {
		// the recorder was left without a video: nothing to send
		VideoreportActivity none = start("+8613700062002");
		// A cancelled recorder result with null data leaves the screen without a video.
		shadowOf(none).receiveResult(shadowOf(none).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		chooseType(none, 0);
		none.findViewById(R.id.sumit).performClick();
		assertEquals("请先录制视频", ShadowToast.getTextOfLatestToast());
		// After the refusal no dialog stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		VideoreportActivity big = start("+8613700062002");
		// One byte over the limit, 10485761 bytes, is refused.
		File over = record(big, 10 * 1024 * 1024 + 1, false);
		chooseType(big, 0);
		big.findViewById(R.id.sumit).performClick();
		assertEquals("视频不能大于10W", ShadowToast.getTextOfLatestToast());

		// Exactly 10 MB passes the size check; then the type is asked for.
		VideoreportActivity typeless = start("+8613700062002");
		File limit = record(typeless, 10 * 1024 * 1024, false);
		typeless.findViewById(R.id.sumit).performClick();
		assertEquals("请选择上报类型", ShadowToast.getTextOfLatestToast());

		// A real sleep plus 1 s of looper time gives any background work the chance to finish
		// before the screens and the server state are checked.
		Thread.sleep(500);
		Screens.idleFor(1000);
		assertFalse(big.isFinishing() || typeless.isFinishing());
		assertFalse(uploaded(over) || uploaded(limit));
	}
}
