/*
 * Holds the single process-wide Volley RequestQueue. init must run before addRequest, which would
 * otherwise dereference a null queue.
 */
package com.example.cmp.volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.cmp.App;

/**
 * 全局唯一的Volley请求队列
 */
public class VolleyManager {

	private static RequestQueue mRequestQueue;

	/**
	 * Builds the queue on the application context; App.init calls it once.
	 */
	public static void init() {
		mRequestQueue = Volley.newRequestQueue(App.getInstance().getApplicationContext());
	}

	/**
	 * 加入请求队列; the tag (the calling screen) marks the request
	 */
	public static void addRequest(Request<?> request, Object tag) {
		// The tag lets RequestQueue.cancelAll(tag) drop every pending request added by one screen.
		request.setTag(tag);
		mRequestQueue.add(request);
	}
}
