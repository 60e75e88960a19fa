/*
 * Runs the settings screen, which has four tappable rows. The about row requests a URL with flag
 * 1. BaseActivity's handler hands the reply to msg(), which passes it to decodeJSON, which opens a
 * web view. The clear-cache and logout rows open a confirmation dialog tagged 1 or 2. The dialog's
 * confirm click comes back to this onClick, which reads the tag to choose the action.
 */
package com.meltavex.driving_school;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meltavex.driving_school.ui.MainTabActivity;
import com.meltavex.driving_school.ui.mainTab3.Tab3MainWebViewActivity;
import com.meltavex.driving_school.utils.LQUIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetting extends BaseActivity {

	private TextView clear_cache_text;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting);
		super.FatherInitViewHeader("设置", NO_RIGHT_IMAGE);
		initView();
	}
	private void initView() {
		// The button ids are listed in layout order. Button 03 is also kept as clear_cache_text
		// because its label is rewritten after the clear is confirmed.
		int[] Ids = {R.id.app_setting_btn_01,R.id.app_setting_btn_02,R.id.app_setting_btn_03,R.id.app_setting_btn_04};
		TextView[] btnS = new TextView[Ids.length];
		clear_cache_text = super.setT(R.id.app_setting_btn_03);
		for (int i = 0; i < Ids.length; i++) {
			btnS[i] = super.setT(Ids[i]);
			// Every row routes to this activity's onClick.
			btnS[i].setOnClickListener(this);
		}
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);
		// Only flag 1, the about request, is handled here. Errors with what -1 are toasted by the
		// base handler.
		if (msg.what == 1) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 1);
		}
	}

	@Override
	public void decodeJSON(String json, int flag) {
		try {
			// Expects {"success_info":{"url":...}}. A missing url gives an empty string, while a
			// malformed body only prints a stack trace and nothing opens.
			String url = new JSONObject(json).getJSONObject("success_info").optString("url");
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title", "关于我们");
			LQUIHelper.jump(_activity,Tab3MainWebViewActivity.class,bundle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		 switch (v.getId()) {
		 case R.id.app_setting_btn_01://关于我们

			 // startRequestServer creates rs, so it must run before rs.getAboutUs().
			 super.startRequestServer("http://app-api.example/api/Tool/about",1);
			rs.getAboutUs();
			 break;
		 case R.id.app_setting_btn_03://清除缓存
			 super.KaoShiExitDialog("确定清除缓存?",1);

			 break;
		 case R.id.app_setting_btn_04://退出登陆
			 super.KaoShiExitDialog("确定退出登录?",2);
			 break;

		 case R.id.kaoshi_dialog_continue_btn://确定
			 // The tag was set by KaoShiExitDialog to the type it was given: 1 means clear cache,
			 // 2 means log out.
			 int type =  (Integer) v.getTag();
			 if (type == 1) {//清除缓存
				 super.Toast("已清除!");
				 clear_cache_text.setText("清除缓存(0KB)");
			 } else if(type == 2)//退出
			 {
				 // Blanking the stored password before jumping makes the logout persist. Finishing
				 // MainTabActivity.instance closes the tab screen as well.
				 ac.setProperty("pass", "");
				 LQUIHelper.jump(_activity,LoginActivity.class, new Bundle());
				 finish();
				 MainTabActivity.instance.finish();
			 }
			 // super.dialog is BaseActivity's field, which KaoShiExitDialog last assigned. It is
			 // not this class's own dialog field.
			 super.dialog.dismiss();
			 break;
		 case R.id.kaoshi_dialog_exit_btn://取消
			 super.dialog.dismiss();
			 break;
		 default:
			 break;
		 }
	}

}
