/*
 * Drives the driving-school app's exam tab through Robolectric as a user would, with the test
 * server behind ApiServer answering every request. Helpers here open the launcher's exam tab, pick
 * a subject, tap buttons found by id among the views actually shown, start whatever screen the app
 * asked for, and read rows out of adapter views. Tests either walk a screen from the launcher and
 * check what it shows, or hand a screen a made-up reply through its msg method or handler and
 * check that it still shows it. Each test gets its own device token, and the subject fields held
 * in statics are reset before it runs.
 */
package com.meltavex.driving_school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.meltavex.driving_school.bean.UserInfoEntity;
import com.meltavex.driving_school.BaseFragment;
import com.meltavex.driving_school.manage.UserManager;
import com.meltavex.driving_school.server.ApiServer;
import com.meltavex.driving_school.ui.MainTabActivity;
import com.meltavex.driving_school.ui.PlayVideo;
import com.meltavex.driving_school.ui.Tab1KaoJiaZhaoTopicDetails;
import com.meltavex.driving_school.ui.VIPActivity;
import com.meltavex.driving_school.ui.mainTab1.*;
import com.meltavex.driving_school.ui.mainTab2.Tab2TopicActivity;
import com.meltavex.driving_school.ui.mainTab3.Tab3MainWebViewActivity;
import com.meltavex.driving_school.utils.SystemUtil;
import com.meltavex.driving_school.view.DpShareDialog;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The exam tab's screens as a user reaches them from the launcher, then the replies and states that once made them throw. */
public class ExamTest extends AppTestSupport {

	/** This test's device: a token no other test answers with, so its counts start from nothing. */
	String token;

	@Before
	public void freshDevice() {
		// The nanosecond clock makes the token differ from those of earlier tests in the same run,
		// so the server rows they stored are never counted here.
		token = "exam-" + System.nanoTime();
		// Every request the screens send carries this token, so setting it before any screen
		// starts decides whose answers, favourites and records they read.
		UserManager.getInstance().getUserInfo().setOnlyToken(token);
		// These are static fields that tests change: choosing 科目四 sets TiMuType to 4 and 随机练习 sets
		// is_random to 2. Without this reset, a test would start in the subject or mode the
		// previous test left behind.
		MainTab1LianXiActivity.TiMuType = 1;
		MainTab1LianXiActivity.is_random = 1;
		MainTab1FragmentActivity.kaogui_title = "科一考规";
	}

