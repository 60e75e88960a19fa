/*
 * Runs the start test from a plain main through JUnitCore; the test opens the tab host, waits for
 * the home screen and prints the app name with every visible text.
 */
package com.meltavex.driving_school;

import android.view.View;

import com.meltavex.driving_school.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (see README): Robolectric has no start outside JUnit, so main runs this class through
 * JUnitCore. It starts the application and the launcher, lets the home tab load, and prints the screen.
 */
public class AppStart extends AppTestSupport {

	public static void main(String[] args) {
		Result r = new JUnitCore().run(AppStart.class);
		for (Failure f : r.getFailures())
			System.out.println("FAILED " + f.getTestHeader() + ": " + f.getTrace());
		// Exit status 1 after any printed failure and 0 otherwise, so a calling script can check
		// the run.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		MainTabActivity tabs = start(MainTabActivity.class, null);
		// idleUntil fails the run after 15 s if the home activity never appears or its centre
		// layout never turns visible.
		idleUntil(() -> MainActivity.instance != null
				&& MainActivity.instance.findViewById(R.id.main_centerlayout_3).getVisibility() == View.VISIBLE);
		System.out.println("=== " + tabs.getString(R.string.app_name) + " ===");
		System.out.println(shown(tabs));
	}
}
