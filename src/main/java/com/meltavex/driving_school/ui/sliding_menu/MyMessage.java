/*
 * Hosts four message activities as tabs of a TabHost and switches between them with four TextView
 * buttons in its own layout, not the tab indicators. onCreate wires the back and tab buttons,
 * builds one Intent per tab, and then adds the tabs, so the intents exist before setupIntent uses
 * them. A button tap selects the matching tab by tag and re-highlights the buttons through
 * setTextViewBackground.
 */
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

public class MyMessage extends TabActivity implements OnClickListener {
	/**
	 * These tags link each button in onClick to the tab added in setupIntent.
	 */
	private static final String TAB_TAG_PRIVATE ="tab_tag_private";
	private static final String TAB_TAG_SYSTEM = "tab_tag_system";
	private static final String TAB_TAG_COMMENT = "tab_tag_comment";
	private static final String TAB_TAG_LIKE = "tab_tag_like";
	private TabHost mTabHost;
	private Intent mPrivateIntent, mSystemIntent, mCommentIntent, mLikeIntent;
	/**
	 * Records the tag of the most recently chosen tab; it starts at the first tab, which TabHost
	 * shows on open.
	 */
	private String last_time_Tab = TAB_TAG_PRIVATE;
	/**
	 * The order matters: index i is the button for the i-th tab added, and setTextViewBackground
	 * highlights Ids[position].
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
		mPrivateIntent = new Intent(this, MessageTab1.class);
		mSystemIntent = new Intent(this, MessageTab2.class);
		mCommentIntent = new Intent(this, MessageTab3.class);
		mLikeIntent = new Intent(this, MessageTab4.class);
	}
	private void setupIntent() {
		// mTabHost is assigned here before buildTabSpec runs, because buildTabSpec calls
		// newTabSpec on it.
		mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec(TAB_TAG_PRIVATE, "报名学车", mPrivateIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_SYSTEM, "考驾照", mSystemIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_COMMENT, "驾考圈", mCommentIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_LIKE, "车服务", mLikeIntent));

	}
	private TabSpec buildTabSpec(String tag, String resLabel, final Intent content) {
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
			mTabHost.setCurrentTabByTag(TAB_TAG_PRIVATE);
			last_time_Tab = TAB_TAG_PRIVATE;
			setTextViewBackground(0);
			break;
		case R.id.s_my_message_btn02:
			mTabHost.setCurrentTabByTag(TAB_TAG_SYSTEM);
			last_time_Tab = TAB_TAG_SYSTEM;
			setTextViewBackground(1);
			break;
		case R.id.s_my_message_btn03:
			mTabHost.setCurrentTabByTag(TAB_TAG_COMMENT);
			last_time_Tab = TAB_TAG_COMMENT;
			setTextViewBackground(2);
			break;
		case R.id.s_my_message_btn04:
			mTabHost.setCurrentTabByTag(TAB_TAG_LIKE);
			last_time_Tab = TAB_TAG_LIKE;
			setTextViewBackground(3);
			break;
		}
	}
	/**
	 * Every button is reset to no background and black text, then only the one at position is
	 * highlighted; for example, btn03 passes 2, which highlights Ids[2]. The listeners are set
	 * again on each call.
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
