/*
 * Lists system messages for the current user. onCreate attaches the adapter and calls getMessages
 * with 2; msg passes the JSON to decodeJSON, which appends an 8-string row per item, and then
 * notifies the adapter. Each row shows its time from index 6 and its content from index 2.
 */
package com.meltavex.driving_school.ui.sliding_menu;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.Xlistview.XListView;
import com.meltavex.driving_school.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面内容 : 系统消息
 */
public class MessageTab2 extends BaseActivity {
	private XListView lv;
	/**
	 * Of the eight indices decodeJSON fills, getView displays only 2 (content) and 6
	 * (createdTime).
	 */
	private List<String[] > list_data=new ArrayList<String[]>();
	BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			String [] temp=list_data.get(position);
			HolderView holderView;
			if(view==null){
				holderView=new HolderView();
				view=getLayoutInflater().inflate(R.layout.message_tab2_item, null);
				holderView.avatar=(RoundImageView) view.findViewById(R.id.user_center_avatar);
				holderView.system_message=(TextView) view.findViewById(R.id.user_center_system_message);
				holderView.time=(TextView) view.findViewById(R.id.user_center_item_time);
				holderView.content=(TextView) view.findViewById(R.id.user_center_content);
				view.setTag(holderView);
			}else{
				holderView=(HolderView) view.getTag();
			}
			// Only time and content are set on each bind; the avatar and system_message views keep
			// what the layout gives them.
			holderView.time.setText(setTime(temp[6]));
			holderView.content.setText(temp[2]);
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return list_data.size();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_tab2);
		lv=(XListView) findViewById(R.id.xListView);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		lv.setAdapter(adapter);
		super.startRequestServer("http://api.school.example/api/message", 1);
		rs.getMessages(2, userInfo.getUserId()+"");
	}
	@Override
	public void msg(Message msg) {
		if(msg.what==1){
			String jsonData=msg.getData().getString("value");
			decodeJSON(jsonData, 1);
			// Twenty or more rows switch on load-more; rows from each response are appended to any
			// already held.
			if(list_data.size()>=20)
				lv.setPullLoadEnable(true);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void decodeJSON(String json, int flag) {
		// A malformed reply or a missing success_info is printed and ignored, leaving list_data
		// with whatever was added before the error; missing keys become empty strings.
		try {
			JSONArray arr=new JSONObject(json).getJSONArray("success_info");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj=arr.getJSONObject(i);
				// The row holds the indices 0 to 7 written below, whatever keys the item carries.
				String []temp=new String[8];
				temp[0]=obj.optString("friendName");
				temp[1]=obj.optString("id");
				temp[2]=obj.optString("content");
				temp[3]=obj.optString("uid");
				temp[4]=obj.optString("active");
				temp[5]=obj.optString("title");
				temp[6]=obj.optString("createdTime");
				temp[7]=obj.optString("sid");
				list_data.add(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	class HolderView{
		public RoundImageView avatar;
		public TextView system_message;//系统信息
		public TextView time;//时间
		public TextView content;//内容
	}
}
