/*
 * A BaseRequest sent as POST, whose form body comes from a map given through setParams.
 */
package com.example.cmp.volley;

import com.android.volley.AuthFailureError;

import java.util.HashMap;
import java.util.Map;

public class PostRequest<T> extends BaseRequest<T> {

	private Map<String, String> params;

	/**
	 * Same parsing and headers as BaseRequest, sent as POST; setParams gives the form body.
	 */
	public PostRequest(String url, Class<T> mClazz, OnVolleyResponseListener<T> onVolleyResponseListener) {
		super(Method.POST, url, mClazz, onVolleyResponseListener);
	}

	/**
	 * 表单参数; a null value is sent as an empty one
	 */
	public void setParams(Map<String, String> params) {
		// The map is copied, so later changes to the caller's map do not alter the body; a null
		// map throws at entrySet.
		this.params = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			this.params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// This is null until setParams is called, in which case Volley sends the request with no
		// form body.
		return params;
	}
}
