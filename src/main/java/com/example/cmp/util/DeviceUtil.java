/*
 * Screen width and height in pixels, read from the display metrics of the context's resources on
 * each call.
 */
package com.example.cmp.util;

import android.content.Context;

/**
 * 设备信息
 */
public class DeviceUtil {

	/**
	 * 屏幕宽度(px)
	 */
	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getDeviceHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
