package com.example.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dance.ptrlib.PTRListView;
import com.example.cmp.activity.InterpretationDetailsActivity;
import com.example.cmp.bean.MreportBeanList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Issue 8: the municipal bulletins tab, its paging and a bulletin's detail. */
@RunWith(RobolectricTestRunner.class)
public class BulletinsTest {

	private static JSONObject server(String call) throws Exception {
		try (InputStream in = new URL("http://www.report-service.example/api/index/" + call).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Opens the bulletins tab and waits for its first page. */
	private static PTRListView openTab() {
		return openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private static PTRListView openTab(Activity main) {
		main.findViewById(R.id.radio_query).performClick();
		Screens.idleFor(100);
		assertEquals("市政公告", ((TextView) main.findViewById(R.id.title_txt)).getText().toString());
		PTRListView list = (PTRListView) main.findViewById(R.id.ptr_listview);
		Screens.waitUntil(() -> list.getRefreshableView().getCount() == 10);
		return list;
	}

	private static String titles(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			out.append(((MreportBeanList.ReportBean) list.getItemAtPosition(i)).getTitle()).append('\n');
		}
		return out.toString();
	}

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

	/** A finger drag through the pull view's own touch path: down, a move past the slop, release. */
	private static void drag(PTRListView ptr, float dy) {
		float x = ptr.getWidth() / 2f;
		float y = dy > 0 ? ptr.getHeight() / 4f : ptr.getHeight() * 3 / 4f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
		// the fragment asks 500 ms after the pull
		Screens.idleFor(600);
	}

	@Test
	public void tabOpensABulletinsDetail() throws Exception {
		ListView list = openTab().getRefreshableView();
		assertEquals(titles(server("get_ggs?p=1")), titles(list));
		MreportBeanList.ReportBean picked = (MreportBeanList.ReportBean) list.getItemAtPosition(1);
		View row = list.getChildAt(1);
		assertEquals(picked.getTitle() + "\n" + picked.getAddtime() + "\n", Screens.texts(row));

		list.performItemClick(row, 1, list.getItemIdAtPosition(1));
		Activity detail = Screens.follow((Activity) list.getContext());
		assertTrue(detail instanceof InterpretationDetailsActivity);
		assertEquals(picked.getId(), detail.getIntent().getStringExtra("gg_id"));
		TextView title = (TextView) detail.findViewById(R.id.title_txts);
		Screens.waitUntil(() -> title.length() > 0);

		JSONObject view = server("get_gg_view?id=" + picked.getId()).getJSONObject("view");
		assertEquals(view.getString("title"), title.getText().toString());
		assertEquals(picked.getTitle(), title.getText().toString());
		assertEquals(view.getString("addtime"), ((TextView) detail.findViewById(R.id.time_txt)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.webView);
		assertEquals(view.getString("content"), shadowOf(web).getLastLoadDataWithBaseURL().data);

		assertTrue(detail.findViewById(R.id.main_back).performClick());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void pullUpAppendsTheNextPageAndPullDownReloads() throws Exception {
		PTRListView ptr = openTab();
		ListView list = ptr.getRefreshableView();
		String first = titles(server("get_ggs?p=1"));
		String both = titles(server("get_ggs?p=1"), server("get_ggs?p=2"));
		assertTrue("the server holds more than ten", both.length() > first.length());

		list.setSelection(9);
		Screens.idleFor(100);
		drag(ptr, -ptr.getHeight() / 2f);
		Screens.waitUntil(() -> list.getCount() > 10);
		assertEquals(both, titles(list));

		list.setSelection(0);
		Screens.idleFor(100);
		drag(ptr, ptr.getHeight() / 2f);
		Screens.waitUntil(() -> list.getCount() == 10);
		assertEquals(first, titles(list));

		// after the reload, pulling up asks for page 2 again
		list.setSelection(9);
		Screens.idleFor(100);
		drag(ptr, -ptr.getHeight() / 2f);
		Screens.waitUntil(() -> list.getCount() > 10);
		assertEquals(both, titles(list));

		// back from another tab: page 1 alone, not page 2 once more
		Activity main = (Activity) list.getContext();
		main.findViewById(R.id.radio_home).performClick();
		Screens.idleFor(100);
		openTab(main);
		assertEquals(first, titles(list));
	}
}
