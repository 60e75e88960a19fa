/*
 * Drives the real screens under Robolectric as a user would: it taps views, types into fields,
 * waits with idleUntil for anything that needs a server reply, and checks toasts, titles and what
 * the server stored. The helpers at the bottom hide the mechanics. menu opens the side menu and
 * picks an entry, open waits for the next started Intent and builds that activity, replied waits
 * for the loading mask to hide, and code reads the verification code the server recorded. All
 * tests share one server and process, so each test that needs a fresh account makes one with
 * newPhone. The two seeded phones are used only for logging in and for the duplicate case.
 */
package com.meltavex.driving_school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.driving_school.app.DpAppContext;
import com.meltavex.driving_school.bean.UserInfoEntity;
import com.meltavex.driving_school.http.getRequestServer;
import com.meltavex.driving_school.http.request.IHttpListener;
import com.meltavex.driving_school.manage.UserManager;
import com.meltavex.driving_school.server.ApiServer;
import com.meltavex.driving_school.ui.FindPassWorld;
import com.meltavex.driving_school.ui.MainTabActivity;
import com.meltavex.driving_school.ui.RegisterVerificationActivity;
import com.meltavex.driving_school.ui.mainTab3.Tab3MainWebViewActivity;
import com.meltavex.driving_school.user.UserCenterEditDataActivity;
import com.meltavex.driving_school.user.UserCenterMainActivity;
import com.meltavex.driving_school.utils.HttpConnectImg;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs: log in, quick register, find password, settings, the user page and profile editing. */
public class AccountTest extends AppTestSupport {

