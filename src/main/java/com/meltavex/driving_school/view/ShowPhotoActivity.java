/*
 * Sets the show_photo layout and the common header with the given title and no right-hand image;
 * no other logic runs.
 */
package com.meltavex.driving_school.view;

import android.os.Bundle;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;

/**
 * The school's photo screen; it has no photos to show yet.
 */
public class ShowPhotoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_photo);
		super.FatherInitViewHeader("驾校相册", NO_RIGHT_IMAGE);
	}
}
