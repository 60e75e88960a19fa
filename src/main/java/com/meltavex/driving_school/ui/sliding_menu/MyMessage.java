package com.meltavex.driving_school.ui.sliding_menu;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.meltavex.driving_school.R;

/**
 * Hosts four message tabs, each running its own activity. The tabs are switched through the
 * buttons in Ids rather than through tab indicators.
 */
public class MyMessage extends TabActivity implements OnClickListener {
	private static final String TAB_TAG_HOME ="tab_tag_home";
	private static final String TAB_TAG_NEWS = "tab_tag_news";
	private static final String TAB_TAG_INFO = "tab_tag_info";
	private static final String TAB_TAG_SEARCH = "tab_tag_search";
	private TabHost mTabHost;
	private Intent mHomeIntent, mNewsIntent, mInfoIntent, mSearchIntent;
	/**
	 * Holds the tag of the last tab chosen and starts on the first tab.
	 */
	private String last_time_Tab = TAB_TAG_HOME;
	/**
	 * The order must match the tab order and the index passed to setTextViewBackground (0 to 3).
	 */
	private int[] Ids = { 
			R.id.s_my_message_btn01,
			R.id.s_my_message_btn02, 
			R.id.s_my_message_btn03,
			R.id.s_my_message_btn04 
			};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_activity);
		((TextView) findViewById(R.id.header_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("我的消息");
		initView();
		prepareIntent();
		setupIntent();
	}
	private void initView() {
		for (int i = 0; i < Ids.length; i++) {
			((TextView) findViewById(Ids[i])).setOnClickListener(this);
		}
	}
	private void prepareIntent() {
		mHomeIntent = new Intent(this, MessageTab1.class);
		mNewsIntent = new Intent(this, MessageTab2.class);
		mInfoIntent = new Intent(this, MessageTab3.class);
		mSearchIntent = new Intent(this, MessageTab4.class);
	}
	private void setupIntent() {
		mTabHost = getTabHost();
		// These tags must equal the ones passed to setCurrentTabByTag in onClick, or the switch
		// finds no tab.
		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, "报名学车", mHomeIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_NEWS, "考驾照", mNewsIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_INFO, "驾考圈", mInfoIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_SEARCH, "车服务", mSearchIntent));

	}
	private TabSpec buildTabSpec(String tag, String resLabel, final Intent content) {
		// The label is used without an icon.
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(resLabel, null)
				.setContent(content);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.s_my_message_btn01:
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			last_time_Tab = TAB_TAG_HOME;
			setTextViewBackground(0);
			break;
		case R.id.s_my_message_btn02:
			mTabHost.setCurrentTabByTag(TAB_TAG_NEWS);
			last_time_Tab = TAB_TAG_NEWS;
			setTextViewBackground(1);
			break;
		case R.id.s_my_message_btn03:
			mTabHost.setCurrentTabByTag(TAB_TAG_INFO);
			last_time_Tab = TAB_TAG_INFO;
			setTextViewBackground(2);
			break;
		case R.id.s_my_message_btn04:
			mTabHost.setCurrentTabByTag(TAB_TAG_SEARCH);
			last_time_Tab = TAB_TAG_SEARCH;
			setTextViewBackground(3);
			break;
		}
	}
	/**
	 * Clears all four buttons and then highlights the one at position. A value outside 0 to 3
	 * leaves every button cleared. The click listeners are reattached on each call.
	 */
	private void setTextViewBackground(int position) {
		TextView[] Tvs = new TextView[4];
		for (int i = 0; i < Tvs.length; i++) {
			Tvs[i] = (TextView) findViewById(Ids[i]);
			Tvs[i].setBackgroundResource(0);
			Tvs[i].setTextColor(Color.BLACK);
			Tvs[i].setOnClickListener(this);
			if (position == i) {
				Tvs[i].setBackgroundResource(R.drawable.s_jinxingzhong_line);
				Tvs[i].setTextColor(getResources()
						.getColor(R.color.main_bottom_text_color));
			}
		}
	}
}
