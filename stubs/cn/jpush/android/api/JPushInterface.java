// Stand-in for the JPush SDK (a push service): calls succeed, nothing is ever pushed.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static boolean isPushStopped(Context context) {
		return false;
	}

	public static void resumePush(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		// Always reports code 0 without checking anything, whereas JPush can answer with error
		// codes.
		if (callback != null)
			callback.gotResult(0, alias, tags);
	}
}
