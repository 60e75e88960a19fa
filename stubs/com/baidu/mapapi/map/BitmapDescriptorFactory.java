// Stand-in for the Baidu map SDK (a renderer): makes icons.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId, null);
	}

	public static BitmapDescriptor fromView(View view) {
		// Keeps the live view itself rather than the bitmap the SDK draws from it.
		return new BitmapDescriptor(0, view);
	}
}
