// Stand-in for the Baidu location SDK (a device): start() delivers one fix from the system properties location.latitude, location.longitude and location.city on the main looper; none when location.latitude is absent.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Drops the option, so coordinate type and address requests change nothing, unlike the Baidu
	 * SDK.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		String lat = System.getProperty("location.latitude");
		if (lat == null)
			return;
		BDLocation fix = new BDLocation(Double.parseDouble(lat),
				Double.parseDouble(System.getProperty("location.longitude", "0")), System.getProperty("location.city"));
		Runnable deliver = () -> {
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
				if (started)
					listener.onReceiveLocation(fix);
		};
		if (Looper.getMainLooper() != null)
			new Handler(Looper.getMainLooper()).post(deliver);
		else
			deliver.run();
	}

	public void stop() {
		started = false;
	}
}
