// Stand-in for the UMeng share SDK (a sign-in/share service): the WeChat callback screen, which just finishes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once and ignores the launching intent, unlike UMeng's class, which passes that
		// intent to its WeChat handler to deliver the sign-in or share result.
		finish();
	}
}
