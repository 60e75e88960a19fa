package com.meltavex.driving_school.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltavex.driving_school.R;

/**
 * Coupon screen that shows only a title and closes when the back header is tapped.
 */
public class UserYouHuiCenter extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_youhui_center_activity);
		((TextView) findViewById(R.id.header_back))
				.setOnClickListener(UserYouHuiCenter.this);
		((TextView) findViewById(R.id.header_title)).setText("优惠券");
	}

	@Override
	public void onClick(View v) {
		// Any click finishes the screen; header_back is the only view registered with this
		// listener.
		finish();
	}
}
