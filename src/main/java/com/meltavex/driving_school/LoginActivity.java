/*
 * Runs one screen that switches between login and register mode, with the header title text
 * recording the mode. In login mode, the inputs are validated and saved to app properties before
 * the login request is sent with flag 2. The reply is stored as the current user, and the screen
 * then either opens the main tabs or returns result 10010. Register mode instead requests a verify
 * code with flag 1 and opens the verification screen for request code 10010. When that screen
 * returns 10010, onActivityResult clears the password and restores login mode.
 */
package com.meltavex.driving_school;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.driving_school.bean.UserInfoEntity;
import com.meltavex.driving_school.manage.UserManager;
import com.meltavex.driving_school.ui.FindPassWorld;
import com.meltavex.driving_school.ui.MainTabActivity;
import com.meltavex.driving_school.ui.RegisterVerificationActivity;
import com.meltavex.driving_school.utils.LQUIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * is_logout is true whenever the intent carried extras, and it decides where a successful
	 * login goes.
	 */
	private boolean is_logout ;
	private TextView title,forget_pass,register_btn,loginBTN;
	/**
	 * The password is kept so that a verify-code reply can pass it on. phone starts as an empty
	 * string.
	 */
	private String password,phone = "";
	private EditText  ed_phone;
	private View footer; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) _activity.findViewById(R.id.header_back))
		.setOnClickListener(this);
		loginBTN = super.setT(R.id.login_bt);
		loginBTN.setOnClickListener(this);
		ed_phone = super.setE(R.id.login_phone);
		// The field is prefilled with the phone saved at the last login or register click.
		ed_phone.setText(ac.getProperty("phone"));
		
		register_btn = super.setT(R.id.login_fast_register_btn);
		forget_pass = super.setT(R.id.login_forget_pass);
		forget_pass.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		title = super.setT(R.id.header_title);
		title.setText("登录");
		Bundle bundle = super.getBundle();
		if (bundle !=null) {
			is_logout = true;
		}
	}
	
	@Override
	public void msg(Message msg) {
		super.msg(msg);
		switch (msg.what) {
		case 1:
			String data = msg.getData().getString("value");
			 try {
				// The flag 1 reply must hold success_info with verifyCode and mobilePhone. These
				// go forward with the stored password, and 10010 is matched in onActivityResult.
				JSONObject json = new JSONObject(data).getJSONObject("success_info");
				Bundle bundle = new Bundle();
				bundle.putString("verification",json.optString("verifyCode"));
				bundle.putString("phone", json.optString("mobilePhone"));
				bundle.putString("password", password);
				LQUIHelper.jumpForResult(_activity,RegisterVerificationActivity.class,bundle, 10010);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			String data2 = msg.getData().getString("value");
			 try {
			JSONObject json;
				json = new JSONObject(data2).getJSONObject("success_info");
			// If parsing fails, the break skips the toast and navigation, so the screen stays
			// open.
			UserInfoEntity info = new UserInfoEntity(json);
			UserManager.getInstance().setUserInfo(info);
			 } catch (JSONException e) {
			 e.printStackTrace();
			 break;
			 }
			 super.Toast("登录成功!");
			 // MainTabActivity.instance must exist here, or this line throws.
			 MainTabActivity.instance.is_load_avatar = true;
			 // A logout-style launch reopens the tabs. Otherwise, result 10010 tells the caller
			 // the login succeeded.
			 if (is_logout) {
			 LQUIHelper.jump(_activity, MainTabActivity.class);
			 }else{
			 setResult(10010);
			 }
			 finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt:// 登录
			EditText ed_password = super.setE(R.id.login_password);
			phone = LQUIHelper.EdIsEmpty(ed_phone);
			if (phone.isEmpty()) {
				LQUIHelper.t(_activity, "请输入手机号码");
				break;
			}
			// This local variable shadows the field, and it is copied to the field next for use in
			// msg case 1.
			String password = LQUIHelper.EdIsEmpty(ed_password);
			if (password.isEmpty()) {
				LQUIHelper.t(_activity, "请输入密码");
				break;
			}
			this.password = password;
			ac.setProperty("phone", phone);
			// The password is saved before either request. Register mode blanks it again once the
			// request is queued.
			ac.setProperty("pass",password);
			// The mode is read from the title text, which the register button sets to "注册".
			if (title.getText().toString().equals("注册")) {
				super.startRequestServer("http://app-api.example/api/Login/get_verify_code",1);
				// rs exists only after startRequestServer, so this call must follow it.
				rs.requestVerifyCode(phone);
				ac.setProperty("pass", "");
				break;
			}
			super.startRequestServer("http://app-api.example/api/login", 2);
			rs.login(phone, password);
		
			break;
		case R.id.login_forget_pass:// 忘记密码
			LQUIHelper.jump(this, FindPassWorld.class);
			break;
		case R.id.login_fast_register_btn:// 快速注册
			
			// Entering register mode hides the register button and widens forget_pass to hold the
			// agreement text, which is disabled so it cannot be clicked.
			loginBTN.setText("点击输入验证码完成注册");
			title.setText("注册");
			register_btn.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) forget_pass.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			forget_pass.setLayoutParams(params);
			forget_pass.setText(addColorSpan("点击\"注册\"按钮,即表示您同意用户使用协议"));
			forget_pass.setEnabled(false);
			
			break;

		case R.id.header_back:
			// In register mode, back restores login mode; otherwise it closes the screen.
			if (title.getText().toString().equals("注册")) {
				loginBTN.setText("登录");
				title.setText("登录");
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) forget_pass.getLayoutParams();
				params2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				forget_pass.setLayoutParams(params2);
				forget_pass.setText("忘记密码");
				forget_pass.setEnabled(true);
				register_btn.setVisibility(View.VISIBLE);
			}else
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Both codes must be 10010: the request code and the verification screen's result.
		 if (requestCode == 10010 && resultCode == 10010) {
			 super.setE(R.id.login_password).setText("");
			 loginBTN.setText("登录");
		 		title.setText("登录");
		}
	}
	
	 private SpannableString addColorSpan(String str) {
		 SpannableString spanString = new SpannableString(str);
		 ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.main_top_color));
		 ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(android.R.color.black));
		 // The last six characters are colored main_top_color and the rest black. For a string of
		 // length n, black covers [0, n-6) and the color covers [n-6, n). Strings shorter than six
		 // characters give a negative index.
		 spanString.setSpan(span1, 0, spanString.length()-6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 spanString.setSpan(span, spanString.length()-6, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 return spanString;
	 }
}
