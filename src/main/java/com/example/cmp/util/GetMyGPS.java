/*
 * Finds the device's most recent known position without asking for a fresh fix, then turns it into
 * address text on the shared thread pool and posts the result to the caller's handler.
 * getLocationByBaiduMap reads the position at once on the caller's thread. If there is none, the
 * handler gets what=2 immediately; otherwise a pool task fills a ReportBean and sends what=1. Only
 * the application context is kept, so the object holds no reference to an Activity.
 */
package com.example.cmp.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.example.cmp.bean.ReportBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 定位: the device's last known position and its address. Answers the handler with what=1 and
 * a ReportBean (address text, lat, lng), or what=2 when no position can be had.
 */
public class GetMyGPS {

	private Context mContext;
	private Handler mHandler;

	public GetMyGPS(Context context, Handler handler) {
		this.mContext = context.getApplicationContext();
		this.mHandler = handler;
	}

	/**
	 * Reads the position now; the address lookup (may use the network) runs on the thread pool.
	 */
	public void getLocationByBaiduMap() {
		// The position lookup itself runs synchronously; only the address lookup, which may block,
		// is moved to the pool.
		final Location location = getLastLocation();
		if (location == null) {
			mHandler.sendEmptyMessage(2);
			return;
		}
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				ReportBean bean = new ReportBean();
				bean.setLat(location.getLatitude());
				bean.setLng(location.getLongitude());
				bean.setLocation(getAddress(location));
				// obtainMessage stores the bean in msg.obj, and the handler receives it on its own
				// looper's thread, not on the pool thread.
				Message msg = mHandler.obtainMessage(1, bean);
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * The newest last known location of the enabled providers, GPS and network included.
	 */
	private Location getLastLocation() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// The list is copied because providers are appended to it. This way GPS and network are
		// queried even when they are missing from the enabled list, and any error they raise is
		// caught below.
		List<String> providers = new ArrayList<String>(lm.getProviders(true));
		if (!providers.contains(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (!providers.contains(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		Location best = null;
		for (String provider : providers) {
			Location l = null;
			try {
				// A missing permission or an unknown provider leaves l null, and the loop moves on
				// instead of failing the whole lookup.
				l = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// 没有定位权限
			} catch (IllegalArgumentException e) {
				// 设备没有该provider
			}
			// The fix with the largest getTime wins, whatever its provider; the result is null
			// when no provider has a fix.
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	/**
	 * 地址文本: the Geocoder's address lines, else "lat,lng"
	 */
	private String getAddress(Location location) {
		try {
			if (Geocoder.isPresent()) {
				// Only one result is asked for. getFromLocation may use the network, and any
				// exception it throws falls through to the coordinate text.
				List<Address> list = new Geocoder(mContext, Locale.getDefault()).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address address = list.get(0);
					StringBuilder sb = new StringBuilder();
					// getMaxAddressLineIndex is -1 when there are no lines, so the loop then runs
					// zero times. Lines are joined with no separator.
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						if (address.getAddressLine(i) != null) {
							sb.append(address.getAddressLine(i));
						}
					}
					// With no address lines, the parts are joined from broadest to narrowest
					// (admin area, locality, sub-locality, street, feature), and null parts are
					// skipped.
					if (sb.length() == 0) {
						for (String part : new String[] { address.getAdminArea(), address.getLocality(),
								address.getSubLocality(), address.getThoroughfare(), address.getFeatureName() }) {
							if (part != null) {
								sb.append(part);
							}
						}
					}
					if (sb.length() > 0) {
						return sb.toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no geocoder, no result or an error, the coordinates are used as the text; for
		// example 30.25 and 120.17 give "30.25,120.17".
		return location.getLatitude() + "," + location.getLongitude();
	}
}
