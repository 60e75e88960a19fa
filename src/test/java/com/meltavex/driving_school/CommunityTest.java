/*
 * Drives the community tab, its category and topic detail screens, the car list, my messages and
 * the share callback under Robolectric, checking what the screens show against the server
 * replacement's data, fetched with post. Screens are reached by clicking the launcher's radio
 * buttons and reading the embedded activity from its LocalActivityManager, or by starting the
 * intent the previous screen recorded. Odd replies are tested by calling an activity's
 * fatherHandler directly with a crafted message, done on a fresh screen while holding
 * ApiServer.data's lock so the screen's own requests cannot answer first.
 */
package com.meltavex.driving_school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltavex.driving_school.server.ApiServer;
import com.meltavex.driving_school.ui.MainTab2Activity;
import com.meltavex.driving_school.ui.MainTabActivity;
import com.meltavex.driving_school.ui.mainTab2.Tab2FaBuHuaTi;
import com.meltavex.driving_school.ui.mainTab2.Tab2TopicActivity;
import com.meltavex.driving_school.ui.mainTab2.Tab2TopicDetails;
import com.meltavex.driving_school.ui.mainTab3.Tab3MaiCheActivity;
import com.meltavex.driving_school.ui.mainTab3.Tab3MaiCheListDetails;
import com.meltavex.driving_school.ui.sliding_menu.MyMessage;
import com.meltavex.driving_school.user.UserCenterMainActivity;
import com.meltavex.driving_school.wxapi.WXEntryActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Community (tab 2), cars (tab 3), my messages and the share callback. */
public class CommunityTest extends AppTestSupport {

	/** The community tab as the launcher shows it, once its categories and featured list are in. */
	private static MainTab2Activity community() {
		// Clicking the second radio button makes the community tab the current embedded activity;
		// waiting for both featured rows and category labels means both first replies have been
		// handled.
		MainTabActivity main = start(MainTabActivity.class, null);
		main.findViewById(R.id.radio_button2).performClick();
		MainTab2Activity tab = (MainTab2Activity) main.getLocalActivityManager().getCurrentActivity();
		idleUntil(() -> rows(tab).getChildCount() > 0 && labels(tab).getChildCount() > 0);
		return tab;
	}

	private static ViewGroup rows(Activity a) {
		return (ViewGroup) a.findViewById(R.id.tab2_list_ll_add);
	}

	private static ViewGroup labels(Activity a) {
		return (ViewGroup) a.findViewById(R.id.tab2_main_label_ll);
	}

	/** The featured row showing that text, or null. */
	private static View row(Activity a, String text) {
		// Searches every child, dividers included; the first child whose texts contain the text
		// wins.
		for (int i = 0; i < rows(a).getChildCount(); i++)
			if (texts(rows(a).getChildAt(i)).contains(text))
				return rows(a).getChildAt(i);
		return null;
	}

	/** The rows of an XListView's own adapter (no header or footer). */
	private static Adapter rows(ListView lv) {
		// XListView wraps its adapter in a HeaderViewListAdapter for its header and footer;
		// unwrapping gives positions that count only real rows, while performItemClick positions
		// still count the header at 0.
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static int count(ListView lv) {
		// A list without an adapter yet counts as empty, so idleUntil can poll before the first
		// reply.
		return rows(lv) == null ? 0 : rows(lv).getCount();
	}

	private static String listed(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count(lv); i++)
			sb.append(texts(rows(lv).getView(i, null, lv))).append("--\n");
		return sb.toString();
	}

