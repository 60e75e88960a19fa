/*
 * Exercises the home tab, the paged school list, school details with coaches, comments and
 * training fields, and the coach list and coach details through Robolectric. The static helpers
 * here open the activity another one started, click views, confirm the call dialog and build
 * handler Messages. SchoolsBookingTest reuses them. Tests either wait for real replies from
 * ApiServer or hold its data lock and feed edited or reduced JSON to a screen's msg handler, which
 * checks that missing keys are tolerated. Tests that change shared server rows restore them
 * afterwards.
 */
package com.meltavex.driving_school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meltavex.driving_school.app.DpAppContext;
import com.meltavex.driving_school.server.ApiServer;
import com.meltavex.driving_school.ui.DrivingSchoolDetails;
import com.meltavex.driving_school.ui.LocationDrivingSchoolMap;
import com.meltavex.driving_school.ui.MainTabActivity;
import com.meltavex.driving_school.ui.SelectCoachActivity;
import com.meltavex.driving_school.ui.UserYouHuiCenter;
import com.meltavex.driving_school.ui.mainTab0.AllLianCheSite;
import com.meltavex.driving_school.ui.mainTab0.BaoMingApply;
import com.meltavex.driving_school.ui.mainTab0.CoachDetailsActivity;
import com.meltavex.driving_school.ui.mainTab3.Tab3MainWebViewActivity;
import com.meltavex.driving_school.view.ShowPhotoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home tab, school list, school details, coach list and coach details. */
public class SchoolsTest extends AppTestSupport {

	/**
	 * Tests set the remembered phone and password and the current city on this application object
	 * before the screens read them.
	 */
	static DpAppContext ac() {
		return (DpAppContext) RuntimeEnvironment.getApplication();
	}

