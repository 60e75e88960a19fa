// Stand-in for the Baidu map SDK (a renderer): a window over the map showing a view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final BitmapDescriptor descriptor;
	final LatLng position;
	final OnInfoWindowClickListener listener;

	/**
	 * Drops yOffset, by which the SDK raises the window.
	 */
	public InfoWindow(BitmapDescriptor descriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.descriptor = descriptor;
		this.position = position;
		this.listener = listener;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
