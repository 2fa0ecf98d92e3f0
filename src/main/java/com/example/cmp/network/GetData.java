/*
 * Builds the update-check URL from the GetNewVersion template in Constant.HTTP_API, filling in the
 * platform, the app's name and the installed version.
 */
package com.example.cmp.network;

import com.example.cmp.App;
import com.example.cmp.R;
import com.example.cmp.util.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务器请求地址
 */
public class GetData {

	/**
	 * 版本检测地址: GetNewVersion filled with the os, the app name and the installed versionCode
	 */
	public static String getUpdateVersion() {
		App app = App.getInstance();
		String appName = app.getString(R.string.app_name);
		try {
			// The app name is URL-encoded, since it may hold non-ASCII characters; if UTF-8 were
			// unsupported, the raw name would be used.
			appName = URLEncoder.encode(appName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The template's placeholders are filled in order: the platform "android", the encoded app
		// name, then app.getVersion().
		return String.format(Constant.HTTP_API.GetNewVersion, "android", appName, app.getVersion());
	}
}
