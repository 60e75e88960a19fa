/*
 * Serves as the base for the app's screens, providing header wiring, view lookup, a confirmation
 * dialog and a request pipeline. onCreate must run first, because it sets _activity, the load
 * mask, the app context and the bitmap helper. Subclasses call startRequestServer and then call a
 * request method on the new rs. The RequestServer callbacks post Messages to fatherHandler, which
 * hides the mask, calls the overridable msg() hook and toasts errors whose what is -1. The
 * dialog's buttons report to onClick, and the dialog carries its action type as the confirm
 * button's tag.
 */
package com.meltavex.driving_school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.meltavex.driving_school.app.DpAppContext;
import com.meltavex.driving_school.bean.UserInfoEntity;
import com.meltavex.driving_school.http.IHttpURLs;
import com.meltavex.driving_school.http.RequestServer;
import com.meltavex.driving_school.http.URLs;
import com.meltavex.driving_school.manage.UserManager;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.meltavex.driving_school.view.LoadMask;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class BaseActivity extends Activity implements View.OnClickListener, URLs {

	public Activity _activity;

	/**
	 * rs is replaced on every startRequestServer call, so callers use it immediately afterward.
	 */
	public RequestServer rs;
	public TextView right;
	/**
	 * dialog holds the most recent dialog from KaoShiExitDialog, and cancel clicks dismiss it.
	 */
	public Dialog dialog;

	/**
	 * A drawable id of 0 tells setCompoundDrawablesWithIntrinsicBounds to show no right-side icon.
	 */
	public static final int NO_RIGHT_IMAGE = 0;

	public LoadMask loadMask = null;
	/**
	 * This is a one-shot switch: setting it false skips the mask for the next request only, and
	 * startRequestServer resets it.
	 */
	public boolean is_show_load = true;
	protected DpAppContext ac;
	/**
	 * userInfo is read when the activity is constructed, and isLogin re-reads it before checking.
	 */
	protected UserInfoEntity userInfo = UserManager.getInstance().getUserInfo();
	public BitmapUtils bitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_activity = this;
		loadMask = new LoadMask(_activity);
		ac = (DpAppContext) getApplication();
		bitmapUtils = new BitmapUtils(this);
	}

	public Bundle getBundle() {
		// Returns null when the intent carries no extras.
		return _activity.getIntent().getExtras();
	}
	/**
	 * This hook receives every message, successes and errors alike, before the base toast runs.
	 */
	public void msg(Message msg) {

	}

	// 设置标题
	public void FatherInitViewHeader(String title, int DRId) {
		((TextView) _activity.findViewById(R.id.header_back))
				.setOnClickListener(this);

		// The layout must already be set and must contain header_right and header_title, or these
		// lookups return null.
		right = (TextView) _activity.findViewById(R.id.header_right);
		right.setCompoundDrawablesWithIntrinsicBounds(0, 0, DRId, 0);
		right.setOnClickListener(this);
		TextView title2 = (TextView) _activity.findViewById(R.id.header_title);
		title2.setText(title);
	}
	public boolean isLogin(){
		userInfo = UserManager.getInstance().getUserInfo();
		// An empty hash counts as logged out. The user is sent to login and false tells the caller
		// to stop.
		if (userInfo.getHash().isEmpty()) {
			Toast("请先登录");
			LQUIHelper.jump(_activity, LoginActivity.class);
			return false;
		}else {
			return true;
		}
	}
	/** 土司 */
	public void Toast(String msg) {
		LQUIHelper.t(_activity, msg);
	}

	/** 获取控件 */
	public TextView setT(int id) {
		return (TextView) _activity.findViewById(id);
	}
	/** 获取控件 */
	public EditText setE(int id) {
		return (EditText) _activity.findViewById(id);
	}
	/** 获取控件 */
	public View setView(int id) {
		return _activity.findViewById(id);
	}
	/**
	 * 设置tag极光推送
	 */
	public void setTags(Set<String> tagSet){

		// Push is resumed if it was stopped. The callback only logs when the response code is 0.
		if (JPushInterface.isPushStopped(_activity))
			JPushInterface.resumePush(_activity);

		JPushInterface.setAliasAndTags(this, "10010", tagSet, new TagAliasCallback()
		{
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags)
			{

				if(responseCode==0)
				{

					System.err.println("sucess");
				}
			}
		});
	}
	public void startRequestServer(String url, final int flag) {
		// The mask is skipped when the caller cleared is_show_load beforehand.
		if (is_show_load) {
			loadMask.startLoad("请稍后...");
		}
		is_show_load = true;
		// The callbacks only post Messages, so the actual handling runs on the handler's thread,
		// the main thread that built this activity.
		rs = new RequestServer(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.getData().putString("err", err);
				// A what of -1 marks an error, which the handler toasts.
				msg.what = -1;
				fatherHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object o, Object ob) {
				// 指定返回的值
				Message msg = new Message();
				// A what of -2 carries ob.toString() under "err". It reaches msg(), but the base
				// handler does not toast it.
				msg.what = -2;
				msg.getData().putString("err", ob.toString());

				fatherHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object o) {
				Message msg = new Message();
				msg.getData().putString("value", (String) o);
				// A success carries the caller's flag so that msg() can tell which request
				// answered. Flags should therefore avoid -1 and -2.
				msg.what = flag;
				fatherHandler.sendMessage(msg);
			}
		}, _activity, url);
	}
	public void decodeJSON(String json,int flag){

	}


	/**
	 * stopLoad runs for every message, so the mask hides on success and on failure.
	 */
	public Handler fatherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadMask.stopLoad();
			msg(msg);
			switch (msg.what) {
			case -1:
				String err = msg.getData().getString("err");
				Toast(err);
				break;
			default:
				break;
			}
		};
	};

	//设置时间显示方式
	public String setTime(String time){
		SimpleDateFormat sdf =   new SimpleDateFormat( "MM-dd HH:mm" );
		// time is Unix seconds as text and is multiplied by 1000 to get milliseconds. For example,
		// "86400" formats as "01-02 00:00" in UTC. Non-numeric input throws NumberFormatException.
		String sd = sdf.format(new Date(Long.parseLong(time)*1000));
		return sd;
	}
	/**
	 *
	 * @param message 显示信息
	 * @param type 1清理缓存2注销
	 */
	public void KaoShiExitDialog(String message,int type) {//考试退出
		View view = View.inflate(this, R.layout.kaoshi_exit_dialog, null);
		TextView continue_btn = (TextView) view
				.findViewById(R.id.kaoshi_dialog_continue_btn);
		TextView exit_btn = (TextView) view
				.findViewById(R.id.kaoshi_dialog_exit_btn);
		TextView dati_count = (TextView) view.findViewById(R.id.kaoshi_exit_dialog_dati_count);
		continue_btn.setOnClickListener(this);
		continue_btn.setText("确定");
		// The tag carries type so that the subclass's onClick knows which action was confirmed.
		continue_btn.setTag(type);
		dati_count.setText(message);
		exit_btn.setOnClickListener(this);
		// A new Dialog is built on every call and overwrites the previous reference.
		dialog = new Dialog(this, R.style.Dialog);
		Window w = dialog.getWindow();
		w.getDecorView().setPadding(20, 0, 20, 0);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		// Tapping outside the dialog closes it without any click callback.
		dialog.setCanceledOnTouchOutside(true);

		dialog.setContentView(view);
		dialog.show();

	}

	public void CallPhone(String number){
		Uri uri = Uri.parse("tel:"+number);
		// ACTION_CALL dials directly and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		// Subclasses that override onClick must call super to keep back and cancel working, as
		// AppSetting does.
		switch (v.getId()) {
		case R.id.header_back:// 左上角的back键
			finish();
			break;
		case R.id.kaoshi_dialog_exit_btn:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
