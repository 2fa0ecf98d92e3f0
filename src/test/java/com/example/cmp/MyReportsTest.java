/*
 * Exercises a user's own reports end to end against the portal API. Reports are created by posting
 * to add_problem under a phone number unique to the run. Then the success screen, the my-reports
 * tab, the paged list, the detail and the rating screen are driven under Robolectric and checked
 * against pro_list. send and listed talk to the server directly. The screens are built from
 * MainActivity or started with the extras they read (phone, reportBean, pro_id). Some tests rely
 * on reports the server already holds for fixed numbers, and the rating test changes that shared
 * state, so results depend on earlier runs.
 */
package com.example.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.cmp.activity.MreportActivity;
import com.example.cmp.activity.MreportDetailActivity;
import com.example.cmp.activity.RateActivity;
import com.example.cmp.activity.ReportSucessActivity;
import com.example.cmp.bean.ReportBeanList;
import com.example.cmp.bean.ReportBeanList.ReportBean;
import com.example.cmp.fragment.WdsbFragment;
import com.example.cmp.widget.MGridView;
import com.example.cmp.widget.ViewPagerFixed;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The success screen, the my-reports tab, the paged list, the detail and rating. */
@RunWith(RobolectricTestRunner.class)
public class MyReportsTest {

	private static final String API = "http://www.cmp-portal.example/api/index/";

	private static String unique(String prefix) {
		// Appends the clock's last seven millisecond digits, zero-padded; e.g. prefix 1377 at
		// 1712345678901 ms gives 1377 followed by 5678901, eleven digits in all.
		return String.format("%s%07d", prefix, System.currentTimeMillis() % 10000000);
	}

	/** Sends a report to add_problem as the report screens do; fields are name, value pairs. */
	private static void send(String phone, String... fields) throws Exception {
		// Every report gets the same type and coordinates plus the given phone. The remaining
		// fields come in name, value pairs and are appended URL-encoded, so Chinese text and empty
		// values survive as form data. An odd count throws on the missing value.
		String form = "type=0&lat=30.2&lng=120.1&phone=" + phone;
		for (int i = 0; i < fields.length; i += 2) {
			form += "&" + fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8");
		}
		HttpURLConnection c = (HttpURLConnection) new URL(API + "add_problem").openConnection();
		c.setDoOutput(true);
		// With doOutput set, writing the body makes the request a POST, and reading the response
		// code sends it.
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
	}

