/*
 * Builds one tab page of the exercise home screen. It inflates the shared tab layout, wires click
 * listeners, asks the server for the user's answer counts, and sends each click to another screen.
 * The two included rows reuse the same child ids, so setIncludeWidget tags the first row's views 1
 * and the second row's 2, and onClick uses that tag to choose between two destinations for one id.
 * Server replies reach msg: code 1 fills the bottom counters, and code 2 opens a topic category
 * after the second row's last button is pressed.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.driving_school.BaseFragment;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.ui.VIPActivity;
import com.meltavex.driving_school.ui.mainTab2.Tab2TopicActivity;
import com.meltavex.driving_school.utils.LQUIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1Item4 extends BaseFragment implements View.OnClickListener{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.view=inflater.inflate(R.layout.main_tab1_activity, null);
		initView();
		setIncludeWidget();
		// The 1 passed here is the code msg branches on. The counts request follows at once, using
		// the current question type held statically in MainTab1LianXiActivity.
		super.startRequestServer("http://api.driving-school.example/api/Subjects/user", 1);
		rs.getAnswerCounts(MainTab1LianXiActivity.TiMuType+"","6");
		return view;
	}

	private void initView(){
		((TextView)view.findViewById(R.id.tab1_item_kaogui_tv)).setText("  科四考规");
		
		((TextView)view.findViewById(R.id.tab1_item_kaogui_tv)).setOnClickListener(this);
		// These untagged views are matched by id alone in onClick, so they never reach the
		// tag-reading cases.
		setT(R.id.mian_tab1_dati_jiqiao_btn).setOnClickListener(this);
		setT(R.id.mian_tab1_my_error_ti_btn).setOnClickListener(this);
		setT(R.id.mian_tab1_my_favorite_btn).setOnClickListener(this);
	}
	
	@Override
	public void msg(Message msg) {
		if(msg.what==1){
			String data=msg.getData().getString("value");
			decodeJSON(data,1);
		}else if(msg.what==2){
			    String data=msg.getData().getString("value");
			    try {
			    	   // Only the first success_info entry is used. Its eight fields are copied in
			    	   // a fixed index order, so whatever reads the data array depends on this
			    	   // order. An empty array throws JSONException, which is printed, and no jump
			    	   // happens.
			    	   JSONObject obj=new JSONObject(data).getJSONArray("success_info").getJSONObject(0);
				       String[] category=new String[8]; 
				       category[0]=obj.optString("id");
				       category[1]=obj.optString("name");
				       category[2]=obj.optString("sid");
				       category[3]=obj.optString("createdTime");
				       category[4]=obj.optString("img");
					   category[5]=obj.optString("content");
					   category[6]=obj.optString("totalTopic");
					   category[7]=obj.optString("totalUser");
					   Bundle bundle=new Bundle();
					   bundle.putStringArray("data",category);
					   LQUIHelper.jump(_activity,Tab2TopicActivity.class,bundle);
			    	} catch (JSONException e) {
			    	e.printStackTrace();
			    }   
	      }
     }
	
	@Override
	public void decodeJSON(String data,int flag) {
		try {
			// optString turns a missing count into an empty string, so that counter shows only its
			// label.
			JSONObject obj=new JSONObject(data).getJSONObject("success_info");
			String noAnswer=obj.optString("noAnswer");
			String wrongAnswer=obj.optString("wrongAnswer");
			String correctAnswer=obj.optString("correctAnswer");
		    setBottomText(correctAnswer,wrongAnswer,noAnswer);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setBottomText(String right,String wrong,String unanswered){
		TextView rightText=(TextView)view.findViewById(R.id.tab1_bottom_dadui);
		TextView wrongText=(TextView)view.findViewById(R.id.tab1_bottom_dacuo);
		TextView unansweredText=(TextView)view.findViewById(R.id.tab1_bottom_weidati);
		
		// Only the leading count is coloured. For right "12" the text is the count, a newline and
		// the label, and characters 0 to 2 take the blue colour.
		rightText.setText(LQUIHelper.addColorSpan(right+"\n答对题", 0, right.length(),0,Color.parseColor("#00B6EB")));
		wrongText.setText(LQUIHelper.addColorSpan(wrong+"\n答错题", 0, wrong.length(),0,Color.parseColor("#FF474F")));
		unansweredText.setText(LQUIHelper.addColorSpan(unanswered+"\n未答题", 0, unanswered.length(),0,Color.parseColor("#FFB500")));
	}

	private void setIncludeWidget(){
		// The three arrays are indexed together, so they must keep the same length and order:
		// entry i gives the id, the second-row label and the second-row top icon.
		int[] TVIds={R.id.tab1_random_review,R.id.tab1_sequence_practice,R.id.tab1_zhuanxiang_practice,R.id.tab1_conundrum_gongke,R.id.tab1_easy_wrong_collection};
		String labels[]={"考试记录","模拟考试","成绩排行","VIP保过","考前许愿"};
		int DRs[]={R.drawable.kaoshi_log,R.drawable.moni,R.drawable.trophy,R.drawable.zhang,R.drawable.xuyuan};
		for (int i = 0; i < TVIds.length; i++) {
		    // Each lookup goes through its include container because both rows hold the same ids.
		    // The first row keeps its layout text and gets tag 1.
		    view.findViewById(R.id.main_tab1_include01).findViewById(TVIds[i]).setOnClickListener(this);
		    view.findViewById(R.id.main_tab1_include01).findViewById(TVIds[i]).setTag(1);
		    TextView button=((TextView)view.findViewById(R.id.main_tab1_include02).findViewById(TVIds[i]));
		    button.setOnClickListener(this);
		    button.setText(labels[i]);
		    button.setCompoundDrawablesWithIntrinsicBounds(0, DRs[i], 0, 0);
		    // onClick casts the tag to Integer, so every view that reaches the tagged cases must
		    // carry one.
		    button.setTag(2);
	    }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1_item_kaogui_tv:
			Bundle bundle=new Bundle();
			// Type 4 lands in MainTab1KaoGuiActivity's 1-or-4 branch, which reads the url nested
			// inside success_info.
			bundle.putInt("type", 4);
			LQUIHelper.jump(getActivity(), MainTab1KaoGuiActivity.class,bundle);
			break;
		case R.id.mian_tab1_dati_jiqiao_btn:
			LQUIHelper.jump(getActivity(), MainTab1DaTiJiQiaoActivity.class);
			break;
		case R.id.mian_tab1_my_error_ti_btn:
			LQUIHelper.jump(getActivity(), MainTab1MyErrorTi.class);
			break;
		case R.id.mian_tab1_my_favorite_btn:
			Bundle bundle1=new Bundle();
			LQUIHelper.jump(getActivity(), MainTab1MyErrorTi.class,bundle1);
			break;
		case R.id.tab1_sequence_practice://顺序练习
		    int type=(Integer)v.getTag();
		    if(type==1){
			  LQUIHelper.println( "---->顺序练习");
			  MainTab1LianXiActivity.is_random=1;
			  LQUIHelper.jump(getActivity(), MainTab1LianXiActivity.class);
			  }else{
		      LQUIHelper.println( "---->模拟考试");
		      LQUIHelper.jump(getActivity(), MainTab1MoNiKaoShi.class);
			}
			break;
		case R.id.tab1_random_review:
		    // Row one opens practice with the static is_random set to 2, and row two opens the
		    // exam record list.
		    type=(Integer)v.getTag();
		    if(type==1){
		    LQUIHelper.jump(getActivity(), MainTab1LianXiActivity.class);
		    MainTab1LianXiActivity.is_random=2;
		    }else{
		    LQUIHelper.println( "---->考试记录");
		    LQUIHelper.jump(_activity, MainTab1KaoShiLog.class);
			}
			break;
		case R.id.tab1_conundrum_gongke:
			  type=(Integer)v.getTag();
			  if(type==1){
			  LQUIHelper.println( "---->难题攻克");
			  Bundle bundle2=new Bundle();
			  // The only difference from the tab1_easy_wrong_collection case is this selectiveType
			  // value, "1" here and "2" there.
			  bundle2.putString("selectiveType","1");
			  LQUIHelper.jump(getActivity(), MainTab1LianXiActivity.class,bundle2);
			  }else{
			  LQUIHelper.println( "---->VIP保过");
		      LQUIHelper.jump(_activity, VIPActivity.class);
			}
			break;
		case R.id.tab1_zhuanxiang_practice:
			   type=(Integer)v.getTag();
			   if(type==1){
			     LQUIHelper.jump(getActivity(), MainTab1ZhuanXiangLianXi.class);}
			   else{
			     LQUIHelper.jump(_activity, MainTab1ScoreTop.class); 
			     LQUIHelper.println( "---->成绩排行");
			  }
			break;
		case R.id.tab1_easy_wrong_collection:
			     type=(Integer)v.getTag();
			     if(type==1){
				 LQUIHelper.println( "---->易错题集");
				 Bundle bundle4=new Bundle();
				 bundle4.putString("selectiveType","2");
				 LQUIHelper.jump(getActivity(), MainTab1LianXiActivity.class,bundle4);
			     }else{
			     // Nothing opens yet. Request code 2 is registered and the category fetch is sent,
			     // and the jump to Tab2TopicActivity happens in msg once the reply arrives.
			     super.startRequestServer("http://api.driving-school.example/api/Circle/classification", 2);
			     rs.getTopicCategories(0,1,4);
			     LQUIHelper.println( "---->考前许愿");
			}
			break;
		default:
			break;
		}
	}
}
