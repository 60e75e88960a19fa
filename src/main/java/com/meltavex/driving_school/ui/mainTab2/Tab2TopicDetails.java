/*
 * Shows one discussion topic: its opening post fills a list header and its replies fill the rows
 * beneath it, with a reply box and a like button below the list. onCreate asks for the topic
 * details; message 1 decodes them into the header, attaches the adapter and then asks for the
 * replies. Message 2 appends the replies to list_data, and message 3 confirms a posted reply and
 * inserts it locally. The fields memberId, topicId and reply_id, set while decoding or on a tap,
 * are shared with the send handler, which passes them to addReply.
 */
package com.meltavex.driving_school.ui.mainTab2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 话题的具体提问信息
 */

public class Tab2TopicDetails extends BaseActivity {
	private XListView lv;

	/**
	 * 话题ID
	 */
	private String id = "";

	/**
	 * 评论的起始条目
	 */
	private int start = 0;

	/**
	 * 列表填充的数据
	 */
	private List<String[]> list_data = new ArrayList<String[]>();

	/**
	 * 发布人ID(楼主ID)
	 */
	private String memberId = "";

	/**
	 * 话题的编号
	 */
	private String topicId = "";

	/**
	 * 评论的编号
	 */
	private String reply_id = "";

	/**
	 * 回复框
	 */
	private EditText reply_ed;

	/**
	 * 回复的内容、参数
	 */
	private String[] huifu_data = new String[16];

	/**
	 * 头部布局
	 */
	private View header;

	/**
	 * 点赞按钮是否按下
	 */
	private boolean is_dianzang;

	/**
	 * 评论中的图片内容
	 */
	private String[][] fileUrl;

	//类型(用于提交评论)
	private String type = "1";