	private static JSONObject topic(String id) {
		try {
			return new JSONObject(post("/api/Circle/topic_info", "id", id, "size", "5")).getJSONObject("success_info");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void pullDown(View v) {
		// A drag from y=5 down to y=400, the pull that makes the refresh view reload.
		drag(v, 5, 400);
	}

	/** Scrolls the list down: five swipes up, enough to pass a row taller than the list. */
	private static void scrollDown(ListView lv) {
		for (int i = 0; i < 5; i++)
			drag(lv, lv.getHeight() - 5, 0);
	}

	private static void drag(View v, int fromY, int toY) {
		// All three events share one down time, with the move 100 ms and the release 200 ms later,
		// so the view sees a single gesture at x=5.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 5, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 5, toY, 0));
	}

	/** Hands the screen a reply the way its request does: what, and the reply's text as "value". */
	private static void reply(BaseActivity a, int what, Object successInfo) throws Exception {
		// Built like the request's own reply: code 0 with the payload under success_info, the
		// whole object as a string under "value". handleMessage runs synchronously on the test
		// thread, so the screen has changed when it returns.
		Message m = new Message();
		m.what = what;
		m.getData().putString("value", new JSONObject().put("code", 0).put("success_info", successInfo).toString());
		a.fatherHandler.handleMessage(m);
	}

	private static JSONObject without(JSONObject o, String... keys) {
		// Removes the keys in place and returns the same object, so the caller's fetched JSON is
		// changed too.
		for (String k : keys)
			o.remove(k);
		return o;
	}

	private static <T extends Activity> T startNext(Activity from, Class<T> cls) {
		Intent intent = next(from);
		// Fails when the screen started a different activity; getNextStartedActivity also removes
		// the intent, so each started screen can be read only once.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void homeShowsBannerCategoriesAndTopicsAndOpensThem() throws Exception {
		MainTab2Activity tab = community();
		assertEquals("驾考圈", MainTabActivity.instance.title.getText().toString());
		// The banner count comes from the same endpoint with sid 2, so the pager's child count
		// must match whatever the server holds.
		int banners = new JSONObject(post("/api/Tool/banner", "sid", "2")).getJSONArray("success_info").length();
		idleUntil(() -> ((ViewGroup) tab.findViewById(R.id.viewpage_focused)).getChildCount() == banners);
		String categories = texts(labels(tab));
		assertTrue(categories, categories.contains("学车交流") && categories.contains("陪练约车") && !categories.contains("考前许愿"));
		View row = row(tab, "科目二倒车入库总是压线");
		String shown = texts(row);
		assertTrue(shown, shown.contains("阿华") && shown.contains("来自  学车交流") && shown.contains("科目二") && shown.contains("广州市"));
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.tab2_list_item_is_show_image)).getChildCount());

		// The avatar opens the user center; its data array holds the poster's details from index
		// 1, with index 5 the learning status, as the partial-reply test shows by removing that
		// key.
		row.findViewById(R.id.tab2_list_item_image).performClick();
		Intent user = next(tab);
		assertEquals(UserCenterMainActivity.class.getName(), user.getComponent().getClassName());
		String[] poster = user.getStringArrayExtra("data");
		assertEquals("阿华|1|广东省  广州市|C1|科目三", poster[1] + "|" + poster[2] + "|" + poster[3] + "|" + poster[4] + "|" + poster[5]);
		row.performClick();
		Intent details = next(tab);
		assertEquals(Tab2TopicDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1|学车交流", details.getStringExtra("id") + "|" + details.getStringExtra("label"));
		// The first category label opens its page with the category name at index 1 of data.
		labels(tab).getChildAt(0).performClick();
		assertEquals("学车交流", next(tab).getStringArrayExtra("data")[1]);

		// pull down reloads: a topic posted meanwhile shows
		String text = "下拉刷新 " + System.nanoTime();
		// The topic goes straight to the server as the second user, so only a reload can show it;
		// that user stays signed in until the @After sign-out.
		post("/api/Circle/release", "hash", signIn("13800000002", "123456").getHash(), "content", text, "sid", "2");
		pullDown(tab.findViewById(R.id.refresh_view));
		idleUntil(() -> row(tab, text) != null);
	}

