/*
 * Shows one community section's posts, with a row of tag buttons, up to three top entries and a
 * post list under a header built from the bundle's "data" array. Startup is chained: initView()
 * asks for the tags, and the tag reply in msg() then asks for the top entries and the first post
 * list. Each radio or tag click clears the list kept under its map key, makes it current_data and
 * requests 20 posts with a code that encodes that key. decodeJSON() turns each reply into String
 * rows, and the shared adapter draws whichever list current_data points to.
 */
package com.meltavex.driving_school.ui.mainTab2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.Xlistview.XListView;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.meltavex.driving_school.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three parallel flows share this screen: tags (1), the three top entries (2) and the post list
 * (3). Handler codes 1 and 2 in msg() match the flags passed to decodeJSON(); a post-list reply
 * comes back as 3 + 10 * its list's map key, so a reply for a list no longer shown is dropped.
 */
public class Tab2TopicActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private XListView lv;
	/**
	 * List that the adapter and onItemClick read; it is always one of the lists stored in map, so
	 * replies can be matched to it by reference.
	 */
	private List<String[]> current_data;
	/**
	 * Section id from data[0], sent with every getTopics request.
	 */
	private String sid = "";
	private String tag_id = "";
	private TextView tempText;
	/**
	 * Maps a list key to its post list. Key 0 is RadioButton01, key 1 is RadioButton02, and keys
	 * from 2 up are the tag buttons made in decodeJSON(flag 1). The adapter always reads
	 * current_data, whichever list it points to.
	 */
	private Map<Integer, List<String[]>> map = new HashMap<Integer, List<String[]>>();
	/**
	 * Key of the list picked by the two fixed buttons; tag buttons set current_data without
	 * changing it.
	 */
	private int map_position = 0;
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LQUIHelper.println("1111");
			// The view tag is the map key given in decodeJSON, 2 for the first tag, 3 for the
			// second, and so on.
			int position = (Integer) v.getTag();
			current_data = map.get(position);
			current_data.clear();
			adapter.notifyDataSetChanged();
			// the tag id is stored under a secondary view-tag key
			String id = (String) v.getTag(R.id.main_tab2_topic_RadioButton01);
			// For the third tag the key is 4, so the code is 43; msg() accepts the reply only
			// while map.get(4) is still current_data.
			startRequestServer(
					community_huati,
					3 + 10 * position);
			rs.getTopics(0, 20, sid, id, "", "", "", "0");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab2_topic_activity);
		initView();
	}

	private void initView() {
		// The bundle array must hold at least 8 entries. Index 0 is sid, 1 is the title, 2 is the
		// getTopicTags argument, and 5 to 7 fill the header.
		String[] data = getBundle().getStringArray("data");
		String title = data[1];
		super.FatherInitViewHeader(title, R.drawable.edit);
		lv = (XListView) findViewById(R.id.xListView);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		lv.setOnItemClickListener(this);
		// The empty-list text is added to the list's parent so it can stand in for the list while
		// current_data is empty.
		TextView tv = (TextView) LQUIHelper.listEmpty(this);
		((ViewGroup) lv.getParent()).addView(tv);
		lv.setEmptyView(tv);
		RadioButton rb = (RadioButton) findViewById(R.id.main_tab2_topic_RadioButton01);
		rb.setChecked(true);
		rb.setOnClickListener(this);
		rb.setTag(1);

		RadioButton rb1 = (RadioButton) findViewById(R.id.main_tab2_topic_RadioButton02);
		rb1.setOnClickListener(this);
		rb1.setTag(2);

		TextView topic_header = super.setT(R.id.main_tab2_topic_header);
		// Each count gets the 万 suffix, and the span covers the whole appended text, so number and
		// suffix are both orange.
		topic_header.append(LQUIHelper.addColorSpan(data[7] + "万", 0, (data[7]
				+ "万").length(), 0, Color.parseColor("#FF9200")));
		topic_header.append("    话题");
		topic_header.append(LQUIHelper.addColorSpan(data[6] + "万", 0, (data[6]
				+ "万").length(), 0, Color.parseColor("#FF9200")));
		topic_header.append("\n" + data[5]);
		sid = data[0];

		// Key 0 is filled before any request, so the adapter and the first post reply (code 3, key
		// 0) find a list.
		List<String[]> list_data = new ArrayList<String[]>();
		current_data = list_data;
		map.put(map_position, current_data);

		List<String[]> list_data1 = new ArrayList<String[]>();
		map.put(1, list_data1);
		// Only the tag request starts here; the top-entry and post-list requests wait for its
		// reply in msg().
		startRequestServer(
				tag,
				1);
		rs.getTopicTags(0, 20, data[2]);
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);
		if (msg.what == 1) {
			String data = msg.getData().getString("value");
			// Tag buttons are built before the post request is sent, so their map keys exist
			// before any of them can be clicked.
			decodeJSON(data, 1);

			startRequestServer(
					tag,
					2);
			rs.getTopics(0, 3, sid, "", "", "", "", "1");

			startRequestServer(
					community_huati,
					3);
			rs.getTopics(0, 20, sid, "", "", "", "", "1");
		} else if (msg.what == 2) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 2);
		} else if (msg.what % 10 == 3 && map.get(msg.what / 10) == current_data) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 3);
			// While fewer than 20 child views are shown the adapter is set again; after that only
			// a change notice is sent.
			if (lv.getChildCount() < 20) {
				lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else if (msg.what == -2) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; the switch only reacts to the two fixed
		// buttons, because tag buttons use the click listener instead.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.main_tab2_topic_RadioButton01:
			map_position = 0;
			current_data = map.get(map_position);
			// Clearing before the request empties the list on screen at once, and a repeated click
			// does not duplicate rows.
			current_data.clear();
			adapter.notifyDataSetChanged();
			startRequestServer(
					community_huati,
					3);
			rs.getTopics(0, 20, sid, "", "", "", "", "1");
			break;
		case R.id.main_tab2_topic_RadioButton02:
			map_position = 1;
			current_data = map.get(map_position);
			current_data.clear();
			adapter.notifyDataSetChanged();
			startRequestServer(
					community_huati,
					13);
			// RadioButton02 uses code 13 (key 1) and the last argument "2", where RadioButton01
			// uses code 3 (key 0) and "1".
			rs.getTopics(0, 20, sid, "", "", "", "", "2");

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list header occupies position 0
		int row = position - 1;
		Bundle bundle = new Bundle();
		// Slot 2 holds the post id and slot 15 the sidName, as filled by flag 3 in decodeJSON.
		bundle.putString("id", current_data.get(row)[2]);
		bundle.putString("label", current_data.get(row)[15]);
		LQUIHelper.jump(_activity, Tab2TopicDetails.class, bundle);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void decodeJSON(String json, int flag) {
		// Any JSONException, including a missing success_info, is only printed; for flag 3, rows
		// added before the failure stay in the list.
		super.decodeJSON(json, flag);
		JSONArray arr;
		try {
			arr = new JSONObject(json).getJSONArray("success_info");
			String[][] data;
			if (flag == 1) {
				data = new String[arr.length()][];
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					// Rows hold the slots written below (2 for flags 1 and 2, 18 for flag 3),
					// whatever keys the object carries.
					data[i] = new String[2];
					data[i][0] = obj.optString("name");
					data[i][1] = obj.optString("id");
				}
				RadioGroup ll = (RadioGroup) findViewById(R.id.tab2_topic_label_tag);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 25;
				ColorStateList csl = getResources()
						.getColorStateList(R.drawable.main_tab2_topic_rb_bg);
				for (int i = 0; i < data.length; i++) {
					String[] temp = data[i];
					RadioButton tv = new RadioButton(_activity);
					tv.setText(temp[0]);
					tv.setLayoutParams(params);
					tv.setButtonDrawable(android.R.color.transparent);
					tv.setOnClickListener(click);
					// Tags start at key 2 because keys 0 and 1 belong to the two fixed buttons.
					tv.setTag(i + 2);
					List<String[]> list_data = new ArrayList<String[]>();
					map.put(i + 2, list_data);
					// The tag id is sent as getTopics' fourth argument when the button is clicked.
					tv.setTag(R.id.main_tab2_topic_RadioButton01, temp[1]);
					tv.setTextColor(csl);
					ll.addView(tv);
				}
			} else if (flag == 2) {
				data = new String[arr.length()][];
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					data[i] = new String[2];
					data[i][0] = obj.optString("name");
					data[i][1] = obj.optString("id");
				}
				int[] includeIds = new int[] { R.id.main_tab2_topic_include01,
						R.id.main_tab2_topic_include02,
						R.id.main_tab2_topic_include03 };

				for (int i = 0; i < data.length; i++) {
					// Entries past the third are ignored, and with fewer than three the unused
					// include views keep their layout visibility.
					if (i < includeIds.length) {
						View v = findViewById(includeIds[i]);
						v.setVisibility(View.VISIBLE);
						TextView item_right = (TextView) v
								.findViewById(R.id.tab2_topic_item_right);
						item_right.setText(data[i][0]);
					}
				}
			} else {

				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					String[] temp = new String[18];
					temp[0] = obj.optString("userName");
					temp[1] = obj.optString("userAvatar");
					temp[2] = obj.optString("id");
					temp[3] = obj.optString("uid");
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
					temp[17] = obj.optString("tag");
					// Rows are appended to current_data, which msg() has already checked to be the
					// list this reply was requested for.
					current_data.add(temp);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getItem and getItemId carry no data; onItemClick reads rows from current_data by position
	 * instead.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return current_data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// A row has 18 slots, in the order written by flag 3 of decodeJSON.
			String[] temp = current_data.get(position);
			if (convertView == null) {
				holder = new HolderView();
				convertView = _activity.getLayoutInflater().inflate(
						R.layout.tab2_list_item, null);
				holder.image = (RoundImageView) convertView
						.findViewById(R.id.tab2_list_item_image);
				holder.name = (TextView) convertView.findViewById(R.id.tab2_list_item_name);
				holder.time_and_from = (TextView) convertView
						.findViewById(R.id.tab2_list_item_time_and_from);
				holder.content = (TextView) convertView
						.findViewById(R.id.tab2_list_item_content);
				holder.local = (TextView) convertView.findViewById(R.id.tab2_list_item_local);
				holder.zang_count = (TextView) convertView
						.findViewById(R.id.tab2_list_item_zang);
				holder.message_count = (TextView) convertView
						.findViewById(R.id.tab2_list_item_message);
				holder.item_lable = (TextView) convertView
						.findViewById(R.id.tab2_list_item_lable);
				holder.item_image = (LinearLayout) convertView
						.findViewById(R.id.tab2_list_item_is_show_image);
				holder.item_image.removeAllViews();
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			if (temp[1].contains("http://")) {
				bitmapUtils.display(holder.image, temp[1]);
				LQUIHelper.println("temp[1]===>" + temp[1]);
			} else {
				holder.image.setImageDrawable(null);
			}
			holder.name.setText(temp[0]);
			holder.time_and_from.setText(setTime(temp[7]));
			holder.item_lable.setVisibility(View.GONE);
			if (!temp[15].isEmpty()) {
				holder.item_lable.setVisibility(View.VISIBLE);
				holder.item_lable.setText(temp[15]);
			}
			// When slot 17 is not the text null, it is parsed as a JSON object and its name
			// replaces the sidName set just above.
			if (!temp[17].equals("null")) {
				holder.item_lable.setVisibility(View.VISIBLE);
				JSONObject obj;
				try {
					obj = new JSONObject(temp[17]);
					holder.item_lable.setText(obj.optString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				holder.item_lable.setVisibility(View.GONE);
			}
			holder.content.setText(temp[4]);
			// Recycled rows still hold the image views of an earlier post, so they are removed
			// before new ones are added.
			holder.item_image.removeAllViews();
			if (!temp[16].isEmpty()) {
				holder.item_image.setVisibility(View.VISIBLE);
				JSONObject obj;
				try {
					// Slot 16 holds raw JSON array text; wrapping it in an object lets JSONObject
					// parse it, e.g. [{"fileUrl":"a"}] becomes {"fileUrl":[{"fileUrl":"a"}]}.
					String urls = "{\"fileUrl\":"+temp[16]+"}";
					LQUIHelper.println("=====>"+urls);
					
					
					JSONArray arr = new JSONObject(urls).getJSONArray("fileUrl");
					// Each picture cell is 280 by 280 pixels, and one params object is shared by
					// all cells in the row.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(280, 280);
					for (int j = 0; j < arr.length(); j++) {
						 obj = arr.getJSONObject(j);
						TextView show_image = new TextView(_activity);
						if(j==1){
							params.leftMargin=8;
						}
						show_image.setLayoutParams(params);
						bitmapUtils.display(show_image, obj.optString("fileUrl"));
						holder.item_image.addView(show_image);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				holder.item_image.removeAllViews();
				holder.item_image.setVisibility(View.GONE);
			}
			holder.local.setText(temp[14]);
			holder.zang_count.setText(temp[10]);
			holder.message_count.setText(temp[11]);
			return convertView;
		}
	};

	/**
	 * Caches a row's child views on convertView so recycled rows skip the findViewById lookups.
	 */
	class HolderView {
		RoundImageView image;
		TextView name;
		TextView time_and_from;
		TextView content;
		TextView local;
		TextView zang_count;
		TextView message_count;
		TextView item_lable;
		LinearLayout item_image;
	}
}
