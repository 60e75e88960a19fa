/*
 * Shows a list of cars for sale. onCreate sends a request, msg receives the JSON reply, decodeJSON
 * appends one 17-string row per item to list, and the anonymous adapter draws each row with its
 * name, a red price range, its level and its picture. Tapping a row passes that row's whole array
 * under the key "data" to Tab3MaiCheListDetails. list is the shared state that decodeJSON fills
 * and that getView and onItemClick read by index, so both activities must agree on what each index
 * holds. Both pull gestures are switched off, and their listener methods do nothing.
 */
package com.meltavex.driving_school.ui.mainTab3;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.Xlistview.XListView;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面内容 : listview
 */
public class Tab3MaiCheActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

	private XListView lv;
	/**
	 * Offset passed to getCars along with 20; nothing in this class changes it, so it stays 0.
	 */
	private int start=0;
	/**
	 * Rows of decoded car fields whose index meaning is fixed by decodeJSON (0 name, 3 content, 5
	 * and 6 price bounds, 7 level, 13 picture URL); Tab3MaiCheListDetails reads the same indices.
	 */
	private List<String []> list=new ArrayList<String[]>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab3_maiche_list);
		super.FatherInitViewHeader("买车", NO_RIGHT_IMAGE);
		lv=(XListView) findViewById(R.id.xListView);
		lv.setOnItemClickListener(this);
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		super.startRequestServer("http://api.school.example/api/carservice", 1);
		rs.getCars(start, 20, "", "", "", "", "", "");
	}
	
	@Override
	public void msg(Message msg) {
		super.msg(msg);
		// Messages with what 1 carry the JSON text under "value"; rows are appended before the
		// adapter is attached or notified, so the list sees the new count.
		if(msg.what==1){
			String value=msg.getData().getString("value");
			decodeJSON(value, 1);
			// With fewer than 20 rows, or none shown yet, the adapter is attached here; otherwise
			// only a change notice is sent.
			if(list.size()<20||lv.getAdapter()==null){lv.setAdapter(adapter);}else{
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void decodeJSON(String json, int flag) {
		super.decodeJSON(json, flag);
		// A malformed reply or a missing success_info throws JSONException, which is printed and
		// swallowed; rows decoded before the failure stay in list, and keys absent from an item
		// become empty strings through optString.
		try {
			JSONObject jsb=new JSONObject(json);
			JSONArray arr=jsb.getJSONArray("success_info");
			for (int i = 0; i <arr.length(); i++) {
				JSONObject jo=arr.getJSONObject(i);
				// The row holds the indices 0 to 16 written below, whatever keys the item carries.
				String temp[]=new String[17];
				temp[0]=jo.optString("branName");
				temp[1]=jo.optString("id");
				temp[2]=jo.optString("brandId");
				temp[3]=jo.optString("content");
				temp[4]=jo.optString("country");
				temp[5]=jo.optString("startPrice");
				temp[6]=jo.optString("endPrice");
				temp[7]=jo.optString("carLeve");
				temp[8]=jo.optString("displacement");
				temp[9]=jo.optString("carBlock");
				temp[10]=jo.optString("tagId");
				temp[11]=jo.optString("seriesId");
				temp[12]=jo.optString("name");
				temp[13]=jo.optString("avatar");
				temp[14]=jo.optString("isHot");
				temp[15]=jo.optString("isDiscount");
				temp[16]=jo.optString("brandSeriesName");
				list.add(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			String temp[]=list.get(position);
			ViewHolder holder;
			// A row view is inflated only when none is recycled; the money, rating and extra label
			// views are set up once here, and the holder keeps the rest so rebinding skips the
			// lookups.
			if(v==null){
				holder=new ViewHolder();
				v=_activity.getLayoutInflater().inflate(R.layout.main_center_lv_layout, null);
				holder.image=(TextView) v.findViewById(R.id.main_hot_school_lv_image);
				holder.name=(TextView) v.findViewById(R.id.main_hot_school_lv_title);
				holder.comment=(TextView) v.findViewById(R.id.main_center_lv_comment);
				TextView money=(TextView) v.findViewById(R.id.comnon_money);
				money.setVisibility(View.GONE);
				TextView baokao_driving_use=(TextView) v.findViewById(R.id.baokao_driving_use);
				baokao_driving_use.setVisibility(View.VISIBLE);
				RatingBar rb=(RatingBar) v.findViewById(R.id.ratingBar1);
				rb.setVisibility(View.GONE);
				holder.bottom_text=(TextView) v.findViewById(R.id.comnon_bottom_text);
				v.setTag(holder);
			}else{
				holder=(ViewHolder) v.getTag();
			}
			holder.name.setText(temp[0]);
			// For example, startPrice 10 and endPrice 15 give "10~15", coloured red over its whole
			// length.
			String priceRange=temp[5]+"~"+temp[6];
			holder.comment.setText(LQUIHelper.addColorSpan(priceRange, 0, priceRange.length(), 0, Color.RED));
			holder.bottom_text.setText(temp[7]);
			if(temp[13].contains("http://")){
				bitmapUtils.display(holder.image, temp[13]);
			}
			return v;
		}
		
		// Every row reports id 0 and no item object; rows are read from list directly by position.
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
	};
	class ViewHolder{
		public TextView image;
		public TextView name;
		public TextView comment;
		public TextView bottom_text;
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The clicked position is one more than the list index: position 1 opens list.get(0).
		int key=position-1;
		String temp[]=list.get(key);
		Bundle bundle=new Bundle();
		bundle.putStringArray("data", temp);
		LQUIHelper.jump(_activity, Tab3MaiCheListDetails.class, bundle);	
	}
	@Override
	public void onRefresh() {		
	}

	@Override
	public void onLoadMore() {		
	}
}
