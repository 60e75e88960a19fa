/*
 * Shows one question as a page: the question text and optional image, four answer options and,
 * after a wrong pick, the explanation and a row of level stars. The page is built from a String
 * array that comes either from the long constructor or, after recreation, from the fragment
 * arguments. One tap on an option marks it right or wrong, disables all four options and reports
 * to the parent handler: 100 for every answer, and 101 or 102 when data[15] is "moni". Outside
 * "moni", the answer is also posted through RequestServer, and the reply comes back to the local
 * handler, which toasts errors and logs values.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.driving_school.R;
import com.meltavex.driving_school.http.IHttpURLs;
import com.meltavex.driving_school.http.RequestServer;
import com.meltavex.driving_school.http.URLs;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.lidroid.xutils.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1LianXiFragment extends Fragment implements URLs,OnClickListener{
	private View view;
	private int position=0;
	LayoutInflater inflater;
	private String[] data;
	private BitmapUtils bitmapUtils;
	private TextView[] selectTVs=new TextView[4];
	private TextView right_answers;
	private String[] ABCD;
	private boolean is_moni;
	/**
	 * Receives the RequestServer callbacks from startRequestServer: -1 shows the error text, 1
	 * only logs the reply, and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				String err = msg.getData().getString("err");
				LQUIHelper.t(getActivity(), err);
				break;

			case 1:
				String data = msg.getData().getString("value");
				LQUIHelper.println(data);
				break;

			default:
				break;
			}
	}};
	private TextView timu;
	private TextView nantiANDyicuoti;
	public boolean is_show_nanti_and_yicuoti_header;
	private Handler parentHandler;
	
	/**
	 * Used when the system recreates the fragment; data stays null here, which is how onCreateView
	 * knows to restore its state from the arguments.
	 */
	public MainTab1LianXiFragment(){
	}
	/**
	 * Parses the options from data[2] at once and stores the array in the arguments so the no-arg
	 * path can rebuild the page; data must have at least 16 entries or reading data[15] throws.
	 */
	public MainTab1LianXiFragment(int position,Handler handler,String data[],BitmapUtils bitmapUtils){
		this.position=position;
		this.data=data;
		this.parentHandler=handler;
		this.bitmapUtils=bitmapUtils;
		decodeABCD(this.data[2]);
		if(data[15].equals("moni")){
			is_moni=true;
		}
		Bundle args=new Bundle();
		args.putStringArray("data", data);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Recreated through the no-arg constructor: the question and the header flag come back from
		// the arguments, the handler and bitmapUtils from the new activity.
		if (data==null) {
			data=getArguments().getStringArray("data");
			is_show_nanti_and_yicuoti_header=getArguments().getBoolean("header");
			decodeABCD(data[2]);
			is_moni=data[15].equals("moni");
			parentHandler=((MainTab1LianXiActivity) getActivity()).handler;
			bitmapUtils=((MainTab1LianXiActivity) getActivity()).bitmapUtils;
		}
		// Writes the header flag back into the arguments on every view creation so a later
		// recreation shows or hides the header the same way.
		getArguments().putBoolean("header", is_show_nanti_and_yicuoti_header);
		LQUIHelper.println("创建MainTab1LianXiFragment第"+position+"个页面");
		this.inflater=inflater;
		// Every view lookup in this class goes through this field, so initView, showNanTiAndYiCuo
		// and setShowAnswer only work after this line.
		view = inflater.inflate(R.layout.main_tab1_lianxi_conmom_item, null);
		initView();
		if (is_show_nanti_and_yicuoti_header) {
			showNanTiAndYiCuo();
		}
		return view;
	}
	
	/**
	 * 显示难题
	 */
	public void showNanTiAndYiCuo(){
		nantiANDyicuoti =(TextView) view.findViewById(R.id.tab1_lianxi_nanti_use);
		nantiANDyicuoti.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载初始化view
	 */
	private void initView(){
	
		timu=(TextView) view.findViewById(R.id.tab1_lianxi_timu);
		timu.setText(data[1]);
		//图片
		ImageView image=(ImageView) view.findViewById(R.id.tab1_lianxi_image);
		if (!data[11].isEmpty()&&data[11].contains("http://")) {
			image.setVisibility(View.VISIBLE);
			bitmapUtils.display(image, data[11]);
		}
		
		int[] selectIds={R.id.tab1_lianxi_selectA,R.id.tab1_lianxi_selectB,R.id.tab1_lianxi_selectC,R.id.tab1_lianxi_selectD};
		String letters[]={"A","B","C","D"};
		// Each option carries two tags: its index 0 to 3, read by onClick to find
		// selectTVs[index], and its letter, keyed by the selectA id, which is compared with
		// data[3]. For example, if data[3] is "C", right_answers becomes the third view.
		for (int i = 0; i < selectIds.length; i++) {
			selectTVs[i]=(TextView) view.findViewById(selectIds[i]);
			selectTVs[i].setTag(i);
			selectTVs[i].setTag(R.id.tab1_lianxi_selectA, letters[i]);
			selectTVs[i].setOnClickListener(this);
			selectTVs[i].setText(ABCD[i]);
			// 拿到正确答案
			if (letters[i].equals(data[3])) {
				right_answers=selectTVs[i];
			}
		}
	}
	/**
	 * 解析abcd四个答案
	 * @param data
	 */
	private void decodeABCD(String data){
		try {
			// Missing keys give empty strings; if data is not valid JSON, ABCD becomes four nulls
			// instead.
			JSONObject obj=new JSONObject(data);
			ABCD=new String[4];
			ABCD[0]=obj.optString("A","");
			ABCD[1]=obj.optString("B","");
			ABCD[2]=obj.optString("C","");
			ABCD[3]=obj.optString("D","");
		} catch (JSONException e) {
			e.printStackTrace();
			ABCD=new String[4];
		}
	}
	/**
	 * 请求服务器
	 */
	public void startRequestServer(String questionsId,String isTrue){
		IHttpURLs iHttpURLs=new IHttpURLs() {
			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.getData().putString("err", err);
				msg.what=-1;
				handler.sendMessage(msg);
			}
			@Override
			public void despatch(Object flag, Object result) {
				Message msg = new Message();
				msg.what=-2;
				msg.getData().putString("err", result.toString());
				handler.sendMessage(msg);
			}
			@Override
			public void despatch(Object object) {
				Message msg = new Message();
				msg.getData().putString("value", (String) object);
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		RequestServer rs=new RequestServer(iHttpURLs, getActivity(), "http://driving-school.example/api/Subjects/answer");
		rs.recordAnswer(MainTab1LianXiActivity.TiMuType+"", questionsId,isTrue,"6");
	}
	
	
	/**
	 * Both branches leave all four options disabled, so each page accepts only one answer. isTrue
	 * is "1" for a right pick and "2" for a wrong one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1_lianxi_selectA:
		case R.id.tab1_lianxi_selectB:
		case R.id.tab1_lianxi_selectC:
		case R.id.tab1_lianxi_selectD:
			String isTrue="1";
			String questionsId=data[0];
			int index=(Integer) v.getTag();
			String daan=(String) v.getTag(R.id.tab1_lianxi_selectA);
			LQUIHelper.println("position===>"+index);
			
		
			if (daan.equals(data[3])) {
				//如果是正确的
				selectTVs[index].setCompoundDrawablesWithIntrinsicBounds(R.drawable.yes, 0, 0, 0);
				selectTVs[index].setTextColor(Color.GREEN);
				//如果是模拟考试
				if (is_moni) {
					parentHandler.sendEmptyMessage(101);//101 模拟考试  答案正确
				}
				// 选择完之后将所有点击事件关闭
				for (int i = 0; i < selectTVs.length; i++) {
					selectTVs[i].setEnabled(false);
				}
			}else {
				//如果是模拟考试，则通知错误的题目
				if (is_moni) {
					Message msg=new Message();
					msg.what=102;//模拟考试，答案错误
					msg.getData().putString("errId", questionsId);
					parentHandler.sendMessage(msg);
				}
				
				//不是正确的
				if (right_answers!=null) {
					right_answers.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yes, 0, 0, 0);
					right_answers.setTextColor(Color.GREEN);
				}
				selectTVs[index].setCompoundDrawablesWithIntrinsicBounds(R.drawable.no, 0, 0, 0);
				selectTVs[index].setTextColor(Color.RED);
				//解析
				setShowAnswer(Integer.valueOf(data[12]));
				isTrue="2";
				
			}
			//非模拟考试就发送请求，
			if (!is_moni) startRequestServer(questionsId,isTrue);//选择正确或者是错误都要向服务器发送请求
			//通知父页面已作答
			Message msg=new Message();
			msg.what=100;
			msg.getData().putString("totalProblem", questionsId);
			parentHandler.sendMessage(msg);
			break;

		default:
			break;
		}
	}
	/**
	 * 显示答案
	 */
	private void setShowAnswer(int level_num){
		// Disabling the options here is what locks the page after a wrong answer; the right-answer
		// branch of onClick does the same with its own loop.
		for (int i = 0; i < selectTVs.length; i++) {
			selectTVs[i].setEnabled(false);
		}
		RelativeLayout relativeLayout=(RelativeLayout) view.findViewById(R.id.tab1_lianxi_show_snswer);
		relativeLayout.setVisibility(View.VISIBLE);
		TextView timu_explain=(TextView) view.findViewById(R.id.tab1_lianxi_timu_explain);
		timu_explain.setText(data[5]);
		//设置难易程度
		setLevel(level_num);
	}
	/**
	 * 设置难易程度
	 * @param level_num
	 */
	private void setLevel(int level_num){
		LinearLayout ll=(LinearLayout) view.findViewById(R.id.tab1_lianxi_level_ll);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 10;
		// Always adds five stars, and the first level_num of them are filled. For example, level 3
		// gives three star_daan_enter stars and two star_daan stars, while 0 or less gives five
		// empty stars and 5 or more gives five filled ones.
		for (int i = 0; i < 5; i++) {
			TextView level = new TextView(getActivity());
			level.setLayoutParams(params);
			if (i<level_num) { //达到的难度显示选中的星
				level.setBackgroundResource(R.drawable.star_daan_enter);
			}else {
				level.setBackgroundResource(R.drawable.star_daan);
			}
			ll.addView(level);
		}
	}
	
}
