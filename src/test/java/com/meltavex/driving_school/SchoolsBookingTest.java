/*
 * Drives the school sign-up form, coach booking with its time picker, the side menu's lists of
 * sign-ups and bookings, and the nearby-schools map through Robolectric activities. Each test
 * signs in a user, then starts or opens screens and waits with idleUntil for asynchronous replies
 * before it asserts on the rendered text. Tests check what the server stores by calling its API
 * directly with post. Holding the ApiServer.data lock keeps replies from arriving, so a test can
 * feed hand-made replies to a screen's msg handler or act before data comes. Helpers shared with
 * SchoolsTest handle clicks, opening the next activity and building replies.
 */
package com.meltavex.driving_school;

import static com.meltavex.driving_school.SchoolsTest.click;
import static com.meltavex.driving_school.SchoolsTest.open;
import static com.meltavex.driving_school.SchoolsTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;

import com.meltavex.driving_school.bean.UserInfoEntity;
import com.meltavex.driving_school.manage.UserManager;
import com.meltavex.driving_school.server.ApiServer;
import com.meltavex.driving_school.ui.DrivingSchoolDetails;
import com.meltavex.driving_school.ui.MainTabActivity;
import com.meltavex.driving_school.ui.SMenuBaoKaoDrivingSchool;
import com.meltavex.driving_school.ui.mainTab0.BaoMingApply;
import com.meltavex.driving_school.ui.mainTab0.MainSelectTime;
import com.meltavex.driving_school.ui.sliding_menu.SMenuYueCarDetails;
import com.meltavex.driving_school.ui.LocationDrivingSchoolMap;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** School sign-up, coach booking with free times, my sign-ups and bookings, the nearby map. */
public class SchoolsBookingTest extends AppTestSupport {

	/**
	 * Every form row reuses the same inner EditText id, so the row's own id picks the field and
	 * the inner lookup returns its editor.
	 */
	static EditText field(Activity a, int item) {
		return (EditText) a.findViewById(item).findViewById(R.id.school_apply_name_ed);
	}

	/** The side menu's entry at that position, from the launcher's header avatar. */
	static MainTabActivity menu(int position) {
		MainTabActivity tabs = start(MainTabActivity.class, null);
		click(tabs, R.id.tab_user_header_image);
		// The side menu is shown as a dialog, so its list is looked up on the latest dialog, not
		// on the activity.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_item_lv);
		lv.performItemClick(null, position, 0);
		return tabs;
	}

	/**
	 * Opens the screen the chosen menu entry starts and waits until its first list shows the given
	 * text, because the rows only arrive with the server's reply. Position 2 lists sign-ups and
	 * position 3 lists bookings.
	 */
	static SMenuBaoKaoDrivingSchool myList(int position, String shows) {
		SMenuBaoKaoDrivingSchool s = open(menu(position), SMenuBaoKaoDrivingSchool.class);
		idleUntil(() -> texts(s.findViewById(R.id.baokao_driving_ll_list01)).contains(shows));
		return s;
	}

	@Test
	public void signUpAtASchoolNeedsTheFieldsAndIsStoredAsApplying() throws Exception {
		signIn("13800000001", "123456");
		Bundle b = new Bundle();
		b.putString("id", "4");
		DrivingSchoolDetails d = start(DrivingSchoolDetails.class, b);
		click(d, R.id.driving_school_details_baoming_btn);
		BaoMingApply apply = open(d, BaoMingApply.class);
		// The form is pre-filled with the signed-in user's name and phone, so only the ID number
		// and district are left to type.
		assertEquals("小明", field(apply, R.id.school_apply_item1).getText().toString());
		assertEquals("13800000001", field(apply, R.id.school_apply_item2).getText().toString());
		// Confirming with empty fields raises a toast that names the first missing field and sends
		// nothing.
		click(apply, R.id.school_apply_confirm);
		assertEquals("请输入:  身份证号", toast());
		field(apply, R.id.school_apply_item3).setText("440100199202020011");
		field(apply, R.id.school_apply_item4).setText("天河区");
		click(apply, R.id.school_apply_confirm);
		// The screen closes itself only after the server accepts the sign-up, so the test waits
		// for it to finish before reading the toast.
		idleUntil(apply::isFinishing);
		assertEquals("报名成功!!", toast());

		click(d, R.id.driving_school_details_baoming_btn); // a second time at the same school
		apply = open(d, BaoMingApply.class);
		field(apply, R.id.school_apply_item3).setText("440100199202020011");
		field(apply, R.id.school_apply_item4).setText("天河区");
		click(apply, R.id.school_apply_confirm);
		// The server refuses a second sign-up at the same school. Its toast comes with the
		// asynchronous reply, so the test waits for it rather than reading it at once.
		idleUntil(() -> "您已报名该驾校,请等待审核".equals(toast()));

		SMenuBaoKaoDrivingSchool mine = myList(2, "番禺平安驾校");
		// The new sign-up for school 4 appears in the ongoing list in its applying state, with
		// zero reviews and 300 trainees.
		assertTrue(texts(mine.findViewById(R.id.baokao_driving_ll_list01)).contains("番禺平安驾校\n0条评价\n选择学员  300\n申请中\n"));
	}

