// Stand-in for the Baidu map SDK (a renderer): keeps markers (child views of the MapView that call the marker listener when clicked), the info window, the own-position data and the listeners; draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private View infoWindowView;
	private MyLocationData locationData;
	private LatLng center = new LatLng(0, 0);
	private float zoom = 12;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
		// A tap on the map itself (not on a marker or info window).
		mapView.setOnClickListener(v -> {
			// Reports the current centre, not the tapped point that the Baidu SDK gives, and never
			// calls onMapPoiClick.
			if (mapClickListener != null)
				mapClickListener.onMapClick(center);
		});
	}

	public Marker addOverlay(OverlayOptions options) {
		// Any OverlayOptions other than MarkerOptions throws ClassCastException here, while the
		// Baidu SDK also draws other kinds of overlay.
		MarkerOptions o = (MarkerOptions) options;
		ImageView view = new ImageView(mapView.getContext());
		if (o.icon != null && o.icon.resId != 0)
			view.setImageResource(o.icon.resId);
		Marker marker = new Marker(o.position, view);
		view.setOnClickListener(v -> {
			if (markerClickListener != null)
				markerClickListener.onMarkerClick(marker);
		});
		markers.add(marker);
		// The view is never moved to the marker's position, so markers pile up in the MapView's
		// top-left corner; the SDK draws each one at its coordinates.
		mapView.addView(view);
		return marker;
	}

	public void clear() {
		for (Marker marker : markers)
			mapView.removeView(marker.view);
		markers.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		View view = window.descriptor.view;
		if (view.getParent() != null)
			((android.view.ViewGroup) view.getParent()).removeView(view);
		view.setOnClickListener(v -> {
			if (window.listener != null)
				window.listener.onInfoWindowClick();
		});
		mapView.addView(view);
		infoWindowView = view;
	}

	public void hideInfoWindow() {
		if (infoWindowView != null)
			mapView.removeView(infoWindowView);
		infoWindowView = null;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.center != null)
			center = update.center;
		if (update.zoom > 0)
			zoom = update.zoom;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public Projection getProjection() {
		return new Projection();
	}

	/** Flat projection: the centre at the view's middle, 256 * 2^zoom pixels per 360 degrees. */
	public class Projection {
		private double scale() {
			return 256 * Math.pow(2, zoom) / 360;
		}

		public Point toScreenLocation(LatLng ll) {
			return new Point((int) Math.round(mapView.getWidth() / 2.0 + (ll.longitude - center.longitude) * scale()),
					(int) Math.round(mapView.getHeight() / 2.0 - (ll.latitude - center.latitude) * scale()));
		}

		public LatLng fromScreenLocation(Point p) {
			return new LatLng(center.latitude - (p.y - mapView.getHeight() / 2.0) / scale(),
					center.longitude + (p.x - mapView.getWidth() / 2.0) / scale());
		}
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi poi);
	}
}