	private static List<ReportBean> listed(String phone) throws Exception {
		// Only page 1 is fetched, so at most one page of a phone's reports is seen.
		try (InputStream in = new URL(API + "pro_list?audit=99&recycle=0&category=&p=1&phone=" + phone).openStream()) {
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), ReportBeanList.class).getList();
		}
	}

	private static ReportBean byId(List<ReportBean> list, String id) {
		// get() throws NoSuchElementException when the id is absent, which fails the test at the
		// lookup.
		return list.stream().filter(b -> b.getId().equals(id)).findFirst().get();
	}

	private static ListView rows(Activity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.ptr_listview)).getRefreshableView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void successScreenLeadsToTheSentReport() throws Exception {
		// A fresh phone means its list holds exactly this one report, so waiting for a count of
		// one below is enough.
		String phone = unique("1377");
		send(phone, "nexus", "4", "address", "成功路1号", "content", "垃圾未清运");
		// The tab's phone field must show this stored phone, as checked below.
		App.getInstance().setPhone(phone);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main activity is built first, so it exists when the success screen's button is
		// pressed and that screen finishes.
		ReportSucessActivity done = Robolectric.buildActivity(ReportSucessActivity.class).setup().get();
		done.findViewById(R.id.process).performClick();
		assertTrue(done.isFinishing());
		Screens.idleFor(100);
		assertEquals("我的上报", text(main, R.id.title_txt));
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.lin_content);
		assertTrue(tab instanceof WdsbFragment);
		assertEquals(phone, ((TextView) tab.getView().findViewById(R.id.phone_et)).getText().toString());
		tab.getView().findViewById(R.id.search).performClick();

		// The search button starts the list screen from the main activity.
		Activity list = Screens.follow(main);
		assertEquals("我的上报", text(list, R.id.title_txt));
		Screens.waitUntil(() -> Screens.rows(rows(list)).getCount() == 1);
		Screens.idleFor(100);
		String row = Screens.texts(Screens.rowView(rows(list), 0));
		// The row's texts run category title, status and address, then a time beginning with 20.
		assertTrue(row, row.startsWith("环境卫生\n未处理\n成功路1号\n20"));
	}

	@Test
	public void pullUpAppendsTheNextPageAndPullDownReloads() throws Exception {
		String phone = unique("1378");
		// Eleven reports are one more than a page, so page 2 holds only the oldest.
		for (int i = 1; i <= 11; i++) {
			send(phone, "nexus", "1", "address", "分页路" + i + "号");
		}
		Activity list = Robolectric.buildActivity(MreportActivity.class, new Intent().putExtra("phone", phone)).setup().get();
		ListView rows = rows(list);
		PullToRefreshListView ptr = list.findViewById(R.id.ptr_listview);
		Screens.waitUntil(() -> Screens.rows(rows).getCount() == 10);
		// Newest comes first: the last address sent heads page 1, and the first one sent is the
		// single row of page 2.
		assertEquals("分页路11号", ((ReportBean) Screens.rows(rows).getItem(0)).getAddress());
		rows.setSelection(9);
		Screens.idleFor(100);
		Screens.pull(ptr, -ptr.getHeight() / 2f);
		// Idling 500 ms lets the delayed page request go out before the test waits for rows.
		Screens.idleFor(500);
		Screens.waitUntil(() -> Screens.rows(rows).getCount() == 11);
		assertEquals("分页路1号", ((ReportBean) Screens.rows(rows).getItem(10)).getAddress());

		rows.setSelection(0);
		Screens.idleFor(100);
		Screens.pull(ptr, ptr.getHeight() / 2f);
		Screens.idleFor(500);
		Screens.waitUntil(() -> Screens.rows(rows).getCount() == 10);
		assertEquals("分页路11号", ((ReportBean) Screens.rows(rows).getItem(0)).getAddress());

		// offline, a pull only tells so and the list comes back to its place
		shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Screens.pull(ptr, ptr.getHeight() / 2f);
		Screens.idleFor(600);
		assertEquals(list.getString(R.string.check_your_net), ShadowToast.getTextOfLatestToast());
		assertFalse(ptr.isRefreshing());
		// A scrollY of 0 means the pulled header has been put back and the list is at rest.
		assertEquals(0, ptr.getScrollY());
	}

	/**
	 * The detail is built from a bean read through pro_list and passed whole as the reportBean
	 * extra.
	 */
	private Activity detail(ReportBean bean) {
		return Robolectric.buildActivity(MreportDetailActivity.class, new Intent().putExtra("reportBean", bean)).setup().get();
	}

	/** Status text and colour, then the visibility of assess_txt, assess_lay, audio_txt, video_txt. */
	private void assertShows(Activity detail, String status, int colour, int... shown) {
		assertEquals(status, text(detail, R.id.processing_status));
		assertEquals(detail.getResources().getColor(colour), ((TextView) detail.findViewById(R.id.processing_status)).getCurrentTextColor());
		int[] ids = {R.id.assess_txt, R.id.assess_lay, R.id.audio_txt, R.id.video_txt};
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], detail.findViewById(ids[i]).getVisibility());
		}
	}

	@Test
	public void detailShowsEachStatus() throws Exception {
		String phone = unique("1379");
		// An empty content is sent so that the description shows 无, as advice and handling time do
		// on an unhandled report.
		send(phone, "nexus", "2", "address", "详情路1号", "content", "", "videourl", "uploads/voice.wav", "audiourl", "uploads/clip.mp4",
				"picture", "http://www.cmp-portal.example/files/road1.png");
		Activity fresh = detail(listed(phone).get(0));
		assertShows(fresh, "未处理", R.color.untreated, View.INVISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
		for (int empty : new int[] {R.id.problem_description, R.id.processing_advice, R.id.processing_time}) {
			assertEquals("无", text(fresh, empty));
		}
		// The report time is shown as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(fresh, R.id.reported_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		fresh.findViewById(R.id.video_txt).performClick();
		Intent video = shadowOf(fresh).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.cmp-portal.example/uploads/clip.mp4 video/*",
				video.getAction() + " " + video.getDataString() + " " + video.getType());
		MGridView pictures = fresh.findViewById(R.id.mgridview);
		assertEquals(1, pictures.getAdapter().getCount());
		// Tapping the one picture opens a popup whose pager holds exactly that picture.
		pictures.performItemClick(null, 0, 0);
		View pager = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imageView);
		assertEquals(1, ((ViewPagerFixed) pager).getAdapter().getCount());

		// A report the server already holds under a fixed account shows the processing state, with
		// no rating and no media buttons.
		assertShows(detail(byId(listed("13800000000"), "4")), "处理中", R.color.processing, View.INVISIBLE, View.GONE, View.GONE, View.GONE);

		List<ReportBean> mine = listed("13700000007");
		Activity rated = detail(byId(mine, "8"));
		// Only assess_txt and assess_lay are checked: a rated, handled report hides the rate
		// button and shows the stored rating.
		assertShows(rated, "已处理", R.color.processed, View.INVISIBLE, View.VISIBLE);
		assertEquals(5f, ((RatingBar) rated.findViewById(R.id.service_rate)).getRating(), 0f);
		assertEquals("很满意", text(rated, R.id.assess_content));
		assertEquals("2024-06-06 10:00:00", text(rated, R.id.processing_time));

		// 7 may be rated by now (handledReportIsRatedOnce)
		assertShows(detail(byId(mine, "7")), "已作废", R.color.obsolete);
	}

	@Test
	public void handledReportIsRatedOnce() throws Exception {
		Activity list = Robolectric.buildActivity(MreportActivity.class, new Intent().putExtra("phone", "13700000007")).setup().get();
		ListView rows = rows(list);
		Screens.waitUntil(() -> Screens.rows(rows).getCount() >= 3);
		Screens.idleFor(100);
		// 6 (handled) unless a run against this server rated it, then 7 (void)
		int pick = Screens.rows(rows).getCount() - 1;
		while (pick > 0 && "1".equals(((ReportBean) Screens.rows(rows).getItem(pick)).getCommented())) {
			pick--;
		}
		String id = ((ReportBean) Screens.rows(rows).getItem(pick)).getId();
		assertTrue("reports 6 and 7 are rated already: restart the stub server", id.equals("6") || id.equals("7"));
		Screens.clickRow(rows, pick);
		Activity detail = Screens.follow(list);
		assertShows(detail, id.equals("6") ? "已处理" : "已作废", id.equals("6") ? R.color.processed : R.color.obsolete,
				View.VISIBLE, View.GONE);
		detail.findViewById(R.id.assess_txt).performClick();

		// The detail asks for the rate screen for a result, with the report id as pro_id, and the
		// test builds that screen from this intent.
		ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(id, asked.intent.getStringExtra("pro_id"));
		Activity rate = Robolectric.buildActivity(RateActivity.class, asked.intent).setup().get();
		// A unique comment makes sure the comment_view found later can only come from this run.
		String comment = unique("处理及时");
		((RatingBar) rate.findViewById(R.id.ratingbar)).setRating(4);
		((TextView) rate.findViewById(R.id.edit_txt)).setText(comment);
		rate.findViewById(R.id.sumit).performClick();
		Screens.waitUntil(rate::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
		// Robolectric does not deliver the rate screen's result on its own, so the test hands it
		// back to the detail.
		shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(rate).getResultIntent());

		// The returned result updates the detail in place: the rate button hides, and the new
		// stars and comment show.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.assess_txt).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.assess_lay).getVisibility());
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.service_rate)).getRating(), 0f);
		assertEquals(comment, text(detail, R.id.assess_content));
		ReportBean stored = byId(listed("13700000007"), id);
		assertEquals("1", stored.getCommented());
		// Stars come back as text with one decimal, e.g. a rating of 4 is stored as 4.0.
		assertEquals("4.0", stored.getStars());
		assertEquals(comment, stored.getComment_view());
	}
}
