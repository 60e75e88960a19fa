/*
 * Shows the driving-school community screen: an auto-scrolling banner pager with position dots, a
 * row of topic categories and a list of featured posts. onCreate starts the banner and category
 * requests, and msg handles each reply by its what value, using the same numbers this class passes
 * to startRequestServer. The banner reply (5) then starts the featured-post request (2), so the
 * post list only loads after the banner answer. Pull-to-refresh and a successful publish both
 * reload the posts under flag 4. A scheduled executor created in onStart and shut down in onStop
 * drives banner scrolling through a main-thread Handler.
 */
package com.meltavex.driving_school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.ui.mainTab2.Tab2FaBuHuaTi;
import com.meltavex.driving_school.ui.mainTab2.Tab2TopicActivity;
import com.meltavex.driving_school.ui.mainTab2.Tab2TopicDetails;
import com.meltavex.driving_school.user.UserCenterMainActivity;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.meltavex.driving_school.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:MainTab2Activity
 * @Description:主页Tab2 发现界面(驾考圈)
 */
public class MainTab2Activity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
	private PullToRefreshLayout refreshLayout;
	// 图片集合
	private List<ImageView> imageViews;
	// 原点集合
	private List<View> dots;
	// 图片资源
	private int[] imageResId;
	/**
	 * Category rows from decodeJSON flag 1, 8 slots each; initView reads slot 1 (name) and slot 4
	 * (icon URL), and a click hands the whole row to Tab2TopicActivity.
	 */
	private String[][] category_data;
	/**
	 * Filled by decodeJSON flag 2 and edited in place by the like handler, which bumps slot 10.
	 */
	private String[][] choiceness_data;// 精选数据
	/**
	 * One row per banner with the slots id, sid, title, imageUrl and jumpUrl; its length sets the
	 * pager's page count.
	 */
	private String[][] banner_data;
	private String[] titles;
	/**
	 * Written by ScrollTask on the executor thread and by onPageSelected on the main thread, so
	 * auto-scroll carries on from a page the user swiped to.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;
	private ViewPager viewPager;
	/**
	 * Never changed in this class, so every topic request asks for the first 20 rows from offset
	 * 0.
	 */
	private int start = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab2_activity);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// Pull-up is off, which is why onLoadMore is empty.
		refreshLayout.setPullUpEnable(false);
		refreshLayout.setOnRefreshListener(this);

		imageResId = new int[] { R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e };
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Flag 5 routes the reply to the banner branch of msg, which also starts the post request.
		super.startRequestServer("http://school-api.example/api/Tool/banner", 5);

		rs.getBanners(2);
		// Flag 1 routes the reply to decodeJSON(…, 1) and initView.
		super.startRequestServer("http://school-api.example/api/Circle/classification", 1);// 话题标签列表
		rs.getTopicCategories(start, 20, 0);
	}

	/**
	 * Adds one tappable icon-and-name column per category to the label row, each followed by an
	 * 80-pixel spacer, and wires the publish button.
	 */
	private void initView() {
		// 驾考 首页 话题分类
		LinearLayout ll = (LinearLayout) findViewById(R.id.tab2_main_label_ll);
		LinearLayout.LayoutParams image_param = new LinearLayout.LayoutParams(80, 80);
		// Stops at a null array or at the first null row, which a failed parse can leave behind.
		for (int i = 0; category_data != null && i < category_data.length && category_data[i] != null; i++) {
			LinearLayout item = new LinearLayout(_activity);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			String[] temp = category_data[i];
			RoundImageView icon = new RoundImageView(_activity);
			icon.setLayoutParams(image_param);
			if (temp[4].contains("http://")) {
				bitmapUtils.display(icon, temp[4]);
			}
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setText(temp[1]);
			tv.setPadding(0, 10, 0, 0);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			item.addView(icon);
			item.addView(tv);

			// The tag is the index into category_data that the click listener uses to pick the category.
			item.setTag(i);
			item.setOnClickListener(click);
			ll.addView(item);

			TextView spacer = new TextView(this);
			spacer.setWidth(80);
			ll.addView(spacer);
		}
		// The view that setT returns for the publish button gets this activity's onClick, which
		// sends it to the login-gated publish screen.
		super.setT(R.id.main_tab2_fabu_huati_btn).setOnClickListener(this);// 发话题
	}

	/**
	 * Rebuilds the featured list from choiceness_data: one inflated row per post plus a gray
	 * divider.
	 */
	private void setThreeData() {
		// 精选部分
		LinearLayout rows = (LinearLayout) findViewById(R.id.tab2_list_ll_add);
		// Clearing first means a refresh replaces the posts instead of appending a second copy.
		rows.removeAllViews();
		for (int i = 0; choiceness_data != null && i < choiceness_data.length && choiceness_data[i] != null; i++) {
			String[] temp = choiceness_data[i];
			View v = getLayoutInflater().inflate(R.layout.tab2_list_item, null);
			v.setOnClickListener(this);
			// The fixed id 10010 sends a tap on the row body to the post-details case in onClick;
			// the tag gives the row index.
			v.setId(10010);
			v.setTag(i);
			v.setVisibility(View.VISIBLE);
			RoundImageView image = (RoundImageView) v.findViewById(R.id.tab2_list_item_image);// 用户头像
			image.setOnClickListener(this);
			image.setTag(i);
			TextView name = (TextView) v.findViewById(R.id.tab2_list_item_name);// 用户昵称
			TextView time_and_from = (TextView) v.findViewById(R.id.tab2_list_item_time_and_from);// 发表时间与来源
			TextView content = (TextView) v.findViewById(R.id.tab2_list_item_content);// 内容
			TextView local = (TextView) v.findViewById(R.id.tab2_list_item_local);// 定位
			TextView zang_count = (TextView) v.findViewById(R.id.tab2_list_item_zang);// 赞
			TextView message_count = (TextView) v.findViewById(R.id.tab2_list_item_message);// 留言
			TextView item_lable = (TextView) v.findViewById(R.id.tab2_list_item_lable);// 话题标签

			if (temp[1].contains("http://")) {// 判断是否为本地图
				bitmapUtils.display(image, temp[1]);
			}
			name.setText(temp[0]);
			// Shows the formatted creation time (slot 7), then the source name (slot 15) in the
			// bottom-text color.
			time_and_from.setText(setTime(temp[7]) + "    来自  ");
			time_and_from.append(LQUIHelper.addColorSpan(temp[15], 0, temp[15].length(), 0, getResources().getColor(R.color.main_bottom_text_color)));
			content.setText(temp[4]);
			zang_count.setText(temp[10]);
			zang_count.setOnClickListener(this);
			zang_count.setTag(i);
			message_count.setText(temp[11]);
			local.setText(temp[14]);
			// ---------------------------底部-----------------------
			if (!temp[17].equals("null")) {
				item_lable.setVisibility(View.VISIBLE);
				try {
					JSONObject obj = new JSONObject(temp[17]);
					item_lable.setText(obj.optString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			LinearLayout item_image = (LinearLayout) v.findViewById(R.id.tab2_list_item_is_show_image);// 展示图片
			if (!temp[16].isEmpty()) {
				item_image.setVisibility(View.VISIBLE);
				item_image.removeAllViews();
				try {
					// Slot 16 is a JSON array text, so wrapping it as {"fileUrl":[…]} lets
					// JSONObject parse it; a two-element array yields two 280×280 image views.
					String urls = "{\"fileUrl\":" + temp[16] + "}";
					LQUIHelper.println("=====>" + urls);
					JSONArray arr = new JSONObject(urls).getJSONArray("fileUrl");
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(280, 280);
					for (int j = 0; j < arr.length(); j++) {
						JSONObject obj = arr.getJSONObject(j);
						TextView show_image = new TextView(_activity);

						if (j == 1) {
							params.leftMargin = 8;
						}
						show_image.setLayoutParams(params);
						bitmapUtils.display(show_image, obj.optString("fileUrl"));
						item_image.addView(show_image);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			rows.addView(v);
			// A full-width 5-pixel gray line separates consecutive posts.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5);
			TextView line = new TextView(_activity);
			line.setBackgroundColor(getResources().getColor(R.color.gray_color));
			line.setLayoutParams(params);
			rows.addView(line);
		}
	}

	/**
	 * Every reply first passes to the base handler and ends any running pull-to-refresh animation,
	 * whatever its flag.
	 */
	@Override
	public void msg(Message msg) {
		super.msg(msg);
		refreshLayout.refreshFinish(0);
		if (msg.what == 1) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 1);
			initView();
		} else if (msg.what == 2) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 2);
			setThreeData();
		} else if (msg.what == 3) {
			// 点赞结果无需处理
		} else if (msg.what == 4) {
			// 下拉刷新
			String data = msg.getData().getString("value");
			decodeJSON(data, 2);
			setThreeData();
		} else if (msg.what == 5) {
			String data = msg.getData().getString("value");
			// Chains the featured-post request (flag 2) on the banner reply, before the banner
			// JSON is even parsed.
			super.startRequestServer("http://school-api.example/api/Circle", 2);
			rs.getTopics(start, 20, "", "", "", "", "", "1");
			try {
				JSONArray arr = new JSONObject(data).getJSONArray("success_info");
				banner_data = new String[arr.length()][];
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					banner_data[i] = new String[5];
					banner_data[i][0] = obj.optString("id");
					banner_data[i][1] = obj.optString("sid");
					banner_data[i][2] = obj.optString("title");
					banner_data[i][3] = obj.optString("imageUrl");
					banner_data[i][4] = obj.optString("jumpUrl");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// banner_data stays null only when nothing was parsed on the first reply; then no
			// pager or dots are built.
			if (banner_data == null) // 解析失败
				return;

			imageViews = new ArrayList<ImageView>();
			dots = new ArrayList<View>();
			LinearLayout ll = (LinearLayout) findViewById(R.id.viewpage_focused);
			ll.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			for (int i = 0; i < banner_data.length; i++) {
				ImageView imageView = new ImageView(this);
				if (banner_data[i][3].contains("http://")) {
					bitmapUtils.display(imageView, banner_data[i][3]);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					imageView.setImageResource(imageResId[2]);
				}
				imageViews.add(imageView);
				View dot = getLayoutInflater().inflate(R.layout.viewpage_focused_item, null);
				TextView v_dot = (TextView) dot.findViewById(R.id.v_dot);
				// The first dot starts focused to match page 0; MyPageChangeListener moves the
				// focus after that.
				if (i == 0) {
					v_dot.setBackgroundResource(R.drawable.dot_focused);
				}
				dots.add(v_dot);
				ll.addView(dot, params);
			}
			// Starts banner auto-scroll one second after the banner arrives, then every five
			// seconds. It uses the executor created in onStart and shut down in onStop; a reply
			// that arrives while stopped leaves the start to onStart.
			if (!scheduledExecutorService.isShutdown())
				scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
			// The adapter is set only after imageViews and dots have one entry per banner, so its
			// indices line up with them.
			viewPager.setAdapter(new MyAdapter());
		}
	}

	/**
	 * Parses the "success_info" array of a reply into string rows, one per JSON object.
	 */
	@Override
	public void decodeJSON(String json, int flag) {
		try {
			JSONArray arr = new JSONObject(json).getJSONArray("success_info");
			// flag 2 fills the featured list and any other flag fills the category list. If
			// parsing fails, the new array stays partly filled and the error is only printed;
			// initView and setThreeData stop at the first missing row.
			if (flag == 2) {
				choiceness_data = new String[arr.length()][];
			} else {
				category_data = new String[arr.length()][];
			}
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				if (flag == 1) {// 话题标签分类
					category_data[i] = new String[8];
					category_data[i][0] = obj.optString("id");
					category_data[i][1] = obj.optString("name");
					category_data[i][2] = obj.optString("sid");
					category_data[i][3] = obj.optString("createdTime");
					category_data[i][4] = obj.optString("img");
					category_data[i][5] = obj.optString("content");
					category_data[i][6] = obj.optString("totalTopic");
					category_data[i][7] = obj.optString("totalUser");
				} else if (flag == 2) {// 精选
					// Each row holds the fixed slots 0 to 23, whatever keys the object carries.
					choiceness_data[i] = new String[24];
					// Slot numbers are read elsewhere: setThreeData uses 0, 1, 4, 7, 10, 11, 14 to
					// 17, and the avatar click uses 18, 19, 22 and 23.
					choiceness_data[i][0] = obj.optString("userName");
					choiceness_data[i][1] = obj.optString("userAvatar");
					choiceness_data[i][2] = obj.optString("id");
					choiceness_data[i][3] = obj.optString("uid");
					choiceness_data[i][4] = obj.optString("content");
					choiceness_data[i][5] = obj.optString("sid");
					choiceness_data[i][6] = obj.optString("isTop");
					choiceness_data[i][7] = obj.optString("createdTime");
					choiceness_data[i][8] = obj.optString("title");
					choiceness_data[i][9] = obj.optString("fileId");
					choiceness_data[i][10] = obj.optString("goods");
					choiceness_data[i][11] = obj.optString("reply");
					choiceness_data[i][12] = obj.optString("report");
					choiceness_data[i][13] = obj.optString("tagId");
					choiceness_data[i][14] = obj.optString("city");
					choiceness_data[i][15] = obj.optString("sidName");
					choiceness_data[i][16] = obj.optString("fileUrl");
					choiceness_data[i][17] = obj.optString("tag");

					choiceness_data[i][18] = obj.optString("driverTypeName");
					choiceness_data[i][19] = obj.optString("province");
					// Slot 19 joins province and user city with two spaces, for example "Hebei
					// Baoding".
					choiceness_data[i][19] += "  " + obj.optString("usercity");
					choiceness_data[i][21] = obj.optString("driverTypeId");
					choiceness_data[i][22] = obj.optString("learningStatus");// 学车状态0没报名 1科一 2科二 3科三 4科四 5完成
					choiceness_data[i][23] = obj.optString("gender");// 性别
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refetches the first 20 posts under flag 4; msg decodes that reply like flag 2 and rebuilds
	 * the list.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		is_show_load = false;
		super.startRequestServer("http://school-api.example/api/Circle", 4);
		rs.getTopics(start, 20, "", "", "", "", "", "1");
	}

	/**
	 * Left empty because pull-up loading is disabled in onCreate.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

	/**
	 * The view tag is the category index set in initView; the full 8-slot row goes to
	 * Tab2TopicActivity under the key "data".
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putStringArray("data", category_data[position]);
			LQUIHelper.jump(_activity, Tab2TopicActivity.class, bundle);
		}
	};

	@Override
	protected void onStart() {
		// A new executor is made on every start, because the one shut down in onStop cannot accept
		// tasks again. Once the banner is in, auto-scroll starts again on it.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		if (imageViews != null)
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// shutdown lets no further ScrollTask runs start, so the banner stops moving while the
		// screen is hidden.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Created with the activity on the main thread, so setCurrentItem runs there even though
	 * ScrollTask posts from the executor thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	/** 用户界面下的点击事件 */
	public void onClick(View v) {
		// The base handler sees each click first; the switch then routes by view id, using the
		// 10010 id for post rows.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.main_tab2_fabu_huati_btn:// 发布话题
			if (super.isLogin()) {
				Bundle bundle = new Bundle();
				// Request code 10010 pairs with onActivityResult, which reloads posts when the
				// publish screen returns result code 10010 too.
				LQUIHelper.jumpForResult(_activity, Tab2FaBuHuaTi.class, bundle, 10010);
			}
			break;
		case R.id.tab2_list_item_image: // 点击用户头像
			int i = (Integer) v.getTag();
			// Packs the poster's profile for UserCenterMainActivity: avatar, name, gender,
			// province and city, driver type and study status.
			String[] user_data = new String[6];
			user_data[0] = choiceness_data[i][1];
			user_data[1] = choiceness_data[i][0];
			user_data[2] = choiceness_data[i][23];
			user_data[3] = choiceness_data[i][19];
			user_data[4] = choiceness_data[i][18];
			String status = "";
			// Non-numeric status text maps to -1, which no case matches, so status stays empty;
			// for example "3" gives "科目三" and "7" gives "".
			switch (choiceness_data[i][22].matches("\\d+") ? Integer.valueOf(choiceness_data[i][22]) : -1) {
			case 0:
				status = "没有报名";
				break;
			case 1:
				status = "科目一";
				break;
			case 2:
				status = "科目二";
				break;
			case 3:
				status = "科目三";
				break;
			case 4:
				status = "科目四";
				break;
			case 5:
				status = "已完成并领证";
				break;
			}
			user_data[5] = status;
			Bundle user_bundle = new Bundle();
			user_bundle.putStringArray("data", user_data);
			LQUIHelper.jump(this, UserCenterMainActivity.class, user_bundle);
			break;
		case 10010:// 用户发言条目
			int position = (Integer) v.getTag();
			Bundle bundle = new Bundle();
			// The details screen gets the post id (slot 2) and its source name (slot 15).
			bundle.putString("id", choiceness_data[position][2]);
			bundle.putString("label", choiceness_data[position][15]);
			LQUIHelper.jump(_activity, Tab2TopicDetails.class, bundle);
			break;
		case R.id.tab2_list_item_zang: // 赞
			if (super.isLogin()) {
				is_show_load = false;
				int position1 = (Integer) v.getTag();
				final String[] temp = choiceness_data[position1];
				// Flag 3 means the reply is ignored in msg; the count below is raised at once
				// without waiting for the server.
				super.startRequestServer("http://school-api.example/api/Circle/topic_good_add", 3);
				rs.addLike(userInfo.getUserId() + "", temp[3], temp[2], "1", "");
				// The shown and stored counts both rise by one: "7" becomes "8", and an empty
				// count becomes "1".
				int count = temp[10].isEmpty() ? 0 : Integer.valueOf(temp[10]); // 没有赞数时为0
				TextView zang_count = (TextView) v;
				count++;
				zang_count.setText(count + "");
				temp[10] = count + "";
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 10010, as set by the publish launch, before the featured list is
		// refetched under flag 4.
		if (requestCode == 10010 && resultCode == 10010) {
			is_show_load = false;
			super.startRequestServer("http://school-api.example/api/Circle", 4);
			rs.getTopics(start, 20, "", "", "", "", "", "1");
		}
	}

	/**
	 * Moves the banner index one step forward with wrap-around, then asks the main-thread handler
	 * to show that page.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// With 3 banners, index 2 goes to (2+1)%3 = 0, back to the first page.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Keeps currentItem and the focused dot in step with the page shown, whether it changed by
	 * swipe or by ScrollTask.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		public void onPageSelected(int position) {
			currentItem = position;
			// oldPosition starts at 0 to match the dot focused when the dots are built; moving
			// from page 0 to 1 unfocuses dot 0 and focuses dot 1.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Serves the prebuilt banner ImageViews, using each view itself as its page key.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Matches the size of imageViews, since the banner branch of msg builds one view per
			// banner_data row.
			return banner_data.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Attaches the existing view for this position rather than making a new one; destroyItem
		 * detaches that same view.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}


	/**
	 * Each time this tab resumes it sets the shared MainTabActivity title and clears the
	 * background of its right-hand user view.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MainTabActivity.instance.title.setText("驾考圈");
		MainTabActivity.instance.user_right.setBackground(null);
		System.err.println("MainTabActivity---->onResume()");
	}

}
