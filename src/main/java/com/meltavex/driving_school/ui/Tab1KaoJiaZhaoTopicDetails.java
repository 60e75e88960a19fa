/*
 * Shows one static illustration and heading chosen by the integer "flag" extra, with a back button
 * that closes the screen.
 */
package com.meltavex.driving_school.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltavex.driving_school.R;

public class Tab1KaoJiaZhaoTopicDetails extends Activity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab1_kaojiazhao_details);
		((TextView) findViewById(R.id.header_back))
				.setOnClickListener(Tab1KaoJiaZhaoTopicDetails.this);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("");
		TextView picture = (TextView) findViewById(R.id.tab1_kaojiazhao_details_btn);
		// getExtras must be non-null here; a missing "flag" reads as 0, which shows the
		// answer-tips page.
		int flag = getIntent().getExtras().getInt("flag");
		switch (flag) {
		case 0:
			picture.setBackgroundResource(R.drawable.topicdetails3);
			title.setText("答题技巧");
			break;

		case 1:
			picture.setBackgroundResource(R.drawable.topicdetails2);
			title.setText("答题");
			break;

		case 2:
			picture.setBackgroundResource(R.drawable.topicdetails1);
			title.setText("成绩排行榜");
			break;

		// Flag 3 sets only the picture, so the title stays empty as set above; any other value
		// changes neither the picture nor the title.
		case 3:
			picture.setBackgroundResource(R.drawable.topicdetails4);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;

		default:
			break;
		}
	}
}
