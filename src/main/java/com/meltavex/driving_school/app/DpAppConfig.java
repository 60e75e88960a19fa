/*
 * Reads and writes typed values under string keys in one private preferences file. Each setter
 * writes a single key and commits it synchronously, and each getter falls back to "", false or 0.
 * getAppConfig is also where SettingManager gets its Context, so values SettingManager writes
 * before the first call stay in memory only.
 */
package com.meltavex.driving_school.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.meltavex.driving_school.manage.SettingManager;

/**
 * The app's settings, kept in the application's SharedPreferences.
 */
public class DpAppConfig {

	private static final String APP_CONFIG = "dp_app_config";

	private Context mContext;

	private DpAppConfig(Context context) {
		// Keeps the application Context rather than the caller's, so an instance does not hold on
		// to an activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Each call builds a new instance, and all instances share only the same preferences file.
	 */
	public static DpAppConfig getAppConfig(Context context) {
		// SettingManager's callers have no Context: it persists through this one (see there).
		SettingManager.context = context.getApplicationContext();
		return new DpAppConfig(context);
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
	}

	private Editor edit() {
		return getSharedPreferences(mContext).edit();
	}

	public void set(String key, String value) {
		// commit() writes before returning, so a get right after this sees the value; its success
		// flag is dropped.
		edit().putString(key, value).commit();
	}

	public void set(String key, boolean value) {
		edit().putBoolean(key, value).commit();
	}

	public void set(String key, int value) {
		edit().putInt(key, value).commit();
	}

	/**
	 * @return the stored text, "" when absent
	 */
	public String get(String key) {
		return getSharedPreferences(mContext).getString(key, "");
	}

	public boolean getBoolean(String key) {
		return getSharedPreferences(mContext).getBoolean(key, false);
	}

	public int getInteger(String key) {
		return getSharedPreferences(mContext).getInt(key, 0);
	}

	public void remove(String... keys) {
		// All removals go through one editor, so they are committed together in one write.
		Editor editor = edit();
		for (String key : keys)
			editor.remove(key);
		editor.commit();
	}
}
