/*
 * Shows one driving school's details, using the id passed in the screen's Bundle. onCreate
 * requests the school record, and msg routes each server reply by its what code (1 school, 2
 * coaches, 3 comments) through decodeJSON into plain string arrays. The coach and comment requests
 * are sent only after the school reply has parsed. setViewData, setCoachData and setCommentsData
 * then copy those arrays into fixed views. onClick reads the same arrays and the shared telephone
 * field to open follow-up screens or place a call.
 */
package com.meltavex.driving_school.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.ui.mainTab0.AllLianCheSite;
import com.meltavex.driving_school.ui.mainTab0.BaoMingApply;
import com.meltavex.driving_school.ui.mainTab0.CoachDetailsActivity;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.meltavex.driving_school.view.ShowPhotoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrivingSchoolDetails extends BaseActivity {

	/**
	 * Holds one row per training field as [id, schoolId, name, img]. It stays null until a school
	 * reply has parsed its trainingFields array.
	 */
	private String[][] trainingFields = null;
	private String id = "";
	/**
	 * Holds one 26-entry row per coach from reply 2. A row's index is the tag that setCoachData
	 * puts on its coach view.
	 */
	private String[][] coach_list;
	/**
	 * Holds one 11-entry row per comment from reply 3; positions 4, 6 and 7 are the three scores.
	 */
	private String[][] comments_data;
	/**
	 * Holds the school record as 20 positional strings, e.g. 0 id, 1 name, 3 starLevel and 4
	 * avatar. It is null until reply 1 parses, which is why onClick and msg test it.
	 */
	private String[] data;
	/**
	 * Overall comment count read from reply 3; optInt leaves it at 0 when the key is absent.
	 */
	private int commentTotal = 0;

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.fast_phone_bt:

			// An empty telephone means the school reply had no tel array. Otherwise a confirm
			// dialog opens, and the call itself is placed only from the kaoshi_dialog_continue_btn
			// case below.
			if (!telephone.isEmpty())
				super.KaoShiExitDialog("确定拨打:  " + telephone + " ?", 1);
			else
				super.Toast("号码还没有设置!");

			break;

		// 全部报名练车点
		case R.id.checkout_all_quanbu_lianche_btn:
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			LQUIHelper.jump(DrivingSchoolDetails.this, AllLianCheSite.class,
					bundle);
			break;

		// 跳转到相对应的教练信息页面
		case R.id.school_details_include01:
		case R.id.school_details_include02:
			// The tag is the row index set in setCoachData, so include01 opens coach_list[0] and
			// include02 opens coach_list[1]. The whole 26-entry row is handed to the coach screen.
			int index = (Integer) v.getTag();
			bundle = new Bundle();
			bundle.putStringArray("data", coach_list[index]);
			LQUIHelper.jump(DrivingSchoolDetails.this,
					CoachDetailsActivity.class, bundle);
			break;
		case R.id.checkout_more_coach_btn:
			if (data == null) // 驾校详情还没到
				break;
			bundle = new Bundle();
			// The school id and name come from positions 0 and 1 of the parsed record.
			bundle.putString("schoolId", data[0]);
			bundle.putString("name", data[1]);
			LQUIHelper.jump(DrivingSchoolDetails.this,
					SelectCoachActivity.class, bundle);
			break;

		// 点击用户报名
		case R.id.driving_school_details_baoming_btn:
			if(!isLogin()){
				return;
			}
			bundle = new Bundle();
			bundle.putString("id", id);
			LQUIHelper
					.jump(DrivingSchoolDetails.this, BaoMingApply.class, bundle);
			break;

		case R.id.kaoshi_dialog_continue_btn:
			// Reached from the confirm dialog opened by fast_phone_bt; telephone was set when the
			// school reply parsed.
			super.CallPhone(telephone);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driving_school_details);
		super.FatherInitViewHeader("驾校详情", R.drawable.fengxiang);
		super.setT(R.id.fast_phone_bt).setOnClickListener(this);
		super.setT(R.id.checkout_all_quanbu_lianche_btn).setOnClickListener(
				this);
		super.setT(R.id.checkout_more_coach_btn).setOnClickListener(this);

		TextView baoming_btn = (TextView) findViewById(R.id.driving_school_details_baoming_btn);
		baoming_btn.setOnClickListener(this);
		baoming_btn.setText("报名驾校");

		// 已报名其他驾校
		if (userInfo.getIsSign() == 2) {
			// Removing the listener makes the button do nothing, and the new text tells the user
			// why.
			baoming_btn.setOnClickListener(null);
			baoming_btn.setText("您已经成功报名其他驾校");
		}
		baoming_btn.setBackground(LQUIHelper.setButtonClickStatus(this,
				R.drawable.baoming_btn, R.drawable.baoming_enter_btn));

		Bundle bundle = super.getBundle();
		// Without a Bundle no request is made, and the screen keeps the layout's default content.
		if (bundle != null) {
			id = bundle.getString("id");
			// Request code 1 tags the reply so that msg sends it to the school parsing. The
			// request passes the id plus ac's latitude and longitude.
			super.startRequestServer("http://school-api.example/api/Schools/detail", 1);
			rs.getSchoolDetails(id, ac.Latitude, ac.Longitude);
		}

	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);

		// 网络返回
		if (msg.what == 1) {
			// This local data is the raw JSON text; the parsed record is this.data.
			String data = msg.getData().getString("value");
			decodeJSON(data, 1);
			if (this.data == null) // 解析失败
				return;
			setViewData();
			// The coach and comment requests start only once the school has parsed, and their
			// replies come back here as codes 2 and 3. setCoachData shows at most two coaches,
			// whatever this request returns.
			super.startRequestServer("http://school-api.example/api/coach", 2);
			rs.getCoaches(0, 2, ac.city, id, "", "4", ac.Latitude,
					ac.Longitude, "1");
			super.startRequestServer("http://school-api.example/api/Schools/comments", 3);
			rs.getSchoolCommentsOrFields(id, 0, 2);
		} else if (msg.what == 2) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 2);
			// coach_list stays null if the reply failed before its array was read.
			if (coach_list != null)
				setCoachData();
		} else if (msg.what == 3) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 3);
			// Same rule for comments: null means the comment array was never built.
			if (comments_data != null)
				setCommentsData();
		}
	}

	private void setViewData() {

		TextView image = setT(R.id.main_hot_school_lv_image);
		super.setT(R.id.comnon_money).setVisibility(View.INVISIBLE);
		RatingBar bar = (RatingBar) findViewById(R.id.ratingBar1);
		TextView comment = (TextView) findViewById(R.id.main_center_lv_comment);
		TextView name = super.setT(R.id.main_hot_school_lv_title);
		TextView bottom_text = super.setT(R.id.comnon_bottom_text);

		// Only values containing "http:" are loaded, so an empty or relative avatar leaves the
		// image view as it is.
		if (data[4].contains("http:"))
			bitmapUtils.display(image, data[4]);

		int position;
		// starLevel is cut at the decimal point rather than rounded. For example, "4.7" becomes
		// progress 4 and "" becomes 0.
		String temp = data[3];
		if (temp.contains(".")) {
			position = temp.indexOf(".");
			temp = temp.substring(0, position);
		}

		bar.setProgress(temp.isEmpty() ? 0 : Integer.valueOf(temp)); // 还没有星级时为0
		comment.setText(data[5] + "条评价");
		name.setText(data[1]);
		// append keeps whatever label text the layout already holds, and the value follows it.
		bottom_text.append(data[6]);
		// The visitor, advisory and signup counts are each appended in orange, with the color span
		// covering the whole value.
		super.setT(R.id.school_details_visitors).append(
				LQUIHelper.addColorSpan(data[15], 0, data[15].length(), 0,
						Color.parseColor("#ff9900")));
		super.setT(R.id.school_details_advisories).append(
				LQUIHelper.addColorSpan(data[16], 0, data[16].length(), 0,
						Color.parseColor("#ff9900")));
		super.setT(R.id.school_details_apply).append(
				LQUIHelper.addColorSpan(data[18], 0, data[18].length(), 0,
						Color.parseColor("#ff9900")));
		super.setT(R.id.school_details_address).append(data[11]);

		LinearLayout ll = (LinearLayout) findViewById(R.id.school_details_zhaosheng_quyu);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		// Cleared first so that the area tags do not stack on top of older views.
		ll.removeAllViews();

		// businessField arrives as JSON-array text such as ["A","B"]. Stripping the brackets and
		// quotes leaves A,B, and the split gives two tags. An empty field still gives one empty
		// tag, because split returns a single element.
		data[19] = data[19].replace("[", "");
		data[19] = data[19].replace("\"", "");
		data[19] = data[19].replace("]", "");

		String[] businessAreas = data[19].split(",");
		int i = 0;
		for (i = 0; i < businessAreas.length; i++) {
			TextView tv = new TextView(_activity);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.quyu);
			tv.setText(businessAreas[i]);
			if (i != 0) {
				params.leftMargin = 10;
			}
			tv.setLayoutParams(params);
			ll.addView(tv);
		}

		for (i = 0; i < 10; i++) {
			super.setT(R.id.driving_school_briefIntroduction).append("驾校简介");
		}
		// Appends the coach count in parentheses, e.g. "(12)".
		super.setT(R.id.school_details_renzhen_jiaolian)
				.append("(" + data[7] + ")");

		// trainingFields was filled by the same decodeJSON call, so the photo strip is built from
		// the same reply as the text fields.
		if (trainingFields != null) {
			setHorizontalScrollImage();
		}

	}

	@Override
	public void decodeJSON(String json, int flag) {
		super.decodeJSON(json, flag);
		try {
			// flag picks the reply shape: 1 is the school object, 3 is comments, and anything else
			// (code 2) is the coach list.
			if (flag == 1) {
				JSONObject object = new JSONObject(json);
				object = object.getJSONObject("success_info");
				// optString yields an empty string for any missing key, so every one of the twenty
				// slots is non-null after this block.
				data = new String[20];

				data[0] = object.optString("id");
				data[1] = object.optString("name");

				data[2] = object.optString("price");
				data[3] = object.optString("starLevel");
				data[4] = object.optString("avatar");
				data[5] = object.optString("commentNumber");
				data[6] = object.optString("traineeNumber");
				data[7] = object.optString("coachNumber");

				data[8] = object.optString("latitude");
				data[9] = object.optString("longitude");

				data[10] = object.optString("briefIntroduction");
				data[11] = object.optString("address");
				data[12] = object.optString("goods");
				data[13] = object.optString("city");
				data[14] = object.optString("hot");
				data[15] = object.optString("visitors");
				data[16] = object.optString("advisories");
				data[17] = object.optString("geohash");
				data[18] = object.optString("signup");
				data[19] = object.optString("businessField");

				// Only the first tel entry is kept. With no tel array, telephone is empty and the
				// phone button shows a toast instead.
				telephone = object.optJSONArray("tel") == null ? "" : object.getJSONArray("tel").optString(0);

				// getJSONArray throws when trainingFields is missing. That jumps to the catch with
				// data already set and trainingFields unchanged.
				JSONArray arr = object.getJSONArray("trainingFields");
				if (arr != null) {
					trainingFields = new String[arr.length()][];
					for (int i = 0; i < arr.length(); i++) {
						JSONObject object1 = arr.getJSONObject(i);
						trainingFields[i] = new String[4];
						trainingFields[i][0] = object1.optString("id");
						trainingFields[i][1] = object1.optString("schoolId");
						trainingFields[i][2] = object1.optString("name");
						trainingFields[i][3] = object1.optString("img");
					}
				}

			} else if (flag == 3) {

				JSONObject reply = new JSONObject(json);
				commentTotal = reply.optInt("commentTotal");

				JSONArray arr = reply.getJSONArray("success_info");

				// One row per comment. setCommentsData turns positions 4, 6 and 7 into the three
				// rating bars.
				comments_data = new String[arr.length()][];

				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					comments_data[i] = new String[11];

					comments_data[i][0] = obj.optString("schoolname");
					comments_data[i][1] = obj.optString("id");
					comments_data[i][2] = obj.optString("schoolId");
					comments_data[i][3] = obj.optString("uid");
					comments_data[i][4] = obj.optString("teachingAttitude"); // 教师态度
					comments_data[i][5] = obj.optString("content"); // 评论的内容
					comments_data[i][6] = obj.optString("teachingCharge"); // 学校收费
					comments_data[i][7] = obj.optString("teachingTechnology"); // 指教技术
					comments_data[i][8] = obj.optString("createdTime"); // 评论时间
					comments_data[i][9] = obj.optString("userName"); // 用户名称
					comments_data[i][10] = obj.optString("userAvatar"); // 用户头像
				}

			} else {
				JSONArray arr = new JSONObject(json)
						.getJSONArray("success_info");
				coach_list = new String[arr.length()][];
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					coach_list[i] = new String[26];

					coach_list[i][0] = obj.optString("schoolname");
					coach_list[i][1] = obj.optString("id");
					coach_list[i][2] = obj.optString("name");
					coach_list[i][3] = obj.optString("price");
					coach_list[i][4] = obj.optString("starLevel");
					coach_list[i][5] = obj.optString("avatar");
					coach_list[i][6] = obj.optString("commentNumber");
					coach_list[i][7] = obj.optString("coachAge");
					coach_list[i][8] = obj.optString("briefIntroduction");
					coach_list[i][9] = obj.optString("addres");
					coach_list[i][10] = obj.optString("visitors");
					coach_list[i][11] = obj.optString("advisories");
					coach_list[i][12] = obj.optString("signup");
					coach_list[i][13] = obj.optString("driverType");
					coach_list[i][14] = obj.optString("latitude");
					coach_list[i][15] = obj.optString("longitude");
					coach_list[i][16] = obj.optString("schoolId");
					coach_list[i][17] = obj.optString("geohash");
					coach_list[i][18] = obj.optString("city");
					coach_list[i][19] = obj.optString("relationStatus");
					coach_list[i][20] = obj.optString("trainingField");
					coach_list[i][21] = obj.optString("trainingname");
					coach_list[i][22] = obj.optString("trainingimg");
					coach_list[i][23] = obj.optString("distance");
					// Position 24 wraps driverType again as one-key JSON text inserted unquoted,
					// so "2" gives {"driverType":2}.
					coach_list[i][24] = "{\"driverType\":"
							+ obj.optString("driverType") + "}";
					coach_list[i][25] = obj.optString("mobile");

				}
			}

		} catch (JSONException e) {
			// Parse errors are only logged. Callers detect a failure by the target array still
			// being null.
			e.printStackTrace();
		}
	}

	private void setCoachData() {
		int[] includeIds = { R.id.school_details_include01,
				R.id.school_details_include02 };

		// Coaches beyond the number of include views are ignored, and an unused include keeps its
		// layout state.
		for (int i = 0; i < coach_list.length; i++) {
			if (i >= includeIds.length)
				break;

			String[] data = coach_list[i];
			View v = findViewById(includeIds[i]);
			v.setOnClickListener(this);
			v.setVisibility(View.VISIBLE);
			// The tag is the row index that onClick reads back.
			v.setTag(i);

			// 设置数据
			TextView image = (TextView) v
					.findViewById(R.id.main_hot_school_lv_image);
			TextView name = (TextView) v
					.findViewById(R.id.main_hot_school_lv_title);
			RatingBar ratingBar1 = (RatingBar) v.findViewById(R.id.ratingBar1);
			TextView comment = (TextView) v
					.findViewById(R.id.main_center_lv_comment);
			TextView comnon_money = (TextView) v
					.findViewById(R.id.comnon_money);
			comnon_money.setVisibility(View.INVISIBLE);
			TextView comnon_bottom_text = (TextView) v
					.findViewById(R.id.comnon_bottom_text);

			name.setText(data[2] + "  ");
			// The teaching years (position 7) are drawn as a drawable to the right of the name.
			name.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					LQUIHelper.createDrawable(DrivingSchoolDetails.this, data[7]
							+ "年教龄"), null);

			// Position 12 is the coach's signup value, shown as the trainee count.
			comnon_bottom_text.setText(data[12] + "  名学员");
			comment.setText(data[6] + "条评价");

			// 获取RatingBar得值
			String temp = data[4];
			int position; // 用来去除小数点的
			if (temp.contains(".")) {
				position = temp.indexOf(".");
				temp = temp.substring(0, position);
			}
			ratingBar1.setProgress(temp.isEmpty() ? 0 : Integer.valueOf(temp));

			// Only avatars containing "http:" are loaded.
			if (data[5].contains("http:"))
				bitmapUtils.display(image, data[5]);
		}
	}

	private void setCommentsData() {
		// Reveals the comment section, which stays hidden until a comment reply has parsed.
		findViewById(R.id.school_details_comment_hide)
				.setVisibility(View.VISIBLE);

		int[] commentIncludeIds = { R.id.driving_school_details_include01,
				R.id.driving_school_details_include02 };
		int[] ratingBarIds = { R.id.ratingBar1, R.id.ratingBar2,
				R.id.ratingBar3 };

		// Row i goes into the i-th of the two comment include views.
		for (int i = 0; i < comments_data.length; i++) {

			String[] data = comments_data[i];

			View v = findViewById(commentIncludeIds[i]);
			v.setVisibility(View.VISIBLE);

			// Each include holds three rating bars, filled in order from positions 4 (attitude), 6
			// (charge) and 7 (technology).
			RatingBar[] ratingBar = new RatingBar[3];

			for (int j = 0; j < ratingBar.length; j++) {
				ratingBar[j] = (RatingBar) v.findViewById(ratingBarIds[j]);
			}

			// 头像
			TextView image = (TextView) v
					.findViewById(R.id.main_school_lv_image);

			// 名称
			TextView user_name = (TextView) v
					.findViewById(R.id.lv_comment_user_name);

			// 时间
			TextView time = (TextView) v.findViewById(R.id.lv_comment_time);

			// 评论内容
			TextView bottom_text = (TextView) v
					.findViewById(R.id.comnon_bottom_text01);

			if (data[10].contains("http:"))
				bitmapUtils.display(image, data[10]);

			user_name.setText(data[9]);
			time.setText(data[8]);
			bottom_text.setText(data[5]);

			int position;

			// Each score is cut at the decimal point, so "4.5" gives progress 4 and an empty score
			// gives 0.
			String temp = data[4];

			if (temp.contains(".")) {
				position = temp.indexOf(".");
				temp = temp.substring(0, position);
			}

			// 教练态度
			ratingBar[0].setProgress(temp.isEmpty() ? 0 : Integer.valueOf(temp));

			temp = data[6];
			if (temp.contains(".")) {
				position = temp.indexOf(".");
				temp = temp.substring(0, position);
			}
			// 学校收费
			ratingBar[1].setProgress(temp.isEmpty() ? 0 : Integer.valueOf(temp));

			temp = data[7];
			if (temp.contains(".")) {
				position = temp.indexOf(".");
				temp = temp.substring(0, position);
			}
			// 指教技术
			ratingBar[2].setProgress(temp.isEmpty() ? 0 : Integer.valueOf(temp));

		}

		// The label uses the reply's own total, not the number of rows shown.
		super.setT(R.id.school_details_commentTotal).setText(
				"查看" + commentTotal + "条点评  ");
	}

	/**
	 * 拨打号码
	 */
	private String telephone = "";

	/**
	 * 加载水平滚动的图片
	 */
	private void setHorizontalScrollImage() {

		LinearLayout ll = (LinearLayout) findViewById(R.id.driving_school_image);

		// Every thumbnail is 120 by 100; LayoutParams takes these sizes as raw pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120,
				100);

		for (int i = 0; i < this.trainingFields.length; i++) {
			TextView tv = new TextView(this);
			if (this.trainingFields[i][3].contains("http://")) {
				bitmapUtils.display(tv, this.trainingFields[i][3]);
			}
			if (i == 1) {
				params.setMargins(10, 0, 0, 0);
			}
			tv.setLayoutParams(params);
			setTVOnClickListener(tv);
			ll.addView(tv);
		}

	}

	/**
	 * tv的点击事件
	 */
	private void setTVOnClickListener(TextView tv) {
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tile opens the same ShowPhotoActivity with no extras, so which image was
				// tapped is not passed on.
				LQUIHelper.jump(DrivingSchoolDetails.this,
						ShowPhotoActivity.class);
			}
		});
	}
}
