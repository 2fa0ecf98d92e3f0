// Stand-in for the sharing SDK's start-up call (not served by any registry): nothing in the app
// shares yet, so start-up only checks and keeps the application context for the SDK.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context sContext;

	public static synchronized void initSDK(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