	@Test
	public void mySignUpsSplitIntoOngoingAndExpired() throws Exception {
		// While signed out, the sign-ups entry sends the user to the login screen instead of
		// opening the list.
		assertEquals(LoginActivity.class.getName(), next(menu(2)).getComponent().getClassName());
		assertEquals("请先登录", toast()); // signed out
		try {
			signIn("13800000002", "123456");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		SMenuBaoKaoDrivingSchool s = myList(2, "广州白云驾校");
		// An approved sign-up shows its state followed by the message line the server sent with
		// it.
		assertTrue(texts(s.findViewById(R.id.baokao_driving_ll_list01)).contains("广州白云驾校\n3条评价\n选择学员  1200\n已通过\n已通过审核\n"));
		// The expired tab hides the ongoing list and fills the second list with finished sign-ups.
		click(s, R.id.s_yiguoqi_btn);
		assertEquals(View.GONE, s.findViewById(R.id.baokao_driving_ll_list01).getVisibility());
		assertEquals("天河东方驾校\n1条评价\n选择学员  860\n已完成\n", texts(s.findViewById(R.id.baokao_driving_ll_list02)));

		// The user's sign-ups are fetched straight from the API with the current hash. The second
		// one is then edited and fed back through msg as a reply with what 1.
		JSONObject mine = new JSONObject(post("/api/User/school_sign_up", "hash", UserManager.getInstance().getUserInfo().getHash()));
		mine.getJSONArray("success_info").getJSONObject(1).put("schoolname", "新开驾校").put("starLevel", "4.5").remove("message");
		s.msg(reply(1, mine)); // the approved sign-up without a message, at a school with half a star
		click(s, R.id.s_jinxingzhong_btn);
		// The ongoing tab is rebuilt from the edited reply, so the renamed school renders even
		// with a fractional star level and no message.
		assertTrue(texts(s.findViewById(R.id.baokao_driving_ll_list01)).contains("新开驾校\n3条评价\n"));
	}

	@Test
	public void bookACoachWithAFreeSlot() throws Exception {
		UserInfoEntity u = signIn("13800000002", "123456"); // in subject 3: asked which subject
		Bundle b = new Bundle();
		// These extras turn the form into a booking for coach 2 at school 1, with the school
		// address passed along.
		b.putBoolean("is_baoming_yuecar", true);
		b.putString("id", "2");
		b.putString("schoolId", "1");
		b.putString("address", "白云区机场路 88 号");
		BaoMingApply apply = start(BaoMingApply.class, b);
		// A subject dialog opens as the form starts for this user. Index 1 is the third subject,
		// and it becomes the type sent to the time picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 科目三
		assertEquals("阿华", field(apply, R.id.school_apply_item3).getText().toString());
		// A booking cannot be confirmed until a learning time has been chosen.
		click(apply, R.id.school_apply_confirm);
		assertEquals("请选择:  学车时间", toast());

		field(apply, R.id.school_apply_item1).performClick();
		// The time field starts MainSelectTime for a result. Its intent carries type "3", the
		// subject chosen in the dialog.
		Intent request = shadowOf(apply).peekNextStartedActivityForResult().intent;
		assertEquals("3", request.getStringExtra("type"));
		// With replies held, a picker built from the same request has no slots. Confirming then
		// returns today's ISO date and nothing after the bar.
		synchronized (ApiServer.data) { // confirmed before the free times came: no slot
			MainSelectTime early = Robolectric.buildActivity(MainSelectTime.class, request).setup().get();
			click(early, R.id.header_right);
			assertEquals(LocalDate.now() + "|", shadowOf(early).getResultIntent().getStringExtra("result"));
		}
		// The picker is opened properly once the lock is released, so its free-time request is
		// answered.
		MainSelectTime pick = open(apply, MainSelectTime.class);
		GridView grid = (GridView) pick.findViewById(R.id.main_select_time_gridview);
		// Two free slots are listed for the default day before any booking fills one.
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		LocalDate day = LocalDate.now().plusDays(1);
		for (int i = 0; i < 3; i++) // 10:00-12:00 gets full for subject 3 (3 learners)
			post("/api/Coach/lianju", "hash", u.getHash(), "coachId", "2", "appointment", day + "|10:00-12:00", "type", "3");
		synchronized (ApiServer.data) { // the day is picked while the next day's free times are on the way
			// Two dates are picked while replies are held, the day after the target first and then
			// the target itself. Only the last pick may fill the grid, even though the earlier
			// request was also waiting. The month passed to the picker is zero-based, so one is
			// subtracted.
			for (LocalDate d : new LocalDate[] { day.plusDays(1), day }) {
				click(pick, R.id.select_time_btn);
				DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
				dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
				dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
			}
		}
		// For the target day the 10:00-12:00 slot now holds three learners, so only 16:00-18:00
		// remains in the grid.
		idleUntil(() -> grid.getAdapter().getCount() == 1); // the full slot is left out
		assertEquals("16:00-18:00\n", texts(grid.getAdapter().getView(0, null, grid)));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// A freshly built view for position 0 still shows the selected background, so the choice
		// is kept in the adapter rather than only on the clicked view.
		View redrawn = grid.getAdapter().getView(0, null, grid).findViewById(R.id.select_time_background);
		assertFalse(redrawn.getBackground() instanceof android.graphics.drawable.ColorDrawable); // still selected
		click(pick, R.id.header_right);
		// The picker writes the month and day without zero padding: month 3 and day 5 give "-3-5",
		// not LocalDate's "-03-05".
		String date = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
		assertEquals(date + "|16:00-18:00", shadowOf(pick).getResultIntent().getStringExtra("result"));
		// The picker's result is delivered to the form by hand, and the form then shows the date
		// and the slot separated by two spaces.
		shadowOf(apply).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals(date + "  16:00-18:00", field(apply, R.id.school_apply_item1).getText().toString());

		click(apply, R.id.school_apply_confirm);
		// After the time, the pickup place is the next required field.
		assertEquals("请输入:  上车地点", toast());
		field(apply, R.id.school_apply_item5).setText("机场路口");
		click(apply, R.id.school_apply_confirm);
		idleUntil(apply::isFinishing);
		assertEquals("报名成功!!", toast());
		String free = post("/api/Coach/freetime", "coachId", "2", "atime", date);
		// The server now counts one subject-three learner in the booked 16:00-18:00 slot.
		assertTrue(free, free.contains("{\"time\":\"16:00-18:00\",\"state\":\"0\",\"type\":\"3\",\"number\":1}"));
		assertTrue(post("/api/User/driving_date", "hash", u.getHash()).contains(date + "|16:00-18:00"));
	}

	@Test
	public void myBookingsOpenDetailsAndCancel() throws Exception {
		UserInfoEntity u = signIn("13800000002", "123456");
		// A date three days ahead keeps the cancel dialog free of the missed-lesson note that a
		// same-day cancel adds.
		String date = LocalDate.now().plusDays(3).toString();
		// A booking with coach 3 is made through the API, with place and pickup filled so the
		// details screen has them to show.
		post("/api/Coach/lianju", "hash", u.getHash(), "coachId", "3", "appointment", date + "|08:00-10:00", "type", "2",
				"place", "同和训练场", "pickupPlace", "机场路口", "name", "阿华", "phone", "13800000002");
		SMenuBaoKaoDrivingSchool s = myList(3, "赵教练");
		ViewGroup ongoing = (ViewGroup) s.findViewById(R.id.baokao_driving_ll_list01);
		View row = null;
		// The test finds the booking's row by its coach name. If no row matches, row stays null
		// and the click fails the test.
		for (int i = 0; i < ongoing.getChildCount(); i++)
			if (texts(ongoing.getChildAt(i)).startsWith("赵教练"))
				row = ongoing.getChildAt(i);
		row.performClick();
		// The request is kept so its result can be delivered back to the list once the details
		// screen finishes.
		Intent request = shadowOf(s).peekNextStartedActivityForResult().intent;
		SMenuYueCarDetails details = open(s, SMenuYueCarDetails.class);
		assertTrue(shown(details).contains(date + "|08:00-10:00\n学车地点\n同和训练场\n上车地点\n机场路口\n"));
		click(details, R.id.school_apply_confirm);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消吗?", shadowOf(confirm).getMessage().toString()); // days ahead: no missed-lesson note
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(details::isFinishing);
		assertEquals("已取消", toast());
		// Delivering the result makes the list reload without the cancelled booking.
		shadowOf(s).receiveResult(request, shadowOf(details).getResultCode(), null);
		assertFalse(texts(ongoing).contains("赵教练"));
		assertFalse(post("/api/User/driving_date", "hash", u.getHash()).contains(date));
		click(s, R.id.s_yiguoqi_btn);
		// A past booking with another coach appears in the expired list with its state.
		assertTrue(texts(s.findViewById(R.id.baokao_driving_ll_list02)).contains("王教练   \n3条评价\n已过期\n"));
	}

	@Test
	public void anotherUsersBookingCannotBeCancelled() throws Exception {
		UserInfoEntity owner = signIn("13800000002", "123456");
		String date = LocalDate.now().toString();
		// The id the server gives the new booking is read from success_info.
		String id = new org.json.JSONObject(post("/api/Coach/lianju", "hash", owner.getHash(), "coachId", "3",
				"appointment", date + "|19:00-21:00", "type", "2")).getJSONObject("success_info").getString("id");
		// Signing in as a different user means the booking's owner is no longer the current user.
		signIn("13800000001", "123456");
		// The details screen takes a 22-element string array. Only index 8 (booking id), 14
		// (owner's user id) and 21 are filled; the rest are left empty.
		String[] data = new String[22];
		java.util.Arrays.fill(data, "");
		data[8] = id;
		data[14] = owner.getUserId() + "";
		data[21] = "0"; // the same day
		Bundle b = new Bundle();
		b.putStringArray("data", data);
		SMenuYueCarDetails details = start(SMenuYueCarDetails.class, b);
		click(details, R.id.school_apply_confirm);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// For a same-day booking the confirm dialog adds a line warning that the missed lesson
		// will be recorded.
		assertEquals("确定取消吗?\n平台将记录本次临时爽约", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server refuses to cancel another user's booking, the screen stays open, and the
		// owner's booking is kept.
		idleUntil(() -> "没有找到您的这次约车".equals(toast()));
		assertFalse(details.isFinishing());
		assertTrue(post("/api/User/driving_date", "hash", owner.getHash()).contains(date + "|19:00-21:00"));
	}

	@Test
	public void nearbyMapMarksSchoolsAndOpensDetails() {
		shadowOf(Looper.getMainLooper()).idle(); // the location fix, as when opened from the home tab
		synchronized (ApiServer.data) { // a reply without the school array
			// The reply is replaced by an empty object before any real data comes, so the map gets
			// no markers. Its location dot still sits at the fix.
			LocationDrivingSchoolMap broken = start(LocationDrivingSchoolMap.class, null);
			broken.msg(reply(1, "{}"));
			MapView empty = (MapView) broken.findViewById(R.id.id_bmapView);
			assertEquals(0, empty.getChildCount());
			MyLocationData dot = empty.getMap().getLocationData(); // at the fix
			assertEquals(23.13, dot.latitude, 1e-9);
			assertEquals(113.26, dot.longitude, 1e-9);
		}
		LocationDrivingSchoolMap map = start(LocationDrivingSchoolMap.class, null);
		ViewGroup mv = (ViewGroup) map.findViewById(R.id.id_bmapView);
		// The map holds 22 children once the schools have loaded. Tapping one adds an info window
		// as child 22, and tapping the map removes it again.
		idleUntil(() -> mv.getChildCount() == 22);
		mv.getChildAt(0).performClick(); // nearest: 广州白云驾校
		assertEquals(23, mv.getChildCount());
		View window = mv.getChildAt(22);
		assertTrue(texts(window), texts(window).startsWith("广州白云驾校") && texts(window).contains("3名认证教练"));
		mv.performClick(); // a tap on the map closes it
		assertEquals(22, mv.getChildCount());
		mv.getChildAt(1).performClick();
		window = mv.getChildAt(22);
		assertTrue(texts(window), texts(window).startsWith("海珠南方驾校") && texts(window).contains("1名认证教练"));
		// Tapping the open window starts the school details screen with that school's id, here
		// "3".
		window.performClick();
		assertEquals("3", next(map).getStringExtra("id"));
		click(map, R.id.fast_phone_bt);
		assertEquals("确定拨打:  400-020-1234 ?", SchoolsTest.callDialog());
		assertEquals("tel:400-020-1234", next(map).getData().toString());
	}
}
