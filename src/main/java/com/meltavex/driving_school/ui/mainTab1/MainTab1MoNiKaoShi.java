/*
 * Builds a screen with two buttons and, when the user hash is not empty, the user's name with a
 * round avatar. Either button opens MainTab1LianXiActivity in the same way, setting the static
 * is_random to 2 first. The avatar is downloaded on a LoadImage thread and set on the UI thread.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.ImageUtils;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.meltavex.driving_school.view.CircleImageDrawable;

/**
 * 模拟考试
 */
public class MainTab1MoNiKaoShi extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab1_monikaoshi);
		FatherInitViewHeader("模拟考试", NO_RIGHT_IMAGE);
		initView();
	}

	private void initView() {
		TextView name_and_avatar = setT(R.id.main_tab1_monikaoshi_name_and_avatar);

		TextView tv1 = setT(R.id.main_tab1_monikaoshi_btn01);
		tv1.setOnClickListener(this);
		// Each button gets a drawable that switches between monin and monin_enter when pressed.
		tv1.setBackground(LQUIHelper.setButtonClickStatus(_activity, R.drawable.monin, R.drawable.monin_enter));
		TextView tv2 = setT(R.id.main_tab1_monikaoshi_btn02);
		tv2.setOnClickListener(this);
		tv2.setBackground(LQUIHelper.setButtonClickStatus(_activity, R.drawable.monin, R.drawable.monin_enter));

		if (!userInfo.getHash().isEmpty()) {
			String url = userInfo.getUserAvatarUrl();
			if (url.contains("http://")) {
				new LoadImage(name_and_avatar, url).start();
			}
			name_and_avatar.setText(userInfo.getUserName());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.main_tab1_monikaoshi_btn01:
		case R.id.main_tab1_monikaoshi_btn02:
			// is_random is a static field, so this value stays set for every later
			// MainTab1LianXiActivity until something else changes it.
			MainTab1LianXiActivity.is_random = 2;
			Bundle bundle = new Bundle();
			bundle.putString("selectiveType", "");
			bundle.putString("id", "");
			bundle.putBoolean("MONIKAOSHI", true);
			LQUIHelper.jump(_activity, MainTab1LianXiActivity.class, bundle);
			break;

		default:
			break;
		}
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);

	}

	@Override
	public void decodeJSON(String json, int flag) {
		super.decodeJSON(json, flag);

	}

	/**
	 * Downloads the avatar off the UI thread, scales it to 100 by 100, and puts it above the name
	 * as a CircleImageDrawable through runOnUiThread.
	 */
	public class LoadImage extends Thread {
		TextView tv = null;
		String url;

		public LoadImage(TextView tv, String url) {
			this.tv = tv;
			this.url = url;
		}

		@Override
		public void run() {

			int start_position = url.indexOf("//");
			int last_position = url.lastIndexOf("//");
			if (start_position != last_position) { //两个//就删掉一个			
				StringBuffer strb = new StringBuffer(url);
				strb.deleteCharAt(last_position);
				url = strb.toString();
			}
			Bitmap bm = LQUIHelper.getbitmap(url);
			// If the download gives no bitmap, the TextView is left with the name only.
			if (bm != null) {
				Bitmap zoomBitmap=ImageUtils.zoomBitmap(bm, 100, 100);
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv.setCompoundDrawablesWithIntrinsicBounds(null, new CircleImageDrawable(zoomBitmap), null, null);
					}
				});
			}
		}
	}
}
