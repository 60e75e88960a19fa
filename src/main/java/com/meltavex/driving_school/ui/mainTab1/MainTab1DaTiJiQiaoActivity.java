/*
 * Shows answer-tip topics and traffic-sign categories fetched by two server requests that run one
 * after the other. The reply to request 1 fills data with {id, name, url} rows, which initView
 * shows in up to eight text views; tapping one opens its url in Tab3MainWebViewActivity. Request 2
 * starts only after reply 1 arrives, and setICONClass turns its reply into one inflated row per
 * category.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.ui.mainTab3.Tab3MainWebViewActivity;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1DaTiJiQiaoActivity extends BaseActivity {

	/**
	 * Tip rows {id, name, url}, set by decodeJSON with flag 1 and read by initView and by onClick
	 * through the view's tag.
	 */
	private String[][] data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab1_dati_jiqiao_activity);
		super.FatherInitViewHeader("答题技巧", NO_RIGHT_IMAGE);

		super.startRequestServer("http://api.school.example/api/Subjects/skill", 1);
		rs.getRulesAndTips(1);
	}

	@Override
	public void msg(Message msg) {
		if (msg.what == 1) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 1);
			// A reply without the array leaves data null: nothing to show.
			if (this.data != null)
				initView();
			// Started even when reply 1 held no tips, so the sign categories still load.
			super.startRequestServer("http://api.school.example/api/Subjects/traffic_class", 2);
			rs.getSignClasses("");
		} else if (msg.what == 2) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 2);
		}
	}

	@Override
	public void decodeJSON(String json, int flag) {
		try {
			// A reply without success_info throws and is only logged, leaving data and the layout
			// as they were.
			JSONArray arr = new JSONObject(json).getJSONArray("success_info");

			if (flag == 1) { // 基本

				// Each row holds the three slots written; a missing key gives "".
				data = new String[arr.length()][];

				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					data[i] = new String[3];

					data[i][0] = obj.optString("id");
					data[i][1] = obj.optString("name");
					data[i][2] = obj.optString("url");

				}

			} else {
				// One dlist table per category, kept at the same index as temp so setICONClass can
				// pair them by position.
				List<String[][]> dlist_data = new ArrayList<String[][]>();
				String[][] temp = new String[arr.length()][];

				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					// Each category entry holds the seven slots written, indexes 0 to 6.
					temp[i] = new String[7];

					temp[i][0] = obj.optString("id");
					temp[i][1] = obj.optString("name");
					temp[i][2] = obj.optString("sid");
					temp[i][3] = obj.optString("content");
					temp[i][4] = obj.optString("images");
					temp[i][5] = obj.optString("total");
					temp[i][6] = obj.optString("dlist");

					// A dlist that is absent or JSON null reads as "" or "null"; such a category
					// gets a fixed 4x7 table of "1" to "28" instead.
					if (temp[i][6].equals("null") || temp[i][6].isEmpty()) {
						String[][] list_data = { { "1", "2", "3", "4", "5",
								"6", "7" }, { "8", "9", "10", "11", "12", "13",
								"14" },
								{ "15", "16", "17", "18", "19", "20", "21" },
								{ "22", "23", "24", "25", "26", "27", "28" } };
						dlist_data.add(list_data);
					} else {
						// Each dlist row holds the five slots written.
						JSONArray array = obj.getJSONArray("dlist");
						String[][] list_data = new String[array.length()][];
						for (int j = 0; j < array.length(); j++) {
							obj = array.getJSONObject(j);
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
				// Views are built only after the whole loop, so a JSON error in any entry stops
				// before any category row is added.
				setICONClass(temp, dlist_data);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one inflated row per category to zhuangxiang_lianxi_addView_ll with its name, its image
	 * count and up to four sign images; list.get(i) must be the dlist of data[i].
	 */
	private void setICONClass(String[][] data, List<String[][]> list) { // 信息图标分类

		LinearLayout addView_ll = (LinearLayout) findViewById(R.id.zhuangxiang_lianxi_addView_ll);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Spacer params with height 1 and weight 1, so the spacers share the row's leftover room
		// evenly between the images.
		LinearLayout.LayoutParams auto_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 1, 1);

		int[][] icons = {
				{ R.drawable.student, R.drawable.direction, R.drawable.car,
						R.drawable.direction },
				{ R.drawable.fanxiang, R.drawable.snowy, R.drawable.snowr,
						R.drawable.warning },
				{ R.drawable.shoushi1, R.drawable.shoushi2, R.drawable.shoushi3,
						R.drawable.shoushi4 } };

		LQUIHelper.println("list.size()===>" + list.size());
		for (int i = 0; i < data.length; i++) {

			View v = getLayoutInflater().inflate(
					R.layout.main_tab1_dati_jiqiao_activity_icon_item, null);

			LinearLayout llS = (LinearLayout) v
					.findViewById(R.id.jiqiao_show_image_ll);

			TextView name = (TextView) v.findViewById(R.id.jiqiao_text);
			name.setText(data[i][1]);

			TextView count_image = (TextView) v
					.findViewById(R.id.jiqiao_count_image);
			// total is shown as given, followed by "张图片".
			count_image.setText(data[i][5] + "张图片");

			String[][] signs = list.get(i);
			// This reads up to four rows; a shorter dlist shows fewer images.
			for (int j = 0; j < 4 && j < signs.length; j++) {
				String[] sign = signs[j];

				TextView tv = new TextView(_activity);
				tv.setLayoutParams(params);
				if (sign[4].contains("http://"))
					bitmapUtils.display(tv, sign[4]);
				llS.addView(tv);

				View auto = new View(_activity);
				auto.setLayoutParams(auto_params);
				// No spacer follows the fourth image, so four images get three spacers between
				// them.
				if (j != 3)
					llS.addView(auto);

			}

			addView_ll.addView(v);
		}

	}

	private void initView() {
		int textIds[] = { R.id.dati_jiqiao_text01, R.id.dati_jiqiao_text02,
				R.id.dati_jiqiao_text03, R.id.dati_jiqiao_text04,
				R.id.dati_jiqiao_text05, R.id.dati_jiqiao_text06,
				R.id.dati_jiqiao_text07, R.id.dati_jiqiao_text08 };

		// At most eight topics show, one per fixed text view; the tag stores the row index for
		// onClick.
		for (int i = 0; i < data.length && i < textIds.length; i++) {
			TextView topic = super.setT(textIds[i]);
			topic.setVisibility(View.VISIBLE);
			topic.setText(data[i][1]);
			topic.setOnClickListener(this);
			topic.setTag(i);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dati_jiqiao_text01:
		case R.id.dati_jiqiao_text02:
		case R.id.dati_jiqiao_text03:
		case R.id.dati_jiqiao_text04:
		case R.id.dati_jiqiao_text05:
		case R.id.dati_jiqiao_text06:
		case R.id.dati_jiqiao_text07:
		case R.id.dati_jiqiao_text08:

			// The tag set in initView picks the row whose url and name go to the web view.
			int position = (Integer) v.getTag();

			Bundle bundle = new Bundle();
			bundle.putString("url", data[position][2]);
			bundle.putString("title", data[position][1]);

			LQUIHelper.jump(_activity, Tab3MainWebViewActivity.class, bundle);

			break;
		}
	}

}