	@Test
	public void communityTakesPartialRepliesAndScrollsAgainAfterComingBack() throws Exception {
		// The controller is kept so the launcher can later be paused, stopped and restarted.
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		main.get().findViewById(R.id.radio_button2).performClick();
		MainTab2Activity tab = (MainTab2Activity) main.get().getLocalActivityManager().getCurrentActivity();
		idleUntil(() -> rows(tab).getChildCount() > 0 && labels(tab).getChildCount() > 0);
		// a poster without a learning status or like count, then a row and a category that did not come through
		JSONArray topics = new JSONObject(post("/api/Circle", "sortingRule", "1")).getJSONArray("success_info");
		// Featured-list reply (what 2): the first topic with a new id and without two keys, then a
		// null entry; only one row and its divider result.
		reply(tab, 2, new JSONArray().put(without(topics.getJSONObject(0).put("id", 999), "learningStatus", "goods")).put(JSONObject.NULL));
		assertEquals(2, rows(tab).getChildCount()); // the row and its divider
		rows(tab).getChildAt(0).findViewById(R.id.tab2_list_item_image).performClick();
		// Without learningStatus the user-center data carries an empty string at index 5.
		assertEquals("", next(tab).getStringArrayExtra("data")[5]);
		signIn("13800000001", "123456");
		TextView zang = (TextView) rows(tab).getChildAt(0).findViewById(R.id.tab2_list_item_zang);
		zang.performClick();
		// With goods removed the count starts from 0, so one click shows 1.
		assertEquals("1", zang.getText().toString());
		int labelViews = labels(tab).getChildCount();
		JSONArray classes = new JSONObject(post("/api/Circle/classification", "sid", "0")).getJSONArray("success_info");
		reply(tab, 1, new JSONArray().put(classes.get(0)).put(JSONObject.NULL));
		// Category reply (what 1) with one real entry and a null: only the real one adds a label
		// and a spacer.
		assertEquals(labelViews + 2, labels(tab).getChildCount()); // the category and its spacer

		synchronized (ApiServer.data) { // the new screen's own requests wait
			// A second community screen gets an empty string as its what 5 reply while its own
			// requests cannot be answered, so it must cope with a banner reply that has no list.
			reply(start(MainTab2Activity.class, null), 5, ""); // a first banner reply without its list
		}
		// the banner reply comes while the screen is away; back again, the banner scrolls
		main.pause().stop();
		// The sid 1 banner list reaches the first tab while its launcher is stopped; after restart
		// the pager's current item must change within 15 s.
		reply(tab, 5, new JSONObject(post("/api/Tool/banner", "sid", "1")).getJSONArray("success_info"));
		main.restart().start().resume();
		ViewPager vp = (ViewPager) tab.findViewById(R.id.vp);
		int at = vp.getCurrentItem();
		idleUntil(() -> vp.getCurrentItem() != at);
	}

	@Test
	public void likeNeedsAUserAndCountsEachPersonOnce() throws Exception {
		MainTab2Activity tab = community();
		TextView zang = (TextView) row(tab, "科目三夜间灯光模拟").findViewById(R.id.tab2_list_item_zang);
		// The starting count is read from the server, so likes left by earlier tests do not
		// matter.
		int before = topic("3").optInt("goods");
		assertEquals(before + "", zang.getText().toString());
		zang.performClick();
		assertEquals("请先登录", toast());
		// Without a user the click shows the login toast, opens login and leaves the count
		// unchanged.
		assertEquals(LoginActivity.class.getName(), next(tab).getComponent().getClassName());
		assertEquals(before + "", zang.getText().toString());

		String hash = signIn("13800000001", "123456").getHash();
		zang.performClick();
		// The count rises on the click itself; idleUntil then waits for the server's stored value
		// to match.
		assertEquals(before + 1 + "", zang.getText().toString());
		idleUntil(() -> topic("3").optInt("goods") == before + 1);
		JSONObject again = new JSONObject(post("/api/Circle/topic_good_add", "hash", hash, "topicId", "3"));
		// Posting the same like again leaves goods at before + 1.
		assertEquals(before + 1, again.getJSONObject("success_info").getInt("goods")); // the same person: stored once
		signIn("13800000002", "123456");
		zang.performClick();
		idleUntil(() -> topic("3").optInt("goods") == before + 2);
		pullDown(tab.findViewById(R.id.refresh_view));
		// Waits until the reload has replaced the row, seen as a different like view, before
		// reading its count.
		idleUntil(() -> row(tab, "科目三夜间灯光模拟").findViewById(R.id.tab2_list_item_zang) != zang);
		assertEquals(before + 2 + "", ((TextView) row(tab, "科目三夜间灯光模拟").findViewById(R.id.tab2_list_item_zang)).getText().toString());
		Bundle extras = new Bundle();
		extras.putString("id", "3");
		Tab2TopicDetails d = start(Tab2TopicDetails.class, extras);
		ViewGroup likers = (ViewGroup) d.findViewById(R.id.tab2_list_item_huati_details_zang_count);
		idleUntil(() -> texts(likers).contains((before + 2) + "人赞过"));
		// Example: with before = 0 there are two likers, so two avatars plus the count view make 3
		// children.
		assertEquals(before + 2 + 1, likers.getChildCount()); // an avatar each, then the count
	}