	/** Starts the screen the activity started last, checking its class. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent i = next(from);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The activity is built from the same intent, so the extras the caller put in reach it.
		return (T) Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * The clicked view is returned so a caller can read what the click changed, as the sign-up
	 * button's text does.
	 */
	static View click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		return v;
	}

	/** The dialog KaoShiExitDialog shows: its text; its confirm button is tapped. */
	static String callDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		String text = ((TextView) d.findViewById(R.id.kaoshi_exit_dialog_dati_count)).getText().toString();
		// Confirming the dialog goes on to dial, so the next started intent the caller reads is
		// the tel: one.
		d.findViewById(R.id.kaoshi_dialog_continue_btn).performClick();
		return text;
	}

	/** A reply as the screen's request hands it to its handler (msg). */
	static Message reply(int what, Object json) {
		Message m = new Message();
		m.what = what;
		// The payload is stored as a string under "value". Both JSONObject and String arguments
		// work through toString.
		m.getData().putString("value", json.toString());
		return m;
	}

	/**
	 * Starts the tab screen and waits until the static MainActivity.instance exists and its third
	 * hot-school row is visible, which shows the school list has been rendered.
	 */
	static MainActivity home() {
		start(MainTabActivity.class, null);
		idleUntil(() -> MainActivity.instance != null
				&& MainActivity.instance.findViewById(R.id.main_centerlayout_3).getVisibility() == View.VISIBLE);
		return MainActivity.instance;
	}

	@Test
	public void homeShowsHotSchoolsAndBannerAndOpensItsScreens() {
		MainActivity m = home();
		View row = m.findViewById(R.id.main_centerlayout_1);
		assertEquals("广州白云驾校\n3条评价\n选择学员  1200\n￥3980 起\n", texts(row));
		// The rating bar's progress reflects the school's star level, 4 here.
		assertEquals(4, ((RatingBar) row.findViewById(R.id.ratingBar1)).getProgress());
		ViewGroup dots = (ViewGroup) m.findViewById(R.id.viewpage_focused);
		// One dot is added for each banner, so two dots mean both banners have loaded.
		idleUntil(() -> dots.getChildCount() == 2);
		ViewPager vp = (ViewPager) m.findViewById(R.id.vp);
		idleUntil(() -> vp.getCurrentItem() == 1); // auto-scroll
		// The booking tile stays hidden while no approved user is signed in.
		assertEquals(View.GONE, m.findViewById(R.id.main_zizhu_yueche_ll).getVisibility());

		row.performClick();
		assertEquals("1", next(m).getStringExtra("id"));
		click(m, R.id.main_checkout_more_btn);
		// The "more" button opens the school list with no extras, unlike a row click, which passes
		// the school id.
		assertEquals(null, next(m).getExtras());
		click(m, R.id.main_tongcheng_school_ll);
		assertEquals(LocationDrivingSchoolMap.class.getName(), next(m).getComponent().getClassName());
		MainTabActivity.instance.user_right.performClick();
		UserYouHuiCenter coupons = open(m, UserYouHuiCenter.class);
		assertTrue(shown(coupons).contains("优惠券"));
		click(coupons, R.id.header_back);
		assertTrue(coupons.isFinishing());

		click(m, R.id.main_help_ll);
		// The help screen starts only after an asynchronous step, so the test waits for a started
		// activity before opening it.
		idleUntil(() -> shadowOf(m).peekNextStartedActivity() != null);
		Tab3MainWebViewActivity web = open(m, Tab3MainWebViewActivity.class);
		assertEquals("http://api.example/page/user_guide",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.tab3_webview)).getLastLoadedUrl());
		assertTrue(shown(web).contains("使用指南"));
	}

	@Test
	public void homeLogsInWithTheRememberedPasswordAndShowsBookingOnceApproved() {
		// Stored credentials make the home screen log in as it starts.
		ac().setProperty("phone", "13800000002");
		ac().setProperty("pass", "123456");
		MainActivity m = home();
		assertEquals("登录成功!", toast());
		View tile = m.findViewById(R.id.main_zizhu_yueche_ll);
		assertEquals(View.VISIBLE, tile.getVisibility());
		// For an approved user the booking tile replaces the nearby-schools tile.
		assertEquals(View.GONE, m.findViewById(R.id.main_tongcheng_school_ll).getVisibility());
		tile.performClick();
		Intent i = next(m);
		// The booking tile passes the user's school id and name on to the coach list.
		assertEquals("1", i.getStringExtra("schoolId"));
		assertEquals("广州白云驾校", i.getStringExtra("name"));
	}

	@Test
	public void homePollsTheSignUpStateAndRefusesAWrongPassword() throws Exception {
		ac().setProperty("phone", "13800000001");
		ac().setProperty("pass", "123456");
		MainActivity m = home();
		assertEquals("登录成功!", toast());
		// Waiting 1.5 s of wall time lets the first poll be answered while the user is still
		// unapproved.
		long t = System.currentTimeMillis() + 1500; // the first poll is answered: not approved
		idleUntil(() -> System.currentTimeMillis() > t);
		View tile = m.findViewById(R.id.main_zizhu_yueche_ll);
		assertEquals(View.GONE, tile.getVisibility());
		JSONObject u = ApiServer.find(ApiServer.rows("users"), "mobilePhone", "13800000001");
		try {
			// The user's row is changed under the lock, so the server never serves it half-edited.
			synchronized (ApiServer.data) { // the school's office approves the sign-up
				u.put("isSign", 2).put("schoolId", 2);
			}
			// The next poll sees the approval and shows the tile without a new login.
			idleUntil(() -> tile.getVisibility() == View.VISIBLE); // the next poll, 10 s later
			tile.performClick();
			assertEquals("2", next(m).getStringExtra("schoolId"));
		} finally {
			// The row is restored even if an assertion fails, because the server's data is shared
			// by later tests.
			synchronized (ApiServer.data) {
				u.put("isSign", 0).put("schoolId", 0);
			}
		}

		// A wrong remembered password yields an error toast, and the booking tile stays hidden.
		ac().setProperty("pass", "654321");
		start(MainTabActivity.class, null);
		idleUntil(() -> "手机号码或密码错误".equals(toast()));
		assertEquals(View.GONE, MainActivity.instance.findViewById(R.id.main_zizhu_yueche_ll).getVisibility());
	}

	@Test
	public void homeTakesShortOrBrokenRepliesAndScrollsAgainAfterAStop() {
		ActivityController<MainTabActivity> tabs;
		MainActivity m;
		synchronized (ApiServer.data) { // the server's replies wait
			// The screen is paused and stopped before any reply arrives, and the replies that
			// follow are fed by hand.
			tabs = Robolectric.buildActivity(MainTabActivity.class).setup().pause().stop(); // the user leaves
			m = MainActivity.instance;
			// Empty objects and a banner without a jumpUrl must be absorbed without a crash before
			// the one valid school arrives.
			m.msg(reply(1, "{}")); // no school array
			m.msg(reply(2, "{}")); // no banner array
			m.msg(reply(2, "{\"success_info\":[{\"id\":9,\"sid\":1,\"title\":\"新\",\"imageUrl\":\"\"}]}")); // no jumpUrl
			m.msg(reply(1, "{\"success_info\":[{\"id\":9,\"name\":\"新开驾校\",\"starLevel\":\"\",\"commentNumber\":0,"
					+ "\"traineeNumber\":5,\"price\":2800}]}")); // one school, no avatar, no stars yet
			View row = m.findViewById(R.id.main_centerlayout_1);
			assertEquals("新开驾校\n0条评价\n选择学员  5\n￥2800 起\n", texts(row));
			// An empty star level shows as zero progress, and with one school the second row stays
			// hidden.
			assertEquals(0, ((RatingBar) row.findViewById(R.id.ratingBar1)).getProgress());
			assertEquals(View.GONE, m.findViewById(R.id.main_centerlayout_2).getVisibility());
		}
		ViewGroup dots = (ViewGroup) m.findViewById(R.id.viewpage_focused);
		// The real banner reply is let through after the lock is released, while the screen is
		// still stopped.
		idleUntil(() -> dots.getChildCount() == 2); // the banner comes while the screen is stopped
		// Restarting and resuming the screen must start the carousel again, so it moves on to item
		// 1.
		tabs.restart().resume(); // back: the carousel scrolls
		ViewPager vp = (ViewPager) m.findViewById(R.id.vp);
		idleUntil(() -> vp.getCurrentItem() == 1);
	}

	static ListView list(Activity a, int rows) {
		ListView lv = (ListView) a.findViewById(R.id.xListView);
		// The adapter count includes two extra rows besides the data, so rows is the count minus
		// 2.
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - 2 == rows);
		return lv;
	}

	static View footer(ListView lv) {
		// The last adapter position is the list's footer, and its hint view is what the tests
		// click and check.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)
				.findViewById(R.id.xlistview_footer_hint_textview);
	}

	@Test
	public void schoolListPagesByTwentyAndCalls() {
		MainActivity m = home();
		click(m, R.id.main_checkout_more_btn);
		SelectCoachActivity s = open(m, SelectCoachActivity.class);
		// The first page holds 20 schools, and the footer stays visible while more may follow.
		ListView lv = list(s, 20);
		assertTrue(texts(lv).contains("广州白云驾校"));
		assertEquals(View.VISIBLE, footer(lv).getVisibility());
		footer(lv).performClick();
		// The second page adds the last school, for 21 in all.
		list(s, 21); // 21 hot schools
		footer(lv).performClick();
		// Asking past the end hides the footer and adds no rows.
		idleUntil(() -> footer(lv).getVisibility() == View.GONE); // past the end: 10012
		assertEquals(21, lv.getAdapter().getCount() - 2);

		click(s, R.id.fast_phone_bt);
		assertEquals("确定拨打:  400-020-1234 ?", callDialog());
		assertEquals("tel:400-020-1234", next(s).getData().toString());
		// Clicking adapter position 2 opens the school with id 3.
		lv.performItemClick(null, 2, 0);
		assertEquals("3", next(s).getStringExtra("id"));
	}

	@Test
	public void schoolListWithoutHotlineSaysSo() {
		shadowOf(Looper.getMainLooper()).idle(); // the location fix
		// Choosing a city that has no hotline makes the call button show a toast instead of a
		// dialog.
		ac().city = "深圳市";
		SelectCoachActivity s = start(SelectCoachActivity.class, null);
		list(s, 20);
		click(s, R.id.fast_phone_bt);
		assertEquals("号码还没有设置!", toast());
	}

	static DrivingSchoolDetails details(String id) {
		Bundle b = new Bundle();
		b.putString("id", id);
		DrivingSchoolDetails d = start(DrivingSchoolDetails.class, b);
		// The first coach block becomes visible only once the details reply has been rendered.
		idleUntil(() -> d.findViewById(R.id.school_details_include01).getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void schoolDetailsShowCoachesCommentsFieldsAndLeadOn() {
		DrivingSchoolDetails d = details("1");
		// The comments block is waited for separately, because it arrives with its own reply.
		idleUntil(() -> d.findViewById(R.id.driving_school_details_include02).getVisibility() == View.VISIBLE);
		String screen = shown(d);
		assertTrue(screen, screen.contains("广州白云驾校\n3条评价\n选择学员  1200\n"));
		assertTrue(screen, screen.contains("地址: 白云区机场路 88 号\n业务范围: \nC1 报名\nC2 报名\n陪练\n"));
		assertTrue(screen, screen.contains("认证教练(3)\n王教练  \n3条评价\n"));
		assertTrue(screen, screen.contains("收费透明。\n") && screen.contains("约车方便。\n查看3条点评"));
		View coach = d.findViewById(R.id.school_details_include01);
		// This coach's rating bar shows five stars of progress.
		assertEquals(5, ((RatingBar) coach.findViewById(R.id.ratingBar1)).getProgress());

		click(d, R.id.fast_phone_bt);
		assertEquals("确定拨打:  020-86001111 ?", callDialog());
		assertEquals("tel:020-86001111", next(d).getData().toString());
		ViewGroup photos = (ViewGroup) d.findViewById(R.id.driving_school_image);
		// Two school photos are shown, and tapping one opens the photo viewer.
		assertEquals(2, photos.getChildCount());
		photos.getChildAt(1).performClick();
		open(d, ShowPhotoActivity.class);
		click(d, R.id.checkout_all_quanbu_lianche_btn);
		AllLianCheSite all = open(d, AllLianCheSite.class);
		// The training-field list pages like the school list, so two data rows mean an adapter
		// count of 4. Position 2 is the first field.
		ListView fields = list(all, 2);
		View field = fields.getAdapter().getView(2, null, fields);
		assertEquals("同和训练场\n", texts(field));
		assertEquals(2, ((ViewGroup) field.findViewById(R.id.all_lianche_site_image)).getChildCount());
		click(d, R.id.checkout_more_coach_btn);
		assertEquals("广州白云驾校", next(d).getStringExtra("name"));
		coach.performClick();
		// A coach tap passes the coach's data as a string array whose index 2 holds the name.
		assertEquals("王教练", next(d).getStringArrayExtra("data")[2]);

		click(d, R.id.driving_school_details_baoming_btn); // signed out
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
	}

	@Test
	public void schoolDetailsWithoutTelOrForAnApprovedUser() throws Exception {
		// School 3 has no phone number, so the call button only shows a toast.
		DrivingSchoolDetails d = details("3");
		click(d, R.id.fast_phone_bt);
		assertEquals("号码还没有设置!", toast());

		signIn("13800000001", "123456");
		// A signed-in user without an approved sign-up reaches the sign-up form for this school.
		d = details("2");
		click(d, R.id.driving_school_details_baoming_btn);
		Intent i = next(d);
		assertEquals(BaoMingApply.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("id"));

		signIn("13800000002", "123456");
		d = details("2");
		// A user already approved at another school sees the button's text change and no screen
		// start.
		TextView apply = (TextView) click(d, R.id.driving_school_details_baoming_btn);
		assertEquals("您已经成功报名其他驾校", apply.getText().toString());
		assertEquals(null, next(d));
	}

	@Test
	public void schoolDetailsAndFieldsTakeRepliesWithFewerKeys() throws Exception {
		JSONObject detail = new JSONObject(post("/api/Schools/detail", "schoolId", "1"));
		// The details reply is cut down: no star level, phone, distance, geohash or goods, and one
		// field without images.
		JSONObject info = detail.getJSONObject("success_info").put("starLevel", ""); // no stars yet
		for (String key : new String[] { "tel", "distance", "geohash", "goods" })
			info.remove(key);
		info.getJSONArray("trainingFields").getJSONObject(0).remove("img");
		JSONObject coaches = new JSONObject(post("/api/coach", "schoolId", "1", "size", "2"));
		coaches.getJSONArray("success_info").getJSONObject(0).remove("mobile");
		JSONObject comments = new JSONObject(post("/api/Schools/comments", "schoolId", "1", "size", "2"));
		comments.getJSONArray("success_info").getJSONObject(0).put("teachingCharge", "").remove("userAvatar");
		// Twenty fields form a full first page, so the list must also render rows whose images
		// have empty URLs.
		JSONArray fields = new JSONArray(); // a full first page
		for (int i = 1; i <= 20; i++)
			fields.put(new JSONObject().put("id", i).put("schoolId", 1).put("schoolname", "广州白云驾校").put("name", "场地" + i)
					.put("training_img", new JSONArray().put(new JSONObject().put("id", 1).put("imgurl", "").put("trainingId", i))));
		Bundle b = new Bundle();
		b.putString("id", "1");
		synchronized (ApiServer.data) { // the server's replies wait
			DrivingSchoolDetails d = start(DrivingSchoolDetails.class, b);
			// Before the details arrive, the more-coaches button starts nothing.
			click(d, R.id.checkout_more_coach_btn); // before the details came
			assertEquals(null, next(d));
			// An empty object is handed over first, then the reduced replies for details, coaches
			// and comments with what codes 1 to 3.
			d.msg(reply(1, "{}"));
			d.msg(reply(1, detail));
			d.msg(reply(2, coaches));
			d.msg(reply(3, comments));
			String screen = shown(d);
			assertTrue(screen, screen.contains("广州白云驾校\n3条评价\n选择学员  1200\n"));
			assertTrue(screen, screen.contains("认证教练(3)\n王教练  \n3条评价\n") && screen.contains("查看3条点评"));
			// An empty star level shows as zero progress.
			assertEquals(0, ((RatingBar) d.findViewById(R.id.ratingBar1)).getProgress());
			assertEquals(2, ((ViewGroup) d.findViewById(R.id.driving_school_image)).getChildCount());
			click(d, R.id.checkout_all_quanbu_lianche_btn);
			AllLianCheSite all = open(d, AllLianCheSite.class);
			all.msg(reply(1, new JSONObject().put("success_info", fields)));
			list(all, 20);
		}
	}

	/**
	 * Starts the coach list for one school and waits for the expected number of rows.
	 */
	static SelectCoachActivity coaches(String schoolId, String name, int rows) {
		Bundle b = new Bundle();
		b.putString("schoolId", schoolId);
		b.putString("name", name);
		SelectCoachActivity s = start(SelectCoachActivity.class, b);
		list(s, rows);
		return s;
	}

	static CoachDetailsActivity coach(SelectCoachActivity s, int row) {
		((ListView) s.findViewById(R.id.xListView)).performItemClick(null, row, 0);
		return open(s, CoachDetailsActivity.class);
	}

	@Test
	public void coachListAndDetailsOfferBookingOnlyToTheSchoolsApprovedUser() throws Exception {
		shadowOf(Looper.getMainLooper()).idle(); // the location fix: 广州市
		SelectCoachActivity s = coaches("1", "广州白云驾校", 3);
		assertEquals("广州白云驾校", ((TextView) s.findViewById(R.id.header_title)).getText().toString());
		// Without a signed-in school, the list's call button dials the hotline of the located
		// city.
		click(s, R.id.fast_phone_bt); // the city's hotline
		assertEquals("确定拨打:  400-020-1234 ?", callDialog());
		assertEquals("tel:400-020-1234", next(s).getData().toString());
		String rows = texts(s.findViewById(R.id.xListView));
		assertTrue(rows, rows.contains("王教练  \n3条评价\n白云区机场路 88 号\n￥120起\n李教练  \n"));
		CoachDetailsActivity c1 = coach(s, 1);
		idleUntil(() -> c1.findViewById(R.id.coach_details_comment_show_ll).getVisibility() == View.VISIBLE);
		String screen = shown(c1);
		assertTrue(screen, screen.contains("王教练\t\n3条评价\n￥120 起\n浏览 88\n咨询 9\n"));
		assertTrue(screen, screen.contains("所属驾校: 广州白云驾校\n准教车型: C1  ,  C2\n耐心细致，擅长科目二。\n"));
		assertTrue(screen, screen.contains("推荐。\n") && screen.contains("很准时。\n查看3条点评"));
		// A signed-out visitor sees that booking needs a sign-up at a school.
		assertTrue(screen, screen.contains("您未有报名驾校,不能约车"));

		// This user is approved at school 1, so that school's coaches offer booking and pass the
		// coach id and school address to the form.
		signIn("13800000002", "123456");
		CoachDetailsActivity c = coach(s, 2);
		click(c, R.id.driving_school_details_baoming_btn);
		Intent i = next(c);
		assertTrue(i.getBooleanExtra("is_baoming_yuecar", false));
		assertEquals("2", i.getStringExtra("id"));
		assertEquals("白云区机场路 88 号", i.getStringExtra("address"));

		// The same user is refused for another school's coach, and the button starts nothing.
		c = coach(coaches("2", "天河东方驾校", 1), 1);
		assertTrue(shown(c).contains("您没有报名这驾校"));
		click(c, R.id.driving_school_details_baoming_btn);
		assertEquals(null, next(c));
	}

	@Test
	public void coachListAndDetailsTakeRowsWithFewerKeys() throws Exception {
		JSONObject page = new JSONObject(post("/api/coach", "schoolId", "1"));
		// The first coach gets an empty star level and no mobile, as a new coach's row would have.
		page.getJSONArray("success_info").getJSONObject(0).put("starLevel", "").remove("mobile"); // a new coach
		JSONObject comments = new JSONObject(post("/api/Coach/comments", "coachId", "1", "size", "2"));
		comments.getJSONArray("success_info").getJSONObject(0).remove("userAvatar");
		Bundle b = new Bundle();
		b.putString("schoolId", "1");
		b.putString("name", "广州白云驾校");
		synchronized (ApiServer.data) { // the server's replies wait
			SelectCoachActivity s = start(SelectCoachActivity.class, b);
			// The coach page is fed as reply what 2 while the real replies are held.
			s.msg(reply(2, page));
			list(s, 3);
			CoachDetailsActivity c = coach(s, 1);
			assertEquals(0, ((RatingBar) c.findViewById(R.id.ratingBar1)).getProgress());
			// Comments without an avatar must still render along with the comment count link.
			c.msg(reply(1, comments));
			assertTrue(shown(c), shown(c).contains("推荐。\n") && shown(c).contains("很准时。\n查看3条点评"));
		}
	}
}
