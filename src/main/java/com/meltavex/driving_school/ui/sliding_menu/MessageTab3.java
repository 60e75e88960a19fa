/*
 * Shows the current user's messages of kind 3 in a list: onCreate registers a request and asks for
 * kind-3 messages, msg() receives the reply, decodeJSON appends one String[] row per entry of
 * "success_info" to list_data, and the inner adapter renders those rows. Taps on a row's reply
 * button come back to this activity's onClick, which reads the row position stored on the button.
 * list_data is shared state: decodeJSON writes it, the adapter reads it by position.
 */
package com.meltavex.driving_school.ui.sliding_menu;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class MessageTab3 extends BaseActivity {
	private XListView lv;
	/**
	 * Each row follows the fixed slot layout set in decodeJSON, so getView's indexes (0 name, 1
	 * avatar URL, 3 time, 10 content, 16 flag) depend on that layout.
	 */
	private List<String[]> list_data;
	public MessageTab3() {
		// Created before onCreate attaches the adapter, so getCount returns 0 rather than failing
		// while no reply has arrived.
		list_data=new ArrayList<String[]>();
	}
	/**
	 * Caches one inflated row's child views, so a recycled row skips repeated findViewById
	 * lookups.
	 */
	class HolderView {
		public RoundImageView avatar;
		public TextView name_and_time;
		public TextView reply_btn;
		public TextView reply_content;
		public LinearLayout show_me_reply;
		public TextView me_reply_content;
	}

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String temp[] = list_data.get(position);
			HolderView hv;
			// Only a freshly inflated row gets its holder, click listener and panel background; a
			// recycled view brings its holder back through its tag.
			if (convertView == null) {
				convertView = _activity.getLayoutInflater().inflate(
						R.layout.my_message_item, null);
				hv = new HolderView();
				hv.avatar=(RoundImageView)convertView.findViewById(R.id.message_item_avatar);
				hv.name_and_time = (TextView) convertView
						.findViewById(R.id.message_item_name_and_time);
				hv.reply_btn = (TextView) convertView
						.findViewById(R.id.message_item_reply_btn);
				// The activity itself is the listener, so every reply-button tap lands in onClick
				// below.
				hv.reply_btn.setOnClickListener(MessageTab3.this);
				hv.reply_content = (TextView) convertView
						.findViewById(R.id.message_item_reply_content);
				hv.me_reply_content = (TextView) convertView
						.findViewById(R.id.message_item_me_reply_content);
				hv.show_me_reply = (LinearLayout) convertView
						.findViewById(R.id.message_item_show_me_reply);
				hv.show_me_reply.setBackgroundResource(R.drawable.duihau);
				convertView.setTag(hv);
			} else {
				hv = (HolderView) convertView.getTag();
			}
			if(temp[1].contains("http://"))
				bitmapUtils.display(hv.avatar, temp[1]);
			else
				hv.avatar.setImageDrawable(null);
			String name=temp[0];
			// The whole name gets the blue span, and the formatted createdTime follows on a second
			// line.
			hv.name_and_time.setText(LQUIHelper.addColorSpan(name,0,name.length(), 0, _activity.getResources().getColor(
							R.color.dp_blue)));
			hv.name_and_time.append("\n"+setTime(temp[3]));
			hv.reply_content.setText(temp[10]);
			// Hidden on every bind, so a recycled row never shows a panel left over from an
			// earlier position.
			hv.show_me_reply.setVisibility(View.GONE);
			if(!temp[16].isEmpty()){
				
			}
			// position and reply panel are carried on the button for onClick
			hv.reply_btn.setTag(position);
			// A keyed tag stores the panel alongside the plain position tag, so a click handler
			// can reach both from the button alone.
			hv.reply_btn.setTag(R.id.message_item_show_me_reply, hv.show_me_reply);
			return convertView;
			}

		@Override
		public int getCount() {
			return list_data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_tab1);
		lv=(XListView)findViewById(R.id.xListView);
		// Pull-to-refresh and load-more start off; msg() turns load-more on once enough rows
		// exist.
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		lv.setAdapter(adapter);
		// Passes 1 here, the same number msg() tests for.
		super.startRequestServer("http://api.school.example/api/message", 1);
		rs.getMessages(3, userInfo.getUserId()+"");
	}
	@Override
	public void msg(Message msg) {
		if(msg.what==1){
			String value=msg.getData().getString("value");
			decodeJSON(value, 1);
			// Rows accumulate because decodeJSON never clears list_data: a first reply of 25
			// entries gives 25 rows and enables load-more, while one of 12 leaves it off.
			if(list_data.size()>=20)
				lv.setPullLoadEnable(true);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void decodeJSON(String value, int type) {
		JSONArray arry;
		try {
			JSONObject object=new JSONObject(value);
			arry=object.getJSONArray("success_info");
			for(int i=0;i<arry.length();i++){
				JSONObject obj=arry.getJSONObject(i);
				// The length is at least 17, so slot 16 always exists for getView; an entry with
				// 10 keys gets 17 slots, one with 20 keys gets 21.
				String[] temp=new String[Math.max(obj.length()+1, 17)];
				// optString yields "" for an absent key, so no slot is null and the
				// contains/isEmpty calls in getView cannot hit a null.
				temp[0]=obj.optString("memberName");
				temp[1]=obj.optString("userAvatar");
				temp[2]=obj.optString("id");
				temp[3]=obj.optString("createdTime");
				temp[4]=obj.optString("etime");
				temp[5]=obj.optString("douser");
				temp[6]=obj.optString("tab");
				temp[7]=obj.optString("sid");
				temp[8]=obj.optString("name");
				temp[9]=obj.optString("active");
				temp[10]=obj.optString("content");
				temp[11]=obj.optString("memberId");
				temp[12]=obj.optString("friendId");
				temp[13]=obj.optString("isDelete");
				temp[14]=obj.optString("isdeleteFriend");
				temp[15]=obj.optString("type");
				temp[16]="";
				list_data.add(temp);
			}
		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The tag is the Integer position set in getView.
		case R.id.message_item_reply_btn:
			{int p=(Integer) v.getTag();
			}
			break;
		}
		
	}
}
