// Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient). It reads
// no sensor: startLocation() reports, on the listener and on the main looper, the location that the
// system properties amap.latitude, amap.longitude, amap.city and amap.cityCode give (by default
// Beijing: 39.9, 116.4, "北京市", "010").
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private AMapLocationListener listener;
	private AMapLocationClientOption option;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		final AMapLocation location = new AMapLocation(
				Double.parseDouble(System.getProperty("amap.latitude", "39.9")),
				Double.parseDouble(System.getProperty("amap.longitude", "116.4")),
				System.getProperty("amap.city", "北京市"),
				System.getProperty("amap.cityCode", "010"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(location);
				}
			}
		});
	}
}
