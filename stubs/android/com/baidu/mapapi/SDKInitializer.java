// Stand-in for the map SDK's start-up call (not served by any registry): the map service is a
// host service that this project does not use further, so start-up only checks and keeps the
// application context, as the SDK does before its own services start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	public static synchronized void initialize(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
