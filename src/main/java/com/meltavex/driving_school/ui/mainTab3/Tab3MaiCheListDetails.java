package com.meltavex.driving_school.ui.mainTab3;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.LQUIHelper;

/**
 * 页面内容 : 买车详情
 */
public class Tab3MaiCheListDetails extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab3_maiche_list_details);
		super.FatherInitViewHeader("详情介绍", NO_RIGHT_IMAGE);
		initView();
	}

	private void initView() {
		String temp[] = super.getBundle().getStringArray("data");
		if (temp[13].contains("http://")) {
			bitmapUtils.display(
					(ImageView) findViewById(R.id.tab3_list_details_image),
					temp[13]);
		}
		TextView content = super.setT(R.id.tab3_list_details_content);
		content.setText(temp[0]);
		TextView price = super.setT(R.id.tab3_list_details_price);
		String priceRange = temp[5] + "~" + temp[6];
		// append keeps any text the price view already holds and adds the red range after it, for
		// example "10~15".
		price.append(LQUIHelper.addColorSpan(priceRange, 0, priceRange.length(), 0, Color.RED));
		TextView details_jieshao = super.setT(R.id.tab3_list_details_jieshao);
		details_jieshao.setText(temp[3]);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}
