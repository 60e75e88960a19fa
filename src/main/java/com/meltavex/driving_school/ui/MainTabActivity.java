/*
 * Runs the app's main screen. onCreate wires the shared header, the four radio buttons and the
 * TabHost, and onClick routes each tap by view id. A tap on the header title goes to whichever
 * MainTabTitleClickEvent a tab last registered through setInterface. The avatar tap builds the
 * side-menu dialog, whose item taps land in onItemClick. setAvatar is the only path that loads the
 * header picture, run from onResume after is_load_avatar was set.
 */
package com.meltavex.driving_school.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.meltavex.driving_school.AppSetting;
import com.meltavex.driving_school.LoginActivity;
import com.meltavex.driving_school.MainActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.bean.UserInfoEntity;
import com.meltavex.driving_school.manage.UserManager;
import com.meltavex.driving_school.ui.mainTab1.MainTab1FragmentActivity;
import com.meltavex.driving_school.ui.mainTab3.Tab3MaiCheActivity;
import com.meltavex.driving_school.ui.sliding_menu.MyMessage;
import com.meltavex.driving_school.user.UserCenterMainActivity;
import com.meltavex.driving_school.utils.LQUIHelper;

/**
 * The launcher: hosts the four main tabs, each running its own activity, switched through the
 * radio buttons in Ids. The header (title, coupon button, avatar) is shared by all tabs; the
 * avatar opens the side menu.
 */
