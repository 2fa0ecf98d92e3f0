/*
 * Drives the main screen's bulletins tab under Robolectric and checks it against what the report
 * service returns for the same calls. openTab clicks the tab button and waits for a full first
 * page of ten rows. server fetches the same pages straight over HTTP. The two titles overloads
 * flatten either source into newline-ended titles, so one string comparison covers both order and
 * content. drag pulls the list, then idles long enough for the fragment's delayed request. The
 * tests need that service to be reachable and to hold more than ten bulletins.
 */
package com.example.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cmp.activity.InterpretationDetailsActivity;
import com.example.cmp.bean.MreportBeanList;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The municipal bulletins tab, its paging and a bulletin's detail. */
@RunWith(RobolectricTestRunner.class)
public class BulletinsTest {

	/**
	 * Reads the whole body of one API call as UTF-8 and parses it as a JSON object; the call
	 * string carries its own query, e.g. get_ggs?p=1. A network or parse failure propagates and
	 * fails the calling test.
	 */
	private static JSONObject server(String call) throws Exception {
		try (InputStream in = new URL("http://www.report-service.example/api/index/" + call).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Opens the bulletins tab and waits for its first page. */
	private static PullToRefreshListView openTab() {
		// Builds and sets up a new main activity on each call, so every test works on its own
		// screen.
		return openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private static PullToRefreshListView openTab(Activity main) {
		main.findViewById(R.id.radio_query).performClick();
		// Idles so the tab switch completes before the title is read.
		Screens.idleFor(100);
		assertEquals("市政公告", ((TextView) main.findViewById(R.id.title_txt)).getText().toString());
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.ptr_listview);
		// Ten rows count as a full first page; the paging test relies on the server having more
		// than that.
		Screens.waitUntil(() -> Screens.rows(list.getRefreshableView()).getCount() == 10);
		return list;
	}

	/**
	 * Reads titles from the adapter rather than from row views, so rows that are not laid out on
	 * screen still count.
	 */
	private static String titles(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < Screens.rows(list).getCount(); i++) {
			out.append(((MreportBeanList.ReportBean) Screens.rows(list).getItem(i)).getTitle()).append('\n');
		}
		return out.toString();
	}

	/**
	 * Concatenates pages in argument order, so titles(p1, p2) matches a list that appended page 2
	 * after page 1.
	 */
	private static String titles(JSONObject... pages) throws Exception {
		StringBuilder out = new StringBuilder();
		for (JSONObject page : pages) {
			JSONArray list = page.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				out.append(list.getJSONObject(i).getString("title")).append('\n');
			}
		}
		return out.toString();
	}

	/** Pulls the list by dy and lets the fragment ask for the page. */
	private static void drag(PullToRefreshListView ptr, float dy) {
		Screens.pull(ptr, dy);
		// the fragment asks 500 ms after the pull
		Screens.idleFor(600);
	}

	@Test
	public void tabOpensABulletinsDetail() throws Exception {
		ListView list = openTab().getRefreshableView();
		// The first page shown must equal page 1 exactly, in the same order.
		assertEquals(titles(server("get_ggs?p=1")), titles(list));
		MreportBeanList.ReportBean picked = (MreportBeanList.ReportBean) Screens.rows(list).getItem(1);
		View row = Screens.rowView(list, 1);
		// A row's only texts are its title and then its add time.
		assertEquals(picked.getTitle() + "\n" + picked.getAddtime() + "\n", Screens.texts(row));

		Screens.clickRow(list, 1);
		Activity detail = Screens.follow((Activity) list.getContext());
		assertTrue(detail instanceof InterpretationDetailsActivity);
		assertEquals(picked.getId(), detail.getIntent().getStringExtra("gg_id"));
		TextView title = (TextView) detail.findViewById(R.id.title_txts);
		// The title is filled only after the detail request returns, so the test waits for it
		// before comparing.
		Screens.waitUntil(() -> title.length() > 0);

		JSONObject view = server("get_gg_view?id=" + picked.getId()).getJSONObject("view");
		assertEquals(view.getString("title"), title.getText().toString());
		// Together these checks tie the list row, the detail screen and the view call to one
		// title.
		assertEquals(picked.getTitle(), title.getText().toString());
		assertEquals(view.getString("addtime"), ((TextView) detail.findViewById(R.id.time_txt)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.webView);
		// The content reaches the web view as data loaded with a base URL, not as an address to
		// open.
		assertEquals(view.getString("content"), shadowOf(web).getLastLoadDataWithBaseURL().data);

		// performClick returns true only when a click listener is set, and pressing back must then
		// finish the detail.
		assertTrue(detail.findViewById(R.id.main_back).performClick());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void pullUpAppendsTheNextPageAndPullDownReloads() throws Exception {
		PullToRefreshListView ptr = openTab();
		ListView list = ptr.getRefreshableView();
		String first = titles(server("get_ggs?p=1"));
		String both = titles(server("get_ggs?p=1"), server("get_ggs?p=2"));
		// Guards the premise: without a second page, the pull-up checks below prove nothing.
		assertTrue("the server holds more than ten", both.length() > first.length());

		// Selecting the last of the ten rows puts the list at its end, so the upward drag counts
		// as a pull from the end.
		list.setSelection(9);
		Screens.idleFor(100);
		// A negative dy drags up by half the list's height; a positive one drags down.
		drag(ptr, -ptr.getHeight() / 2f);
		Screens.waitUntil(() -> Screens.rows(list).getCount() > 10);
		assertEquals(both, titles(list));

		list.setSelection(0);
		Screens.idleFor(100);
		drag(ptr, ptr.getHeight() / 2f);
		// A pull-down replaces the rows with page 1 rather than prepending, so the count drops
		// back to ten.
		Screens.waitUntil(() -> Screens.rows(list).getCount() == 10);
		assertEquals(first, titles(list));

		// after the reload, pulling up asks for page 2 again
		list.setSelection(9);
		Screens.idleFor(100);
		drag(ptr, -ptr.getHeight() / 2f);
		Screens.waitUntil(() -> Screens.rows(list).getCount() > 10);
		assertEquals(both, titles(list));

		// back from another tab: page 1 alone, not page 2 once more
		Activity main = (Activity) list.getContext();
		main.findViewById(R.id.radio_home).performClick();
		Screens.idleFor(100);
		// Reopening on the same activity keeps the same list view, so list still reads the tab's
		// current rows.
		openTab(main);
		assertEquals(first, titles(list));
	}
}
