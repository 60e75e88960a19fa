// Stand-in for the Baidu map SDK (a renderer): an icon, as a drawable id or a view.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	final int resId;
	final View view;

	BitmapDescriptor(int resId, View view) {
		this.resId = resId;
		this.view = view;
	}

	/**
	 * Frees nothing here, whereas the SDK releases the descriptor's bitmap.
	 */
	public void recycle() {
	}
}