	/** The launcher with its second tab (考驾照) chosen, once the subject's answer counts are in. */
	static MainTab1FragmentActivity examTab() {
		// The launcher is started fresh each time, so a test that calls this twice sees counts
		// loaded again from the server.
		MainTabActivity main = start(MainTabActivity.class, null);
		main.findViewById(R.id.radio_button1).performClick();
		// The tab is hosted by the launcher's LocalActivityManager, so the wait is on the current
		// child activity becoming the exam tab and not on an intent.
		idleUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MainTab1FragmentActivity);
		MainTab1FragmentActivity tab = (MainTab1FragmentActivity) main.getLocalActivityManager().getCurrentActivity();
		// Any number followed by the 未答题 label means the answer counts have come back from the
		// server. Returning before this would let a test read the counts before they load.
		idleUntil(() -> shown(tab).matches("(?s).*\\d+\n未答题.*"));
		return tab;
	}

	/** Picks a subject from the chooser that the header title opens. */
	static void choose(MainTab1FragmentActivity tab, int id) {
		// Taking the title from MainTabActivity.instance assumes the launcher from examTab is the
		// one still running. The chosen subject's button lives in the tab, not in the launcher.
		MainTabActivity.instance.title.performClick();
		tab.findViewById(id).performClick();
		// The subject fragment is swapped on the main looper, so that looper is idled before the
		// caller reads the new title or content.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown view of that id (the subject fragments share their layouts' ids). */
	static View visible(View v, int id) {
		// A depth-first search that returns the first match that is also shown. isShown is false
		// when the view or any ancestor is hidden, so copies of the same id in hidden subject
		// fragments are passed over.
		if (v.getId() == id && v.isShown())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = visible(((ViewGroup) v).getChildAt(i), id);
			if (found != null)
				return found;
		}
		// Null when nothing shown has that id; click and tap then throw a NullPointerException,
		// which fails the test at that step.
		return null;
	}

	static void click(Activity a, int id) {
		// Searching from the window's decor view covers the whole screen, including views inside
		// whichever subject fragment is current.
		visible(a.getWindow().getDecorView(), id).performClick();
	}

	/** A button of the subject home: row 1 (练习) or row 2 (考试记录, 模拟考试, 成绩排行, VIP保过, 考前许愿). */
	static void tap(Activity tab, int row, int id) {
		// Both rows reuse the same button ids, so the row's include is found first and the id is
		// looked up inside it. This is why R.id.tab1_sequence_practice in row 2 is 模拟考试.
		visible(tab.getWindow().getDecorView(), row == 1 ? R.id.main_tab1_include01 : R.id.main_tab1_include02)
				.findViewById(id).performClick();
	}

	/** Starts the screen the app just asked for, with that intent. */
	static <T extends Activity> T follow(Class<T> cls) {
		// The intent comes from the launcher, since the exam tab runs inside it. The class is
		// checked before anything is built, so a tap that opens the wrong screen fails here and
		// not later.
		Intent intent = next(MainTabActivity.instance);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the new activity through creation to a visible, resumed state, with the same
		// intent the app built, so its extras reach it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static String text(View root, int id) {
		// The cast assumes the id belongs to a TextView; any other view type throws a
		// ClassCastException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String title(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.header_title);
	}

	/** A practice set, once its questions are in. */
	static MainTab1LianXiActivity practice(String expectedTitle) {
		// The title reads as current position over set size, for example 1/20. The wait also needs
		// the first page's fragment, since the questions arrive after the screen opens.
		MainTab1LianXiActivity lx = follow(MainTab1LianXiActivity.class);
		idleUntil(() -> title(lx).equals(expectedTitle) && page(lx, 0) != null);
		return lx;
	}

	static View page(MainTab1LianXiActivity lx, int i) {
		// The tag is the one FragmentPagerAdapter gives its page fragments: the pager's id and the
		// page index. It is null for pages not yet created, so tests move the pager before reading
		// a far page such as index 19.
		android.support.v4.app.Fragment f = lx.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i);
		return f == null ? null : f.getView();
	}

	/** The rows an adapter view shows, one text block each (headers and footers left out). */
	static String rows(AdapterView<? extends ListAdapter> list) {
		// Adapter rows are read instead of the list's child views, so rows off screen are counted
		// too.
		StringBuilder sb = new StringBuilder();
		ListAdapter a = list.getAdapter();
		// Disabled positions are skipped, which is how header and footer items stay out. Each
		// row's text is flattened to one line, and each row ends with a newline.
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.isEnabled(i))
				sb.append(texts(a.getView(i, null, list)).trim().replace('\n', ' ')).append('\n');
		return sb.toString();
	}

	static int count(String rows) {
		// The isEmpty check is needed because splitting an empty string gives one empty element,
		// which would count as one row. The trailing newline that rows adds leaves no empty
		// element at the end.
		return rows.isEmpty() ? 0 : rows.split("\n").length;
	}

	/** This device's answers the server has stored. */
	int stored(String key) throws Exception {
		int n = 0;
		// The server's rows are read while holding the lock on ApiServer.data, the same lock taken
		// wherever these tests change those rows.
		synchronized (ApiServer.data) {
			// Rows without an onlyToken give an empty string and never match, since this test's
			// token always starts with "exam-".
			JSONArray all = ApiServer.rows(key);
			for (int i = 0; i < all.length(); i++)
				n += all.getJSONObject(i).optString("onlyToken").equals(token) ? 1 : 0;
		}
		return n;
	}

	/** The right option of a question, as the bank holds it. */
	static String correct(String stem) throws Exception {
		// The stem shown on the page is looked up by the bank's title field. The correc field
		// holds a letter that option turns into a view id.
		synchronized (ApiServer.data) {
			return ApiServer.find(ApiServer.rows("questions"), "title", stem).getString("correc");
		}
	}

	static int option(String letter) {
		// The letter's place in "ABCD" picks the view id, so "C" gives selectC. A letter outside A
		// to D gives -1 and the array access throws.
		return new int[] { R.id.tab1_lianxi_selectA, R.id.tab1_lianxi_selectB, R.id.tab1_lianxi_selectC,
				R.id.tab1_lianxi_selectD }["ABCD".indexOf(letter)];
	}

	static TextView dialogText(int id) {
		// This reads from the most recently created dialog, so it finds the submit or exit dialog
		// only while no later dialog has been made.
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	void submit(int type, String total, int seconds) throws Exception {
		// Posts a finished exam straight to the server for this device, with no answers right.
		// totalProblem is a comma-separated list of question ids, and whenUsed is in seconds. The
		// tests below show the stored score growing with the number of ids.
		post("/api/Subjects/submission", "type", "" + type, "onlyToken", token, "erroProblem", "", "totalProblem", total,
				"trueNum", "0", "whenUsed", "" + seconds, "driverTypeId", "6");
	}

	@Test
	public void subjectChooserSwapsSubjects() {
		MainTab1FragmentActivity tab = examTab();
		MainTabActivity main = MainTabActivity.instance;
		assertEquals("科目一  ∨", main.title.getText().toString());
		main.title.performClick();
		// The view with id 10086 is the overlay the title click shows. It holds the choices and
		// also covers the space beside them.
		View chooser = tab.findViewById(10086);
		assertTrue(shown(tab).contains("科目四\n新手上路"));
		// The tap lands on the overlay itself, outside any choice, so the subject must stay 科目一.
		chooser.performClick(); // a tap beside the choices only hides them
		assertEquals(View.GONE, chooser.getVisibility());
		assertEquals("科目一  ∨", main.title.getText().toString());

		choose(tab, R.id.kemusi);
		assertEquals("科目四  ∨", main.title.getText().toString());
		// Choosing 科目四 writes the static TiMuType that later practice screens read.
		assertEquals(4, MainTab1LianXiActivity.TiMuType);
		idleUntil(() -> shown(tab).contains("  科四考规") && !shown(tab).contains("科一考规"));
		choose(tab, R.id.kemuer);
		assertEquals("科目二  ∨", main.title.getText().toString());
		// 科目二 shows videos and not question buttons, so its video count is what shows the swap
		// finished.
		idleUntil(() -> shown(tab).contains("共5个视频"));
		choose(tab, R.id.kemusan);
		// The title check sits inside the wait along with the content, since the title may change
		// after the content does.
		idleUntil(() -> shown(tab).contains("科目三考试视频") && main.title.getText().toString().equals("科目三  ∨"));
		choose(tab, R.id.xinshoushanglu);
		assertEquals("新手上路  ∨", main.title.getText().toString());
		assertTrue(shown(tab).contains("驾照年审"));
		// 科目二, 科目三 and 新手上路 leave TiMuType as 科目四 set it; only 科目一 sets it back to 1.
		assertEquals(4, MainTab1LianXiActivity.TiMuType);
		choose(tab, R.id.kemuyi);
		assertEquals(1, MainTab1LianXiActivity.TiMuType);
		assertTrue(shown(tab).contains("  科一考规") && !shown(tab).contains("驾照年审"));
	}

	@Test
	public void practiceMarksAnswersRecordsThemAndCountsThem() throws Exception {
		MainTab1FragmentActivity tab = examTab();
		// A new token has no answers, so all 22 questions of the subject count as not answered
		// yet.
		assertTrue(shown(tab).contains("0\n答对题\n0\n答错题\n22\n未答题"));
		tap(tab, 1, R.id.tab1_sequence_practice); // 顺序练习
		MainTab1LianXiActivity lx = practice("1/20");
		View q1 = page(lx, 0), q2 = page(lx, 1);
		assertEquals("驾驶机动车在道路上违反道路交通安全法的行为，属于什么行为？", text(q1, R.id.tab1_lianxi_timu));
		assertEquals("违章行为", text(q1, R.id.tab1_lianxi_selectA));
		q1.findViewById(R.id.tab1_lianxi_selectA).performClick(); // wrong: B is right
		// A wrong pick turns red and the right option turns green, so both colours are checked on
		// the same page.
		assertEquals(Color.RED, ((TextView) q1.findViewById(R.id.tab1_lianxi_selectA)).getCurrentTextColor());
		assertEquals(Color.GREEN, ((TextView) q1.findViewById(R.id.tab1_lianxi_selectB)).getCurrentTextColor());
		assertTrue(q1.findViewById(R.id.tab1_lianxi_show_snswer).isShown());
		assertEquals("违反道路交通安全法的行为属于违法行为。", text(q1, R.id.tab1_lianxi_timu_explain));
		assertEquals(6, ((ViewGroup) q1.findViewById(R.id.tab1_lianxi_level_ll)).getChildCount()); // label + 5 stars
		// After an answer, every option is locked, including the ones not picked, so a second tap
		// cannot change the answer.
		assertFalse(q1.findViewById(R.id.tab1_lianxi_selectD).isEnabled());
		q2.findViewById(R.id.tab1_lianxi_selectB).performClick(); // right
		assertEquals(Color.GREEN, ((TextView) q2.findViewById(R.id.tab1_lianxi_selectB)).getCurrentTextColor());
		// A right answer leaves the explanation hidden; only a wrong one shows it.
		assertFalse(q2.findViewById(R.id.tab1_lianxi_show_snswer).isShown());
		assertFalse(q2.findViewById(R.id.tab1_lianxi_selectA).isEnabled());
		// Reopening the tab before both answers reach the server could read stale counts. The
		// lambda wraps the checked exception because idleUntil's condition cannot throw one.
		idleUntil(() -> {
			try {
				return stored("answers") == 2;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// With one answer right and one wrong, the counts go 0, 0, 22 to 1, 1, 20.
		MainTab1FragmentActivity again = examTab();
		assertTrue(shown(again).contains("1\n答对题\n1\n答错题\n20\n未答题"));
	}

	@Test
	public void practiceSetsFollowTheButtons() {
		MainTab1FragmentActivity tab = examTab();
		tap(tab, 1, R.id.tab1_random_review); // 随机练习
		// Random practice changes the static is_random, which freshDevice puts back to 1 for the
		// next test.
		MainTab1LianXiActivity random = practice("1/20");
		assertEquals(2, MainTab1LianXiActivity.is_random);
		TextView share = (TextView) random.findViewById(R.id.header_right); // a practice set's header shares
		assertEquals("分享", share.getText().toString());
		share.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DpShareDialog && ShadowDialog.getLatestDialog().isShowing());
		tap(tab, 1, R.id.tab1_conundrum_gongke); // 难题攻克: four stars or more
		// The title's total shows the size of each set: 20 in order or at random, 6 hard questions
		// and 4 often missed in 科目一.
		MainTab1LianXiActivity hard = practice("1/6");
		// Only hard-question pages show the nanti header, so its presence shows the set's kind
		// reached the pages.
		assertTrue(page(hard, 0).findViewById(R.id.tab1_lianxi_nanti_use).isShown());
		tap(tab, 1, R.id.tab1_easy_wrong_collection); // 易错题集: answered wrong half the time
		practice("1/4");
		choose(tab, R.id.kemusi);
		idleUntil(() -> shown(tab).contains("  科四考规"));
		tap(tab, 1, R.id.tab1_conundrum_gongke);
		// The hard set is fetched again for 科目四 and holds 4 questions; its first stem only needs
		// to be there.
		MainTab1LianXiActivity hard4 = practice("1/4");
		assertTrue(text(page(hard4, 0), R.id.tab1_lianxi_timu).length() > 0);
	}

	@Test
	public void favouriteTogglesAndListsUnderMyFavourites() throws Exception {
		MainTab1FragmentActivity tab = examTab();
		tap(tab, 1, R.id.tab1_sequence_practice);
		MainTab1LianXiActivity lx = practice("1/20");
		TextView star = (TextView) lx.findViewById(R.id.main_tab1_favorite_btn);
		assertEquals("收藏", star.getText().toString());
		// The button's text changes at once, while the server's confirmation comes later as a
		// toast, which is waited for before the list is opened.
		star.performClick();
		assertEquals("已收藏", star.getText().toString());
		idleUntil(() -> "收藏成功!".equals(toast()));
		click(tab, R.id.mian_tab1_my_favorite_btn);
		MainTab1MyErrorTi favs = follow(MainTab1MyErrorTi.class);
		// The favourites list comes from the server, so its total is waited for before the rows
		// are read.
		idleUntil(() -> shown(favs).contains("共1题"));
		assertEquals("我的收藏", title(favs));
		assertTrue(shown(favs).contains("全部收藏"));
		// Favourites are grouped by category: one row per category, with its number, name and
		// count.
		assertEquals("1 道路交通安全法律法规 1题\n", rows((AdapterView<ListAdapter>) favs.findViewById(R.id.xListView)));

		tap(tab, 1, R.id.tab1_sequence_practice); // the question comes back favoured
		// A newly opened set marks the question as favoured from the server's record, not from the
		// previous screen.
		MainTab1LianXiActivity again = practice("1/20");
		TextView star2 = (TextView) again.findViewById(R.id.main_tab1_favorite_btn);
		assertEquals("已收藏", star2.getText().toString());
		star2.performClick();
		assertEquals("收藏", star2.getText().toString());
		idleUntil(() -> "已取消收藏!".equals(toast()));
		click(tab, R.id.mian_tab1_my_favorite_btn);
		MainTab1MyErrorTi none = follow(MainTab1MyErrorTi.class);
		// Un-favouring is also sent to the server, so the reopened list reads 共0题.
		idleUntil(() -> shown(none).contains("共0题"));
	}

	@Test
	public void wrongQuestionsGroupByCategoryAndPractiseIt() throws Exception {
		// Marks questions 1, 4 and 5 wrong for this device before any screen opens, so the wrong
		// list is built from these rows alone.
		for (String q : new String[] { "1", "4", "5" })
			post("/api/Subjects/answer", "type", "1", "onlyToken", token, "questionsId", q, "isTrue", "2", "driverTypeId", "6");
		// Question 2 is answered right, so it stays out of the wrong list and the total is 3, not
		// 4.
		post("/api/Subjects/answer", "type", "1", "onlyToken", token, "questionsId", "2", "isTrue", "1", "driverTypeId", "6");
		MainTab1FragmentActivity tab = examTab();
		click(tab, R.id.mian_tab1_my_error_ti_btn);
		MainTab1MyErrorTi wrong = follow(MainTab1MyErrorTi.class);
		idleUntil(() -> shown(wrong).contains("共3题"));
		assertEquals("我的错题", title(wrong));
		AdapterView<ListAdapter> list = (AdapterView<ListAdapter>) wrong.findViewById(R.id.xListView);
		// Question 1 falls under the first category and questions 4 and 5 under 交通信号, which gives
		// the counts 1 and 2.
		assertEquals("1 道路交通安全法律法规 1题\n2 交通信号 2题\n", rows(list));
		// Position 0 is the list header, so position 2 is the second category.
		list.performItemClick(null, 2, 0); // row 2 after the list's header: 交通信号
		MainTab1LianXiActivity lx = practice("1/3");
		assertEquals("路口交通信号灯为黄灯持续闪烁时，表示什么？", text(page(lx, 0), R.id.tab1_lianxi_timu));
	}

	@Test
	public void mockExamTimesAsksAndScores() throws Exception {
		MainTab1FragmentActivity tab = examTab();
		tap(tab, 2, R.id.tab1_sequence_practice); // 模拟考试
		// Row 2's first button opens the mock exam's start screen, whose two buttons both open a
		// 20-question set.
		MainTab1MoNiKaoShi moni = follow(MainTab1MoNiKaoShi.class);
		moni.findViewById(R.id.main_tab1_monikaoshi_btn01).performClick();
		MainTab1LianXiActivity quit = practice("1/20");
		// With nothing answered, back closes the set at once and shows no dialog.
		quit.onBackPressed(); // nothing answered: leaves without asking
		assertTrue(quit.isFinishing());

		moni.findViewById(R.id.main_tab1_monikaoshi_btn02).performClick();
		MainTab1LianXiActivity exam = practice("1/20");
		assertEquals("交卷", text(exam.getWindow().getDecorView(), R.id.header_right));
		// The timer text changes while the looper idles, which shows the exam's clock is running
		// before any answer.
		idleUntil(() -> text(exam.getWindow().getDecorView(), R.id.tab1_lianxi_show_timer).startsWith("44 : 5"));
		View q = page(exam, 0);
		// The right letter comes from the bank, so the answer counts as right whichever question
		// the set shows first.
		q.findViewById(option(correct(text(q, R.id.tab1_lianxi_timu)))).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		exam.onBackPressed(); // answered: asks first
		// After one answer, back shows the exit dialog with the number answered.
		assertEquals("您已经回答了 1 道题目,确定放弃本次考试吗?", dialogText(R.id.kaoshi_exit_dialog_dati_count).getText().toString());
		assertEquals("退出", dialogText(R.id.kaoshi_dialog_exit_btn).getText().toString());
		assertEquals("继续答题", dialogText(R.id.kaoshi_dialog_continue_btn).getText().toString());
		// 继续答题 closes the dialog and leaves the exam running.
		dialogText(R.id.kaoshi_dialog_continue_btn).performClick();
		assertFalse(exam.isFinishing());
		exam.findViewById(R.id.header_right).performClick(); // 交卷
		// The submit dialog reuses the same view ids, and counts what is left: 20 minus 1 answered
		// gives 19.
		assertEquals("您还有19 道题目未做", dialogText(R.id.kaoshi_exit_dialog_dati_count).getText().toString());
		// On the submit dialog, the exit button submits: the exam closes and the score screen is
		// asked for.
		dialogText(R.id.kaoshi_dialog_exit_btn).performClick();
		idleUntil(exam::isFinishing);
		MainTab1KaoShiScore score = follow(MainTab1KaoShiScore.class);
		// Each question is worth 100 / 20 = 5 points, so 1 right gives 5.
		assertTrue(shown(score).contains("本次成绩：5 分")); // 1 of 20 right
		assertTrue(shown(score).matches("(?s).*用时：0分\\d+秒.*"));
	}

	@Test
	public void examRecordsListThisDevicesRecordsOfTheSubject() throws Exception {
		// Three records from the server alone: 科目一 with 3 and 6 question ids, and 科目四 with 1.
		submit(1, "1,2,3", 65);
		submit(1, "1,2,3,4,5,6", 70);
		submit(4, "13", 30);
		MainTab1FragmentActivity tab = examTab();
		tap(tab, 2, R.id.tab1_random_review); // 考试记录
		MainTab1KaoShiLog log = follow(MainTab1KaoShiLog.class);
		// Six ids give 6 × 5 = 30 points and three give 15, so the best of 科目一 is 30.
		idleUntil(() -> shown(log).contains("历史最高成绩   30 分,查看排名")); // a score is out of 20 questions
		String rows = rows((AdapterView<ListAdapter>) log.findViewById(R.id.xlistView));
		assertEquals(2, count(rows));
		// The 30-point record took 70 seconds, shown as 1分10秒, and is listed first.
		assertTrue(rows.startsWith("30分 1分10秒 马路杀手"));
		choose(tab, R.id.kemusi);
		idleUntil(() -> shown(tab).contains("  科四考规"));
		tap(tab, 2, R.id.tab1_random_review);
		MainTab1KaoShiLog log4 = follow(MainTab1KaoShiLog.class);
		// The single 科目四 record has one id, so its best is 1 × 5 = 5.
		idleUntil(() -> shown(log4).contains("历史最高成绩   5 分"));
		assertEquals(1, count(rows((AdapterView<ListAdapter>) log4.findViewById(R.id.xlistView))));
		// A further reply handed to the screen's msg adds its record to the one already listed.
		// Its record lacks keys the server's records carry.
		log4.msg(reply(1, "{\"code\":0,\"msg\":\"\",\"max_fraction\":5,\"success_info\":[{\"id\":9,\"type\":4,"
				+ "\"fraction\":5,\"createdTime\":1700000000,\"whenUsed\":70}]}")); // a record with fewer keys
		assertEquals(2, count(rows((AdapterView<ListAdapter>) log4.findViewById(R.id.xlistView))));
	}

	@Test
	public void scoreRankingByPeriodWithOwnRecord() throws Exception {
		// The ranking shows the signed-in user's own record, so a user is signed in first.
		signIn("13800000001", "123456");
		// The token is set again after signing in so that this device's records stay apart from
		// earlier tests.
		UserManager.getInstance().getUserInfo().setOnlyToken(token);
		MainTab1FragmentActivity tab = examTab();
		tap(tab, 2, R.id.tab1_zhuanxiang_practice); // 成绩排行
		MainTab1ScoreTop top = follow(MainTab1ScoreTop.class);
		AdapterView<ListAdapter> list = (AdapterView<ListAdapter>) top.findViewById(R.id.xListView);
		idleUntil(() -> rows(list).contains("阿华 86分   30 分 00 秒"));
		View self = top.findViewById(R.id.score_top_self_include);
		// Before any exam, the own-record panel shows the user's name with the no-score text.
		assertTrue(self.isShown() && texts(self).contains("小明\n还没有考试成绩"));

		// Twenty ids give 20 × 5 = 100 points, in 1 second, which puts this record at the top of
		// today's list.
		submit(1, "1,2,3,4,5,6,7,8,9,10,11,12,25,26,27,28,29,30,31,32", 1);
		tap(tab, 2, R.id.tab1_zhuanxiang_practice);
		MainTab1ScoreTop top2 = follow(MainTab1ScoreTop.class);
		AdapterView<ListAdapter> list2 = (AdapterView<ListAdapter>) top2.findViewById(R.id.xListView);
		// The top row must be this record, shown as 00 分 01 秒.
		idleUntil(() -> rows(list2).startsWith("驾考学员 100分   00 分 01 秒"));
		assertTrue(texts(top2.findViewById(R.id.score_top_self_include)).contains("小明\n100分   00 分 01 秒\n第 1 名"));
		// The 98-point record is older than today, so it stays out of the daily list and appears
		// only once the week is chosen.
		assertFalse(rows(list2).contains("21 分 40 秒")); // 小明's 98 of three days ago
		top2.findViewById(R.id.main_tab1_score_top_week).performClick();
		idleUntil(() -> rows(list2).contains("小明 98分   21 分 40 秒") && shown(top2).contains("本周排行榜"));
		top2.findViewById(R.id.main_tab1_score_top_month).performClick();
		// The month list has its own rows: the 74-point row comes in and the rows taking 20
		// minutes are gone.
		idleUntil(() -> rows(list2).contains("阿华 74分   40 分 00 秒") && !rows(list2).contains("20 分 00 秒"));
		top2.findViewById(R.id.main_tab1_score_top_total).performClick();
		idleUntil(() -> rows(list2).contains("小明 100分   20 分 00 秒") && shown(top2).contains("总榜"));
	}

	@Test
	public void scoreRankingLoadsPagesOfTwenty() throws Exception {
		// 21 records, each one question of 科目四, with times from 100 to 120 seconds, more than one
		// page of 20.
		for (int i = 0; i < 21; i++)
			submit(4, "13", 100 + i);
		MainTab1LianXiActivity.TiMuType = 4;
		// Started directly, without the launcher, since only the subject in TiMuType matters here.
		MainTab1ScoreTop top = start(MainTab1ScoreTop.class, null); // today's list: all 21 and more
		AdapterView<ListAdapter> list = (AdapterView<ListAdapter>) top.findViewById(R.id.xListView);
		idleUntil(() -> count(rows(list)) == 20);
		// The footer is the adapter's last item; its hint view is the load-more button.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_hint_textview);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// The first tap loads a second page, so more than 20 rows show.
		idleUntil(() -> count(rows(list)) > 20);
		footer.performClick();
		// The second tap asks for a page past the end. The reply hides the footer and no further
		// page is offered.
		idleUntil(() -> footer.getVisibility() == View.GONE); // 10012 past the end
	}

	/** Taps each of the screen's fourteen categories: each opens questions of its own. */
	static void everyCategoryHasItsQuestions(MainTab1ZhuanXiangLianXi zx) throws Exception {
		// Seven rows of two buttons each make the fourteen categories.
		int[] rows = { R.id.tab1_zhuanxiang_include01, R.id.tab1_zhuanxiang_include02, R.id.tab1_zhuanxiang_include03,
				R.id.tab1_zhuanxiang_include04, R.id.tab1_zhuanxiang_include05, R.id.tab1_zhuanxiang_include06,
				R.id.tab1_zhuanxiang_include07 };
		for (int row : rows)
			for (int id : new int[] { R.id.tab1_zhuanxiang_text01, R.id.tab1_zhuanxiang_text02 }) {
				zx.findViewById(row).findViewById(id).performClick();
				// Each button starts a practice set with the category id in its intent's "id"
				// extra.
				MainTab1LianXiActivity lx = follow(MainTab1LianXiActivity.class);
				idleUntil(() -> page(lx, 0) != null);
				String stem = text(page(lx, 0), R.id.tab1_lianxi_timu);
				boolean ofCategory = false; // stems may repeat across categories
				synchronized (ApiServer.data) {
					for (int i = 0; i < ApiServer.rows("questions").length(); i++) {
						JSONObject q = ApiServer.rows("questions").getJSONObject(i);
						// The check passes if any bank question has the shown stem and the
						// category from the intent. Matching by stem alone would pass even when
						// the set came from another category.
						ofCategory |= q.getString("title").equals(stem) && q.getString("sid").equals(lx.getIntent().getStringExtra("id"));
					}
				}
				assertTrue(stem, ofCategory);
			}
	}

	@Test
	public void specialPracticeByCategoryAndSigns() throws Exception {
		MainTab1FragmentActivity tab = examTab();
		tap(tab, 1, R.id.tab1_zhuanxiang_practice); // 专项练习
		MainTab1ZhuanXiangLianXi zx = follow(MainTab1ZhuanXiangLianXi.class);
		// The category list and the sign classes arrive in separate replies, so the wait covers
		// one item from each.
		idleUntil(() -> shown(zx).contains("地方试题") && shown(zx).contains("指示标志\n4张图片"));
		assertTrue(shown(zx).contains("道路交通安全法律法规\n交通信号\n"));
		everyCategoryHasItsQuestions(zx);
		zx.findViewById(R.id.tab1_zhuanxiang_include07).findViewById(R.id.tab1_zhuanxiang_text02).performClick();
		// 地方试题 is the last button and holds one question.
		MainTab1LianXiActivity lx = practice("1/1"); // 地方试题
		// The category id travels as a string extra, here "14".
		assertEquals("14", lx.getIntent().getStringExtra("id"));
		// Answering from inside a category set is also stored for this device, counted as one
		// answer.
		page(lx, 0).findViewById(option(correct(text(page(lx, 0), R.id.tab1_lianxi_timu)))).performClick();
		idleUntil(() -> {
			try {
				return stored("answers") == 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		choose(tab, R.id.kemusi);
		idleUntil(() -> shown(tab).contains("  科四考规"));
		tap(tab, 1, R.id.tab1_zhuanxiang_practice);
		MainTab1ZhuanXiangLianXi zx4 = follow(MainTab1ZhuanXiangLianXi.class);
		// The 科目四 category names replace the 科目一 names on the same buttons, and the same check
		// runs over all fourteen.
		idleUntil(() -> shown(zx4).contains("违法行为综合判断\n安全行车常识\n") && shown(zx4).contains("文明驾驶常识"));
		everyCategoryHasItsQuestions(zx4);
	}

	@Test
	public void answerTipsOpenTheirPages() {
		MainTab1FragmentActivity tab = examTab();
		click(tab, R.id.mian_tab1_dati_jiqiao_btn);
		MainTab1DaTiJiQiaoActivity tips = follow(MainTab1DaTiJiQiaoActivity.class);
		idleUntil(() -> shown(tips).contains("标志标线速记") && shown(tips).contains("禁令标志\n4张图片"));
		// The sixth tip button stays hidden when the reply has fewer tips.
		assertFalse(tips.findViewById(R.id.dati_jiqiao_text06).isShown());
		tips.findViewById(R.id.dati_jiqiao_text02).performClick();
		// A tip opens the web screen, taking the tip's name as its title and the server's page as
		// its URL.
		Intent page = next(tips);
		assertEquals(Tab3MainWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("巧记罚款题", page.getStringExtra("title"));
		assertEquals(ApiServer.BASE + "/page/skill2", page.getStringExtra("url"));
	}

	@Test
	public void examRulesLoadTheirPageAndShare() throws Exception {
		MainTab1FragmentActivity tab = examTab();
		click(tab, R.id.tab1_item_kaogui_tv);
		MainTab1KaoGuiActivity rules = follow(MainTab1KaoGuiActivity.class);
		// The title comes from the static kaogui_title, which freshDevice sets to 科一考规.
		assertEquals("科一考规", title(rules));
		WebView web = (WebView) rules.findViewById(R.id.tab1_kaogui_webview);
		idleUntil(() -> (ApiServer.BASE + "/page/kaogui1").equals(shadowOf(web).getLastLoadedUrl()));
		// The page is fetched from the test server to check that the WebView's URL points at the
		// rules text and not just at any address.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("90分及格"));
		}
		rules.findViewById(R.id.header_right).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof DpShareDialog && share.isShowing());
		// Subject two's rules button has another id and sits in its own fragment.
		choose(tab, R.id.kemuer); // subject two's rules come from /tips
		idleUntil(() -> shown(tab).contains("共5个视频"));
		click(tab, R.id.tab1_item2_kaogui_tv);
		MainTab1KaoGuiActivity rules2 = follow(MainTab1KaoGuiActivity.class);
		assertEquals("科二考规", title(rules2));
		WebView web2 = (WebView) rules2.findViewById(R.id.tab1_kaogui_webview);
		idleUntil(() -> (ApiServer.BASE + "/page/kaogui2").equals(shadowOf(web2).getLastLoadedUrl()));
	}

	@Test
	public void subjectTwoAndThreeVideosReloadAndPlay() throws Exception {
		MainTab1FragmentActivity tab = examTab();
		choose(tab, R.id.kemuer);
		idleUntil(() -> shown(tab).contains("共5个视频"));
		View item2 = visible(tab.getWindow().getDecorView(), R.id.refresh_view);
		// The grid is found inside the pull-to-refresh layout, which later receives the drag.
		AdapterView<ListAdapter> grid = (AdapterView<ListAdapter>) item2.findViewById(R.id.tab1_kemuyi_GridView);
		assertEquals(5, count(rows(grid)));
		// A tap on the second video asks the system to play its file by URL and MIME type, not
		// through the app's player.
		grid.performItemClick(null, 1, 0);
		Intent player = next(tab);
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("http://files.example/video/2.mp4 video/mp4", player.getData() + " " + player.getType());
		// A copy of the first movie with a new id and name is added on the server, so a reload has
		// one more video to find.
		JSONObject added = new JSONObject(ApiServer.rows("movies").getJSONObject(0).toString()).put("id", 99).put("name", "模拟灯光");
		synchronized (ApiServer.data) {
			ApiServer.rows("movies").put(added);
		}
		try {
			long t = SystemClock.uptimeMillis();
			// A press at y 100 and a release at y 400 make a 300-pixel downward drag, which the
			// refresh layout takes as a pull to reload.
			item2.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			item2.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0)); // pull down
			idleUntil(() -> shown(tab).contains("共6个视频") && count(rows(grid)) == 6);
		} finally {
			// The added movie is always removed, even if the wait fails, so later tests still see
			// 5 videos.
			synchronized (ApiServer.data) {
				ApiServer.rows("movies").remove(ApiServer.rows("movies").length() - 1);
			}
		}
		choose(tab, R.id.kemusan);
		idleUntil(() -> shown(tab).contains("科目三考试视频") && shown(tab).contains("上车准备"));
		AdapterView<ListAdapter> grid3 = (AdapterView<ListAdapter>) visible(tab.getWindow().getDecorView(), R.id.tab1_kemuyi_GridView);
		// In 科目三, tapping a video opens the app's own player screen with the video's URL.
		grid3.performItemClick(null, 0, 0);
		PlayVideo play = follow(PlayVideo.class);
		assertEquals("http://files.example/video/6.mp4", shadowOf((VideoView) play.findViewById(R.id.videoview)).getVideoURIString());
	}

	@Test
	public void newbieGuideShowsItsItemsAndThePage() {
		MainTab1FragmentActivity tab = examTab();
		choose(tab, R.id.xinshoushanglu);
		assertTrue(shown(tab).contains(" 领证须知\n领取驾照时间地点\n驾照年审\n驾照遗失挂失\n驾照换证"));
		// The guide's page sits in a WebView inside the fragment and is found among the shown
		// views.
		WebView web = (WebView) visible(tab.getWindow().getDecorView(), R.id.tab3_webview);
		idleUntil(() -> (ApiServer.BASE + "/page/help2").equals(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void vipAndWishOpenTheirScreens() {
		MainTab1FragmentActivity tab = examTab();
		tap(tab, 2, R.id.tab1_conundrum_gongke); // VIP保过
		// follow checks the started screen and builds it, so opening VIP is proved without any
		// more checks.
		follow(VIPActivity.class);
		tap(tab, 2, R.id.tab1_easy_wrong_collection); // 考前许愿: the community category of sid 4
		// The wish needs a server reply before it can open its screen, so the test waits for a
		// started activity.
		idleUntil(() -> shadowOf(tab).peekNextStartedActivity() != null);
		Intent wish = next(tab);
		assertEquals(Tab2TopicActivity.class.getName(), wish.getComponent().getClassName());
		String[] data = wish.getStringArrayExtra("data");
		// The data array holds the category's fields; position 1 is its name and position 2 its id
		// as a string.
		assertEquals("考前许愿", data[1]);
		assertEquals("4", data[2]);
	}

	@Test
	public void topicPictureFollowsItsFlag() {
		Bundle b = new Bundle();
		b.putInt("flag", 0);
		// Each flag picks a title and a background drawable; flag 0 gives 答题技巧 with topicdetails3.
		Tab1KaoJiaZhaoTopicDetails zero = start(Tab1KaoJiaZhaoTopicDetails.class, b);
		assertEquals("答题技巧", title(zero));
		assertEquals(R.drawable.topicdetails3, shadowOf(zero.findViewById(R.id.tab1_kaojiazhao_details_btn).getBackground()).getCreatedFromResId());
		// The same bundle is reused with its flag overwritten before the second screen starts.
		b.putInt("flag", 3);
		Tab1KaoJiaZhaoTopicDetails three = start(Tab1KaoJiaZhaoTopicDetails.class, b);
		assertEquals("", title(three));
		assertEquals(R.drawable.topicdetails4, shadowOf(three.findViewById(R.id.tab1_kaojiazhao_details_btn).getBackground()).getCreatedFromResId());
	}

	/** A set opened without extras (顺序练习) made erroProblem only with extras: 交卷 at its end threw. */
	@Test
	public void submittingAPlainSetAtItsEndScoresIt() {
		MainTab1FragmentActivity tab = examTab();
		tap(tab, 1, R.id.tab1_sequence_practice);
		MainTab1LianXiActivity lx = practice("1/20");
		((android.support.v4.view.ViewPager) lx.findViewById(R.id.vp)).setCurrentItem(19);
		assertEquals("20/20", title(lx));
		// Answering the last question opens the submit prompt without waiting for 交卷.
		page(lx, 19).findViewById(R.id.tab1_lianxi_selectA).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		// One of 20 answered leaves 19 unanswered in the prompt.
		assertEquals("已至最后一题,你还有19 道题目未做,确定交卷吗?", dialogText(R.id.kaoshi_exit_dialog_dati_count).getText().toString());
		dialogText(R.id.kaoshi_dialog_exit_btn).performClick();
		idleUntil(lx::isFinishing);
		MainTab1KaoShiScore score = follow(MainTab1KaoShiScore.class);
		assertTrue(shown(score).contains("本次成绩：0 分"));
	}

	/** A new session's first request sent an empty onlyToken, so it read another device's records. */
	@Test
	public void aNewSessionsFirstRequestCarriesTheDeviceToken() throws Exception {
		// A fresh user entity has no token, the state a new session starts in.
		UserManager.getInstance().setUserInfo(new UserInfoEntity());
		// The same device id the app reads is used to store a favourite for this device on the
		// server.
		String device = SystemUtil.getIMEI(null);
		post("/api/Subjects/collection", "type", "1", "onlyToken", device, "questionId", "7", "method", "1", "driverTypeId", "6");
		// The favourites screen opens with an empty bundle. The wait passes only if its first
		// request carries this device's id, since that is the only favourite stored under it.
		MainTab1MyErrorTi favs = start(MainTab1MyErrorTi.class, new Bundle());
		idleUntil(() -> shown(favs).contains("安全行车文明驾驶"));
	}

	/** A reply as the request hands it to a screen's handler. */
	static Message reply(int what, String json) {
		// Screens read the reply's JSON from the "value" string of the message's data bundle;
		// getData creates the bundle if the message has none.
		Message m = new Message();
		m.what = what;
		m.getData().putString("value", json);
		return m;
	}

	/** The subject fragment last added to the exam tab. */
	static BaseFragment subject(MainTab1FragmentActivity tab) {
		// Subject fragments are added to the container with id 10010, so whichever fragment is
		// there now is the current subject.
		return (BaseFragment) tab.getSupportFragmentManager().findFragmentById(10010);
	}

	/** 考前许愿's category without an img sized its array by key count and threw in subjects one and four. */
	@Test
	public void wishOpensItsCategoryWhenTheReplyLacksAKey() {
		MainTab1FragmentActivity tab = examTab();
		// The category has no img key, and the same reply is handed to 科目一 and 科目四.
		String json = "{\"code\":0,\"msg\":\"\",\"success_info\":[{\"id\":4,\"name\":\"考前许愿\",\"sid\":1,"
				+ "\"createdTime\":1700000000,\"content\":\"许个愿\",\"totalTopic\":3,\"totalUser\":2}]}";
		for (int id : new int[] { R.id.kemuyi, R.id.kemusi }) {
			choose(tab, id);
			// A reply with what 2 goes straight to the fragment's handler, and opening the
			// category follows at once.
			subject(tab).msg(reply(2, json));
			String[] data = next(tab).getStringArrayExtra("data");
			// Position 7 of the data array reads 2 from this reply.
			assertEquals("考前许愿 2", data[1] + " " + data[7]);
		}
	}

	/** A first reply of 20 videos left the grid without its adapter; a video without fav threw. */
	@Test
	public void videoGridsShowAFullFirstPage() throws Exception {
		synchronized (ApiServer.data) {
			for (int i = 0; i < 40; i++) {
				// Forty copies with ids from 1000, split by i % 2 between sid 2 and sid 3, give 20
				// more videos to each of 科目二 and 科目三.
				JSONObject m = new JSONObject(ApiServer.rows("movies").getJSONObject(0).toString()).put("id", 1000 + i).put("sid", 2 + i % 2);
				// The copies carry no fav key.
				m.remove("fav");
				ApiServer.rows("movies").put(m);
			}
		}
		try {
			MainTab1FragmentActivity tab = examTab();
			choose(tab, R.id.kemuer);
			// 5 videos on the server plus 20 added gives 25 in the count, while the grid's first
			// page shows 20.
			idleUntil(() -> shown(tab).contains("共25个视频"));
			assertEquals(20, count(rows((AdapterView<ListAdapter>) visible(tab.getWindow().getDecorView(), R.id.tab1_kemuyi_GridView))));
			choose(tab, R.id.kemusan);
			idleUntil(() -> shown(tab).contains("共25个视频") && shown(tab).contains("科目三考试视频"));
			assertEquals(20, count(rows((AdapterView<ListAdapter>) visible(tab.getWindow().getDecorView(), R.id.tab1_kemuyi_GridView))));
		} finally {
			synchronized (ApiServer.data) {
				// Removing from the end keeps earlier indexes unchanged while rows go, and only
				// rows with ids from 1000 go.
				for (int i = ApiServer.rows("movies").length() - 1; i >= 0; i--)
					if (ApiServer.rows("movies").getJSONObject(i).getInt("id") >= 1000)
						ApiServer.rows("movies").remove(i);
			}
		}
	}

	/** A first reply of 20 categories left the list without its adapter; a row without sidName threw. */
	@Test
	public void wrongListShowsAFullFirstPage() {
		// The first category has no sidName; the other 19 have one, which makes 20 rows.
		StringBuilder rows = new StringBuilder("{\"sid\":1,\"count\":1}");
		for (int i = 2; i <= 20; i++)
			rows.append(",{\"sid\":" + i + ",\"count\":1,\"sidName\":\"分类" + i + "\"}");
		// Created only, so the reply is handled before the screen starts and sends its own
		// request.
		ActivityController<MainTab1MyErrorTi> c = Robolectric.buildActivity(MainTab1MyErrorTi.class).create();
		// The reply with what 1 carries a total of 20 and a full page of rows.
		c.get().msg(reply(1, "{\"code\":0,\"msg\":\"\",\"total\":20,\"success_info\":[" + rows + "]}"));
		MainTab1MyErrorTi wrong = c.start().resume().visible().get();
		// The count line comes from the screen's own reply for this device, which has nothing
		// wrong yet.
		idleUntil(() -> shown(wrong).contains("共0题")); // this device's own reply: nothing wrong yet
		// The 20 rows given before the start are still listed after the screen's own reply.
		assertEquals(20, count(rows((AdapterView<ListAdapter>) wrong.findViewById(R.id.xListView))));
	}

	/** The last question's answer opened the submit dialog per message: two in a mock exam, more on 收藏. */
	@Test
	public void theLastQuestionAsksToSubmitOnce() throws Exception {
		MainTab1FragmentActivity tab = examTab();
		tap(tab, 2, R.id.tab1_sequence_practice);
		// Only the exam started from the mock exam's second button shows the submit prompt after
		// the last answer here.
		follow(MainTab1MoNiKaoShi.class).findViewById(R.id.main_tab1_monikaoshi_btn02).performClick();
		MainTab1LianXiActivity exam = practice("1/20");
		((android.support.v4.view.ViewPager) exam.findViewById(R.id.vp)).setCurrentItem(19);
		View q = page(exam, 19);
		q.findViewById(option(correct(text(q, R.id.tab1_lianxi_timu)))).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The shown-dialogs list counts every dialog shown so far, so one means the prompt opened
		// once.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		dialogText(R.id.kaoshi_dialog_continue_btn).performClick();
		// A favourite on the last question must not open the prompt again.
		exam.findViewById(R.id.main_tab1_favorite_btn).performClick();
		idleUntil(() -> "收藏成功!".equals(toast()));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/** An empty question list threw on data.get(0), as did 收藏 on a set with none; two options threw too. */
	@Test
	public void emptyAndTrueFalseSetsShow() {
		Bundle b = new Bundle();
		// An empty selectiveType and category "0" make a set that asks for a category with no
		// questions.
		b.putString("selectiveType", "");
		b.putString("id", "0"); // a category without questions: the server answers 10012
		MainTab1LianXiActivity lx = start(MainTab1LianXiActivity.class, b);
		// An empty question list goes straight to the handler and must leave the screen showing
		// nothing.
		lx.handler.sendMessage(reply(1, "{\"code\":0,\"msg\":\"\",\"success_info\":[]}"));
		shadowOf(Looper.getMainLooper()).idle();
		// A favourite tap with no question keeps the button's text unchanged.
		lx.findViewById(R.id.main_tab1_favorite_btn).performClick();
		assertEquals("收藏", text(lx.getWindow().getDecorView(), R.id.main_tab1_favorite_btn));
		// A true/false question: questions is a JSON string with only A and B, and A is right.
		lx.handler.sendMessage(reply(1, "{\"code\":0,\"msg\":\"\",\"success_info\":[{\"id\":7,\"title\":\"判断题\","
				+ "\"questions\":\"{\\\"A\\\":\\\"正确\\\",\\\"B\\\":\\\"错误\\\"}\",\"correc\":\"A\",\"type\":1,\"content\":\"\","
				+ "\"img\":\"\",\"starLevel\":1,\"sid\":1,\"isCollection\":0}]}"));
		idleUntil(() -> page(lx, 0) != null);
		// With two options, C stays empty, which gives the trailing space in the expected text.
		assertEquals("判断题 正确 错误 ", text(page(lx, 0), R.id.tab1_lianxi_timu) + " " + text(page(lx, 0), R.id.tab1_lianxi_selectA)
				+ " " + text(page(lx, 0), R.id.tab1_lianxi_selectB) + " " + text(page(lx, 0), R.id.tab1_lianxi_selectC));
	}

	/** Question pages and the newbie guide had no public no-arg constructor: recreating their screen threw. */
	@Test
	public void screensComeBackAfterRecreation() throws Exception {
		MainTab1FragmentActivity tab = examTab();
		tap(tab, 1, R.id.tab1_conundrum_gongke); // 难题攻克: its pages carry a header
		// Built from the launcher's intent, so recreate gets the same extras and fetches the same
		// set again.
		ActivityController<MainTab1LianXiActivity> c = Robolectric.buildActivity(MainTab1LianXiActivity.class,
				next(MainTabActivity.instance)).setup();
		idleUntil(() -> page(c.get(), 0) != null);
		String stem = text(page(c.get(), 0), R.id.tab1_lianxi_timu);
		// Recreation rebuilds the activity and its fragments, which need a public no-argument
		// constructor.
		c.recreate();
		MainTab1LianXiActivity lx = c.get();
		// The title 1/6 shows the hard set came back, so the pages carry the nanti header again.
		idleUntil(() -> title(lx).equals("1/6") && page(lx, 0) != null);
		View q = page(lx, 0);
		assertEquals(stem, text(q, R.id.tab1_lianxi_timu));
		assertTrue(q.findViewById(R.id.tab1_lianxi_nanti_use).isShown());
		// The right answer, from the bank, is still sent and stored after recreation.
		q.findViewById(option(correct(stem))).performClick();
		idleUntil(() -> {
			try {
				return stored("answers") == 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// Built on its own, not inside the launcher, so the chooser opens through ClickTab1Title
		// and not the launcher's title.
		ActivityController<MainTab1FragmentActivity> g = Robolectric.buildActivity(MainTab1FragmentActivity.class).setup();
		g.get().ClickTab1Title();
		g.get().findViewById(R.id.xinshoushanglu).performClick();
		// The guide fragment must be rebuilt after recreation and show its items again.
		g.recreate();
		idleUntil(() -> shown(g.get()).contains("驾照年审"));
	}

	/** Switching the ranking's period emptied its rows unannounced: a tap on a row still shown threw; a row
	 * with fewer than 14 keys threw too. */
	@Test
	public void rankingPeriodSwitchEmptiesTheListAtOnce() {
		MainTab1ScoreTop top = start(MainTab1ScoreTop.class, null);
		AdapterView<ListAdapter> list = (AdapterView<ListAdapter>) top.findViewById(R.id.xListView);
		idleUntil(() -> count(rows(list)) > 0);
		// Row index 2 is kept so the tap below lands where a row was drawn before the switch.
		View row = list.getChildAt(2);
		top.findViewById(R.id.main_tab1_score_top_total).performClick();
		long t = SystemClock.uptimeMillis(); // a tap on a row still shown, before the list is drawn again
		// The press and release are sent at that row's old place, 5 pixels below its top, before
		// the list is drawn again.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
		// The total list loads afterwards, and its 100-point row takes 20 minutes.
		idleUntil(() -> rows(list).contains("小明 100分   20 分 00 秒"));
		// A ranking row with only three keys; 90 seconds shows as 01 分 30 秒.
		top.msg(reply(1, "{\"code\":0,\"msg\":\"\",\"myRecord\":[],\"success_info\":[{\"fraction\":60,\"whenUsed\":90,\"userName\":\"新学员\"}]}"));
		assertTrue(rows(list).contains("新学员 60分   01 分 30 秒")); // a row with few keys
	}

	/** Special practice and the answer tips: a sign class without dlist or with fewer than four signs, a
	 * sign or tip missing a key, or a tips reply without its array threw. */
	@Test
	public void signClassesAndTipsShowWhatTheReplyHolds() {
		// The first class has no dlist and a total of 4; the second lists two signs with a total
		// of 2.
		String signs = "{\"code\":0,\"msg\":\"\",\"success_info\":[{\"id\":8,\"name\":\"手势信号\",\"sid\":0,\"content\":\"\","
				+ "\"images\":\"\",\"total\":4},{\"id\":9,\"name\":\"路面标线\",\"sid\":0,\"content\":\"\",\"images\":\"\","
				+ "\"total\":2,\"dlist\":[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}]}]}";
		MainTab1ZhuanXiangLianXi zx = start(MainTab1ZhuanXiangLianXi.class, null);
		// A reply with what 2 goes to the signs handler of the special practice screen.
		zx.msg(reply(2, signs));
		// The picture count comes from total, not from dlist's length, so the class without dlist
		// shows 4.
		assertTrue(shown(zx).contains("手势信号\n4张图片\n路面标线\n2张图片"));
		ActivityController<MainTab1DaTiJiQiaoActivity> c = Robolectric.buildActivity(MainTab1DaTiJiQiaoActivity.class).create();
		// Only created, so the tip, its empty reply and the signs reach the screen before it
		// starts.
		MainTab1DaTiJiQiaoActivity tips = c.get(); // these replies come before its own
		// A reply with a message and no success_info array.
		tips.msg(reply(1, "{\"code\":0,\"msg\":\"暂无数据\"}"));
		tips.msg(reply(1, "{\"code\":0,\"msg\":\"\",\"success_info\":[{\"id\":1,\"name\":\"巧记扣分题\"}]}"));
		tips.msg(reply(2, signs));
		// After starting, the screen's own replies arrive too; both the tip and the signs given
		// earlier are still shown.
		c.start().resume().visible();
		assertTrue(shown(tips).contains("巧记扣分题") && shown(tips).contains("手势信号\n4张图片\n路面标线\n2张图片"));
	}

	/** A pause without a stop released the player and resume only sought: the video stayed stopped. */
	@Test
	public void pausedVideoPlaysAgainOnResume() {
		Bundle b = new Bundle();
		b.putString("url", "http://files.example/video/6.mp4");
		// The player gets the video URL through its intent's "url" extra.
		ActivityController<PlayVideo> c = Robolectric.buildActivity(PlayVideo.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class).putExtras(b)).setup();
		// Pausing and resuming without a stop is what happens when the screen is only covered in
		// part.
		c.pause().resume();
		// START means the player was asked to play again after the resume.
		assertEquals(ShadowVideoView.START, shadowOf((VideoView) c.get().findViewById(R.id.videoview)).getCurrentVideoState());
	}
}
