/*
 * Serves both password recovery and registration on the login layout. Any Bundle switches the
 * screen to registration, changing the title, button text, target URL and reply code. The send
 * button requests a verification code, which arrives as reply 1 and is stored. On submit, that
 * stored code is compared locally with the user's input before the request goes out with code 2 or
 * 3. A one-second Timer counts the resend button down from 60 and is cancelled when it ends or
 * when the activity is destroyed.
 */
package com.meltavex.driving_school.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWorld extends BaseActivity {

	private EditText pass;
	/**
	 * Stays empty until reply 1 arrives. Because empty input is rejected first, submit cannot pass
	 * the match before then.
	 */
	private String sentCode = "";
	private TextView send_verification_btn;
	private TimerTask task;
	private Timer timer;
	private boolean is_register;
	private String url = "http://school-api.example/api/Login/find_password";
	/**
	 * Reply code for submit: 2 for recovery and 3 for registration. msg picks its toast by this
	 * code.
	 */
	private int flag = 2; // 默认为找回密码


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		if (super.getBundle() != null) {
			is_register = true;
		}

		TextView loginBTN = super.setT(R.id.login_bt);
		loginBTN.setText("确定");

		String title = "找回密码";
		if (is_register) {
			title = "注册";
			loginBTN.setText(title);
			url = "http://school-api.example/api/Login/register";
			flag = 3;
		}

		super.FatherInitViewHeader(title, NO_RIGHT_IMAGE);
		super.setView(R.id.find_password_hide).setVisibility(View.VISIBLE);
		loginBTN.setOnClickListener(this);
		super.setT(R.id.login_fast_register_btn).setVisibility(View.INVISIBLE);
		super.setT(R.id.login_forget_pass).setVisibility(View.INVISIBLE);
		send_verification_btn = super.setT(R.id.send_verification_btn);
		send_verification_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.login_bt:

			String phone = LQUIHelper.EdIsEmpty(super.setE(R.id.login_phone));
			if (phone.isEmpty()) {
				super.Toast("请输入手机号码!");
				break;
			}
			String password = LQUIHelper.EdIsEmpty(super.setE(R.id.login_password));
			if (password.isEmpty()) {
				super.Toast("请输入密码!");
				break;
			}

			String verification = LQUIHelper.EdIsEmpty(setE(R.id.find_verification));
			if (verification.isEmpty()) {
				Toast("请输入验证码!");
				break;
			}
			if (!sentCode.equals(verification)) {
				Toast("验证码不正确!");
				break;
			}

			super.startRequestServer(url, flag);
			// Both modes call findPassword; only the URL and the reply code differ.
			rs.findPassword(phone, password, verification);

			break;
		case R.id.send_verification_btn:

			String phoneNumber = LQUIHelper.EdIsEmpty(super.setE(R.id.login_phone));
			if (phoneNumber.isEmpty()) {
				super.Toast("请输入手机号码!");
				break;
			}

			// The countdown starts and the button is disabled before the request, so repeated taps
			// cannot send again until the countdown ends.
			showMinute();
			send_verification_btn.setEnabled(false);

			super.startRequestServer("http://school-api.example/api/Login/get_verify_code", 1);
			rs.requestVerifyCode(phoneNumber);
			break;
		}
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);
		if (msg.what == 1) {
			// 获取验证码
			String data = msg.getData().getString("value");
			try {
				JSONObject object = new JSONObject(data);
				object = object.getJSONObject("success_info");
				this.sentCode = object.optString("verifyCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (msg.what == 2) {
			super.Toast("修改成功!");
			finish();
		} else if (msg.what == 3) {
			super.Toast("注册成功,请登录！");
			finish();
		}
	}

	/**
	 * 显示分钟的计时器
	 */
	private void showMinute() {

		timer = new Timer();
		task = new TimerTask() {
			// The value is shown and then decremented, so 60 is displayed first and 0 last. At -1
			// the button resets, about 61 ticks after the start.
			int secondsLeft = 60;

			@Override
			public void run() {

				// View changes go through runOnUiThread because a TimerTask runs on the Timer's
				// own thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						send_verification_btn.setText(String
								.valueOf(secondsLeft--) + "秒后重发");
						if (secondsLeft == -1) {
							send_verification_btn.setText("点击重发");
							send_verification_btn.setEnabled(true);
							task.cancel();
							timer.cancel();
						}
					}
				});
			}
		};

		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// task is null if no code was ever requested. Cancelling again after the countdown has
		// ended does no harm.
		if (task != null) {
			task.cancel();
			timer.cancel();
		}
	}

}
