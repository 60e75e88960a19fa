/*
 * Shows a grid of videos fetched with getVideos(2, 0, 20), with pull-to-refresh. onCreateView and
 * onRefresh send the same request. Each reply reaches msg, which clears the list when a refresh is
 * pending, appends the rows decoded by decodeJSON, and then updates the grid. Each row is a
 * 14-field String array; the adapter draws its name and image, and a tap hands its url field to a
 * video/mp4 view intent.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.meltavex.driving_school.BaseFragment;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1Item2 extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {
	/**
	 * Each entry holds the fields decodeJSON copies, at indexes 0 to 13; the adapter and
	 * onItemClick read them by index.
	 */
	private List<String[]> list_data = new ArrayList<String[]>();
	private PullToRefreshLayout refreshLayout;
	private GridView gv;
	LayoutInflater inflater;
	/**
	 * onRefresh sets this flag, and msg clears it once the next what==1 reply has reset the list.
	 */
	private boolean is_refresh;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		view = inflater.inflate(R.layout.main_tab1_kemutwo_activity, null);
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		// Pull-up stays off until a reply leaves at least 20 rows in the list.
		refreshLayout.setPullUpEnable(false);
		
		gv =  (GridView) view.findViewById(R.id.tab1_kemuyi_GridView);
		gv.setOnItemClickListener(this);
		// adapter is a field initializer, so it exists before this line; its getView uses the
		// inflater saved above.
		gv.setAdapter(adapter);
		initView();
		super.startRequestServer("http://school.example/api/Subjects/movie", 1);
		rs.getVideos(2, 0, 20);
		return view;
	}
	/**
	 * The adapter reads list_data directly, so every change to the list has to be followed by
	 * notifyDataSetChanged or setAdapter, as msg does.
	 */
	BaseAdapter adapter =new BaseAdapter() {
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			String[] temp = list_data.get(position);
			HolderView holder = null;
			if(v==null){
				holder= new HolderView();
				v=	inflater.inflate(R.layout.main_tab1_kemutwo_item, null);
				holder.image = (TextView) v.findViewById(R.id.kemutwo_item_image);
				holder.title= (TextView) v.findViewById(R.id.kemutwo_item_title);
				v.setTag(holder);
			}else{
				holder = (HolderView) v.getTag();
			}
			if (temp[13].contains("http://")) {
				bitmap.display(holder.image, temp[13]);
			}
			holder.title.setText(temp[6]);
			
			return v;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public int getCount() {
			return list_data.size();
		}
	};
	
					
	@Override
	public void msg(Message msg) {
		super.msg(msg);
		// refreshFinish is called on every message, before the what check, so the pull indicator
		// closes whatever the message type.
		refreshLayout.refreshFinish(0);
		if (msg.what == 1) {
			String data = msg.getData().getString("value");
			// A pending refresh empties the list before decoding, so that reply replaces the rows;
			// otherwise the rows are appended. For example, 20 rows followed by a non-refresh
			// reply of 20 gives 40.
			if(is_refresh){
				list_data.clear();
				is_refresh=false;
			}
			decodeJSON(data, 1);
			// 20 is the count passed to getVideos. A shorter result (re)attaches the adapter
			// and leaves pull-up off; a full one enables pull-up.
			if (adapter.getCount() < 20) {
				gv.setAdapter(adapter);
			} else {
				refreshLayout.setPullUpEnable(true);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void decodeJSON(String data, int flag) {
		
		try {
			JSONObject object = new JSONObject(data);
			// The total text is set before success_info is read. It therefore updates even when
			// the array read throws, and in that case only the rows added before the exception
			// stay in the list.
			super.setT(R.id.tab1_kemutwo_video_count).setText("共"+object.optString("total")+"个视频");
			JSONArray arr = object.getJSONArray("success_info");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// optString turns missing keys into empty strings, so no slot is null, which the
				// contains call in getView relies on.
				String temp[] = new String[14];
				temp[0] = obj.optString("id");
				temp[1] = obj.optString("atime");
				temp[2] = obj.optString("etime");
				temp[3] = obj.optString("douser");
				temp[4] = obj.optString("tab");
				temp[5] = obj.optString("sid");
				temp[6] = obj.optString("name");
				temp[7] = obj.optString("active");
				temp[8] = obj.optString("content");
				temp[9] = obj.optString("hit");
				temp[10] = obj.optString("fav");
				temp[11] = obj.optString("pl");
				temp[12] = obj.optString("url");
				temp[13] = obj.optString("img");
				list_data.add(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		 LQUIHelper.println("position===>"+position);  
		// Field 12 is the url, and the intent asks any app that handles video/mp4 to open it.
		String url = list_data.get(position)[12];
		 Uri uri = Uri.parse(url);
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.setDataAndType(uri, "video/mp4");
		startActivity(intent);
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		is_show_load = false;    
		super.startRequestServer("http://school.example/api/Subjects/movie", 1);
		rs.getVideos(2, 0, 20);
		// The flag makes the next what==1 reply clear the old rows instead of adding to them.
		is_refresh =true;
		
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}
	
	private void initView(){
		((TextView)view.findViewById(R.id.tab1_item2_kaogui_tv)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.tab1_item2_dati_miji_tv)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1_item2_kaogui_tv:
			 Bundle bundle=new Bundle();
			// Both header buttons open MainTab1KaoGuiActivity with type 2.
			bundle.putInt("type", 2);
			LQUIHelper.jump(getActivity(), MainTab1KaoGuiActivity.class,bundle);
			break;
		case R.id.tab1_item2_dati_miji_tv:
			bundle=new Bundle();
			bundle.putInt("type", 2);
			LQUIHelper.jump(getActivity(), MainTab1KaoGuiActivity.class,bundle);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Holds the cached child views of one grid cell, stored as the cell's tag so that recycled
	 * cells skip the findViewById calls.
	 */
	class HolderView {
		public TextView image ;
		public TextView title ;
	}
}
