/*
 * Shows the vip_activity layout under the common header with the given title and no right-hand
 * image; it runs no other logic.
 */
package com.meltavex.driving_school.ui;

import android.os.Bundle;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;

/**
 * The VIP screen: a static page under the common header.
 */
public class VIPActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_activity);
		super.FatherInitViewHeader("VIP保过", NO_RIGHT_IMAGE);
	}
}
