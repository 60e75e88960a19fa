/*
 * Resizes a bitmap to exactly w by h with filtering, ignoring the aspect ratio, so 100x50 scaled
 * to 40x40 is squashed.
 */
package com.meltavex.driving_school.utils;

import android.graphics.Bitmap;

public class ImageUtils {

	/**
	 * @return the bitmap scaled to w x h
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
