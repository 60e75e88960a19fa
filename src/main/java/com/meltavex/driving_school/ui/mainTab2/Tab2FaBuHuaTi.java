/*
 * Sends two requests through BaseActivity's startRequestServer and rs, and tells their replies
 * apart by message what: 1 for the category list, 2 for the publish result. The category reply
 * fills ids and the spinner labels in the same order, so a spinner position maps straight to an
 * id. Publishing needs non-blank text. The category id may be empty if no categories have loaded
 * yet.
 */
package com.meltavex.driving_school.ui.mainTab2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.LQUIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a topic in the category chosen in the spinner. On success the result 10010 tells
 * MainTab2Activity to reload its list.
 */
public class Tab2FaBuHuaTi extends BaseActivity {
	private Spinner spinner;
	/**
	 * Starts empty, so a publish before the categories arrive sends an empty category id instead
	 * of indexing past the end.
	 */
	private String[] ids = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab2_publish_huati);
		super.FatherInitViewHeader("发布话题", NO_RIGHT_IMAGE);
		right.setText("发布");
		spinner = (Spinner) findViewById(R.id.spinner1);
		super.setT(R.id.main_tab2_publish_huati_location).setText(ac.city);
		super.startRequestServer(classification, 1);// 话题分类
		rs.getTopicCategories(0, 20, 0);
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);
		if (msg.what == 1) {
			try {
				// A reply without success_info throws JSONException, which is only logged; ids and
				// the spinner then keep their previous contents.
				JSONArray arr = new JSONObject(msg.getData().getString("value")).getJSONArray("success_info");
				ids = new String[arr.length()];
				String[] names = new String[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					ids[i] = arr.getJSONObject(i).optString("id");
					names[i] = arr.getJSONObject(i).optString("name");
				}
				spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (msg.what == 2) {
			Toast("发布成功!");
			setResult(10010);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.header_right) {
			String content = LQUIHelper.EdIsEmpty(super.setE(R.id.main_tab2_publish_huati_ed));
			if (content.isEmpty()) {
				Toast("请输入内容");
				return;
			}
			int position = spinner.getSelectedItemPosition();
			// The range check covers -1, which the spinner returns when nothing is selected, and
			// an empty ids array; both send "".
			String sid = position >= 0 && position < ids.length ? ids[position] : "";
			super.startRequestServer(release, 2);
			rs.publishTopic(content, "", sid, "", ac.city, userInfo.getUserId() + "", "");
		}
	}
}
