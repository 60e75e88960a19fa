/*
 * Launches MainTabActivity, waits until the static MainActivity.instance exists with its
 * main_centerlayout_3 view visible, then checks the order and content of the text the tabs show.
 */
package com.meltavex.driving_school;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.meltavex.driving_school.ui.MainTabActivity;

import org.junit.Test;

public class StartTest extends AppTestSupport {

	/** The launcher opens the home tab, which loads the hot schools nearest the location fix. */
	@Test
	public void launcherShowsTheHotSchoolsNearTheFix() {
		MainTabActivity tabs = start(MainTabActivity.class, null);
		// The null check comes first, so findViewById is never called before MainActivity exists.
		idleUntil(() -> MainActivity.instance != null
				&& MainActivity.instance.findViewById(R.id.main_centerlayout_3).getVisibility() == View.VISIBLE);
		String screen = shown(tabs);
		// nearest first: 白云 3.5 km, 海珠 6.0 km, 天河 7.2 km from (23.13, 113.26); 番禺 is not hot
		assertTrue(screen, screen.matches("(?s).*广州白云驾校\n\\d+条评价\n.*￥3980 起\n海珠南方驾校.*天河东方驾校.*"));
		assertTrue(screen, !screen.contains("番禺平安驾校"));
	}
}
