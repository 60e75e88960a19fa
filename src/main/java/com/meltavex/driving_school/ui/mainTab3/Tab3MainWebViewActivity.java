/*
 * Opens the URL and title passed in the bundle in a WebView with JavaScript enabled. Links clicked
 * inside the page load in the same WebView, and the back key walks the page history before closing
 * the activity.
 */
package com.meltavex.driving_school.ui.mainTab3;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;

/**
 * 页面内容 : webview
 */
public class Tab3MainWebViewActivity extends BaseActivity {

	private WebView mWebView;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab3_webview_activity);
		mWebView=(WebView) findViewById(R.id.tab3_webview);
		url=super.getBundle().getString("url");
		String title=super.getBundle().getString("title");
		super.FatherInitViewHeader(title, NO_RIGHT_IMAGE);
		initWebView();
	}
	
	private void initWebView(){
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(viewClient);
		mWebView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes one page back while history exists and consumes the key; with no history the
		// activity finishes. Every other path returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mWebView.canGoBack()){
				mWebView.goBack();
				return true;
			}
			finish();
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	WebViewClient viewClient=new WebViewClient(){
		@Override   
		public boolean shouldOverrideUrlLoading(WebView view, String url) {   
		    view.loadUrl(url); 
		    return super.shouldOverrideUrlLoading(view, url);
		}
	};
}
