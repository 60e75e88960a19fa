/*
 * Shows a downloaded set of driving-test questions one per page, keeps favorites in sync with the
 * server and, in mock-exam mode, counts answers, runs a countdown and submits the result. onCreate
 * reads the intent extras and starts a flag-1 request. RequestServer callbacks become Messages on
 * `handler`, which decodes the JSON into `data` and then installs the pager adapter. Fragments
 * report answers to the same handler with codes 100, 101 and 102, favorite toggles use flag 2, and
 * submission uses flag 3, which opens the score screen and finishes.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.meltavex.driving_school.R;
import com.meltavex.driving_school.bean.UserInfoEntity;
import com.meltavex.driving_school.http.IHttpURLs;
import com.meltavex.driving_school.http.RequestServer;
import com.meltavex.driving_school.http.URLs;
import com.meltavex.driving_school.manage.UserManager;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.meltavex.driving_school.view.DpShareDialog;
import com.meltavex.driving_school.view.LoadMask;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1LianXiActivity extends FragmentActivity implements URLs, View.OnClickListener {

	private ViewPager viewPager;
	private TextView title;
	private MainTab1LianXiFragment fragment = null;
	/**
	 * Static question type and random flag; both are sent as strings with the question request and
	 * the submission.
	 */
	public static int TiMuType = 1;
	
	public static int is_random = 1;
	public LoadMask loadMask = null;
	public BitmapUtils bitmapUtils;
	private Dialog dialog;
	/**
	 * One String[16] per question, filled by decodeJSON. Index 0 holds the id, 14 holds the
	 * favorite flag ("1" means favorited) and 15 holds "moni" or "123" depending on exam mode.
	 */
	private List<String[]> data = new ArrayList<String[]>();
	private int trueNum = 0;
	private TimerTask task;
	private int second = 60;
	/**
	 * Elapsed exam seconds, raised by one on each timer tick and sent with the submission.
	 */
	private int param_second = 0;
	private int minute = 44;
	private Timer time;
	private String sid = "";
	private String selectiveType = "";
	private TextView favorite_btn;
	/**
	 * Number of answer messages (code 100) received; the dialogs subtract it from data.size(), so
	 * 7 answers out of 20 shows 13 left.
	 */
	private int dati_count = 0;
	public static boolean today_is_kaoshi;
	private boolean is_moni;
	/**
	 * Comma-joined id lists built from fragment messages; each append adds a trailing comma that
	 * is stripped before submission.
	 */
	private StringBuilder erroProblem = new StringBuilder("");
	private StringBuilder totalProblem = new StringBuilder("");
	/**
	 * 1 means the current question is not favorited, so the next click adds it; 2 means it is
	 * favorited, so the next click removes it.
	 */
	private int method = 1;
	private String questionId = "";
	/**
	 * Becomes true after the first answer; only then do back and header-back ask for confirmation
	 * in exam mode.
	 */
	private boolean is_show_exit;
	private int main_position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab1_lianxi_conmom);
		viewPager = (ViewPager) findViewById(R.id.vp);
		bitmapUtils = new BitmapUtils(this);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		((TextView) findViewById(R.id.header_back)).setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			selectiveType = bundle.getString("selectiveType");
			sid = bundle.getString("id");
			is_moni = bundle.getBoolean("MONIKAOSHI", false);
		}
		initView();
		loadMask = new LoadMask(this);
		startRequestServer("http://driving-school.example/api/subjects", 1);
	}

	private void initView() {
		TextView header_right = (TextView) findViewById(R.id.header_right);
		header_right.setOnClickListener(this);
		if (is_moni) {
			header_right.setText("交卷");
			header_right.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.submit, 0, 0);
		}
		title = (TextView) findViewById(R.id.header_title);
		favorite_btn = (TextView) findViewById(R.id.main_tab1_favorite_btn);
		favorite_btn.setOnClickListener(this);
	}

	/**
	 * Keeps the title counter, current position, questionId and favorite button in step with the
	 * visible page.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		// 当页面发生滚动的时候调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 当页面选中的时候回调
		@Override
		public void onPageSelected(int position) {
			// Pages are zero-based, so position 2 of 20 questions shows "3/20".
			title.setText(position + 1 + "/" + data.size());
			main_position = position;
			questionId = data.get(position)[0];
			// 判断是不是收藏
			if (data.get(position)[14].equals("1")) {
				favorite_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favoriteed_star, 0, 0);
				favorite_btn.setText("已收藏");
				method = 2;
			} else {
				favorite_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.star_lianxi, 0, 0);
				favorite_btn.setText("收藏");
				method = 1;
			}
		}

		// 页面滚动状态的改变
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Builds one fragment per question from `data`. Each fragment gets the shared handler so its
	 * answer messages reach this activity.
	 */
	private class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			fragment = new MainTab1LianXiFragment(position, handler, data.get(position), bitmapUtils);
			// A non-empty selectiveType asks the fragment to show its extra header.
			if (!selectiveType.isEmpty()) {
				fragment.is_show_nanti_and_yicuoti_header = true;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			
			return data.size();
		}

	}

	/**
	 * Handles both network replies and fragment events on the UI thread. The load mask is stopped
	 * for every message, error codes -1 and -2 included, and those error codes need no other
	 * handling.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			loadMask.stopLoad();
			if (msg.what == 1) {
				String result = msg.getData().getString("value");
				decodeJSON(result, 1);
				title.setText("1/" + data.size());
				// The offscreen limit equals the question count, so every page fragment is kept
				// alive while paging.
				viewPager.setOffscreenPageLimit(data.size());
				viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
				if (is_moni) {
					// The countdown starts only after questions have arrived, so elapsed time does
					// not include loading.
					startTimer();
				}
			} else if (msg.what == 3) {
				String result = msg.getData().getString("value");
				decodeJSON(result, 3);
			} else if (msg.what == 100) {
				is_show_exit = true;
				dati_count += 1;
				UserInfoEntity user = UserManager.getInstance().getUserInfo();
				if (!user.getHash().isEmpty()) {
					today_is_kaoshi = true;
				}
				if (is_moni) {
					totalProblem.append(msg.getData().getString("totalProblem")).append(",");
				}
			} else if (msg.what == 2) {
				if (method == 2) {
					LQUIHelper.t(getApplicationContext(), "收藏成功!");
				} else {
					LQUIHelper.t(getApplicationContext(), "已取消收藏!");
				}
			} else if (msg.what == 101) {
				trueNum += 1;
			} else if (msg.what == 102) {
				erroProblem.append(msg.getData().getString("errId")).append(",");
			}
			// An answer on the last page of a multi-question set opens the submit dialog (type 3)
			// once; other messages (101/102 before it, favorite replies, errors) do not.
			if (msg.what == 100 && main_position + 1 == data.size() && data.size() > 1) {
				KaoShiExitDialog(3);
			}
		};
	};

	/**
	 * Wraps RequestServer so that success posts the response with `what` set to `flag` and
	 * failures post -1 or -2. The flag also picks which server call is made, and every call first
	 * shows the load mask.
	 */
	public void startRequestServer(String url, final int flag) {
		loadMask.startLoad("请稍后...");
		RequestServer rs = new RequestServer(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err_info) {
				Message msg = new Message();
				msg.getData().putString("err", err_info);
				msg.what = -1;
				handler.sendMessage(msg);
			}

			@Override
			public void despatch(Object code, Object err_info) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", err_info.toString());
				handler.sendMessage(msg);
			}

			@Override
			public void despatch(Object result) {
				Message msg = new Message();
				msg.getData().putString("value", (String) result);
				msg.what = flag;
				handler.sendMessage(msg);
			}
		}, this, url);

		if (flag == 1) {
			rs.getQuestions(TiMuType + "", is_random + "", 0, 20, sid, "6", selectiveType);
		} else if (flag == 2) {
			// `method` still holds its value from before the click here, because onClick flips it
			// only after this call. Adding therefore sends 1, and the reply toast then sees 2 and
			// reports success.
			rs.toggleFavourite(questionId, TiMuType, 6, method);
		} else {
			// Only the last comma is removed, which after appends is the trailing one: "5,9,"
			// becomes "5,9".
			int position = erroProblem.lastIndexOf(",");
			if (position != -1)
				erroProblem.deleteCharAt(position);
			position = totalProblem.lastIndexOf(",");
			if (position != -1)
				totalProblem.deleteCharAt(position);
			rs.submitExam(TiMuType + "", erroProblem.toString(), totalProblem.toString(), trueNum, param_second, "6");
		}
	}

	/**
	 * Flags other than 3 append the parsed questions to `data` and set up the favorite button for
	 * the first one. Flag 3 reads the score reply. A JSONException is only printed, so the caller
	 * carries on with whatever `data` already holds.
	 */
	public void decodeJSON(String json, int flag) {
		try {
			if (flag != 3) {
				JSONObject root = new JSONObject(json);
				JSONArray jsonArray = root.getJSONArray("success_info");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// 创建一个数组
					String[] temp = new String[16];
					temp[0] = obj.optString("id");// 试题id
					temp[1] = obj.optString("title");
					temp[2] = obj.optString("questions");// 问题标题
					temp[3] = obj.optString("correc");
					temp[4] = obj.optString("type");// 问题类型
					temp[5] = obj.optString("content");// 问题内容
					temp[6] = obj.optString("totals");// 总答题数
					temp[7] = obj.optString("isTrue");// 答对次数
					temp[8] = obj.optString("isFalse");// 答错次数
					temp[9] = obj.optString("sid");
					temp[10] = obj.optString("tagId");// 标签id
					temp[11] = obj.optString("img");
					temp[12] = obj.optString("starLevel");
					temp[13] = obj.optString("driverTypeId");
					temp[14] = obj.optString("isCollection");// 是否收藏
					if (is_moni) {
						temp[15] = "moni";
					} else {
						temp[15] = "123";
					}
					data.add(temp);
				}
				// An empty result leaves questionId and the favorite button untouched.
				if (data.isEmpty())
					return;
				questionId = data.get(0)[0];
				if (data.get(0)[14].equals("1")) {
					favorite_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favoriteed_star, 0, 0);
					favorite_btn.setText("已收藏");
					method = 2;
				}
			} else {
				JSONObject root = new JSONObject(json);
				JSONObject obj = root.getJSONObject("success_info");
				// This local array hides the `data` field and carries only the score and time used
				// to the score screen.
				String[] data = new String[] { obj.optString("fraction"), obj.optString("whenUsed"), };
				Bundle bundle = new Bundle();
				bundle.putStringArray("data", data);
				LQUIHelper.jump(this, MainTab1KaoShiScore.class, bundle);
				// The exam screen closes after handing off to the score screen, so the back button
				// does not return to it.
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			if (is_moni && is_show_exit) {
				KaoShiExitDialog(1);
			} else {
				finish();
			}
			break;
		case R.id.header_right:
			if (!is_moni) {
				// 显示分享对话框
				new DpShareDialog(this, R.style.bottom_dialog).show();
			} else {
				// 显示交卷对话框
				KaoShiExitDialog(2);
			}
			break;
		// The button's look and the stored flag are changed before the server replies; the
		// handler's code 2 only shows a toast.
		case R.id.main_tab1_favorite_btn:
			if (data.isEmpty())
				break;
			TextView temp = (TextView) v;
			if (method == 1) {
				temp.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favoriteed_star, 0, 0);
				temp.setText("已收藏");
				startRequestServer("http://driving-school.example/api/Subjects/collection", 2);
				data.get(main_position)[14] = "1";
				method = 2;
			} else {
				data.get(main_position)[14] = "0";
				temp.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.star_lianxi, 0, 0);
				temp.setText("收藏");
				startRequestServer("http://driving-school.example/api/Subjects/collection", 2);
				method = 1;
			}
			break;
		case R.id.kaoshi_dialog_continue_btn:
			dialog.dismiss();
			break;
		case R.id.kaoshi_dialog_exit_btn:
			// The tag was set by KaoShiExitDialog: type 1 quits without submitting, and types 2
			// and 3 submit.
			int type = (Integer) v.getTag();
			dialog.dismiss();
			if (type == 1) {
				finish();
			} else {
				startRequestServer("http://driving-school.example/api/Subjects/submission", 3);
			}
			break;
		}
	}

	/**
	 * Builds a new confirm dialog and replaces `dialog`, so the continue and exit handlers dismiss
	 * the latest one. Type 1 offers to abandon the exam, type 2 shows the questions still
	 * unanswered, and type 3 is the last-question prompt.
	 */
	private void KaoShiExitDialog(int type) {
		View view = View.inflate(MainTab1LianXiActivity.this, R.layout.kaoshi_exit_dialog, null);
		TextView continue_btn = (TextView) view.findViewById(R.id.kaoshi_dialog_continue_btn);
		TextView exit_btn = (TextView) view.findViewById(R.id.kaoshi_dialog_exit_btn);
		TextView message = (TextView) view.findViewById(R.id.kaoshi_exit_dialog_dati_count);
		if (type == 1) {
			message.setText("您已经回答了 " + dati_count + " 道题目,确定放弃本次考试吗?");
		} else if (type == 2) {
			message.setText("您还有" + (data.size() - dati_count) + " 道题目未做");
		} else {
			message.setText("已至最后一题,你还有" + (data.size() - dati_count) + " 道题目未做,确定交卷吗?");
		}
		if (type != 1) {
			exit_btn.setText("交卷");
		}
		continue_btn.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
		exit_btn.setTag(type);
		dialog = new Dialog(MainTab1LianXiActivity.this, R.style.Dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		if (is_moni && is_show_exit) {
			KaoShiExitDialog(1);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Each second the task posts a display update to the UI thread and counts one elapsed second
	 * on the timer thread. With minute 44 and second 60, the first tick shows "44 : 59". The tick
	 * that brings second to 0 shows "44 : 0" and then resets to minute 43, second 60. The task
	 * cancels itself once minute reaches 0.
	 */
	private void startTimer() {
		final TextView timer = (TextView) findViewById(R.id.tab1_lianxi_show_timer);
		timer.setVisibility(View.VISIBLE);
		timer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.time, 0, 0);
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timer.setText(minute + " : " + --second);
						if (second == 0) {
							minute -= 1;
							second = 60;
						}
						if (minute == 0) {
							task.cancel();
						}
					}
				});
				param_second += 1;
			}
		};
		time = new Timer();
		time.schedule(task, 0, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancelling both the task and the Timer stops the ticks from posting UI updates after the
		// activity is destroyed.
		super.onDestroy();
		if (task != null)
			task.cancel();
		if (time != null)
			time.cancel();
	}
}