	/**
	 * An empty phone and an empty password are refused at once, with no waiting. A wrong password
	 * needs a server round trip, hence idleUntil before the toast check.
	 */
	@Test
	public void logInRefusesMistakesAndRemembersThePhone() {
		MainTabActivity tab = start(MainTabActivity.class, null);
		LoginActivity login = menu(tab, 0, LoginActivity.class);
		click(login, R.id.login_bt);
		assertEquals("请输入手机号码", toast());
		type(login, R.id.login_phone, "13800000001");
		click(login, R.id.login_bt);
		assertEquals("请输入密码", toast());
		type(login, R.id.login_password, "654321");
		click(login, R.id.login_bt);
		// A rejected password must leave the login screen open for another try.
		idleUntil(() -> "手机号码或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_bt);
		idleUntil(login::isFinishing);
		assertEquals("登录成功!", toast());
		assertEquals("小明", UserManager.getInstance().getUserInfo().getUserName());
		// A fresh login screen must show the phone from the last successful login.
		assertEquals("13800000001", text(start(LoginActivity.class, null), R.id.login_phone));
	}

	@Test
	public void quickRegisterThenLogIn() throws Exception {
		start(MainTabActivity.class, null);
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.login_fast_register_btn);
		assertEquals("注册", text(login, R.id.header_title));
		String phone = newPhone();
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_password, "abc123");
		click(login, R.id.login_bt);
		RegisterVerificationActivity verify = open(login, RegisterVerificationActivity.class);
		assertTrue(text(verify, R.id.verification_phone).endsWith(phone));
		// Waits until the resend countdown is running, which also shows that the code request went
		// out.
		idleUntil(() -> text(verify, R.id.verification_60s).endsWith("秒后重发"));
		// The wrong code is refused without waiting for any reply.
		type(verify, R.id.yanzheng_verification, "000");
		click(verify, R.id.verification_confirm_bt);
		assertEquals("验证码不正确!", toast());
		type(verify, R.id.yanzheng_verification, code(phone));
		click(verify, R.id.verification_confirm_bt);
		idleUntil(verify::isFinishing);
		assertEquals("注册成功!", toast());
		// The verification screen's result is handed back to login by hand, and login must then
		// return to login mode.
		shadowOf(login).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
		assertEquals("登录", text(login, R.id.header_title));
		type(login, R.id.login_password, "abc123");
		click(login, R.id.login_bt);
		idleUntil(login::isFinishing);
		assertEquals(phone, UserManager.getInstance().getUserInfo().getMobilePhone());
	}

	@Test
	public void findPasswordChangesIt() throws Exception {
		String phone = newPhone();
		register(phone, "old111");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.login_forget_pass);
		FindPassWorld find = open(login, FindPassWorld.class);
		assertEquals("找回密码", text(find, R.id.header_title));
		click(find, R.id.send_verification_btn);
		assertEquals("请输入手机号码!", toast());
		type(find, R.id.login_phone, phone);
		click(find, R.id.send_verification_btn);
		replied(find);
		idleUntil(() -> text(find, R.id.send_verification_btn).endsWith("秒后重发"));
		type(find, R.id.login_password, "new222");
		click(find, R.id.login_bt);
		assertEquals("请输入验证码!", toast());
		type(find, R.id.find_verification, "1");
		click(find, R.id.login_bt);
		assertEquals("验证码不正确!", toast());
		type(find, R.id.find_verification, code(phone));
		click(find, R.id.login_bt);
		idleUntil(find::isFinishing);
		assertEquals("修改成功!", toast());
		// Checks the server directly: the old password no longer logs in, and the new one does.
		assertEquals(10002, new JSONObject(post("/api/login", "mobilePhone", phone, "passWord", "old111")).getInt("code"));
		assertEquals(phone, signIn(phone, "new222").getMobilePhone());
	}

	@Test
	public void findPasswordScreenWithExtrasRegisters() throws Exception {
		FindPassWorld reg = start(FindPassWorld.class, new Bundle());
		assertEquals("注册", text(reg, R.id.header_title));
		String phone = newPhone();
		type(reg, R.id.login_phone, phone);
		click(reg, R.id.send_verification_btn);
		replied(reg);
		type(reg, R.id.login_password, "reg333");
		type(reg, R.id.find_verification, code(phone));
		click(reg, R.id.login_bt);
		idleUntil(reg::isFinishing);
		assertEquals("注册成功,请登录！", toast());
		assertEquals(phone, signIn(phone, "reg333").getMobilePhone());
	}

	@Test
	public void settingsAboutClearCacheAndLogOut() throws Exception {
		signIn("13800000001", "123456");
		MainTabActivity tab = start(MainTabActivity.class, null);
		DpAppContext ac = (DpAppContext) tab.getApplication();
		ac.setProperty("pass", "123456");
		AppSetting set = menu(tab, 5, AppSetting.class);
		click(set, R.id.app_setting_btn_01);
		Tab3MainWebViewActivity about = open(set, Tab3MainWebViewActivity.class);
		assertEquals("关于我们", text(about, R.id.header_title));
		// The URL the WebView was told to load is fetched directly, and its text must contain the
		// about page title.
		String url = shadowOf((WebView) about.findViewById(R.id.tab3_webview)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("关于我们"));
		}
		click(set, R.id.app_setting_btn_03);
		dialogClick(R.id.kaoshi_dialog_continue_btn);
		assertEquals("已清除!", toast());
		// The cache label is recomputed after clearing and must show zero.
		assertEquals("清除缓存(0KB)", text(set, R.id.app_setting_btn_03));
		click(set, R.id.app_setting_btn_04);
		dialogClick(R.id.kaoshi_dialog_exit_btn);
		assertFalse(set.isFinishing() || tab.isFinishing());
		assertEquals("123456", ac.getProperty("pass"));
		click(set, R.id.app_setting_btn_04);
		dialogClick(R.id.kaoshi_dialog_continue_btn);
		assertTrue(set.isFinishing() && tab.isFinishing());
		assertEquals("", ac.getProperty("pass"));
		// After logout the settings screen starts login, and a successful login must then start
		// MainTabActivity again.
		LoginActivity login = open(set, LoginActivity.class);
		type(login, R.id.login_phone, "13800000001");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_bt);
		idleUntil(login::isFinishing);
		assertEquals(MainTabActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void userPageShowsTheUserAndOpensTheEditor() throws Exception {
		signIn("13800000002", "123456");
		MainTabActivity tab = start(MainTabActivity.class, null);
		UserCenterMainActivity page = menu(tab, 0, UserCenterMainActivity.class);
		String shown = shown(page);
		assertTrue(shown, shown.contains("阿华\n") && shown.contains("广东省广州市\n") && shown.contains("C1\n")
				&& shown.contains("科目三\n"));
		// The right-hand drawable of the name-and-sex view must be present for this user.
		assertNotNull(((TextView) page.findViewById(R.id.user_center_name_and_sex)).getCompoundDrawables()[2]);
		ImageView avatar = (ImageView) page.findViewById(R.id.user_center_avatar);
		// The avatar loads asynchronously, so the test waits for a drawable before tapping it.
		idleUntil(() -> avatar.getDrawable() != null);
		click(page, R.id.user_center_avatar);
		open(page, UserCenterEditDataActivity.class);
	}

	@Test
	public void editProfileUploadsTheAvatarAndSubmits() throws Exception {
		String phone = newPhone();
		register(phone, "pw1234");
		UserCenterEditDataActivity edit = openEditor(phone);
		LinearLayout rows = (LinearLayout) edit.findViewById(R.id.add_edit_data_item);
		// Rows and divider lines alternate, so the children used are 0 for the avatar, 2 for the
		// name and 4 for the gender; a new account's name row shows its phone.
		assertEquals(phone + "男", value(rows, 2) + value(rows, 4));
		setName(rows, "新名字");
		rows.getChildAt(4).performClick();
		// Picks the second gender choice, which the row must then show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("新名字女", value(rows, 2) + value(rows, 4));
		rows.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.fromGallery).performClick();
		Intent pick = next(edit);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 6x4 PNG gives a width of 6 that identifies the same picture in the row, in Avatar and
		// in the header.
		Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// The gallery reply is delivered to the editor as the answer to the pick Intent, which
		// runs PicBaseActivity.onActivityResult.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		TextView avatarRow = (TextView) rows.getChildAt(0).findViewById(R.id.edit_item_02);
		assertEquals(6, ((BitmapDrawable) avatarRow.getCompoundDrawables()[0]).getBitmap().getWidth());
		// params_url and avatar_url are private editor fields read by reflection; submitting waits
		// until params_url is no longer empty.
		idleUntil(() -> !field(edit, "params_url").isEmpty());
		click(edit, R.id.header_right);
		replied(edit);
		idleUntil(() -> LQUIHelper.Avatar instanceof BitmapDrawable
				&& ((BitmapDrawable) LQUIHelper.Avatar).getBitmap().getWidth() == 6);
		// The header must show the very same drawable object as LQUIHelper.Avatar.
		assertEquals(LQUIHelper.Avatar, ((ImageView) MainTabActivity.instance.findViewById(R.id.tab_user_header_image)).getDrawable());
		UserCenterEditDataActivity reopened = start(UserCenterEditDataActivity.class, null); // the same run's user
		assertEquals("新名字女", value((LinearLayout) reopened.findViewById(R.id.add_edit_data_item), 2)
				+ value((LinearLayout) reopened.findViewById(R.id.add_edit_data_item), 4));
		UserInfoEntity again = signIn(phone, "pw1234");
		assertEquals("新名字", again.getUserName());
		assertEquals(1, again.getSex());
		assertEquals(field(edit, "avatar_url"), again.getUserAvatarUrl());
	}

	@Test
	public void registeringAPhoneTwiceIsRefused() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.login_fast_register_btn);
		type(login, R.id.login_phone, "13800000002");
		type(login, R.id.login_password, "abc123");
		click(login, R.id.login_bt);
		RegisterVerificationActivity verify = open(login, RegisterVerificationActivity.class);
		type(verify, R.id.yanzheng_verification, code("13800000002"));
		click(verify, R.id.verification_confirm_bt);
		idleUntil(() -> "该手机号码已注册".equals(toast()));
		assertFalse(verify.isFinishing());
		click(verify, R.id.header_back);
		assertTrue(verify.isFinishing());
	}

	/** Also: leaving the screen to read the text message stopped its countdown for good. */
	@Test
	public void findPasswordForAnUnknownPhoneIsRefused() throws Exception {
		// Built with a controller rather than start, so the screen can be taken through pause,
		// stop, restart and resume.
		ActivityController<FindPassWorld> c = Robolectric.buildActivity(FindPassWorld.class).setup();
		FindPassWorld find = c.get();
		String phone = newPhone();
		type(find, R.id.login_phone, phone);
		click(find, R.id.send_verification_btn);
		replied(find);
		idleUntil(() -> text(find, R.id.send_verification_btn).endsWith("秒后重发"));
		// The label captured after this cycle must change again, which shows the countdown kept
		// running.
		c.pause().stop().restart().start().resume();
		String left = text(find, R.id.send_verification_btn);
		idleUntil(() -> !text(find, R.id.send_verification_btn).equals(left));
		type(find, R.id.login_password, "new222");
		type(find, R.id.find_verification, code(phone));
		click(find, R.id.login_bt);
		// newPhone was never registered, so the change is refused and the screen stays open.
		idleUntil(() -> "该手机号码未注册".equals(toast()));
		assertFalse(find.isFinishing());
	}

	@Test
	public void editRefusesAnEmptyNameAndKeepsTheGenderAndAvatar() throws Exception {
		String phone = newPhone();
		register(phone, "pw1234");
		post("/api/user", "hash", signIn(phone, "pw1234").getHash(), "userName", "阿美", "gender", "1", "userAvatar", "");
		UserCenterEditDataActivity edit = openEditor(phone);
		LinearLayout rows = (LinearLayout) edit.findViewById(R.id.add_edit_data_item);
		// An empty name is refused before any request is sent.
		setName(rows, "");
		click(edit, R.id.header_right);
		idleUntil(() -> "昵称不能为空".equals(toast()));
		setName(rows, "阿美美");
		click(edit, R.id.header_right);
		replied(edit);
		assertEquals("http://files.example/img/placeholder.png", UserManager.getInstance().getUserInfo().getUserAvatarUrl());
		UserInfoEntity again = signIn(phone, "pw1234");
		assertEquals("阿美美", again.getUserName());
		assertEquals(1, again.getSex());
		assertEquals("http://files.example/img/placeholder.png", again.getUserAvatarUrl());
	}

	/** A user reply without a licence type and with school null failed to parse, so the login was lost. */
	@Test
	public void logInWithoutLicenceTypeOrSchool() throws Exception {
		start(MainTabActivity.class, null);
		LoginActivity login = start(LoginActivity.class, null);
		JSONObject reply = new JSONObject(post("/api/login", "mobilePhone", "13800000001", "passWord", "123456"));
		reply.getJSONObject("success_info").put("school", JSONObject.NULL).remove("driverType");
		// what 2 is the tag LoginActivity handles as its login reply, so the edited reply runs the
		// parse path without a server call.
		Message msg = login.fatherHandler.obtainMessage(2);
		msg.getData().putString("value", reply.toString());
		msg.sendToTarget();
		idleUntil(login::isFinishing);
		assertEquals("小明", UserManager.getInstance().getUserInfo().getUserName());
	}

	/** HttpConnectImg read UTF-8 bytes as chars; getRequestServer never told its handler of a failure. */
	@Test
	public void httpHelpersReadUtf8AndReportFailures() throws Throwable {
		// A one-slot array, so the anonymous listener can write the result that the test then
		// reads.
		String[] got = new String[1];
		new HttpConnectImg(ApiServer.BASE + "/page/about", new IHttpListener() {
			public void decode(String s) {
				got[0] = s;
			}

			public void handleError(String err) {
			}
		}).send();
		assertTrue(got[0], got[0].contains("关于我们"));
		StringBuilder whats = new StringBuilder();
		// Records each message's what and returns true to mark it handled; a 404 and a refused
		// connection must each post -1.
		Handler h = new Handler(Looper.getMainLooper(), m -> whats.append(m.what).length() > 0);
		// run() is called directly, so the request finishes on the test thread before the looper
		// is idled.
		new getRequestServer(ApiServer.BASE + "/api/none", h).run(); // 404
		new getRequestServer("http://127.0.0.2:81/", h).run(); // nothing listens
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-1-1", whats.toString());
	}

	/** A phone number no earlier test used. */
	private static String newPhone() {
		// Takes microseconds modulo 10^8 as eight padded digits after 139. For example,
		// 12345678901234 ns gives 12345678901 µs, and % 10^8 gives 45678901, so the result is
		// 13945678901, always 11 digits.
		return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** The code the server last sent to that phone (what the user reads in the text message). */
	private static String code(String phone) throws Exception {
		// Reads the verifyCodes map straight from ApiServer.data, which holds one code per phone.
		return ApiServer.data.getJSONObject("verifyCodes").getString(phone);
	}

	private static void register(String phone, String pass) throws Exception {
		// Asks for a code first, so verifyCodes has one for this phone; the register reply must
		// carry code 0.
		post("/api/Login/get_verify_code", "mobilePhone", phone);
		assertEquals(0, new JSONObject(post("/api/Login/register", "mobilePhone", phone, "verifyCode", code(phone),
				"passWord", pass, "onlyToken", "t")).getInt("code"));
	}

	/** Signs in, then opens the editor the way a user does: side menu → own page → avatar. */
	private static UserCenterEditDataActivity openEditor(String phone) throws Exception {
		// The password is fixed, so callers must have registered phone with pw1234.
		signIn(phone, "pw1234");
		UserCenterMainActivity page = menu(start(MainTabActivity.class, null), 0, UserCenterMainActivity.class);
		click(page, R.id.user_center_avatar);
		return open(page, UserCenterEditDataActivity.class);
	}

	/** The value shown on one of the editor's rows (rows and divider lines alternate). */
	private static String value(LinearLayout rows, int child) {
		return ((TextView) rows.getChildAt(child).findViewById(R.id.edit_item_02)).getText().toString();
	}

	private static void setName(LinearLayout rows, String name) {
		// Row 2 opens an AlertDialog whose view is an EditText; idling afterwards lets the
		// positive button's update reach the row.
		rows.getChildAt(2).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the side menu from the header avatar and taps an entry; gives the screen it started. */
	private static <T extends Activity> T menu(MainTabActivity tab, int position, Class<T> cls) {
		click(tab, R.id.tab_user_header_image);
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_item_lv);
		// The position is passed as the id too, since an ArrayAdapter's item id is its position.
		lv.performItemClick(lv.getChildAt(position), position, position);
		return open(tab, cls);
	}

	/** Waits for the screen the activity starts and sets it up. */
	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent[] started = new Intent[1];
		// next(from) is polled until it gives an Intent; the assignment inside the lambda keeps
		// that Intent after the wait.
		idleUntil(() -> (started[0] = next(from)) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		// setup() creates, starts, resumes and shows the activity, so it is ready for clicks.
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** Waits until the screen's request has been answered (its loading mask is hidden). */
	private static void replied(Activity a) {
		// A screen with no load_lay counts as answered at once.
		idleUntil(() -> a.findViewById(R.id.load_lay) == null || a.findViewById(R.id.load_lay).getVisibility() != View.VISIBLE);
	}

	private static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String field(Object o, String name) {
		// Any reflective failure becomes an AssertionError carrying its cause; a field that is not
		// a String fails the cast instead.
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (String) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
