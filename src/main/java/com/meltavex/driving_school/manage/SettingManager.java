/*
 * Keeps the user's id and token as text in a process-wide singleton map, mirrored into the shared
 * preferences file whenever a Context has been supplied. Reads check memory first and then fall
 * back to the preferences file. As a result, a value written in an earlier run is found again once
 * the context is set.
 */
package com.meltavex.driving_school.manage;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.meltavex.driving_school.app.DpAppConfig;

/**
 * The signed-in user's id and token. Its callers (UserInfoEntity) hold no Context, so the values
 * are kept in memory and also written to the app's settings through the application Context that
 * DpAppConfig.getAppConfig hands over; stored values are read back from there once it has.
 */
public class SettingManager {

	public static final String TOKEN = "setting_token";
	public static final String USER_ID = "setting_user_id";

	/** Set by DpAppConfig.getAppConfig; null until the app first reads or writes its settings. */
	public static Context context;

	private static SettingManager instance;

	/**
	 * Values are stored through String.valueOf, so writing the int 5 reads back as "5" and writing
	 * null reads back as "null".
	 */
	private Map<String, String> values = new HashMap<String, String>();

	public synchronized static SettingManager getInstance() {
		if (instance == null)
			instance = new SettingManager();
		return instance;
	}

	/**
	 * @param type the kind of value the caller expects; values are kept as text, which callers
	 *            parse
	 * @return the stored value's text, or defValue when none is stored
	 */
	public Object readSetting(String key, Object defValue, Object type) {
		String value = values.get(key);
		// A value held in memory wins over the stored one; while context is null, only this run's
		// writes are seen.
		if (value == null && context != null)
			value = DpAppConfig.getSharedPreferences(context).getString(key, null);
		return value == null ? defValue : value;
	}

	public void writeSetting(String key, Object value) {
		// Memory is updated even without a Context, so the value is still read back during this
		// run.
		values.put(key, String.valueOf(value));
		if (context != null)
			DpAppConfig.getSharedPreferences(context).edit().putString(key, String.valueOf(value)).commit();
	}
}