	/**
	 * Caches one row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class HolderView {
		RoundImageView image;
		TextView name, time_and_from, content, message_count, zang_count, local, item_lable, huifu, item_level;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab3_maiche_list);

		lv = (XListView) findViewById(R.id.xListView);

		// Reveals the bottom bar that holds the like button and the reply box, which this shared
		// layout otherwise leaves at its default visibility.
		super.setView(R.id.topic_details_show).setVisibility(View.VISIBLE);

		super.setT(R.id.topic_details_zang_btn).setOnClickListener(this);

		reply_ed = super.setE(R.id.topic_details_reply);

		// The topic id from the launching bundle is used for both the detail request and the reply
		// request.
		id = super.getBundle().getString("id");

		String label = super.getBundle().getString("label");

		super.FatherInitViewHeader(label, R.drawable.more_icon);

		// The header uses the same layout as the reply rows and stays empty until decodeJSON with
		// flag 1 fills it.
		header = getLayoutInflater().inflate(R.layout.tab2_list_item, null);

		//请求的模块，请求的命令
		super.startRequestServer(huati_details, 1);

		// The answer comes back through msg with what 1, because of the flag passed to
		// startRequestServer just above.
		rs.getTopicDetails(5, id);

		// Only the header sets this block visible; reply rows keep the layout's default.
		View view = header.findViewById(R.id.tab2_list_item_view);
		view.setVisibility(View.VISIBLE);

		//不需要上拉下拉，显示头部即可
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);

		//添加头部布局
		lv.addHeaderView(header);

		setEditTextSend();
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);

		// The requests are chained: replies are fetched only after the header is decoded, and the
		// adapter is set during that decoding, so notifyDataSetChanged in branch 2 acts on an
		// attached adapter.
		if (msg.what == 1) {
			String data = msg.getData().getString("value");

			decodeJSON(data, 1);

			super.startRequestServer(topic_reply, 2);

			// Fetches one batch of replies from offset 0 with a size of 20, and no more are loaded
			// because pull loading is disabled.
			rs.getTopicReplies(0, 20, id);
		} else if (msg.what == 2) {
			LQUIHelper.println("msg.what==" + msg.what);
			String data = msg.getData().getString("value");
			LQUIHelper.println("开始解析JSON数据");
			decodeJSON(data, 2);
			LQUIHelper.println("解析JSON数据完成");
			adapter.notifyDataSetChanged();
		} else if (msg.what == 3) {
			Toast("发表成功!");
			// A clone is inserted so that later writes to huifu_data leave this row unchanged.
			// Index 0 puts the new reply first, where it shows as 沙发, and every older row's floor
			// label moves up by one.
			list_data.add(0, huifu_data.clone());
			adapter.notifyDataSetChanged();//更新适配器
		}
	}

	@Override
	public void decodeJSON(String json, int flag) {
		super.decodeJSON(json, flag);
		try {
			if (flag == 1) {
				JSONObject obj = new JSONObject(json).optJSONObject("success_info");

				// The array holds the indices 0 to 16 written below, whatever keys success_info
				// carries.
				String[] temp = new String[17];
				temp[0] = obj.optString("userName");
				huifu_data[0] = temp[1] = obj.optString("userAvatar");
				temp[2] = obj.optString("id");
				// topicId and memberId are kept for the addReply call made when a reply is sent.
				topicId = temp[2];
				temp[3] = obj.optString("uid");
				memberId = temp[3];
				temp[4] = obj.optString("content");
				temp[5] = obj.optString("sid");
				temp[6] = obj.optString("isTop");
				temp[7] = obj.optString("createdTime");
				temp[8] = obj.optString("title");
				temp[9] = obj.optString("fileId");
				temp[10] = obj.optString("goods");
				temp[11] = obj.optString("reply");
				temp[12] = obj.optString("report");
				temp[13] = obj.optString("tagId");
				temp[14] = obj.optString("city");
				temp[15] = obj.optString("sidName");
				temp[16] = obj.optString("fileUrl");

				RoundImageView image = (RoundImageView) header.findViewById(R.id.tab2_list_item_image);

				TextView name = (TextView) header.findViewById(R.id.tab2_list_item_name);

				TextView time_and_from = (TextView) header.findViewById(R.id.tab2_list_item_time_and_from);

				TextView content = (TextView) header.findViewById(R.id.tab2_list_item_content);

				TextView local = (TextView) header.findViewById(R.id.tab2_list_item_local);

				TextView zang_count = (TextView) header.findViewById(R.id.tab2_list_item_zang);

				TextView message_count = (TextView) header.findViewById(R.id.tab2_list_item_message);

				TextView item_lable = (TextView) header.findViewById(R.id.tab2_list_item_lable);

				if (temp[1].contains("http://")) {
					bitmapUtils.display(image, temp[1]);
				}
				name.setText(temp[0]);
				time_and_from.setText(super.setTime(temp[7]));
				content.setText(temp[4]);

				//sidName非空时设置标签
				if (!temp[15].isEmpty()) {
					item_lable.setVisibility(View.VISIBLE);
					item_lable.setText(temp[15]);
				}

				local.setText(temp[14]);
				// In the header, message_count shows the reply count, and zang_count is reused as
				// a plain 举报 label with no icon.
				message_count.setTextColor(Color.parseColor("#00B4EA"));
				message_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.duihua, 0, 0, 0);
				message_count.setText(temp[11]);

				zang_count.setText("举报");
				zang_count.setTextColor(Color.parseColor("#00B4EA"));
				zang_count.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				//点赞人数和头像
				LinearLayout ll = (LinearLayout) header.findViewById(R.id.tab2_list_item_huati_details_zang_count);

				//设置点赞的人数和头像
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(70, LinearLayout.LayoutParams.WRAP_CONTENT);
				//有点赞的人
				if (obj.optJSONArray("goodinfo") != null) {
					ll.setVisibility(View.VISIBLE);
					// Only an array of likers is read; a null or missing goodinfo skips to the count.
					JSONArray arr = obj.getJSONArray("goodinfo");
					// Adds one 70-pixel-wide avatar view to ll for each liker, in array order.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj1 = arr.getJSONObject(i);
						ImageView avatar = new ImageView(_activity);
						//distance
						if (i == 1) {
							params1.leftMargin = 10;
						}
						avatar.setLayoutParams(params1);

						String url = obj1.optString("userAvatar");
						if (url.contains("http://")) {
							bitmapUtils.display(avatar, url);
						}
						ll.addView(avatar);
					}
				}

				//设置点赞的总人数(148)人赞过>
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);

				TextView good_total = new TextView(_activity);
				good_total.setLayoutParams(params);
				good_total.setCompoundDrawablePadding(10);//图片和文本的间距设置为10
				good_total.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
				good_total.setTextColor(getResources().getColor(R.color.main_gray_color));
				// Counts the children already in ll, which include the avatars added above, before
				// the text view itself is added; three likers give 3人赞过 when ll starts empty.
				good_total.setText(ll.getChildCount() + "人赞过");
				good_total.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				ll.addView(good_total);

				// The adapter is attached only once the header is complete.
				lv.setAdapter(adapter);

			} else {
				// Each reply object becomes one String[16] row appended to list_data, so server
				// order decides floor numbers.
				JSONArray arr = new JSONObject(json).getJSONArray("success_info");
				for (int j = 0; j < arr.length(); j++) {
					JSONObject obj = arr.getJSONObject(j);

					// The row holds the indices 0 to 15 filled below, whatever keys the reply
					// carries.
					String temp[] = new String[16];
					temp[0] = obj.optString("friendName");
					temp[1] = obj.optString("userAvatar");
					temp[2] = obj.optString("id");
					temp[3] = obj.optString("createdTime");
					temp[4] = obj.optString("uid");
					temp[5] = obj.optString("friendId");
					temp[6] = obj.optString("active");
					temp[7] = obj.optString("sid");
					temp[8] = obj.optString("repId");
					temp[9] = obj.optString("fileId");
					temp[10] = obj.optString("topicId");
					temp[11] = obj.optString("content");
					temp[12] = obj.optString("etime");
					temp[13] = obj.optString("isdeleteFriend");
					temp[14] = obj.optString("isDelete");
					temp[15] = obj.optString("dlist");

					if (obj.optJSONArray("fileUrl") != null) {
						JSONArray arr1 = obj.getJSONArray("fileUrl");
						// fileUrl is replaced for every reply that has images, so after the loop
						// it holds only the last such reply's files. Each file row holds the 4
						// fields below.
						fileUrl = new String[arr1.length()][];
						for (int i = 0; i < arr1.length(); i++) {
							JSONObject obj1 = arr1.getJSONObject(i);
							fileUrl[i] = new String[4];
							fileUrl[i][0] = obj1.optString("id");
							fileUrl[i][1] = obj1.optString("type");
							fileUrl[i][2] = obj1.optString("fileUrl");
							fileUrl[i][3] = obj1.optString("atime");
						}
					}
					list_data.add(temp);
				}
			}
		} catch (JSONException e) {
			// On a parse error the trace is printed; rows appended before the failing element stay
			// in list_data.
			e.printStackTrace();
		}
	}

	//楼的视图里的点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tab2_list_item_message://回复抢楼看
				String floor;
				// The tag is the row position set in getView, so 0 gives 沙发 and 3 gives 3楼.
				int position = (Integer) v.getTag();
				if (position == 0) {
					floor = "沙发";
				} else {
					floor = position + "楼";
				}
				String[] temp = list_data.get(position);
				reply_ed.setText("回复:" + floor + "  " + temp[0] + "  ");
				//评论编号
				reply_id = temp[2];
				break;
			case R.id.topic_details_zang_btn://点赞
				// Switches only the icon and the local flag; no request is made here.
				if (!is_dianzang) {
					((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zang_enter, 0);
					is_dianzang = true;
				} else {
					((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zang, 0);
					is_dianzang = false;
				}
				break;
		}
	}

	/**
	 * Renders list_data rows; positions count from the first reply, apart from the header view.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			HolderView holder = null;
			String[] temp = list_data.get(position);
			if (view == null) {
				holder = new HolderView();
				view = _activity.getLayoutInflater().inflate(R.layout.tab2_list_item, null);

				holder.image = (RoundImageView) view.findViewById(R.id.tab2_list_item_image);

				holder.name = (TextView) view.findViewById(R.id.tab2_list_item_name);

				holder.time_and_from = (TextView) view.findViewById(R.id.tab2_list_item_time_and_from);

				holder.content = (TextView) view.findViewById(R.id.tab2_list_item_content);

				holder.local = (TextView) view.findViewById(R.id.tab2_list_item_local);

				holder.zang_count = (TextView) view.findViewById(R.id.tab2_list_item_zang);
				//隐藏点赞
				holder.zang_count.setVisibility(View.GONE);

				holder.message_count = (TextView) view.findViewById(R.id.tab2_list_item_message);
				holder.item_lable = (TextView) view.findViewById(R.id.tab2_list_item_lable);
				holder.item_level = (TextView) view.findViewById(R.id.tab2_list_item_level);

				holder.huifu = (TextView) view.findViewById(R.id.tab2_list_item_huati_details_huifu);

				holder.message_count.setTextColor(Color.parseColor("#00B4EA"));

				//楼的回复图片
				holder.message_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.duihua, 0, 0, 0);
				holder.message_count.setText("回复");
				// Every row's reply button goes to this activity's onClick, which reads the
				// position from the tag.
				holder.message_count.setOnClickListener(Tab2TopicDetails.this);

				//把持有者绑定在视图上
				view.setTag(holder);
			} else {
				holder = (HolderView) view.getTag();
			}

			if (temp[1].contains("http://")) {
				bitmapUtils.display(holder.image, temp[1]);
			} else {
				// Clears the image so a recycled row does not keep the previous reply's avatar.
				holder.image.setImageDrawable(null);
			}

			// Floor label from the position: 1 gives 1楼, 2 gives 2楼, and position 0 is overwritten
			// as 沙发 just below.
			holder.item_level.setText(position + "楼");
			if (position == 0) {
				holder.item_level.setText("沙发");
			}

			holder.name.setText(temp[0]);
			holder.time_and_from.setText(setTime(temp[3]));
			holder.huifu.setVisibility(View.GONE);
			//dlist里有回复
			if (!temp[15].equals("null")) {
				holder.huifu.setVisibility(View.VISIBLE);
			}

			// Every row shows the same fixed city text rather than a value from the reply data.
			holder.local.setText("深圳");
			holder.content.setText(temp[11]);

			//记录楼层位置，供回复按钮使用
			holder.message_count.setTag(position);
			return view;
		}

		@Override
		public long getItemId(int position) {
			// Row ids and items are unused; callers read list_data by position instead.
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

	/**
	 * 设置编辑回复框的点击事件
	 */
	private void setEditTextSend() {

		reply_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//默认false
				boolean handled = false;
				// A logged-out user gets no toast and the method returns false.
				if (isLogin()) {
					// The text is checked before the action id, so an empty box shows the toast
					// for any editor action.
					if (LQUIHelper.EdIsEmpty(reply_ed).isEmpty()) {
						Toast("回复内容为空！");
					} else {
						String content = LQUIHelper.EdIsEmpty(reply_ed);

						// Actions other than send, empty text and a logged-out user all return false,
						// leaving the key to the editor's default handling.
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							//获取输入法管理器
							InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							//判断输入法可见性
							if (imm.isActive()) {
								//隐藏软键盘
								imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
							}

							//设置评论内容
							huifu_data[0] = userInfo.getUserName();
							// Fills only the slots getView reads (0, 1, 3, 11, 15); the other
							// slots keep whatever they held before.
							huifu_data[1] = userInfo.getUserAvatarUrl();
							// Seconds since the epoch, stored as text in the createdTime slot that
							// getView passes to setTime.
							huifu_data[3] = (System.currentTimeMillis() / 1000) + "";
							huifu_data[11] = content;
							//dlist为"null"，不显示回复
							huifu_data[15] = "null";

							//应答地址：标志号
							startRequestServer(topic_reply_add, 3);
							// The local row is inserted only when message 3 arrives, with
							// huifu_data as it stands at that moment.
							rs.addReply(userInfo.getUserId() + "", memberId, topicId, content, type, reply_id, "", ac.city);
							handled = true;
						}
					}
				}
				// true only after a send request was started, which stops the editor's default
				// handling of the key.
				return handled;
			}
		});
	}
}
