/*
 * Shows one of two input forms and sends it: a driving-school sign-up with five fields or, when
 * the is_baoming_yuecar extra is true, a coach booking with six. The mode picked in onCreate
 * chooses the layout, the labels and hints, which fields are prefilled from the user profile and
 * which request goes out on confirm. In booking mode the time field opens MainSelectTime for a
 * result, and onActivityResult stores the chosen slot in appointment and its text in the first
 * field. The confirm handler checks the fields, then registers request id 1 (sign-up) or 2
 * (booking) before calling rs. Either id arriving in msg counts as success and closes the screen.
 */
package com.meltavex.driving_school.ui.mainTab0;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.LQUIHelper;

/**
 * 驾校报名申请,约车报名申请
 */
public class BaoMingApply extends BaseActivity {
	/**
	 * Parallel to labels and hints: index i is the input inside the i-th item view.
	 */
	private EditText[] Eds;
	private String[] labels, hints;
	private boolean is_baoming_yuecar;
	/**
	 * kemu_type starts at "2" and becomes "3" only if the second dialog entry is chosen; it is
	 * read when the time picker opens and on confirm.
	 */
	private String id = "", schoolId = "",address = "", kemu_type = "2";
	private String appointment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getIntent().getExtras();
		is_baoming_yuecar = bundle.getBoolean("is_baoming_yuecar", false);
		id = bundle.getString("id");
		schoolId = bundle.getString("schoolId");
		if (is_baoming_yuecar) {
			setContentView(R.layout.main_coach_apply);
			// The subject dialog appears only for learners whose status is 3 or more; for others
			// kemu_type stays "2". The status must be a whole number, since Integer.valueOf parses
			// it.
			if(Integer.valueOf(userInfo.getLearningStatus())>=3){
				selectTypeDialog();
			}
		} else {
			setContentView(R.layout.main_driving_school_apply);
		}
		initView();
	}

	private void initView() {
		final TextView title = super.setT(R.id.header_title);
		title.setText("驾校报名");
		if (is_baoming_yuecar) {
			title.setText("报名约车");
		}
		final TextView confirm = super.setT(R.id.school_apply_confirm);
		confirm.setBackground(LQUIHelper.setButtonClickStatus(this, R.drawable.quereng, R.drawable.quereng_enter));
		confirm.setOnClickListener(this);
		super.setT(R.id.header_back).setOnClickListener(this);
		setTextViewtext();
	}

	private void setTextViewtext() {
		int[] Ids;
		if (!is_baoming_yuecar) {
			Ids = new int[] { R.id.school_apply_item1, R.id.school_apply_item2, R.id.school_apply_item3,
					R.id.school_apply_item4, R.id.school_apply_item5 };
			labels = new String[] { "我的姓名", "我的电话", "身份证号", "居住地址", "留言驾校" };
			hints = new String[] { "请输入您的姓名", "请输入联系人电话", "请输入您的身份证号", "请输入您的居住地址", "请输入留言给驾校的话" };
		} else {
			Ids = new int[] { R.id.school_apply_item1, R.id.school_apply_item2, R.id.school_apply_item3,
					R.id.school_apply_item4, R.id.school_apply_item5, R.id.school_apply_item6 };
			labels = new String[] { "学车时间", "学车地点", "我的姓名", "我的电话", "上车地点", "留言教练" };
			hints = new String[] { "请选择学车时间", "请选择学车地点", "请输入您的姓名", "请输入联系人电话", "例:天河区体育西路100号",
					"请输入留言给教练的话" };
		}
		Eds = new EditText[Ids.length];
		// One array serves both modes: school mode reads indices 0 and 1, and booking mode reads 2
		// and 3, each pair being name then phone.
		final String[] user_info = { userInfo.getUserName(), userInfo.getMobilePhone(), userInfo.getUserName(),
				userInfo.getMobilePhone() };
		for (int i = 0; i < Ids.length; i++) {
			final View v = findViewById(Ids[i]);
			v.setOnClickListener(this);
			((TextView) v.findViewById(R.id.school_apply_name_text)).setText(labels[i]);
			Eds[i] = (EditText) findViewById(Ids[i]).findViewById(R.id.school_apply_name_ed);
			Eds[i].setHint(hints[i]);
			// 设置输入框可以输入的类型
			if (is_baoming_yuecar && i == 3) {
				Eds[i].setInputType(InputType.TYPE_CLASS_PHONE);
			} else if (!is_baoming_yuecar && i == 1) {
				Eds[i].setInputType(InputType.TYPE_CLASS_PHONE);
				Eds[i].setText(userInfo.getMobilePhone());
			}
			// 第一个内容填充为用户的用户名,第二个填充电话
			if (!is_baoming_yuecar && i <= 1) {
				Eds[i].setText(user_info[i]);
			}
			// 设置除开学车时间和学车地点填充的数据,其他皆填充用户的数据
			if (is_baoming_yuecar && i > 1 && i < 4) {
				Eds[i].setText(user_info[i]);
			}
			// The pickup address saved by the last booking confirm comes back here prefilled.
			if(is_baoming_yuecar && i == 4){
				Eds[i].setText(ac.getProperty("shangche_address"));
			}
			// Time and place become tap-only fields; the tag (1 for time, 2 for place) lets
			// onClick tell them apart, since both share the same view id.
			if (is_baoming_yuecar && i <= 1) {
				Eds[i].setTag(i + 1);
				Eds[i].setClickable(true);
				Eds[i].setFocusable(false);
				Eds[i].setFocusableInTouchMode(false);
				Eds[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
				Eds[i].setOnClickListener(this);
				if (i == 1) {
					Eds[1].setText(super.getBundle().getString("address"));
				}
			}
		}
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);
		// 1 and 2 are the request ids set before signUpSchool and bookCoach.
		if (msg.what == 1 || msg.what == 2) {
			super.Toast("报名成功!!");
			finish();
		} else if (msg.what == 3) {
			msg.getData().getString("value");
		} else if (msg.what == 10015 || msg.what == 10013) {
			final String err = msg.getData().getString("err");
			super.Toast(err);
		}
	}

	@Override
	public void decodeJSON(String json, int flag) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.school_apply_item1:
			System.err.println("-----1111111111-----");
			break;
		case R.id.school_apply_item2:
			System.err.println("-----2222222222-----");
			break;
		case R.id.school_apply_confirm:
			for (int i = 0; i < Eds.length; i++) {
				// In booking mode time and place are picked, so an empty one gets the select
				// wording instead of the input wording.
				if (is_baoming_yuecar && (i == 0 || i == 1)) {
					if (Eds[i].getText().toString().isEmpty()) {
						super.Toast("请选择:  " + labels[i]);
						return;
					}
				} else {
					// Every other field except the last (the free message) must be non-empty; for
					// example, a school form with a blank message at index 4 still submits.
					if (LQUIHelper.EdIsEmpty(Eds[i]).equals("") && i != Eds.length - 1) {
						super.Toast("请输入:  " + labels[i]);
						return;
					}
				}
			}
			if (is_baoming_yuecar) {
				// Index 4 is the pickup address here; in school mode it is the message and not kept.
				ac.setProperty("shangche_address", Eds[4].getText().toString());
				super.startRequestServer("http://school-api.example/api/Coach/lianju", 2);
				// appointment is set together with the time text in onActivityResult. The time field
				// must be non-empty to get here, so a time has been picked.
				rs.bookCoach(id, "6", appointment, Eds[1].getText().toString(), LQUIHelper.EdIsEmpty(Eds[2])
						, userInfo.getUserId()+"", LQUIHelper.EdIsEmpty(Eds[3]), LQUIHelper.EdIsEmpty(Eds[4])
						, LQUIHelper.EdIsEmpty(Eds[5]),kemu_type);
			} else {
				// 发送报名请求
				super.startRequestServer("http://school-api.example/api/Schools/sign_up", 1);
				rs.signUpSchool(id, "6", userInfo.getUserId() + "", LQUIHelper.EdIsEmpty(Eds[0]),
						LQUIHelper.EdIsEmpty(Eds[1]), LQUIHelper.EdIsEmpty(Eds[2]), LQUIHelper.EdIsEmpty(Eds[3]),
						LQUIHelper.EdIsEmpty(Eds[4]));
			}
			break;
		case R.id.school_apply_name_ed:
			// 当选中报名约车并且选择的是时间的时候
			int type = (Integer) v.getTag();
			// Only the time field (tag 1) opens a picker; the place field (tag 2) falls through
			// with no action.
			if (is_baoming_yuecar && type == 1) {
				final Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("type", kemu_type);
				// 10010 must match the request code checked in onActivityResult.
				LQUIHelper.jumpForResult(this, MainSelectTime.class, bundle, 10010);
				System.err.println("-------------");
			}
			break;
		default:
			break;
		}
	}
	
	private void selectTypeDialog(){
		AlertDialog.Builder builder= new AlertDialog.Builder(_activity); 
		builder.setTitle("请选择:"); 
		// which is 0 for 科目二 and 1 for 科目三; picking 0 or dismissing the dialog keeps the default
		// "2".
		builder.setItems(new String[]{"科目二", "科目三"}, 
		    new DialogInterface.OnClickListener() {         
		         @Override
		         public void onClick(DialogInterface dialog, int which) { 
		             if(which == 1){
		            	 kemu_type = "3";
		             }
		         } 
        }).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must be 10010; any other result, such as a
		// cancelled picker, leaves the fields as they were.
		if (requestCode == 10010 && resultCode == 10010) {
			appointment = data.getStringExtra("result");
			String time = data.getStringExtra("time");
			Eds[0].setText(time);
			LQUIHelper.println("result===>"+appointment);
		}
	}
}
