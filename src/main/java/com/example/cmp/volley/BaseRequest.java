/*
 * A Volley request that turns a response body either into a Gson-parsed object of mClazz or into
 * the raw string. It hands results and errors to one OnVolleyResponseListener, and it sends
 * whatever headers were added through setSendCookie.
 */
package com.example.cmp.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 可选Response解析,可选是否返回json字串
 * @param <T>
 */
public class BaseRequest<T> extends Request<T> {

	/**
	 * 解析json
	 */
	protected Gson mGson;
	/**
	 * 目标解析类
	 */
	protected Class<T> mClazz;
	/**
	 * 是否解析成json
	 */
	protected boolean isParseJson = true;
	/**
	 * 我们自己封装的监听接口
	 */
	protected OnVolleyResponseListener<T> onResponseListener;
	
	// 请求头
	private Map<String, String> sendHeader = new HashMap<String, String>(1);

	/**
	 * 我们自己封装的请求Request
	 * @param method
	 * @param url
	 * @param mClazz
	 * @param onVolleyResponseListener
	 */
	public BaseRequest(int method, String url, Class<T> mClazz,OnVolleyResponseListener<T> onVolleyResponseListener) {
		// The error listener passed to Request is null, so errors reach the caller only through
		// the deliverError override below.
		super(method, url, null);
		if (mGson == null) mGson = new Gson();
		this.mClazz = mClazz;
		this.onResponseListener = onVolleyResponseListener;
	}

	/**
	 * 是否解析成json对象，否则返回String
	 * @param isParseJson
	 */
	public void setIsParseJson(boolean isParseJson){
		this.isParseJson = isParseJson;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Returns the live header map, so a cookie must be set before Volley reads the headers for
		// the network call.
		return sendHeader;
	}

	public void setSendCookie(String sendCookie) {
		sendHeader.put("Cookie", sendCookie);
	}


	@Override
	protected void deliverResponse(T response) {
		onResponseListener.onSuccess(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		// Runs the base error handling first, then forwards the same error to
		// onResponseListener.onError.
		super.deliverError(error);
		onResponseListener.onError(error);
	}
	
	/**
	 * The body is decoded with the charset from the response headers. With isParseJson true, Gson
	 * maps it to mClazz; with it false, the String is cast unchecked into Response<T>, so T must
	 * accept a String. An unsupported charset or malformed JSON becomes a ParseError response.
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;
		try {
			String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			if(isParseJson){
				result = Response.<T>success(mGson.fromJson(parsed, mClazz), HttpHeaderParser.parseCacheHeaders(response));
			}else{
				result = (Response<T>) Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		}catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}
	
	 
}
