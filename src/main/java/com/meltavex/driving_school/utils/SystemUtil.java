/*
 * Fixes one device token per process on first use; the class lock makes concurrent first calls
 * agree on it.
 */
package com.meltavex.driving_school.utils;

import java.util.UUID;

import android.app.Activity;
import android.provider.Settings;

public class SystemUtil {

	/** One token for the whole process, so records made with it can be found again. */
	private static String token;

	/**
	 * The device token sent as onlyToken: the device's ANDROID_ID, or a random id when there is
	 * none or no activity to read it with.
	 */
	public synchronized static String getIMEI(Activity activity) {
		// Once a token is set, later calls ignore activity. A first call with null gets a random
		// id, and that id then sticks for the whole process.
		if (token == null && activity != null)
			token = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (token == null)
			token = UUID.randomUUID().toString();
		return token;
	}
}
