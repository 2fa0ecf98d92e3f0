/*
 * GET form of BaseRequest; it passes Method.GET and leaves parsing and delivery to the base class.
 */
package com.example.cmp.volley;

import java.util.Map;

public class GetRequest<T> extends BaseRequest<T> {

	private Map<String, String> params;

	public GetRequest(String url,Class<T> mClazz, OnVolleyResponseListener<T> onVolleyResponseListener) {
		super(Method.GET, url, mClazz,onVolleyResponseListener);
	}

}
