/*
 * Shows a profile page built from a string array in the launch Bundle, and opens the edit screen
 * when the avatar is tapped.
 */
package com.meltavex.driving_school.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.meltavex.driving_school.view.RoundImageView;

//获取个人主页信息
public class UserCenterMainActivity extends BaseActivity{
	private boolean is_myself;
	private TextView[] Tvs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_personal_center_activity);
		super.FatherInitViewHeader("个人主页", NO_RIGHT_IMAGE);
		initView();
	  }
	 
    private void initView()
    {
    	// Each of the three included rows supplies a label view and a value view; Tvs keeps the
    	// value views in the same order as labels.
    	int[] includeIds = {R.id.user_center_include01,R.id.user_center_include02,R.id.user_center_include03};
    	Tvs = new TextView[includeIds.length];
    	String[] labels = {"地区","报考驾照","学车进度"};
    	for(int i=0;i<labels.length;i++)
    	{
    		TextView label = (TextView) findViewById(includeIds[i]).findViewById(R.id.center_item_text01);
    		label.setText(labels[i]);
    		Tvs[i] = (TextView) findViewById(includeIds[i]).findViewById(R.id.center_item_text02);
    	}
    	Bundle bundle = super.getBundle();
    	TextView name_and_sex = super.setT(R.id.user_center_name_and_sex);
    	if (bundle!=null) 
    	{
    		is_myself = bundle.getBoolean("is_ myself", false);
    		// data holds six entries in fixed order: avatar URL, name, sex code, area, licence
    		// type and progress.
    		String data[] = bundle.getStringArray("data");
    		LQUIHelper.println("data[0]===>"+data[0]); 
    		RoundImageView avatar = (RoundImageView) findViewById(R.id.user_center_avatar);
    		avatar.setOnClickListener(this);
    		if (!data[0].equals("") && data[0].contains("http://")) {
				bitmapUtils.display(avatar, data[0]);
			}
    		name_and_sex.setText(data[1]);
    		// A sex code of "1" puts the woman icon to the right of the name; any other value adds
    		// no icon.
    		if (data[2].equals("1")) {
				name_and_sex.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.woman, 0);
			}
    		Tvs[0].setText(data[3]);
    		Tvs[1].setText(data[4]);
    		Tvs[2].setText(data[5]);
		}
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// A tap on the avatar opens UserCenterEditDataActivity.
		case R.id.user_center_avatar:
			LQUIHelper.jump(_activity, UserCenterEditDataActivity.class);
			break;
		}
	}
}
