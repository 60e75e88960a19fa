/*
 * Shows a paged score leaderboard for one of four periods, plus the signed-in user's own rank row.
 * onCreate sets up the list and asks for the first 20 rows of the "today" period. msg receives
 * each reply, decodeJSON fills self_data and appends rows to list_data, and the adapter draws
 * list_data. Tapping a period tab clears list_data, resets start and timeRetrieval, then asks for
 * page one again, while onLoadMore asks for the next 20 of the same period. Both paths share start
 * and timeRetrieval, so a tab change must reset them before it requests.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.Xlistview.XListView;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.meltavex.driving_school.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1ScoreTop extends BaseActivity implements XListView.IXListViewListener {
	private XListView lv;
	private TextView today_text, today_time;
	/**
	 * Each entry is one ranking row of 14 strings keyed by position; the adapter reads 3 score, 5
	 * seconds used, 11 name, 12 avatar address and 13 gender. Rows pile up across pages and are
	 * cleared only on a tab change.
	 */
	private List<String[]> list_data = new ArrayList<String[]>();

	/**
	 * Offset of the last requested page: 0 for the first, raised by 20 before each load-more, so
	 * the second request asks from 20.
	 */
	private int start = 0;
	/**
	 * Period code sent with every request; the tabs set "1" today, "2" week, "3" month and "4"
	 * total.
	 */
	private String timeRetrieval = "1";// 默认为今日排行榜

	/**
	 * Score, seconds used and rank of the signed-in user taken from the reply's myRecord, or null
	 * when that array is empty.
	 */
	private String[] self_data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab1_score_top);
		super.FatherInitViewHeader("成绩排行榜", R.drawable.fengxiang);

		lv = ((XListView) findViewById(R.id.xListView));
		// Both pulls start off; msg turns load-more on once at least 20 rows are held.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		lv.setXListViewListener(this);
		lv.setAdapter(adapter);

		// The empty view is added to the list's parent so it sits in the layout, then linked so it
		// shows while list_data is empty.
		TextView tv = (TextView) LQUIHelper.listEmpty(this);
		((ViewGroup) lv.getParent()).addView(tv); // 在layout容器中添加一个空的 TextView控件吧。
		lv.setEmptyView(tv); // 然后，把这个 TextView 设置为 listview 的空视图预加载。

		// The request is tagged 1, which msg handles as a ranking reply.
		super.startRequestServer("http://school-api.example/api/Subjects/score_ranking", 1);
		rs.getScoreRanking(start, 20, MainTab1LianXiActivity.TiMuType + "", "", timeRetrieval, "6");
		today_text = setT(R.id.tab1_score_top_today_text);
		today_time = setT(R.id.tab1_score_top_today_time);
		// Highlights the "today" tab and registers click handlers on all four tabs.
		setTextViewBackground(0);// 默认第一个被选中
	}

	/**
	 * Rebuilds the user's own row; decodeJSON calls it after every reply.
	 */
	private void initView() {
		// An empty hash is taken as not signed in, and the self row is then left untouched.
		if (!userInfo.getHash().equals("")) {// 没有登录也不显示它
			View v = super.setView(R.id.score_top_self_include);

			v.setVisibility(View.VISIBLE);

			if (self_data == null) {
				// 已考试部分隐藏，显示未考试部分
				findViewById(R.id.is_show_today_yikaoshi).setVisibility(View.INVISIBLE);
				findViewById(R.id.is_show_today_weikaoshi).setVisibility(View.VISIBLE);
			}
			// 头像
			RoundImageView avatar = (RoundImageView) findViewById(R.id.score_top_item_avatar);
			if (userInfo.getUserAvatarUrl().contains("http://"))
				bitmapUtils.display(avatar, userInfo.getUserAvatarUrl());
			// 名和性别
			TextView name = (TextView) v.findViewById(R.id.score_top_item_name_and_sex);
			name.setText(userInfo.getUserName());
			if (self_data != null) {
				TextView score_and_time = (TextView) v.findViewById(R.id.score_top_item_score_and_time);
				// Example: self_data {"92","75","8"} gives "92分   01 分 15 秒" and "第 8 名" with the
				// 8 in orange.
				score_and_time.setText(self_data[0] + "分   " + formatDuration(self_data[1]));
				TextView paiming = (TextView) v.findViewById(R.id.score_top_item_paiming);
				paiming.setText("第 ");
				final String rank = self_data[2];
				paiming.append(LQUIHelper.addColorSpan(rank, 0, rank.length(), 0, Color.parseColor("#FFAE2F")));
				paiming.append(" 名");
			}
		}
	}

	/**
	 * position 0 to 3 matches today, week, month and total; any other value leaves every tab
	 * unhighlighted.
	 */
	private void setTextViewBackground(int position) {// 变换文字上面的颜色

		TextView[] Tvs = new TextView[4];
		int[] Ids = { R.id.main_tab1_score_top_today, R.id.main_tab1_score_top_week, R.id.main_tab1_score_top_month,
				R.id.main_tab1_score_top_total };

		for (int i = 0; i < Tvs.length; i++) {
			Tvs[i] = setT(Ids[i]);
			Tvs[i].setBackgroundResource(0); // 先全部去掉背景
			Tvs[i].setTextColor(Color.BLACK); // 其他的都是黑色字体
			// Listeners are set here rather than in onCreate, so every call sets them again;
			// onClick routes by view id.
			Tvs[i].setOnClickListener(this);
			if (position == i) {
				// 选中项高亮
				Tvs[i].setBackgroundResource(R.drawable.s_jinxingzhong_line);
				Tvs[i].setTextColor(getResources().getColor(R.color.main_bottom_text_color));
			}

		}

	}

	/**
	 * getItem and getItemId return fixed values; only getCount and getView are used to draw rows.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return list_data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String[] temp = list_data.get(position);
			HolderView holder = null;

			// A new row inflates its layout once and caches its four views in a HolderView tag;
			// recycled rows reuse that tag.
			if (convertView == null) {
				holder = new HolderView(); // 如果当前控件没有被缓存，就生成一个快速访问的数据集合

				convertView = _activity.getLayoutInflater().inflate(R.layout.main_tab1_score_top_item, null);
				// 将控件缓存起来
				holder.avatar = (RoundImageView) convertView.findViewById(R.id.score_top_item_avatar);

				holder.name_and_sex = (TextView) convertView.findViewById(R.id.score_top_item_name_and_sex);

				holder.score_and_time = (TextView) convertView.findViewById(R.id.score_top_item_score_and_time);

				holder.paiming = (TextView) convertView.findViewById(R.id.score_top_item_paiming);

				convertView.setTag(holder);
			} else holder = (HolderView) convertView.getTag(); // 对传入进来的convertView的布局进行重用

			if (temp[12].contains("http://"))
				bitmapUtils.display(holder.avatar, temp[12]);
			else holder.avatar.setImageDrawable(null); // 复用的行不留上一个人的头像

			holder.name_and_sex.setText(temp[11]);
			holder.score_and_time.setText(temp[3] + "分" + "   " + formatDuration(temp[5]));

			// Any gender value other than "0" shows the woman icon, including an empty string from
			// a missing key.
			if (!temp[13].equals("0"))// 女
				holder.name_and_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.woman, 0, 0, 0);
			else holder.name_and_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.boy, 0, 0, 0);

			// Text is cleared first because a recycled row may still hold an earlier "第 n 名".
			holder.paiming.setText("");
			// The first three places show medal backgrounds with no text; from position 3 the rank
			// is position plus one, so position 5 reads "第 6 名".
			if (position == 0) {
				holder.paiming.setBackgroundResource(R.drawable.score_top1);
			} else if (position == 1) {
				holder.paiming.setBackgroundResource(R.drawable.score_top2);
			} else if (position == 2) {
				holder.paiming.setBackgroundResource(R.drawable.score_top3);
			} else {
				// The background is cleared because a recycled row may still carry a medal.
				holder.paiming.setBackgroundResource(0);
				holder.paiming.setText("第 ");
				final String rank = (position + 1) + "";
				holder.paiming.append(LQUIHelper.addColorSpan(rank, 0, rank.length(), 0, Color.parseColor("#FFAE2F")));
				holder.paiming.append(" 名");
			}

			return convertView;
		}
	};
	class HolderView {// viewholder对象
		public RoundImageView avatar;

		public TextView name_and_sex;

		public TextView score_and_time;

		public TextView paiming;

	}

	/**
	 * Pull-to-refresh is disabled in onCreate, so this has nothing to do.
	 */
	@Override
	public void onRefresh() {}

	@Override
	public void onLoadMore() {
		super.startRequestServer("http://school-api.example/api/Subjects/score_ranking", 1);
		// start is raised before the call, so offsets run 0, 20, 40 in step with the rows
		// appended.
		rs.getScoreRanking(start += 20, 20, MainTab1LianXiActivity.TiMuType + "", "", timeRetrieval, "6");
	}

	@Override
	public void msg(Message msg) {
		// Called on every reply so the footer leaves its loading state whatever the message code.
		lv.stopLoadMore();
		if (msg.what == 1) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 1);
			// Load-more turns on once 20 rows are held; only a -2 message turns it off again.
			if (list_data.size() >= 20) lv.setPullLoadEnable(true);
			adapter.notifyDataSetChanged();
		} else if (msg.what == -2) {// 上拉数据请求完毕
			lv.setPullLoadEnable(false);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void decodeJSON(String json, int flag) {
		try {
			// getJSONArray throws if myRecord is missing, and the catch only prints, so no rows
			// are added from that reply.
			JSONArray myRecord = new JSONObject(json).getJSONArray("myRecord");
			if (myRecord.length() != 0) {
				// Only the first record is used.
				JSONObject record = myRecord.getJSONObject(0);
				self_data = new String[3];
				self_data[0] = record.optString("fraction");
				self_data[1] = record.optString("whenUsed");
				self_data[2] = record.optString("ranking");
			} else self_data = null;
			initView();

			JSONArray arr = new JSONObject(json).getJSONArray("success_info");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// Sized by the slots written, indices 0 to 13.
				String[] temp = new String[14];

				temp[0] = obj.optString("id");
				temp[1] = obj.optString("onlyToken");
				temp[2] = obj.optString("type");
				temp[3] = obj.optString("fraction");
				temp[4] = obj.optString("createdTime");
				temp[5] = obj.optString("whenUsed");
				temp[6] = obj.optString("driverTypeId");
				temp[7] = obj.optString("erroProblem");
				temp[8] = obj.optString("totalProblem");
				temp[9] = obj.optString("city");
				temp[10] = obj.optString("province");
				temp[11] = obj.optString("userName");
				temp[12] = obj.optString("userAvatar");

				temp[13] = obj.optString("gender");
				// Rows are appended, not replaced, so load-more pages extend the list.
				list_data.add(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats time as whole seconds and formats it as minutes and seconds: "75" becomes 75000 ms
	 * and prints "01 分 15 秒". A non-numeric string throws NumberFormatException.
	 */
	public String formatDuration(String time) {

		SimpleDateFormat sdf = new SimpleDateFormat("mm 分 ss 秒");
		return sdf.format(new Date(Long.parseLong(time) * 1000));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// Every tab case keeps the same order: highlight, retitle, clear rows and notify,
			// reset start to 0, set the period, then request offset 0, so rows of the old period
			// never mix with the new.
			case R.id.main_tab1_score_top_today:
				setTextViewBackground(0);
				today_text.setText("今日排行榜");
				list_data.clear(); // 清除ListView的数据集合
				adapter.notifyDataSetChanged();
				start = 0;
				timeRetrieval = "1";
				super.startRequestServer("http://school-api.example/api/Subjects/score_ranking", 1);
				rs.getScoreRanking(0, 20, MainTab1LianXiActivity.TiMuType + "", "", timeRetrieval, "6");
				break;
			case R.id.main_tab1_score_top_week:// 本周排行榜
				setTextViewBackground(1);
				today_text.setText("本周排行榜");
				list_data.clear();
				adapter.notifyDataSetChanged();
				start = 0;
				timeRetrieval = "2";
				super.startRequestServer("http://school-api.example/api/Subjects/score_ranking", 1);
				rs.getScoreRanking(0, 20, MainTab1LianXiActivity.TiMuType + "", "", timeRetrieval, "6");
				break;
			case R.id.main_tab1_score_top_month:
				setTextViewBackground(2);
				today_text.setText("本月排行榜");
				list_data.clear(); // 清除ListView的数据集合
				adapter.notifyDataSetChanged();
				start = 0;
				timeRetrieval = "3";
				super.startRequestServer("http://school-api.example/api/Subjects/score_ranking", 1);
				rs.getScoreRanking(0, 20, MainTab1LianXiActivity.TiMuType + "", "", timeRetrieval, "6");
				break;
			case R.id.main_tab1_score_top_total:

				setTextViewBackground(3);
				today_text.setText("总榜");
				list_data.clear(); // 清除ListView的数据集合
				adapter.notifyDataSetChanged();
				start = 0;
				timeRetrieval = "4";
				super.startRequestServer("http://school-api.example/api/Subjects/score_ranking", 1);
				rs.getScoreRanking(0, 20, MainTab1LianXiActivity.TiMuType + "", "", timeRetrieval, "6");
				break;
			default:
				break;
		}
	}

}
