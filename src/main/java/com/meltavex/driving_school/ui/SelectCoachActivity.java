/*
 * Shows a paged list of either driving schools or the coaches of one school, picking the mode once
 * in onCreate from whether the launching intent carried extras. onCreate asks for the first 20
 * entries. Responses tagged 1 or 2 reach msg, which hands the JSON to decodeJSON to append
 * String[] rows to hot_data and then refreshes the adapter. getView reads fixed slot positions
 * that differ between the two modes. onLoadMore asks for the next 20 entries into the same list, a
 * tapped row opens a coach or school detail screen, and the phone button offers the number from
 * the latest response.
 */
package com.meltavex.driving_school.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.Xlistview.XListView;
import com.meltavex.driving_school.ui.mainTab0.CoachDetailsActivity;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCoachActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView lv;
	/**
	 * Offset of the last requested page: 0 for the first request, raised by 20 before each
	 * load-more request.
	 */
	private int start = 0;
	/**
	 * One String[26] per parsed entry, in arrival order, shared by the adapter, decodeJSON and
	 * onItemClick; school rows fill slots 0 to 6, coach rows fill all 26.
	 */
	private List<String[]> hot_data = new ArrayList<String[]>();
	/**
	 * True when coaches are listed; fixed after onCreate, it selects the row layout, the click
	 * target and which endpoint load-more calls.
	 */
	private boolean is_show_coach_list;
	/**
	 * School whose coaches are listed; stays empty in school mode and is sent with every coach
	 * request.
	 */
	private String schoolId = "";

	/**
	 * The row count comes straight from hot_data, so calling notifyDataSetChanged after appending
	 * a page is enough to show it.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String[] row = hot_data.get(position);
			HolderView holderView = null;
			// Child views are looked up once per inflated row and cached in a HolderView tag, so
			// recycled rows skip inflation and lookups.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(SelectCoachActivity.this)
						.inflate(R.layout.main_center_lv_layout, null);

				holderView.image = (TextView) convertView
						.findViewById(R.id.main_hot_school_lv_image);
				holderView.title = (TextView) convertView
						.findViewById(R.id.main_hot_school_lv_title);

				holderView.comnon_bottom_text = (TextView) convertView
						.findViewById(R.id.comnon_bottom_text);
				holderView.comment = (TextView) convertView
						.findViewById(R.id.main_center_lv_comment);

				holderView.ratingBar1 = (RatingBar) convertView
						.findViewById(R.id.ratingBar1);
				holderView.comnon_money = (TextView) convertView
						.findViewById(R.id.comnon_money);

				// The location icon is set only when a row is inflated; recycled rows keep it
				// because the mode never changes after onCreate.
				if (is_show_coach_list) {
					holderView.comnon_bottom_text
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.dingwei, 0, 0, 0);
				}

				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			if (is_show_coach_list) {
				// Coach row: row[2] name, row[7] teaching-years text drawn at the right, row[9]
				// address, row[3] price, row[4] star level, row[6] comment count, row[5] avatar.
				holderView.title.setText(row[2] + "  ");
				// The teaching-years text, e.g. "5年教龄", is turned into a drawable placed to the
				// right of the name.
				holderView.title.setCompoundDrawablesWithIntrinsicBounds(null,
						null, LQUIHelper.createDrawable(SelectCoachActivity.this, row[7]),
						null);

				holderView.comnon_bottom_text.setText(row[9]);
				holderView.comnon_money.setText("￥" + row[3] + "起");
				holderView.comment.setText(row[6] + "条评价");
				String temp = row[4];

				// row[4] is used as-is, so "4.5" gives 4.5 stars and an empty string gives 0; any
				// other text must parse with Float.valueOf.
				holderView.ratingBar1.setRating(temp.isEmpty() ? 0 : Float.valueOf(temp));

				// Only avatar values containing "http:" are loaded; otherwise the image view is
				// left as it is.
				if (row[5].contains("http:")) {
					bitmapUtils.display(holderView.image, row[5]);
				}
			} else {
				// School row: row[1] name, row[5] trainee count, row[2] star level, row[4] comment
				// count, row[6] price, row[3] avatar.
				holderView.title.setText(row[1]);

				holderView.comnon_bottom_text.setText("选择学员  " + row[5]);
				String temp = row[2];

				// The star level is cut at the first dot, so "4.5" becomes "4" and shows 4 stars,
				// unlike the coach row.
				if (temp.contains(".")) {
					int dot = temp.indexOf(".");
					temp = temp.substring(0, dot);
				}

				holderView.ratingBar1.setRating(temp.isEmpty() ? 0 : Float.valueOf(temp));
				holderView.comment.setText(row[4] + "条评价");
				holderView.comnon_money.setText("￥" + row[6] + "起");

				if (row[3].contains("http:")) {
					bitmapUtils.display(holderView.image, row[3]);
				}
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return hot_data.size();
		}
	};
	/**
	 * Number offered by the phone button; each parsed response replaces it with its "telephone"
	 * value, so it stays empty until then or when that key is absent.
	 */
	private String telephone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_coach_activity);

		Bundle bundle = super.getBundle();

		TextView title = super.setT(R.id.header_title);
		title.setText("热门驾校");

		// With extras: coaches of one school; without: list of schools
		if (bundle != null) {

			is_show_coach_list = true;

			String name = super.getBundle().getString("name");
			title.setText(name);

			schoolId = super.getBundle().getString("schoolId");

			// Request id 2 marks coach responses, which msg accepts and decodeJSON parses with the
			// coach slot layout.
			super.startRequestServer("http://app.example/api/coach", 2);

			// First page: 20 coaches starting at offset 0.
			rs.getCoaches(start, 20, ac.city, schoolId, "6", "", ac.Latitude,
					ac.Longitude, "0");
		} else {

			FatherInitViewHeader("热门驾校", NO_RIGHT_IMAGE);

			right.setText("筛选");

			// Request id 1 marks school responses, which decodeJSON parses with the school slot
			// layout.
			super.startRequestServer("http://app.example/api/schools", 1);

			rs.getSchools(start, 20, ac.city, ac.Latitude, ac.Longitude, 1,
					"0");
		}

		super.setT(R.id.header_back).setOnClickListener(this);

		super.setT(R.id.fast_phone_bt).setOnClickListener(this);
		lv = (XListView) findViewById(R.id.xListView);
		lv.setOnItemClickListener(this);
		// Both pull gestures start off; msg turns load-more on once at least 20 rows have arrived.
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);

		// The empty-state view is added to the list's parent so that setEmptyView can show it
		// while hot_data is empty.
		TextView tv = (TextView) LQUIHelper.listEmpty(this);

		((ViewGroup) lv.getParent()).addView(tv);

		lv.setEmptyView(tv);

		lv.setXListViewListener(this);

		lv.setAdapter(adapter);
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);
		// The load-more indicator is stopped for every message, including ones this screen does
		// not otherwise handle.
		lv.stopLoadMore();
		if (msg.what == 1 || msg.what == 2) {

			String data = msg.getData().getString("value");

			decodeJSON(data, msg.what);

			// Uses the total row count, so load-more turns on after the first full page of 20 and
			// stays on until a -2 message turns it off.
			if (hot_data.size() >= 20) {
				lv.setPullLoadEnable(true);
			}

			super.setView(R.id.select_coach_data_empty).setVisibility(View.VISIBLE);

			adapter.notifyDataSetChanged();
		} else if (msg.what == -2) {
			lv.setPullLoadEnable(false);
		}
	}

	@Override
	public void decodeJSON(String result, int index) {
		super.decodeJSON(result, index);
		try {
			// optString yields "" when the key is missing, which makes the phone button show its
			// toast instead of the dialog.
			this.telephone = new JSONObject(result).optString("telephone");

			// A missing "success_info" array throws before any row is added, and the exception is
			// only printed; rows parsed before an element that fails stay in hot_data.
			JSONArray arr = new JSONObject(result).getJSONArray("success_info");
			LQUIHelper.println("flag===>" + index);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				LQUIHelper.println("obj的长度是:" + obj.length());
				// 26 slots fit the coach layout; school rows leave slots 7 to 25 null.
				String[] data = new String[26];
				// index 1: school entry; otherwise: coach entry
				if (index == 1) {
					data[0] = obj.optString("id");
					data[1] = obj.optString("name");
					data[2] = obj.optString("starLevel");
					data[3] = obj.optString("avatar");
					data[4] = obj.optString("commentNumber");
					data[5] = obj.optString("traineeNumber");
					data[6] = obj.optString("price");
				} else {
					data[0] = obj.optString("schoolname");
					data[1] = obj.optString("id");
					data[2] = obj.optString("name");
					data[3] = obj.optString("price");
					data[4] = obj.optString("starLevel");
					data[5] = obj.optString("avatar");
					data[6] = obj.optString("commentNumber");
					// E.g. a coachAge of 5 gives "5年教龄", the text drawn beside the coach's name.
					data[7] = obj.optString("coachAge") + "年教龄";
					data[8] = obj.optString("briefIntroduction");
					data[9] = obj.optString("addres");
					data[10] = obj.optString("visitors");
					data[11] = obj.optString("advisories");
					data[12] = obj.optString("signup");
					data[13] = obj.optString("driverType");
					data[14] = obj.optString("latitude");
					data[15] = obj.optString("longitude");
					data[16] = obj.optString("schoolId");
					data[17] = obj.optString("geohash");
					data[18] = obj.optString("city");
					data[19] = obj.optString("relationStatus");
					data[20] = obj.optString("trainingField");
					data[21] = obj.optString("trainingname");
					data[22] = obj.optString("trainingimg");
					data[23] = obj.optString("distance");

					// Wraps the raw value as a JSON fragment, e.g. a driverType of 1 gives
					// {"driverType":1}.
					data[24] = "{\"driverType\":" + obj.optString("driverType")
							+ "}";

					data[25] = obj.optString("mobile");
				}
				hot_data.add(data);
			}

			LQUIHelper.println("开始解析JSON数据完毕");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LQUIHelper.println("position===>" + position);
		// position includes the list header
		int index = position - 1;
		Bundle bundle = new Bundle();
		if (is_show_coach_list) {
			// The whole 26-slot coach row is handed to CoachDetailsActivity.
			bundle.putStringArray("data", hot_data.get(index));
			LQUIHelper.jump(this, CoachDetailsActivity.class, bundle);
		} else {
			// School rows pass only their id from slot 0.
			bundle.putString("id", hot_data.get(index)[0]);
			LQUIHelper.jump(this, DrivingSchoolDetails.class, bundle);
		}
	}

	/**
	 * Pull-to-refresh is disabled in onCreate, so nothing needs doing here.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (!is_show_coach_list) {

			super.startRequestServer("http://app.example/api/schools", 1);
			// start += 20 updates the field before the call, so the second page asks for offset 20
			// and the third for 40; decodeJSON appends the new rows.
			rs.getSchools(start += 20, 20, ac.city, ac.Latitude,
					ac.Longitude, 1, "0");
		} else {
			super.startRequestServer("http://app.example/api/coach", 2);

			rs.getCoaches(start += 20, 20, ac.city, schoolId, "6", "",
					ac.Latitude, ac.Longitude, "0");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.fast_phone_bt:

			// Without a number from a response, a toast is shown instead of the confirmation
			// dialog.
			if (!telephone.isEmpty()) {
				super.KaoShiExitDialog("确定拨打:  " + telephone + " ?", 1);
			} else {
				super.Toast("号码还没有设置!");
			}

			break;
		case R.id.kaoshi_dialog_continue_btn:

			// Dials the number read from the most recent parsed response.
			super.CallPhone(telephone);

			break;
		}
	}

	/**
	 * Cached child views of one list row, stored in the row's tag by getView.
	 */
	class HolderView {
		public TextView image, title, comnon_bottom_text, comment,
				comnon_money;
		public RatingBar ratingBar1;
	}
}
