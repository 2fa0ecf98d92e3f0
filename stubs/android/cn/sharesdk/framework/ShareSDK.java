// Stand-in for the sharing SDK's start-up call (not served by any registry): nothing in the app
// shares, so start-up only keeps the application context (the app passes itself).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context;
	}
}
