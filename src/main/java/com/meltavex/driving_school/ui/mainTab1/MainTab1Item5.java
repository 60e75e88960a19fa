/*
 * Shows a web page whose address comes from the server, placed above a fixed list of five labelled
 * items and a row of three icon buttons built in code. onCreateView inflates the layout, fills the
 * static views through initView, and then requests the page. msg hands reply code 1 to decodeJSON,
 * which loads the returned url into mWebView.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.meltavex.driving_school.BaseFragment;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.LQUIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1Item5 extends BaseFragment {
	private Activity activity;
    public MainTab1Item5(){
    }
    public MainTab1Item5(Activity activity){
   	 this.activity=activity;
    }  
    private WebView mWebView;
    private View view;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The activity given to the constructor is replaced by the attached one before initView
		// runs. The views built in setKaiCheBiBei therefore always use the current host.
		this.activity=getActivity();
		this.view=inflater.inflate(R.layout.main_tab1_newbie_activity, null);
		mWebView=(WebView)view.findViewById(R.id.tab3_webview);
		initView();
		super.startRequestServer("http://api.driving-school.example/api/Subjects/help", 1);
		rs.getDrivingGuides(6,2);
		return view;
	}
	
	@Override
	public void msg(Message msg) {
		super.msg(msg);
		if(msg.what==1){
		   String data=msg.getData().getString("value");
			decodeJSON(data,1);
		}
	};

	@Override
	public void decodeJSON(String data,int flag) {
		try {
			String url=new JSONObject(data).getJSONObject("success_info").optString("url");
			if(url.contains("http://")){
				mWebView.loadUrl(url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    @SuppressWarnings("deprecation")
	private void initView(){
    	View items=view.findViewById(R.id.main_tab1_newbie_activity_item02);
    	int[] Ids=new int[]{R.id.tab1_newbie_item_text,R.id.tab1_newbie_item_text1,
    			R.id.tab1_newbie_item_text2,R.id.tab1_newbie_item_text3,R.id.tab1_newbie_item_text4};
    	String[] labels={" 领证须知","领取驾照时间地点","驾照年审","驾照遗失挂失","驾照换证"};
    	((TextView)items.findViewById(Ids[0])).setCompoundDrawablesWithIntrinsicBounds( R.drawable.credit_card , 0, 0, 0);
    	for (int i = 0; i < Ids.length; i++) {
    		TextView tv=(TextView)items.findViewById(Ids[i]);
    		tv.setText(labels[i]);
		}
    	setKaiCheBiBei(5);
    }
    
    private   void   setKaiCheBiBei(int count){
	    LinearLayout  ll=(LinearLayout)view.findViewById(R.id.main_tab1_newbie_app_tools_ll);
    	int picCount = 3;	
    	LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	// Each icon is followed by a one-pixel spacer with weight 1, so the spacers share the free
    	// space along the layout's axis and push the icons apart.
    	LayoutParams auto=new LayoutParams(LayoutParams.WRAP_CONTENT,1,1);
    	for (int i = 0; i < picCount; i++) {
    		TextView tv=new TextView(activity);
    		tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.baidu, 0, 0);
    		tv.setCompoundDrawablePadding(5);
    		tv.setLayoutParams(params);
    		tv.setText("百度地图");
    		ll.addView(tv);
    		params.leftMargin=50;
		    View at=new View(activity);
		    at.setLayoutParams(auto);
		    ll.addView(at);
		}
    	ViewTreeObserver vto = ll.getViewTreeObserver(); 
    	vto.addOnGlobalLayoutListener (new    ViewTreeObserver.OnGlobalLayoutListener(){
    		@Override    
    		public void onGlobalLayout() {
    			// The listener removes itself on its first call, so the width is logged once,
    			// after the first layout pass when it is known.
    			ll.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
    			LQUIHelper.println("ll.getWidth()===>"+ll.getWidth());
    		}});
    }
	@Override
	public void onClick(View v) {
		
	}
	

}
