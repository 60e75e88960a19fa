/*
 * Builds the special-practice screen from two requests made one after the other. onCreate asks for
 * practice categories; when msg gets that reply (code 1) it decodes it and only then asks for sign
 * classes (code 2). decodeJSON pairs category entries into the seven two-button rows drawn by
 * initView, and turns the sign-class reply into one inflated item per class with up to four images
 * through setICONClass. Tapping a category button opens MainTab1LianXiActivity with that
 * category's id.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1ZhuanXiangLianXi extends BaseActivity {// 专项练习

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab1_zhuanxiang_lianxi_activity);
		super.FatherInitViewHeader("专项练习", NO_RIGHT_IMAGE);
		// Tagged 1 so msg decodes the reply as the category list.
		super.startRequestServer("http://school-api.example/api/Subjects/classification", 1);
		rs.getPracticeCategories(MainTab1LianXiActivity.TiMuType + "", "6");

	}

	/**
	 * Reads rows 0 to 6 of data, one per include block; each row holds a left category in slots 0
	 * and 1 and a right one in slots 3 and 4.
	 */
	private void initView(String[][] data) {
		// 中分类
		int[] includeIds = { R.id.tab1_zhuanxiang_include01,
				R.id.tab1_zhuanxiang_include02, R.id.tab1_zhuanxiang_include03,
				R.id.tab1_zhuanxiang_include04, R.id.tab1_zhuanxiang_include05,
				R.id.tab1_zhuanxiang_include06,
				R.id.tab1_zhuanxiang_include07 };
		// Row i holds the left and right icons for include block i.
		int[][] drawableIDs = new int[][] {
				new int[] { R.drawable.jiqiao1, R.drawable.jiqiao2, },
				new int[] { R.drawable.jiqiao3, R.drawable.jiqiao4, },
				new int[] { R.drawable.jiqiao5, R.drawable.jiqiao6, },
				new int[] { R.drawable.jiqiao7, R.drawable.jiqiao8, },
				new int[] { R.drawable.zhuanxiang_9, R.drawable.zhuanxiang_10, },
				new int[] { R.drawable.zhuanxiang_11, R.drawable.zhuanxiang_12, },
				new int[] { R.drawable.zhuanxiang_13, R.drawable.zhuanxiang_14 } };

		for (int i = 0; i < includeIds.length; i++) {

			// 引用data里的内容
			TextView leftText = (TextView) findViewById(includeIds[i]).findViewById(
					R.id.tab1_zhuanxiang_text01);
			TextView rightText = (TextView) findViewById(includeIds[i]).findViewById(
					R.id.tab1_zhuanxiang_text02);
			leftText.setText(data[i][1]);
			leftText.setOnClickListener(this);
			// The tag holds the category id that onClick forwards.
			leftText.setTag(data[i][0]);
			rightText.setOnClickListener(this);
			rightText.setTag(data[i][3]);
			rightText.setText(data[i][4]);
			leftText.setCompoundDrawablesWithIntrinsicBounds(drawableIDs[i][0], 0,
					0, 0);
			rightText.setCompoundDrawablesWithIntrinsicBounds(drawableIDs[i][1], 0,
					0, 0);
		}
	}

	/**
	 * data and list are index-aligned; up to 4 items of each list entry are shown.
	 */
	private void setICONClass(String[][] data, List<String[][]> list) {
		// 小项目
		LinearLayout addView_ll = (LinearLayout) findViewById(R.id.zhuangxiang_lianxi_addView_ll);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width wrap, height 1, weight 1: spacers share the leftover width equally so the images
		// spread evenly.
		final LinearLayout.LayoutParams auto_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 1, 1);
		int[][] icons = new int[][] {
				new int[] { R.drawable.student, R.drawable.direction,
						R.drawable.car, R.drawable.direction },
				new int[] { R.drawable.fanxiang, R.drawable.snowy,
						R.drawable.snowr, R.drawable.warning },
				new int[] { R.drawable.shoushi1, R.drawable.shoushi2,
						R.drawable.shoushi3, R.drawable.shoushi4 } };

		LQUIHelper.println("list.size()===>" + list.size());
		// data and list are built in the same loop, so index i of each describes the same class.
		for (int i = 0; i < data.length; i++) {

			final View v = getLayoutInflater().inflate(
					R.layout.main_tab1_dati_jiqiao_activity_icon_item, null);

			LinearLayout llS = (LinearLayout) v
					.findViewById(R.id.jiqiao_show_image_ll);
			TextView name = (TextView) v.findViewById(R.id.jiqiao_text);
			name.setText(data[i][1]);
			TextView count_image = (TextView) v
					.findViewById(R.id.jiqiao_count_image);
			// Slot 5 is the server's "total" value, shown as an image count.
			count_image.setText(data[i][5] + "张图片");

			String[][] signs = list.get(i);
			// At most four images per class, fewer if the class has fewer entries.
			for (int j = 0; j < 4 && j < signs.length; j++) {
				String[] sign = signs[j];
				TextView tv = new TextView(_activity);
				tv.setLayoutParams(params);
				if (sign[4].contains("http://")) {
					bitmapUtils.display(tv, sign[4]);
				}
				llS.addView(tv);
				// 图片之间的等分间隔
				View auto = new View(_activity);
				auto.setLayoutParams(auto_params);
				// Spacers follow only the first three images, so four images get three gaps.
				if (j != 3) llS.addView(auto);
			}
			addView_ll.addView(v);
		}
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);
		int what = msg.what;
		if (what == 1) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 1);
			// 再请求小项目数据
			super.startRequestServer("http://school-api.example/api/Subjects/traffic_class", 2);
			rs.getSignClasses("");
		} else if (what == 2) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 2);
		}
	}

	@Override
	public void decodeJSON(String json, int flag) {
		try {
			JSONArray arr = new JSONObject(json).getJSONArray("success_info");
			// Sized by entry count; the category branch fills only about half of it because two
			// entries make one row.
			String[][] temp = new String[arr.length()][];
			if (flag == 1) {
				int j = 0;
				// 每两项合成一行
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);

					temp[j] = new String[6];

					temp[j][0] = obj.optString("id");
					temp[j][1] = obj.optString("name");
					// ++i takes the next entry for the right-hand slot, so entries 0 and 1 form
					// row 0 and entries 2 and 3 form row 1; 14 entries give 7 rows. Slots 2 and 5
					// stay null here.
					obj = arr.getJSONObject(++i);
					temp[j][3] = obj.optString("id");
					temp[j][4] = obj.optString("name");
					j++;

				}
				initView(temp);

			} else {
				List<String[][]> dlist_data = new ArrayList<String[][]>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);

					// Sized by the seven slots written, so a missing key reads as "".
					temp[i] = new String[7];

					temp[i][0] = obj.optString("id");
					temp[i][1] = obj.optString("name");
					temp[i][2] = obj.optString("sid");
					temp[i][3] = obj.optString("content");
					temp[i][4] = obj.optString("images");
					temp[i][5] = obj.optString("total");
					temp[i][6] = obj.optString("dlist");

					// optString yields "null" for a JSON null and "" for a missing key; both take
					// the numbered rows below.
					if (temp[i][6].equals("null") || temp[i][6].isEmpty()) {
						// Adds four rows of seven numbered strings so list still has one entry per
						// class and stays aligned with temp.
						String[][] list_data = new String[][] {
								new String[] { "1", "2", "3", "4", "5", "6",
										"7" },
								new String[] { "8", "9", "10", "11", "12",
										"13", "14" },
								new String[] { "15", "16", "17", "18", "19",
										"20", "21" },
								new String[] { "22", "23", "24", "25", "26",
										"27", "28" },
						};
						dlist_data.add(list_data);
					} else {
						JSONArray array = obj.getJSONArray("dlist");
						String[][] list_data = new String[array.length()][];
						for (int j = 0; j < array.length(); j++) {
							obj = array.getJSONObject(j);
							// Five fields per sign; slot 4 holds the image address that
							// setICONClass displays.
							list_data[j] = new String[5];

							list_data[j][0] = obj.optString("id");
							list_data[j][1] = obj.optString("name");
							list_data[j][2] = obj.optString("sid");
							list_data[j][3] = obj.optString("content");
							list_data[j][4] = obj.optString("images");
						}
						dlist_data.add(list_data);
					}
				}
				setICONClass(temp, dlist_data);

			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab1_zhuanxiang_text01:// 进入专项练习界面
		case R.id.tab1_zhuanxiang_text02:
			// Both buttons carry their category id in the tag, so one case serves left and right.
			String id = (String) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			// selectiveType is always sent empty from this screen.
			bundle.putString("selectiveType", "");
			LQUIHelper.jump(_activity, MainTab1LianXiActivity.class, bundle);
			break;

		}
	}
}
