/*
 * Lists private messages and lets the user type a reply to each. onCreate attaches the adapter and
 * requests the messages; msg hands the JSON to decodeJSON, which appends an 18-string row per
 * item, and then refreshes the list. Each row's reply button carries its position and its reply
 * area as tags, so onClick can read them and open inputDialog. inputDialog shows the typed text at
 * once and stores it at index 17 of the row. Because getView shows the reply area only when index
 * 17 is non-empty, a stored reply survives view recycling.
 */
package com.meltavex.driving_school.ui.sliding_menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.Xlistview.XListView;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.meltavex.driving_school.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面内容 : 私信
 */
public class MessageTab1 extends BaseActivity {
	/**
	 * Rows keyed by index from decodeJSON: 0 sender name, 1 avatar URL, 3 time, 11 message text,
	 * 17 the reply typed here.
	 */
	private List<String []> list_data=new ArrayList<String[]>();
	BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			String []temp=list_data.get(position);
			HolderView hv;
			if(view==null){
				view=_activity.getLayoutInflater().inflate(R.layout.my_message_item, null);
				hv=new HolderView();
				hv.avatar=(RoundImageView) view.findViewById(R.id.message_item_avatar);
				hv.name_and_time=(TextView) view.findViewById(R.id.message_item_name_and_time);
				hv.reply_btn=(TextView) view.findViewById(R.id.message_item_reply_btn);
					// The listener is attached once per inflated view; the tags set at the end of
					// getView are refreshed on each bind, so a recycled button always points at
					// its current row.
					hv.reply_btn.setOnClickListener(MessageTab1.this);
				hv.reply_content=(TextView) view.findViewById(R.id.message_item_reply_content);
				hv.me_reply_content=(TextView) view.findViewById(R.id.message_item_me_reply_content);
				hv.show_me_reply=(LinearLayout) view.findViewById(R.id.message_item_show_me_reply);
				view.setTag(hv);
			}else{
				hv=(HolderView) view.getTag();
			}
			if(temp[1].contains("http://")){
				bitmapUtils.display(hv.avatar, temp[1]);
			}else{
				hv.avatar.setImageDrawable(null);
			}
			String name=temp[0];
			int color=_activity.getResources().getColor(R.color.dp_blue);
			hv.name_and_time.setText(LQUIHelper.addColorSpan(name, 0, name.length(), 0, color));
			hv.name_and_time.append("\n"+setTime(temp[3]));
			hv.reply_content.setText(temp[11]);
			// Hidden first on each bind because the view may be recycled from a row that had a
			// reply.
			hv.show_me_reply.setVisibility(View.GONE);
			/**是否有回复内容*/
			if(!temp[17].isEmpty()){
				hv.show_me_reply.setVisibility(View.VISIBLE);
				String me_name="我: ";
				hv.me_reply_content.setText(LQUIHelper.addColorSpan(me_name, 0, me_name.length(), 0, color));
				hv.me_reply_content.append(temp[17]);
			}
			hv.reply_btn.setTag(position);
			// A second, keyed tag carries the reply area so the click handler can update it
			// without looking up the row view.
			hv.reply_btn.setTag(R.id.message_item_show_me_reply, hv.show_me_reply);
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
	private XListView lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_tab1);
		lv=(XListView) findViewById(R.id.xListView);
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		lv.setAdapter(adapter);
		super.startRequestServer("http://api.school.example/api/message",1);
		rs.getMessages(1,userInfo.getUserId()+"");
	}

	@Override
	public void msg(Message msg) {
		if(msg.what==1){
			String value=msg.getData().getString("value");
			decodeJSON(value, 1);
			// Twenty or more rows switch on load-more; each response is appended and never
			// replaces earlier rows.
			if(list_data.size()>=20)
				lv.setPullLoadEnable(true);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void decodeJSON(String json, int flag) {
		try {
			JSONObject object=new JSONObject(json);
			JSONArray arr= object.getJSONArray("success_info");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj=arr.getJSONObject(i);
				// The row holds the indices 0 to 17 written below, whatever keys the item carries.
				String []temp=new String[18];
				temp[0]=obj.optString("friendName");
				temp[1]=obj.optString("userAvatar");
				temp[2]=obj.optString("id");
				temp[3]=obj.optString("createdTime");
				temp[4]=obj.optString("uid");
				temp[5]=obj.optString("friendId");
				temp[6]=obj.optString("active");
				temp[7]=obj.optString("sid");
				temp[8]=obj.optString("repId");
				temp[9]=obj.optString("fileId");
				temp[10]=obj.optString("topicId");
				temp[11]=obj.optString("content");
				temp[12]=obj.optString("etime");
				temp[13]=obj.optString("isdeleteFriend");
				temp[14]=obj.optString("isDelete");
				temp[15]=obj.optString("city");
				temp[16]=obj.optString("eventContent");
				// Starts empty so no reply area is shown until inputDialog stores text here.
				temp[17]="";
				list_data.add(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class HolderView{
		public RoundImageView avatar;
		public TextView name_and_time;
		public TextView reply_content;
		public TextView reply_btn;
		public TextView me_reply_content;
		public LinearLayout show_me_reply;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.message_item_reply_btn:
				// The position comes from the tag set in getView and matches the index into
				// list_data.
				int position=(Integer) v.getTag();
				LinearLayout replyArea=(LinearLayout) v.getTag(R.id.message_item_show_me_reply);
				inputDialog(replyArea,position);
				LQUIHelper.println("position===>"+position);
			break;
		}
	}
	/***弹出输入框，填写的回复显示在该条消息下
	 * @param replyArea
	 * @param position
	 */
	private void inputDialog(final View replyArea,final int position){
		final EditText input=new EditText(_activity);
		new AlertDialog.Builder(_activity).setTitle("请输入回复:").setView(input).setNegativeButton("取消",null)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String reply=input.getText().toString();
				/**判断输入框是否为空*/
				if(!reply.isEmpty()){
					replyArea.setVisibility(View.VISIBLE);
					TextView tv=(TextView) replyArea.findViewById(R.id.message_item_me_reply_content);
					String me="我  :";
					tv.setText(LQUIHelper.addColorSpan(me, 0, me.length(), 0, _activity.getResources().getColor(R.color.dp_blue)));
					tv.append(reply);
					String row[]=list_data.get(position);
					row[17]=reply;
				}
				dialog.dismiss();
			}
		}).create().show();
	}
}
