/*
 * Base for the Robolectric tests and the start class. A static block fixes the location properties
 * before anything runs, the API server replacement starts once per test class, and after each test
 * the user is signed out and the home polling task cancelled. Helpers start activities, pump the
 * main looper until a condition holds, gather visible texts, and read the latest toast and the
 * next started intent. post sends a form straight to the server replacement, and signIn uses it to
 * put the reply's user into UserManager as the login screen would.
 */
package com.meltavex.driving_school;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.driving_school.bean.UserInfoEntity;
import com.meltavex.driving_school.manage.UserManager;
import com.meltavex.driving_school.server.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared by the tests and the start: the server replacement, the location setting, waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	static {
		// Set in a static block so the values are in place before the first test or the start
		// class creates any activity.
		System.setProperty("location.latitude", "23.13");
		System.setProperty("location.longitude", "113.26");
		System.setProperty("location.city", "广州市");
	}

	@BeforeClass
	public static void startServer() throws Exception {
		ApiServer.start();
	}

	/** Signs out; the home tab polls the sign-up state every 10 s while it lives: stop it between tests. */
	@After
	public void signOut() {
		// An empty UserInfoEntity rather than null stands for signed out, so the next test starts
		// without a user.
		UserManager.getInstance().setUserInfo(new UserInfoEntity());
		if (MainActivity.instance != null && MainActivity.instance.task != null)
			MainActivity.instance.task.cancel();
	}

	/** Runs the main looper until the condition holds (replies arrive on background threads). */
	public static void idleUntil(BooleanSupplier condition) {
		// A 15 s limit; each round idles the main looper, checks the condition, then sleeps 20 ms
		// so background threads can post their replies.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the waiting early and falls through to the failure below.
				break;
			}
		}
		fail("timed out waiting for the screen");
	}

	public static <T extends Activity> T start(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null)
			intent.putExtras(extras);
		// setup() runs create, start, post-create, resume and visible, so the returned activity is
		// already on screen.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The texts of every shown TextView under the view, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden or gone view is skipped with its whole subtree; an empty text adds no line.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	public static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next screen the activity started (null if none). */
	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Signs a user in the way LoginActivity does: /api/login, then UserManager holds the reply. */
	public static UserInfoEntity signIn(String phone, String pass) throws Exception {
		// The reply's success_info object becomes the user; a reply without it throws
		// JSONException and fails the test.
		JSONObject reply = new JSONObject(post("/api/login", "mobilePhone", phone, "passWord", pass));
		UserInfoEntity user = new UserInfoEntity(reply.getJSONObject("success_info"));
		UserManager.getInstance().setUserInfo(user);
		return user;
	}

	/** Posts a form to the server replacement and gives the reply's text. */
	public static String post(String path, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments come as name, value in turn and must be even in number; only values are
		// URL-encoded. Example: ("id","1","size","5") gives id=1&size=5.
		for (int i = 0; i < pairs.length; i += 2)
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.BASE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// getInputStream throws IOException on an HTTP error status, so a failed request fails the
		// calling test.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		// Decoded as UTF-8 so Chinese texts in replies compare equal to the test's literals.
		return body.toString("UTF-8");
	}
}
