// Stand-in for the map SDK's start-up call (not served by any registry): the map service is a
// host service that this project does not use further, so start-up only keeps the application
// context (the app passes itself), as the SDK does before its own services start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context;
	}
}
