/*
 * Confirms a phone number by code before registering. Phone, password and the expected code come
 * in the launch bundle. A 60-second resend countdown runs on the label from the moment the screen
 * opens. The typed code is compared locally with the bundled one, and on a match a register
 * request goes out with a random token. A reply handled as case 1 sets result 10010 and closes the
 * screen.
 */
package com.meltavex.driving_school.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterVerificationActivity extends BaseActivity implements View.OnClickListener {
	private TextView _60s;
	private TimerTask task;
	private Timer timer;
	private String phone = "";
	private String verification = "";
	private String password = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register_verification);
		super.setT(R.id.header_title).setText("验证手机");
		super.setT(R.id.header_back).setOnClickListener(this);
		phone = super.getBundle().getString("phone");
		password = super.getBundle().getString("password");
		super.setT(R.id.verification_phone).append(phone);
		super.setT(R.id.verification_confirm_bt).setOnClickListener(this);
		verification = super.getBundle().getString("verification");
		_60s = super.setT(R.id.verification_60s);
		_60s.setOnClickListener(this);
		showMinute();
	}
	/**
	 * Each call builds a fresh Timer and task and replaces the fields, so onDestroy cancels only
	 * the latest pair.
	 */
	private void showMinute(){
		timer = new Timer();
		task = new TimerTask() {
			int i = 60;
			@Override
			public void run() {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// i-- shows the value and then lowers it, so ticks show 60 down to 0, and
						// after the 0 tick i is -1. That gives 61 ticks at one-second intervals
						// before the label turns clickable again.
						_60s.setText(String.valueOf(i--) +"秒后重发");
						if(i==-1){
							_60s.setText("点击重发");
							_60s.setEnabled(true);
							task.cancel();
							timer.cancel();
						}
					}
				});
			}
		};
		timer.schedule(task, 0,1000);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.verification_60s:
			// A disabled label takes no clicks, so a second countdown cannot start while one is
			// already running.
			_60s.setEnabled(false);
			showMinute();
			break;
		case R.id.verification_confirm_bt:
			EditText codeInput = super.setE(R.id.yanzheng_verification);
			if(verification.equals(codeInput.getText().toString())){
				Random r = new SecureRandom();
				int i1 = r.nextInt(10000000);
				// Token is a random number below 10,000,000 with the current milliseconds appended
				// as text, for example 42 and 123456 give "42123456".
				String token = ""+i1+System.currentTimeMillis();
				super.startRequestServer("http://school-server.example/api/Login/register", 1);
				rs.register(phone, verification, password,token);
			}else{
				super.Toast("验证码不正确!");
			}
			break;
		case R.id.header_back:
			finish();
			break;
		}
	}
	@Override
	public void msg(Message msg) {
		super.msg(msg);
		switch(msg.what){
		case 1:
			super.Toast("注册成功!");
			// Result code 10010 tells the calling screen that registration succeeded.
			setResult(10010);
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops further ticks from posting label updates after the screen is
		// destroyed.
		task.cancel();
		timer.cancel();
	}
}
