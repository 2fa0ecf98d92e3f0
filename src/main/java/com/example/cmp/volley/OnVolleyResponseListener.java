/*
 * Callback pair receiving either a typed response or a Volley error.
 */
package com.example.cmp.volley;

import com.android.volley.VolleyError;

public interface OnVolleyResponseListener<T> {

	void onSuccess(T response);

	void onError(VolleyError error);
}
