/*
 * Shows a finished mock exam from the data string array in the launching bundle. Index 0 is the
 * score and index 1 the seconds used, which convert shows as minutes and seconds, wrapping at 60
 * minutes.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.os.Bundle;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;

public class MainTab1KaoShiScore extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab1_kaoshi_score);
		super.FatherInitViewHeader("考试成绩", NO_RIGHT_IMAGE);
		String[] result=super.getBundle().getStringArray("data");
        super.setT(R.id.moni_kaoshi_score_text).append(result[0]+" 分");
        super.setT(R.id.moni_kaoshi_score_time).append(convert(Integer.valueOf(result[1])));
	}
	
	public String convert(int second){   
    	int s = second % 60 ;   
        int m = (second) / 60%60; 
        return m+"分"+s+"秒";
     }
}
