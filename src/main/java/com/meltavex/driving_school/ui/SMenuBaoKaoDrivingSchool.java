/*
 * Shows the user's applications in two tabs, ongoing and overdue, in one of two modes. With no
 * launch extras it lists driving-school sign-ups (flag 1). With any extras it lists coach
 * appointments (flag 2), using a different URL and title. onCreate sends the request tagged with
 * the flag. msg passes the reply to decodeJSON, which turns each record into a String[22] and
 * sorts it by status into ongoing or overdue, then the mode's two render methods fill the two
 * LinearLayouts. In appointment mode, ongoing rows open SMenuYueCarDetails, and a 10010 result
 * removes that row and redraws the list.
 */
package com.meltavex.driving_school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.ui.sliding_menu.SMenuYueCarDetails;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMenuBaoKaoDrivingSchool extends BaseActivity{
	private List<String[]> ongoing;//进行中
	private List<String[]> overdue;//过期
	private LinearLayout ongoingList;
	private LinearLayout overdueList;
	private TextView jinxingzhong_btn;
	private TextView yiguoqi_btn;
	/**
	 * True whenever the launch intent carries any extras at all, whatever their contents; it
	 * selects the title, URL and flag.
	 */
	private boolean is_yueche_ui;
	private String url = "http://school-server.example/api/User/school_sign_up";
	/**
	 * 1 selects the school layout and 2 selects the appointment layout. msg passes msg.what to
	 * decodeJSON as this value, so it decides which record fields land at which index.
	 */
	private int flag = 1;
	/**
	 * Index into ongoing of the appointment row last opened; onActivityResult removes exactly this
	 * index.
	 */
	private int cancel_position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baokao_driving_school);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			is_yueche_ui= true;
		}
		String title = "报考驾校";
		if(is_yueche_ui){
			title = "自主约车";
			url = "http://school-server.example/api/User/driving_date";
			flag = 2;
		}
		super.FatherInitViewHeader(title, NO_RIGHT_IMAGE);
		jinxingzhong_btn = super.setT(R.id.s_jinxingzhong_btn);
		jinxingzhong_btn.setOnClickListener(this);
		yiguoqi_btn= super.setT(R.id.s_yiguoqi_btn);
		yiguoqi_btn.setOnClickListener(this);
		super.setT(R.id.baokao_driving_use).setVisibility(View.VISIBLE);

		ongoingList = (LinearLayout) findViewById(R.id.baokao_driving_ll_list01);
		overdueList = (LinearLayout) findViewById(R.id.baokao_driving_ll_list02);
		ongoingList.removeAllViews();
		overdueList.removeAllViews();
		ongoing = new ArrayList<String[]>();
		overdue = new ArrayList<String[]>();
		super.startRequestServer(url,flag);
		// The same call is made in both modes; only the URL set above differs.
		rs.getMySignUps(""+userInfo.getUserId(), 0, 20);
	}
	
	/**
	 * Appends one row per ongoing record, plus a 2-pixel divider, without clearing the list first,
	 * so each reply adds to rows already shown.
	 */
	private void setOnGoingData() {
		for (int i = 0; i < ongoing.size(); i++) {
			String[] temp = ongoing.get(i);
			View v = getLayoutInflater().inflate(R.layout.main_center_lv_layout, null);
			TextView apply_btn = (TextView) v.findViewById(R.id.comnon_money);
			apply_btn.setTextColor(getResources().getColor(R.color.main_bottom_text_color));
			apply_btn.setBackgroundResource(R.drawable.gouqi_enter);
			apply_btn.setGravity(Gravity.CENTER);
			apply_btn.setText("申请中");
			// Status "2" shows the row as passed and also sets the user's sign state to 2.
			if(temp[17].equals("2")){
				apply_btn.setText("已通过");
				userInfo.setIsSign(2);
			}
			TextView image = (TextView) v.findViewById(R.id.main_hot_school_lv_image);
			TextView name = (TextView) v.findViewById(R.id.main_hot_school_lv_title);
			RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar1);
			TextView comment = (TextView) v.findViewById(R.id.main_center_lv_comment);
			TextView bottom_text = (TextView) v.findViewById(R.id.comnon_bottom_text);
			if(temp[2].contains("http://"))
				bitmapUtils.display(image, temp[2]);
			name.setText(temp[0]);
			// An empty star level gives 0, and a value such as "4.5" is truncated to 4.
			ratingBar.setProgress(temp[1].isEmpty() ? 0 : (int) Float.parseFloat(temp[1]));
			comment.setText(temp[3]+"条评价");
			bottom_text.append(temp[4]);
			ongoingList.addView(v);
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
			TextView v3 = new TextView(_activity);
			v3.setBackgroundColor(getResources().getColor(R.color.gray_color));
			v3.setLayoutParams(params);
			ongoingList.addView(v3);
			
			// Passed records get an extra item layout, with its own divider, right below their
			// row.
			if(temp[17].equals("2")){
				v = getLayoutInflater().inflate(R.layout.baokao_driving_school_item, null);
				ongoingList.addView(v);
				v3 = new TextView(_activity);
				v3.setBackgroundColor(getResources().getColor(R.color.gray_color));
				v3.setLayoutParams(params);
				ongoingList.addView(v3);
			}
		}
	}
	
	/**
	 * Same row layout as the ongoing list but greyed with a finished label, 1-pixel dividers and
	 * no status check; it also appends without clearing.
	 */
	private void setOverdueData() {
		for (int i = 0; i < overdue.size(); i++) {
			String[] temp = overdue.get(i);
			View v = getLayoutInflater().inflate(R.layout.main_center_lv_layout, null);
			TextView apply_btn = (TextView) v.findViewById(R.id.comnon_money);
			apply_btn.setTextColor(getResources().getColor(R.color.main_gray_color));
			apply_btn.setBackgroundResource(R.drawable.gouqi);
			apply_btn.setGravity(Gravity.CENTER);
			apply_btn.setText("已完成");
			TextView image = (TextView) v.findViewById(R.id.main_hot_school_lv_image);
			TextView name = (TextView) v.findViewById(R.id.main_hot_school_lv_title);
			RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar1);
			TextView comment = (TextView) v.findViewById(R.id.main_center_lv_comment);
			TextView bottom_text = (TextView) v.findViewById(R.id.comnon_bottom_text);
			if(temp[2].contains("http://"))
				bitmapUtils.display(image, temp[2]);
			name.setText(temp[0]);
			ratingBar.setProgress(temp[1].isEmpty() ? 0 : (int) Float.parseFloat(temp[1]));
			comment.setText(temp[3]+"条评价");
			bottom_text.append(temp[4]);
			overdueList.addView(v);
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			TextView v3 = new TextView(_activity);
			v3.setBackgroundColor(getResources().getColor(R.color.gray_color));
			v3.setLayoutParams(params);
			overdueList.addView(v3);
		}
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);
		// Only replies tagged 1 or 2 are list data. Rendering is chosen by mode, not by msg.what.
		if(msg.what == 1 || msg.what ==2){
			String data = msg.getData().getString("value");
			decodeJSON(data,msg.what);
			if(!is_yueche_ui){
				setOnGoingData();
				setOverdueData();
			}else{
				setYueCarOnGoingData();
				setYueCarOverdueData();
			}
		}
	}

	@Override
	public void decodeJSON(String json,int flag) {
		try {
			// Expects an object with a "success_info" array. If parsing fails midway, the
			// JSONException is caught and records already added stay in the lists.
			JSONObject obj = new JSONObject(json);
			JSONArray arr = obj.getJSONArray("success_info");
			for (int i = 0; i < arr.length(); i++) {
				obj = arr.getJSONObject(i);
				// The array size fits the larger appointment layout, and the school layout leaves
				// slots 18 to 21 null. optString gives "" for a missing key, so a record with no
				// status has temp[17] "" and counts as ongoing.
				String[] temp = new String[22];
				if(flag == 1){
					temp [0]= obj.optString("schoolname");
					temp [1]= obj.optString("starLevel");
					temp [2]= obj.optString("avatar");
					temp [3]= obj.optString("commentNumber");
					temp [4]= obj.optString("traineeNumber");
					temp [5]= obj.optString("coachNumber");
					temp [6]= obj.optString("id");
					temp [7]= obj.optString("name");
					temp [8]= obj.optString("driverTypeId");
					temp [9]= obj.optString("idCode");
					temp [10]= obj.optString("agreementImageUrl");
					temp [11]= obj.optString("phone");
					temp [12]= obj.optString("uid");
					temp [13]= obj.optString("address");
					temp [14]= obj.optString("message");
					temp [15]= obj.optString("schoolId");
					temp [16]= obj.optString("createdTime");
					temp [17]= obj.optString("status");//审核状态
				}else{
					temp [0]= obj.optString("coachName");//教练名字
					temp [1]= obj.optString("starLevel");//星级
					temp [2]= obj.optString("avatar");//教练头像
					temp [3]= obj.optString("coachAge");//教龄
					temp [4]= obj.optString("signup");
					temp [5]= obj.optString("commentNumber");//评论数
					temp [6]= obj.optString("visitors");//浏览数
					temp [7]= obj.optString("advisories");//咨询数
					temp [8]= obj.optString("id");
					temp [9]= obj.optString("driverTypeId");
					temp [10]= obj.optString("message");
					temp [11]= obj.optString("coachId");
					temp [12]= obj.optString("appointment");
					temp [13]= obj.optString("agreementImageUrl");
					temp [14]= obj.optString("uid");
					temp [15]= obj.optString("name");
					temp [16]= obj.optString("phone");//电话号码
					// The assignment order does not matter; each key goes to a fixed slot, and
					// status sits at index 17 in both layouts so the split below works for either
					// mode.
					temp [19]= obj.optString("place");
					temp [18]= obj.optString("createdTime");
					temp [17]= obj.optString("status");//审核状态
					temp [20]= obj.optString("pickupPlace");
					temp [21]= obj.optString("isCancel");
				}
				// status 3 or 4 counts as overdue
				if(temp[17].equals("3")|| temp[17].equals("4")){
					overdue.add(temp);
				}else{
					ongoing.add(temp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the list first, so it can be called again after a removal and rebuild every row with
	 * fresh tags.
	 */
	private void setYueCarOnGoingData() {
		ongoingList.removeAllViews();
		for (int i = 0; i < ongoing.size(); i++) {
			String[] temp = ongoing.get(i);
			View v = getLayoutInflater().inflate(R.layout.main_center_lv_layout, null);
			// The fixed id routes clicks to the 10010 case in onClick, and the tag is this row's
			// index in ongoing at build time.
			v.setId(10010);
			v.setTag(i);
			v.setOnClickListener(this);
			TextView apply_btn = (TextView) v.findViewById(R.id.comnon_money);
			apply_btn.setTextColor(getResources().getColor(R.color.main_bottom_text_color));
			apply_btn.setBackgroundResource(R.drawable.gouqi_enter);
			apply_btn.setGravity(Gravity.CENTER);
			apply_btn.setText("已约");
			TextView image = (TextView) v.findViewById(R.id.main_hot_school_lv_image);
			TextView name = (TextView) v.findViewById(R.id.main_hot_school_lv_title);
			RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar1);
			TextView comment = (TextView) v.findViewById(R.id.main_center_lv_comment);
			TextView bottom_text = (TextView) v.findViewById(R.id.comnon_bottom_text);
			if(temp[2].contains("http://"))
				bitmapUtils.display(image, temp[2]);
			name.setText(temp[0]+"  ");
			// temp[3] holds the teaching years in this layout and is drawn as an image to the
			// right of the name.
			Drawable d = LQUIHelper.createDrawable(this, temp[3]+"年教龄");
			name.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			ratingBar.setProgress(temp[1].isEmpty() ? 0 : (int) Float.parseFloat(temp[1]));
			comment.setVisibility(View.GONE);
			// The comment count sits at index 5 in the appointment layout, where index 3 holds the
			// teaching years.
			bottom_text.setText(temp[5] + "条评价");
			ongoingList.addView(v);
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
			TextView v3 = new TextView(_activity);
			v3.setBackgroundColor(getResources().getColor(R.color.gray_color));
			v3.setLayoutParams(params);
			ongoingList.addView(v3);
			
			// As in the school list, status "2" adds the extra item layout below the row.
			if(temp[17].equals("2")){
				v = getLayoutInflater().inflate(R.layout.baokao_driving_school_item, null);
				ongoingList.addView(v);
				v3 = new TextView(_activity);
				v3.setBackgroundColor(getResources().getColor(R.color.gray_color));
				v3.setLayoutParams(params);
				ongoingList.addView(v3);
			}
		}
	}
	
	/**
	 * Clears and redraws the overdue appointments; these rows get no id or tag, so they are not
	 * clickable.
	 */
	private void setYueCarOverdueData() {
		overdueList.removeAllViews();
		for (int i = 0; i < overdue.size(); i++) {
			String[] temp = overdue.get(i);
			View v = getLayoutInflater().inflate(R.layout.main_center_lv_layout, null);
			TextView apply_btn = (TextView) v.findViewById(R.id.comnon_money);
			apply_btn.setTextColor(getResources().getColor(R.color.main_gray_color));
			apply_btn.setBackgroundResource(R.drawable.gouqi);
			apply_btn.setGravity(Gravity.CENTER);
			apply_btn.setText("已过期");
			TextView image = (TextView) v.findViewById(R.id.main_hot_school_lv_image);
			TextView name = (TextView) v.findViewById(R.id.main_hot_school_lv_title);
			RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar1);
			TextView comment = (TextView) v.findViewById(R.id.main_center_lv_comment);
			TextView bottom_text = (TextView) v.findViewById(R.id.comnon_bottom_text);
			if(temp[2].contains("http://"))
				bitmapUtils.display(image, temp[2]);
			name.setText(temp[0]+"   ");
			Drawable d = LQUIHelper.createDrawable(this, temp[3]+"年教龄");
			name.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			ratingBar.setProgress(temp[1].isEmpty() ? 0 : (int) Float.parseFloat(temp[1]));
			comment.setVisibility(View.GONE);
			bottom_text.setText(temp[5] + "条评价");
			overdueList.addView(v);
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			TextView v3 = new TextView(_activity);
			v3.setBackgroundColor(getResources().getColor(R.color.gray_color));
			v3.setLayoutParams(params);
			overdueList.addView(v3);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case 10010://撤销申请
			// The tag holds the row's ongoing index, so the full record array is sent to the
			// details screen. The index is kept so the row can be removed when the result comes
			// back.
			int position = (Integer) v.getTag();
			cancel_position = position;
			Bundle bundle = new Bundle();
			bundle.putStringArray("data", ongoing.get(position));
			LQUIHelper.jumpForResult(_activity, SMenuYueCarDetails.class, bundle, 10010);
			break;
		case R.id.s_jinxingzhong_btn:
			// The selected tab gets the underline and the highlight color, the other goes black
			// with no background, and only its list stays visible.
			jinxingzhong_btn.setBackgroundResource(R.drawable.s_jinxingzhong_line);
			jinxingzhong_btn.setTextColor(getResources().getColor(R.color.main_bottom_text_color));
			yiguoqi_btn.setTextColor(Color.BLACK);
			yiguoqi_btn.setBackgroundResource(0);
			ongoingList.setVisibility(View.VISIBLE);
			overdueList.setVisibility(View.GONE);
			break;
		case R.id.s_yiguoqi_btn:
			yiguoqi_btn.setBackgroundResource(R.drawable.s_jinxingzhong_line);
			yiguoqi_btn.setTextColor(getResources().getColor(R.color.main_bottom_text_color));
			jinxingzhong_btn.setTextColor(Color.BLACK);
			jinxingzhong_btn.setBackgroundResource(0);
			overdueList.setVisibility(View.VISIBLE);
			ongoingList.setVisibility(View.GONE);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result of 10010 to request 10010 removes the row. Redrawing then rebuilds all
		// tags, so the remaining indices line up with ongoing again.
		if(requestCode==10010 && resultCode == 10010){
			ongoing.remove(cancel_position);
			LQUIHelper.println("ongoing.size()====>"+ongoing.size());
			setYueCarOnGoingData();
		}
	}
}
