/*
 * Converts dp to pixels using the display density.
 */
package com.example.cmp.util;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DisplayUtil {

	/**
	 * dp转px, rounded
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 5dp at
		// density 1.5 is 7.5, which gives 8.
		return (int) (dp * density + 0.5f);
	}
}
