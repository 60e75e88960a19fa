/*
 * Lists wrong questions or, when the activity is opened with a bundle, favourites, in a single
 * request to the same endpoint with type "1" or "2". The reply comes back through msg with what 1,
 * where decodeJSON adds one row per success_info entry to data and the adapter draws those rows.
 * Tapping a row opens MainTab1LianXiActivity with that row's sid as "id".
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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

public class MainTab1MyErrorTi extends BaseActivity implements OnItemClickListener {
	private XListView lv;
	/**
	 * Each row holds count, sid and sidName at indexes 0, 1 and 2; both the adapter and
	 * onItemClick read this layout.
	 */
	private List<String[]> data=new ArrayList<String[]>();
	private boolean is_favorite;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab1_my_error_ti);
		FatherInitViewHeader("我的错题", NO_RIGHT_IMAGE);
		lv=(XListView) findViewById(R.id.xListView);
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		lv.setOnItemClickListener(this);
		//设置列表为空时显示的view
		TextView tv=(TextView) LQUIHelper.listEmpty(this);
		((ViewGroup)lv.getParent()).addView(tv);
		lv.setEmptyView(tv);
		// The adapter is set before any data arrives, so the list starts empty and shows the
		// empty-view text.
		lv.setAdapter(adapter);
		Bundle bundle=getBundle();
		
		if (bundle!=null) {
			//错题和收藏共用界面
			is_favorite=true;
			
			FatherInitViewHeader("我的收藏", NO_RIGHT_IMAGE);
			setT(R.id.total_error_and_favorite_text).setText("全部收藏");
			//获取收藏的数据
			startRequestServer("http://driving-school.example/api/Subjects/question_error", 1);
			// rs is used right after startRequestServer is called with flag 1, so the call order
			// must stay as it is.
			rs.getMyWrongOrFavourites(MainTab1LianXiActivity.TiMuType+"","2", "6");
			
		}else {
			startRequestServer("http://driving-school.example/api/Subjects/question_error", 1);
			rs.getMyWrongOrFavourites(MainTab1LianXiActivity.TiMuType+"", "1", "6");
		}
	}
	
	@Override
	public void msg(Message msg) {
		super.msg(msg);
		switch (msg.what) {
		case 1:
			String value=msg.getData().getString("value");
			decodeJSON(value, 1);
			// With fewer than 20 rows the adapter is set again; with 20 or more, pull-to-load is
			// turned on and the list is only refreshed.
			if (data.size()<20) {
				lv.setAdapter(adapter);
			}else {
				lv.setPullLoadEnable(true);
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void decodeJSON(String json, int flag) {
		// Rows are appended and never cleared, so a second reply adds to the list. If a JSON error
		// occurs, rows parsed before it stay in data.
		try {
			JSONObject object=new JSONObject(json);
			//总题数
			setT(R.id.total_error_and_favorite).setText("共"+object.optString("total")+"题");
			
			JSONArray arr=object.getJSONArray("success_info");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj=arr.getJSONObject(i);
				String temp[]=new String[3];
				temp[0]=obj.optString("count");
				temp[1]=obj.optString("sid");
				temp[2]=obj.optString("sidName");
				data.add(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	/**
	 * 点到item进行重新做题
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		//减1是因为列表有个头部
		 position=position-1;
		 LQUIHelper.println("position===>"+position);
		 String sid=data.get(position)[1];
		 Bundle bundle=new Bundle();
		 bundle.putString("selectiveType", "");
		 bundle.putString("id", sid);
		 LQUIHelper.jump(_activity, MainTab1LianXiActivity.class,bundle);
	}
	@Override
	public void FatherInitViewHeader(String text, int right) {
		super.FatherInitViewHeader(text, right);
		this.right.setText("清空");
	}
	BaseAdapter adapter=new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			String temp[]=data.get(position);
			if (convertView==null) {
				holder=new HolderView();
				convertView=getLayoutInflater().inflate(R.layout.main_tab1_my_error_ti_item, null);
				holder.item_count=(TextView) convertView.findViewById(R.id.my_error_ti_item_count);
				holder.item_title=(TextView) convertView.findViewById(R.id.my_error_ti_item_title);
				holder.item_count_ti=(TextView) convertView.findViewById(R.id.my_error_ti_item_count_ti);
				convertView.setTag(holder);
			}else{
				holder=(HolderView) convertView.getTag();
			}
			// The row number shown starts at 1, so position 0 shows "1".
			holder.item_count.setText((position+1)+"");
			holder.item_count_ti.setText(temp[0]+"题");
			holder.item_title.setText(temp[2]);
			return convertView;
		}
		@Override
		public long getItemId(int position) {
			// getItemId and getItem return fixed values, so rows are read only through data by
			// position.
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getCount() {
			return data.size();
		}
	};
	class HolderView{
		public TextView item_title;
		public TextView item_count;
		public TextView item_count_ti;
	}
}
