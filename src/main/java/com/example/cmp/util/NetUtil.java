/*
 * Reports whether the device has an active network that is available, using the application
 * instance when no Context is passed.
 */
package com.example.cmp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.cmp.App;

public class NetUtil {

	//判断是否有网络
	public static boolean hasNetwork(Context context){
		if(context == null){
			context = App.getInstance();
		}
		if(context != null){
			ConnectivityManager con=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(con != null){
				NetworkInfo workinfo=con.getActiveNetworkInfo();
				// Returns true only when an active network exists and reports itself available;
				// having no ConnectivityManager also yields false.
				if (workinfo == null || !workinfo.isAvailable()) {
					return false;
				}else{
					return true;
				}
			}
		}
		return false;
	}




}
