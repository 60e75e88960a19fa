/*
 * Shows one coach's profile from a string array passed in the extras, then fetches and shows up to
 * two of the coach's comments. initView fills the profile from fixed array slots and fires request
 * id 1 for the comments; msg passes the reply to decodeJSON, which fills the comment slots and the
 * total. onCreate enables the booking button only for a user whose sign-up status is 2 and whose
 * school matches the coach's. Tapping it opens BaoMingApply in booking mode with the coach id,
 * school id and address.
 */
package com.meltavex.driving_school.ui.mainTab0;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.LQUIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练详情界面
 */
public class CoachDetailsActivity extends BaseActivity {
	/**
	 * Filled from the data array in initView, then passed on to the booking screen or used to
	 * place a call.
	 */
	private String coachID = "", schoolId = "", address = "",telephone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_coach_details_activity);
		super.FatherInitViewHeader("教练详情", R.drawable.fengxiang);
		// Must run before the checks below, since it sets schoolId from the passed data; before
		// that, the comparison would see the empty default.
		initView();
		// 初始化报名按钮
		final TextView baoming_btn = super.setT(R.id.driving_school_details_baoming_btn);
		baoming_btn.setOnClickListener(this);
		baoming_btn.setBackground(LQUIHelper.setButtonClickStatus(this, R.drawable.baoming_btn,
				R.drawable.baoming_enter_btn));
		// 判断是否有报名驾校,并且报名的驾校和该驾校一样才能预约
		if (userInfo.getIsSign() != 2) {
			baoming_btn.setOnClickListener(null);
			baoming_btn.setText("您未有报名驾校,不能约车");
		} else if (!userInfo.getSchoolId().equals(schoolId)) {
			baoming_btn.setOnClickListener(null);
			baoming_btn.setText("您没有报名这驾校");
		}
	}

	private void initView() {
		// Positions in this array are fixed by the sender, for example 1 coach id, 2 name, 3
		// price, 4 star level, 5 avatar url, 16 school id, 24 a JSON text holding driverType and
		// 25 phone.
		final String[] data = super.getBundle().getStringArray("data");
		coachID = data[1];
		schoolId = data[16];
		address = data[9];
		telephone = data[25];
		final TextView image = super.setT(R.id.main_hot_school_lv_image);
		final TextView name = super.setT(R.id.main_hot_school_lv_title);
		final RatingBar bar = (RatingBar) findViewById(R.id.ratingBar1);
		super.setT(R.id.main_center_lv_comment).setVisibility(View.INVISIBLE);
		final TextView comnon_money = super.setT(R.id.comnon_money);
		final TextView bottom_text = super.setT(R.id.comnon_bottom_text);
		if (data != null) {
			if (data[5].contains("http:")) {
				bitmapUtils.display(image, data[5]);
			}
			// An empty star level gives 0 stars, a decimal one its whole part.
			bar.setProgress(data[4].isEmpty() ? 0 : (int) Float.parseFloat(data[4]));
			name.setText(data[2] + "\t");
			name.setCompoundDrawablesWithIntrinsicBounds(null, null,
					LQUIHelper.createDrawable(this, data[7]), null);
			bottom_text.setText(data[6] + "条评价");
			// Example: price 120 gives "￥120 起", so the span covers indices 5 to 6, which is only
			// the final 起.
			String temp = "￥" + data[3] + " 起";
			comnon_money.setText(LQUIHelper.addColorSpan(temp, temp.length() - 1, temp.length(), 8, Color.BLACK));
			// append keeps whatever label the layout already holds and adds the number after it in
			// orange.
			super.setT(R.id.coach_details_visitors).append(
					LQUIHelper.addColorSpan(data[10], 0, data[10].length(), 0, Color.parseColor("#ff9900")));
			super.setT(R.id.coach_details_advisories).append(
					LQUIHelper.addColorSpan(data[11], 0, data[11].length(), 0, Color.parseColor("#ff9900")));
			super.setT(R.id.coach_details_signup).append(
					LQUIHelper.addColorSpan(data[12], 0, data[12].length(), 0, Color.parseColor("#ff9900")));
			super.setT(R.id.coach_details_school_name).append(data[0]);
			super.setT(R.id.coach_details_coach_briefIntroduction).setText(data[8]);
			super.setT(R.id.coach_details_checkout_detail).setOnClickListener(this);

			try {
				LQUIHelper.println("===>"+data[24]);
				final JSONObject driverTypeJson = new JSONObject(data[24]);
				final JSONArray driverTypes = driverTypeJson.getJSONArray("driverType");
				// Names are joined with "  ,  " and none follows the last, so C1 and C2 give "C1
				// ,  C2". A missing or malformed driverType only logs, keeping any names already
				// appended.
				for (int i = 0; i < driverTypes.length(); i++) {
					String driverTypeName = driverTypes.getJSONObject(i).optString("name");
					if (i < driverTypes.length() - 1) {
						driverTypeName = driverTypeName + "  ,  ";
					}
					super.setT(R.id.coach_details_driverType).append(driverTypeName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.startRequestServer("http://school-api.example/api/Coach/comments", 1);
		// Page 0 with size 2 matches the two comment slots that decodeJSON fills.
		rs.getCoachComments(data[1], 0, 2);
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);
		if (msg.what == 1) {
			final String data = msg.getData().getString("value");
			decodeJSON(data, 1);
		}
	}

	@Override
	public void decodeJSON(String json, int flag) {
		try {
			final JSONObject reply = new JSONObject(json);
			// optInt gives 0 when commentTotal is absent, and then no comment is shown.
			int commentTotal = reply.optInt("commentTotal");
			final JSONArray arr = reply.getJSONArray("success_info");
			final String[][] comments = new String[arr.length()][];
			for (int i = 0; i < arr.length(); i++) {
				final JSONObject comment = arr.getJSONObject(i);
				// 11 slots, whatever the comment's key count.
				comments[i] = new String[11];
				comments[i][0] = comment.optString("coachname");
				comments[i][1] = comment.optString("id");
				comments[i][2] = comment.optString("coachId");
				comments[i][3] = comment.optString("uid");
				comments[i][4] = comment.optString("teachingAttitude");
				comments[i][5] = comment.optString("content");
				comments[i][6] = comment.optString("teachingCharge");
				comments[i][7] = comment.optString("teachingTechnology");
				comments[i][8] = comment.optString("createdTime");
				comments[i][9] = comment.optString("userName");
				comments[i][10] = comment.optString("userAvatar");
			}
			// The comment block is shown as soon as the reply parses, even when zero comments
			// follow.
			findViewById(R.id.coach_details_comment_show_ll).setVisibility(View.VISIBLE);
			final int[] Ids = { R.id.coach_details_comment_include01, R.id.coach_details_comment_include02 };
			final int[] RBIds = { R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3 };
			// 只显示已加载且有位置显示的评论
			final int shown = Math.min(commentTotal, Math.min(comments.length, Ids.length));
			for (int i = 0; i < shown; i++) {
				final String[] data = comments[i];
				final View v = findViewById(Ids[i]);
				v.setVisibility(View.VISIBLE);
				final TextView image = (TextView) v.findViewById(R.id.main_school_lv_image);
				final TextView user_name = (TextView) v.findViewById(R.id.lv_comment_user_name);
				final TextView time = (TextView) v.findViewById(R.id.lv_comment_time);
				final RatingBar[] ratingBar = new RatingBar[3];
				// The three bars are looked up inside each include, so both comments use their own
				// copies of the same ids.
				for (int j = 0; j < RBIds.length; j++) {
					ratingBar[j] = (RatingBar) v.findViewById(RBIds[j]);
				}
				// 设置评论评价
				final TextView bottom_text = (TextView) v.findViewById(R.id.comnon_bottom_text01);
				if (data[10].contains("http:")) {
					bitmapUtils.display(image, data[10]);
				}
				user_name.setText(data[9]);
				time.setText(data[8]);
				bottom_text.setText(data[5]);
				String temp = data[4];
				// 判断评分是否有带小数点的,如果有则要去除
				if (temp.contains(".")) {
					int position = temp.indexOf(".");
					temp = temp.substring(0, position);
				}
				ratingBar[0].setProgress(temp.isEmpty() ? 0 : Integer.valueOf(temp));
				
				temp = data[6];
				if (temp.contains(".")) {
					int position = temp.indexOf(".");
					temp = temp.substring(0, position);
				}
				ratingBar[1].setProgress(temp.isEmpty() ? 0 : Integer.valueOf(temp));
				
				temp = data[7];
				if (temp.contains(".")) {
					int position = temp.indexOf(".");
					temp = temp.substring(0, position);
				}
				ratingBar[2].setProgress(temp.isEmpty() ? 0 : Integer.valueOf(temp));
			}
			// 设置查看点评内容
			super.setT(R.id.coach_details_commentTotal).setText("查看" + commentTotal
					+ "条点评  ");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.kaoshi_dialog_continue_btn:
			// Dials the coach's phone, taken from slot 25 of the passed data.
			super.CallPhone(telephone);
			break;
		case R.id.driving_school_details_baoming_btn:
			// Booking opens only for a logged-in user; is_baoming_yuecar true puts BaoMingApply in
			// its six-field booking form, and address prefills its place field.
			if (isLogin()) {
				final Bundle bundle = new Bundle();
				bundle.putBoolean("is_baoming_yuecar", true);
				bundle.putString("id", coachID);
				bundle.putString("schoolId", schoolId);
				bundle.putString("address", address);
				LQUIHelper.jump(this, BaoMingApply.class, bundle);
			}
			break;
		default:
			break;
		}
	}
}