public class MainTabActivity extends TabActivity implements OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAB_TAG_HOME = "tab_tag_home";
	private static final String TAB_TAG_NEWS = "tab_tag_news";
	private static final String TAB_TAG_INFO = "tab_tag_info";
	private static final String TAB_TAG_SEARCH = "tab_tag_search";
	/**
	 * Index i pairs TAGS[i] with Ids[i]; onClick maps a radio button to its tab through this
	 * shared index.
	 */
	private static final String[] TAGS = { TAB_TAG_HOME, TAB_TAG_NEWS, TAB_TAG_INFO, TAB_TAG_SEARCH };
	/**
	 * Overwritten by each onCreate and never cleared, so it points to the most recently created
	 * instance.
	 */
	public static MainTabActivity instance = null;
	public TextView title;
	public TextView user_right;
	/** Set after a login; onResume then loads the avatar. */
	public boolean is_load_avatar;
	private TabHost mTabHost;
	/**
	 * Null until a tab calls setInterface; only the latest caller receives title taps.
	 */
	private MainTabTitleClickEvent event;
	/**
	 * A new dialog is built on each showMenu, and onItemClick dismisses the current one.
	 */
	private Dialog menu;
	/** The order must match TAGS. */
	private int[] Ids = {
			R.id.radio_button0,
			R.id.radio_button1,
			R.id.radio_button2,
			R.id.radio_button3
			};

	public interface MainTabTitleClickEvent {
		void ClickTab1Title();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main_tab);
		// The tabs use title and user_right as soon as they start, so they are set first.
		title = (TextView) findViewById(R.id.user_title);
		title.setOnClickListener(this);
		user_right = (TextView) findViewById(R.id.user_right);
		user_right.setOnClickListener(this);
		findViewById(R.id.tab_user_header_image).setOnClickListener(this);
		for (int i = 0; i < Ids.length; i++) {
			findViewById(Ids[i]).setOnClickListener(this);
		}
		mTabHost = getTabHost();
		// The order of addTab fixes the tab indices; index 0 is the home tab that onClick checks
		// for the coupon button.
		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, "报名学车", new Intent(this, MainActivity.class)));
		mTabHost.addTab(buildTabSpec(TAB_TAG_NEWS, "考驾照", new Intent(this, MainTab1FragmentActivity.class)));
		mTabHost.addTab(buildTabSpec(TAB_TAG_INFO, "驾考圈", new Intent(this, MainTab2Activity.class)));
		mTabHost.addTab(buildTabSpec(TAB_TAG_SEARCH, "车服务", new Intent(this, Tab3MaiCheActivity.class)));
	}

	private TabSpec buildTabSpec(String tag, String label, final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(label, null).setContent(content);
	}

	public void setInterface(MainTabTitleClickEvent event) {
		this.event = event;
	}

	/** Loads the signed-in user's avatar off the main thread and shows it in the header. */
	public void setAvatar() {
		// The URL is read on the main thread before the thread starts, so the download uses the
		// user current at call time.
		final String url = UserManager.getInstance().getUserInfo().getUserAvatarUrl();
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = LQUIHelper.getbitmap(url);
				// A failed download leaves the current header picture unchanged.
				if (bitmap == null) {
					return;
				}
				// Views may only be touched on the UI thread, so the drawable is built and set
				// there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LQUIHelper.Avatar = new BitmapDrawable(getResources(), bitmap);
						((ImageView) findViewById(R.id.tab_user_header_image)).setImageDrawable(LQUIHelper.Avatar);
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_title:
			if (event != null)
				event.ClickTab1Title();
			break;
		case R.id.user_right:
			// The right-hand header button acts only on the home tab; on other tabs the tap is
			// ignored.
			if (mTabHost.getCurrentTab() == 0)
				LQUIHelper.jump(this, UserYouHuiCenter.class);
			break;
		case R.id.tab_user_header_image:
			showMenu();
			break;
		default:
			// Any other id is compared with the radio buttons; an id not in Ids changes nothing.
			for (int i = 0; i < Ids.length; i++) {
				if (v.getId() == Ids[i])
					mTabHost.setCurrentTabByTag(TAGS[i]);
			}
			break;
		}
	}

	private void showMenu() {
		UserInfoEntity user = UserManager.getInstance().getUserInfo();
		// Signed-in is judged by a non-empty hash, and only then does the first entry show the
		// user name instead of the fixed label.
		String[] items = { user.getHash().isEmpty() ? "登录/注册" : user.getUserName(),
				"我的消息", "报考驾校", "自主约车", "优惠券", "设置" };
		View view = getLayoutInflater().inflate(R.layout.menu_item, null);
		ListView lv = (ListView) view.findViewById(R.id.menu_item_lv);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.main_menu_item_item, R.id.main_menu_item_text, items));
		lv.setOnItemClickListener(this);
		menu = new Dialog(this, R.style.Dialog);
		menu.setContentView(view);
		Window w = menu.getWindow();
		w.setGravity(Gravity.LEFT | Gravity.TOP);
		// Full height, width of the content, pinned to the top-left corner, so the dialog sits
		// like a side panel.
		w.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
		menu.setCanceledOnTouchOutside(true);
		menu.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		menu.dismiss();
		UserInfoEntity user = UserManager.getInstance().getUserInfo();
		// Same rule as BaseActivity.isLogin: everything but coupons and settings needs a user.
		if (position < 4 && user.getHash().isEmpty()) {
			// Entry 0 skips the toast and only opens the login screen.
			if (position > 0)
				LQUIHelper.t(this, "请先登录");
			LQUIHelper.jump(this, LoginActivity.class);
			return;
		}
		switch (position) {
		case 0:
			String[] status = { "没有报名", "科目一", "科目二", "科目三", "科目四", "已完成并领证" };
			String learning = user.getLearningStatus();
			// learningStatus is used as an index only when it is a single digit from 0 to 5: "3"
			// gives status[3], while "" or "7" gives an empty label, so no out-of-range index is
			// ever read.
			String[] data = { user.getUserAvatarUrl(), user.getUserName(), user.getSex() + "", user.getArea(),
					user.getDriverTypeName(), learning.matches("[0-5]") ? status[Integer.valueOf(learning)] : "" };
			Bundle bundle = new Bundle();
			// The user page reads this key and the data array, in this order of fields.
			bundle.putBoolean("is_ myself", true);
			bundle.putStringArray("data", data);
			LQUIHelper.jump(this, UserCenterMainActivity.class, bundle);
			break;
		case 1:
			LQUIHelper.jump(this, MyMessage.class);
			break;
		case 2:
			LQUIHelper.jump(this, SMenuBaoKaoDrivingSchool.class);
			break;
		case 3:
			// Any extras switch that screen to the bookings list.
			LQUIHelper.jump(this, SMenuBaoKaoDrivingSchool.class, new Bundle());
			break;
		case 4:
			LQUIHelper.jump(this, UserYouHuiCenter.class);
			break;
		case 5:
			LQUIHelper.jump(this, AppSetting.class);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before loading, so a later resume does not start another download.
		if (is_load_avatar) {
			is_load_avatar = false;
			setAvatar();
		}
	}
}