	@Test
	public void publishNeedsAUserAndTextThenListsTheTopicFirst() throws Exception {
		MainTab2Activity tab = community();
		View fabu = tab.findViewById(R.id.main_tab2_fabu_huati_btn);
		fabu.performClick();
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), next(tab).getComponent().getClassName());

		signIn("13800000001", "123456");
		fabu.performClick();
		// peek keeps the intent for startNext, and this copy is needed later to hand the result
		// back to the tab.
		Intent request = shadowOf(tab).peekNextStartedActivity();
		Tab2FaBuHuaTi publish = startNext(tab, Tab2FaBuHuaTi.class);
		idleUntil(() -> ((Spinner) publish.findViewById(R.id.spinner1)).getCount() > 0);
		// The first click has no text yet, so the publish screen stays open.
		publish.findViewById(R.id.header_right).performClick();
		assertFalse(publish.isFinishing());
		String text = "新话题 " + System.nanoTime();
		((EditText) publish.findViewById(R.id.main_tab2_publish_huati_ed)).setText(text);
		publish.findViewById(R.id.header_right).performClick();
		idleUntil(publish::isFinishing);
		assertEquals(10010, shadowOf(publish).getResultCode());

		// The result is delivered by hand with receiveResult because the two activities were built
		// separately; the tab then lists the new topic first under the signed-in user's name.
		shadowOf(tab).receiveResult(request, 10010, null);
		idleUntil(() -> texts(rows(tab).getChildAt(0)).contains(text));
		assertTrue(texts(rows(tab).getChildAt(0)).contains("小明"));
	}

	@Test
	public void categoryPageShowsTagsPinnedAndSortedTopics() throws Exception {
		MainTab2Activity tab = community();
		labels(tab).getChildAt(0).performClick();
		Tab2TopicActivity page = startNext(tab, Tab2TopicActivity.class);
		ListView lv = (ListView) page.findViewById(R.id.xListView);
		ViewGroup tags = (ViewGroup) page.findViewById(R.id.tab2_topic_label_tag);
		// All three parts, tags, at least two topics and the first pinned block, must be in before
		// reading.
		idleUntil(() -> tags.getChildCount() == 3 && count(lv) >= 2
				&& page.findViewById(R.id.main_tab2_topic_include01).getVisibility() == View.VISIBLE);
		String shown = shown(page);
		assertTrue(shown, shown.contains("学车交流") && shown.contains("学车路上的心得、问题和经验") && shown.contains("话题"));
		assertTrue(texts(page.findViewById(R.id.main_tab2_topic_include01)).contains("倒车入库技巧"));
		assertEquals(View.GONE, page.findViewById(R.id.main_tab2_topic_include02).getVisibility());
		String newest = listed(lv);
		// The newest list puts 科目三夜间 above 科目二倒车 and leaves 科目一模拟 out of this category.
		assertTrue(newest, newest.indexOf("科目三夜间") < newest.indexOf("科目二倒车") && !newest.contains("科目一模拟"));

		page.findViewById(R.id.main_tab2_topic_RadioButton02).performClick();
		scrollDown(lv); // before the reply
		idleUntil(() -> listed(lv).contains("科目三夜间"));
		String hot = listed(lv);
		// The second radio button reverses the order: 科目二倒车 now comes first.
		assertTrue(hot, hot.indexOf("科目二倒车") < hot.indexOf("科目三夜间"));

		tags.getChildAt(2).performClick();// 科目三
		scrollDown(lv); // before the reply
		// The third tag leaves one topic; performItemClick position 1 is that row because the
		// header takes 0, and it opens details with id 3.
		idleUntil(() -> count(lv) == 1);
		assertTrue(listed(lv).contains("科目三夜间"));
		lv.performItemClick(null, 1, 0);
		assertEquals("3", next(page).getStringExtra("id"));

		// the newest list's reply comes late: the tag's list keeps its own rows
		JSONArray late = new JSONObject(post("/api/Circle", "sid", "1", "sortingRule", "1")).getJSONArray("success_info");
		// A late what 3 reply made for the newest list arrives while the tag is selected; the
		// count stays 1.
		reply(page, 3, late);
		assertEquals(1, count(lv));
		// back on the newest list: a post as the list reads it, without its report count
		page.findViewById(R.id.main_tab2_topic_RadioButton01).performClick();
		// Back on the newest list, a reply missing seven keys still adds its row with the replaced
		// content.
		reply(page, 3, new JSONArray().put(without(late.getJSONObject(0), "report", "driverTypeName", "province", "usercity",
				"driverTypeId", "learningStatus", "gender").put("content", "没有举报数的话题")));
		assertTrue(listed(lv).contains("没有举报数的话题"));
	}

	@Test
	public void detailsShowFloorsAndSendAReplyWithTodaysTime() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("id", "1");
		extras.putString("label", "学车交流");
		Tab2TopicDetails d = start(Tab2TopicDetails.class, extras);
		ListView lv = (ListView) d.findViewById(R.id.xListView);
		int floors = new JSONObject(post("/api/Circle/topic_reply", "id", "1", "start", "0", "size", "20"))
				.getJSONArray("success_info").length();
		// Waits until the list holds as many floors as the server returns for start 0, size 20.
		idleUntil(() -> count(lv) == floors);
		String shown = shown(d);
		assertTrue(shown, shown.contains("科目二倒车入库总是压线") && shown.contains("学车交流") && shown.contains("举报"));
		// The expected liker number is goods capped at 5; for example 7 likes should show 5人赞过.
		int likers = Math.min(5, topic("1").optInt("goods"));
		assertTrue(texts(d.findViewById(R.id.tab2_list_item_huati_details_zang_count)).contains(likers + "人赞过"));
		assertTrue(listed(lv).contains("看后视镜"));

		View floor = rows(lv).getView(0, null, lv);
		String name = ((TextView) floor.findViewById(R.id.tab2_list_item_name)).getText().toString();
		floor.findViewById(R.id.tab2_list_item_message).performClick();
		EditText reply = (EditText) d.findViewById(R.id.topic_details_reply);
		// A floor's message icon prefills the reply with 回复:, the floor label 沙发 and the floor
		// author's name, each followed by two spaces.
		assertEquals("回复:沙发  " + name + "  ", reply.getText().toString());

		// IME_ACTION_SEND runs the keyboard's send path; with no user it stops at the login toast.
		reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("请先登录", toast());
		signIn("13800000001", "123456");
		reply.setText("   ");
		reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Whitespace alone counts as empty.
		assertEquals("回复内容为空！", toast());
		String text = "回复 " + System.nanoTime();
		reply.setText(text);
		reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
		idleUntil(() -> count(lv) == floors + 1);
		String top = texts(rows(lv).getView(0, null, lv));
		assertTrue(top, top.contains(text) && top.contains("小明") && top.contains("沙发"));
		// the floor's time is the sending time (seconds), as setTime reads it
		assertTrue(top, top.contains(new SimpleDateFormat("MM-dd").format(new Date())));
		// The topic's reply count on the server now equals the old floors plus the new one.
		assertEquals(floors + 1, topic("1").optInt("reply"));

		// floors without pictures, with a picture lacking its time, with no picture list
		String f = new JSONObject(post("/api/Circle/topic_reply", "id", "1")).getJSONArray("success_info").getString(0);
		JSONObject picture = new JSONObject().put("id", 1).put("type", 1).put("fileUrl", "http://files.example/img/placeholder.png");
		reply(d, 2, new JSONArray().put(without(new JSONObject(f), "fileId", "fileUrl"))
				.put(new JSONObject(f).put("fileUrl", new JSONArray().put(picture))).put(new JSONObject(f).put("fileUrl", JSONObject.NULL)));
		// The three crafted floors are added to the list rather than replacing it: floors + 1
		// existing, + 3 new.
		assertEquals(floors + 4, count(lv));
		// a topic without pictures, as the screen reads it
		reply(d, 1, without(topic("1"), "fileId", "fileUrl", "tag", "driverTypeName", "province", "usercity", "driverTypeId",
				"learningStatus", "gender").put("content", "没有图片的话题"));
		idleUntil(() -> shown(d).contains("没有图片的话题"));
		// a topic without its likers: the floors still show
		JSONObject noLikers = without(topic("1"), "goodinfo");
		synchronized (ApiServer.data) { // the new screen's own requests wait
			// The new screen gets a topic without goodinfo, then one floor; a count of 1 shows the
			// floor list fills despite the missing likers.
			Tab2TopicDetails d2 = start(Tab2TopicDetails.class, extras);
			reply(d2, 1, noLikers);
			reply(d2, 2, new JSONArray().put(new JSONObject(f)));
			assertEquals(1, count((ListView) d2.findViewById(R.id.xListView)));
		}
	}

	@Test
	public void carListOpensCarDetails() throws Exception {
		MainTabActivity main = start(MainTabActivity.class, null);
		main.findViewById(R.id.radio_button3).performClick();
		Tab3MaiCheActivity cars = (Tab3MaiCheActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView lv = (ListView) cars.findViewById(R.id.xListView);
		// Three cars are expected; the first row built is the first car.
		idleUntil(() -> count(lv) == 3);
		String first = texts(rows(lv).getView(0, null, lv));
		assertTrue(first, first.contains("日产轩逸 1.6L 自动") && first.contains("9.98~14.19") && first.contains("紧凑型车"));
		// Position 2 is the second car, because the list header takes position 0.
		lv.performItemClick(null, 2, 0);
		Tab3MaiCheListDetails details = startNext(cars, Tab3MaiCheListDetails.class);
		String shown = shown(details);
		assertTrue(shown, shown.contains("大众朗逸 1.5L 手动") && shown.contains("8.99~13.59") && shown.contains("适合新手"));
	}

	@Test
	public void carListShowsAFullFirstPageWithACarWithoutAKey() throws Exception {
		MainTabActivity main = start(MainTabActivity.class, null);
		main.findViewById(R.id.radio_button3).performClick();
		Tab3MaiCheActivity cars = (Tab3MaiCheActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView lv = (ListView) cars.findViewById(R.id.xListView);
		// The server's full car list; its first object is changed in place below.
		JSONArray all = new JSONObject(post("/api/carservice")).getJSONArray("success_info"), page = new JSONArray();
		without(all.getJSONObject(0), "isDiscount");
		// Twenty entries cycle through the cars, e.g. with three cars the indexes run 0,1,2,0,1,…;
		// every copy of the first car is the same object, so all of them lack isDiscount.
		for (int i = 0; i < 20; i++)
			page.put(all.get(i % all.length()));
		reply(cars, 1, page); // before the screen's own reply
		// All 20 rows show, handed in before the screen's own request answers.
		assertEquals(20, count(lv));
		assertTrue(listed(lv).contains("日产轩逸 1.6L 自动"));
	}

	@Test
	public void messagesShowPrivateSystemRepliesAndLikes() throws Exception {
		String hash = signIn("13800000002", "123456").getHash();
		String comment = "评论 " + System.nanoTime();
		// The second user comments on and likes topic 2, filling the reply and like lists the
		// first user reads below.
		post("/api/Circle/topic_reply_add", "hash", hash, "topicId", "2", "content", comment);
		post("/api/Circle/topic_good_add", "hash", hash, "topicId", "2");
		String me = signIn("13800000001", "123456").getHash();
		MyMessage m = start(MyMessage.class, null);
		// The private list is open at start, its button carrying s_jinxingzhong_line.
		assertEquals(R.drawable.s_jinxingzhong_line, shadowOf(m.findViewById(R.id.s_my_message_btn01).getBackground()).getCreatedFromResId());

		ListView lv = (ListView) m.getLocalActivityManager().getCurrentActivity().findViewById(R.id.xListView);
		idleUntil(() -> count(lv) > 0);
		assertTrue(listed(lv).contains("周末一起去练车吗？") && !listed(lv).contains("题库在哪里"));
		View row = rows(lv).getView(0, null, lv);
		View mine = row.findViewById(R.id.message_item_show_me_reply);
		row.findViewById(R.id.message_item_reply_btn).performClick();
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog with no text closes it without showing a reply under the row.
		empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> !empty.isShowing());
		assertEquals(View.GONE, mine.getVisibility());
		row.findViewById(R.id.message_item_reply_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("好的");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A non-empty reply makes the row's own reply area visible, holding 我 and the text.
		idleUntil(() -> mine.getVisibility() == View.VISIBLE);
		assertTrue(texts(mine).contains("我") && texts(mine).contains("好的"));

		String[] expected = { "欢迎来到驾考圈", comment, "阿华  赞了我" };
		int[] buttons = { R.id.s_my_message_btn02, R.id.s_my_message_btn03, R.id.s_my_message_btn04 };
		// Buttons 2 to 4 open the system, reply and like lists; the list is looked up again each
		// time, as each button shows its own embedded activity.
		for (int i = 0; i < 3; i++) {
			m.findViewById(buttons[i]).performClick();
			ListView list = (ListView) m.getLocalActivityManager().getCurrentActivity().findViewById(R.id.xListView);
			String want = expected[i];
			idleUntil(() -> listed(list).contains(want));
		}

		// a private message with no title or city; a system message for everyone with no title
		JSONObject mail = new JSONObject(post("/api/message", "hash", me, "type", "1")).getJSONArray("success_info").getJSONObject(0);
		int n = count(lv);
		// The list's context is its embedded activity, whose fatherHandler takes the crafted
		// private message; the row is added to those already there.
		reply((BaseActivity) lv.getContext(), 1, new JSONArray().put(without(mail, "title", "city")));
		assertEquals(n + 1, count(lv));
		m.findViewById(R.id.s_my_message_btn02).performClick();
		ListView sys = (ListView) m.getLocalActivityManager().getCurrentActivity().findViewById(R.id.xListView);
		JSONObject note = new JSONObject(post("/api/message", "hash", me, "type", "2")).getJSONArray("success_info").getJSONObject(0);
		// A system message without title, uid and friendId is still listed.
		reply((BaseActivity) sys.getContext(), 1, new JSONArray().put(without(note, "title", "uid", "friendId").put("content", "无标题通知")));
		assertTrue(listed(sys).contains("无标题通知"));
	}

	@Test
	public void shareCallbackScreenStartsAndCloses() {
		// The share callback screen finishes during setup, so it is already finishing when start
		// returns.
		assertTrue(start(WXEntryActivity.class, null).isFinishing());
	}
}
