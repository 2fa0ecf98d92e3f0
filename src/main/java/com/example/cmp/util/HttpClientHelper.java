/*
 * Builds a new Apache HttpClient on every call. It uses HTTP/1.1 with a UTF-8 content charset, a
 * 15 s connect timeout and a 60 s socket timeout, and routes http to port 80 and https to port
 * 443. Each client gets its own connection manager, so clients never share pooled connections.
 */
package com.example.cmp.util;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * HttpClient for http and https
 */
public class HttpClientHelper {

	/**
	 * A new client per call (each upload task owns its connections); https uses the
	 * system's trusted certificates.
	 */
	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		// The socket timeout limits the wait between received packets, not the total time a
		// request may take.
		HttpConnectionParams.setSoTimeout(params, 60000);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager lets one client run requests from several threads at the same
		// time.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		return new DefaultHttpClient(manager, params);
	}
}
