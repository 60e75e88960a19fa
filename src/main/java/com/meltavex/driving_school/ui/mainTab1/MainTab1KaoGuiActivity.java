/*
 * Shows one of two server pages in a WebView, chosen by the int type in the launching bundle.
 * onCreate picks the endpoint from type and sends the request. msg hands reply code 1 to
 * decodeJSON, which reads the url in the shape that endpoint returns and calls initWebView.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.view.DpShareDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1KaoGuiActivity extends BaseActivity {
	private WebView mWebView;
	private String url="http://api.driving-school.example/api/Subjects/answer_gauge";
	private int type=0;
	
	
	WebViewClient viewClient=new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading links in this same WebView keeps navigation on this screen, which lets
			// onKeyDown walk back through its history.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab1_kaogui_activity);
		super.FatherInitViewHeader(MainTab1FragmentActivity.kaogui_title, R.drawable.fengxiang);
		mWebView=(WebView)findViewById(R.id.tab1_kaogui_webview);
		type=super.getBundle().getInt("type");
		// Types 1 and 4 use the first endpoint. Any other value uses the second, including 0 when
		// the bundle has no type.
		if(type==1||type==4){
		url="http://api.driving-school.example/api/Subjects/answer_gauge";
		}else{
		url="http://api.driving-school.example/api/Subjects/tips";
		}
		super.startRequestServer(url, 1);
		rs.getRulesAndTips(type);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_right:
			new DpShareDialog(_activity, R.style.bottom_dialog).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void msg(Message msg) {
		if(msg.what==1){
		 String data=msg.getData().getString("value");
		 decodeJSON(data,1);
		}
	}

	@Override
	public void decodeJSON(String json, int flag) {
		try {
		String url="";
		// The two endpoints reply in different shapes. For types 1 and 4 the url sits inside a
		// success_info object; otherwise success_info is itself the url string.
		if(type==1||type==4){
		  url=new JSONObject(json).getJSONObject("success_info").optString("url");
		}else{
		  url=new JSONObject(json).optString("success_info");
		}
		if(url.contains("http://")){
		initWebView(url);
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url){
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(viewClient);
		mWebView.loadUrl(url);	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back first steps through pages opened in the WebView and only closes the screen once
			// no history is left.
			if(mWebView.canGoBack()){
				mWebView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return false;
	}
}
