/*
 * Static helpers that show short toasts from a string or from a string resource. The resource
 * variant prints and swallows any lookup failure, such as an unknown id.
 */
package com.example.cmp.widget;

import android.content.Context;
import android.widget.Toast;

public class MyToast extends Toast {
	public MyToast(Context context) {
		super(context);
	}

	public static void showText(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showText(Context context, int resId) {
		try {
			Toast.makeText(context, context.getResources().getString(resId),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
