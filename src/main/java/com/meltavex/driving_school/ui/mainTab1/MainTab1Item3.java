/*
 * Shows a grid of videos fetched with getVideos(3, 0, 20) and relabels the header texts of the
 * layout it shares with MainTab1Item2. It follows the same flow: onCreateView and onRefresh send
 * the same request, msg clears the list when a refresh is pending, appends the rows decoded by
 * decodeJSON and updates the grid, and the adapter draws each row's name and image. Tapping a cell
 * passes its url field to PlayVideo in a Bundle.
 */
package com.meltavex.driving_school.ui.mainTab1;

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
import com.meltavex.driving_school.ui.PlayVideo;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1Item3 extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener  {

	/**
	 * Rows are 14-field String arrays from decodeJSON; index 6 is the name, 12 the url and 13 the
	 * image address.
	 */
	private List<String[]> list_data = new ArrayList<String[]>();
	private PullToRefreshLayout refreshLayout;
	private GridView gv;
	LayoutInflater inflater;
	/**
	 * The flag is true between onRefresh and the next what==1 reply, which then replaces the rows
	 * instead of extending them.
	 */
	private boolean is_refresh;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		// The inherited view field is replaced by the same layout that MainTab1Item2 inflates;
		// initView below rewrites two of its header texts.
		view = inflater.inflate(R.layout.main_tab1_kemutwo_activity, null);
		// initView only touches the header views, so it can run before refreshLayout and gv are looked
		// up.
		initView();
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setPullUpEnable(false);
		
		gv =  (GridView) view.findViewById(R.id.tab1_kemuyi_GridView);
		gv.setOnItemClickListener(this);
		gv.setAdapter(adapter);
		super.startRequestServer("http://school.example/api/Subjects/movie", 1);
		// Offset 0 and count 20 match the refresh request, and the flag 1 set above is the value
		// msg checks.
		rs.getVideos(3, 0, 20);
		return view;
	}
	private void initView(){
		((TextView)view.findViewById(R.id.tab1_item2_kaogui_tv)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.tab1_item2_kaogui_tv)).setText("  科三考规");
		((TextView)view.findViewById(R.id.tab1_item2_shipin_tv)).setText("  科目三考试视频");
		((TextView)view.findViewById(R.id.tab1_item2_dati_miji_tv)).setOnClickListener(this);
	}
	/**
	 * The adapter is built at field initialization but only draws after onCreateView has stored
	 * inflater.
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
	
	/**
	 * Caches a cell's image and title views in its tag so that recycled cells skip the
	 * findViewById calls.
	 */
	class HolderView {
		public TextView image ;
		public TextView title ;
	}
	@Override
	public void msg(Message msg) {
		super.msg(msg);
		// refreshFinish is called on every message, so the refresh indicator closes whatever the
		// message type.
		refreshLayout.refreshFinish(0);
		if (msg.what == 1) {
			String data = msg.getData().getString("value");
			// Clearing before decodeJSON makes a refresh replace the list; without a pending
			// refresh, a reply appends to the existing rows.
			if(is_refresh){
			list_data.clear();
			is_refresh=false;
		}
			decodeJSON(data, 1);
			// 20 is the count passed to getVideos. A shorter result (re)attaches the adapter,
			// and a full one enables pull-up.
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
			// The total text is shown even if the array read that follows throws.
			super.setT(R.id.tab1_kemutwo_video_count).setText("共"+object.optString("total")+"个视频");
			JSONArray arr = object.getJSONArray("success_info");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// optString gives an empty string for absent keys, so the contains check in
				// getView never sees null.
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
		String url = list_data.get(position)[12];
		// The url reaches PlayVideo under the key "url".
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		LQUIHelper.jump(_activity, PlayVideo.class,bundle);
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		is_show_load = false;	
		// The flag is set before the request is sent, so the reply that follows clears the old
		// rows.
		is_refresh=true;
		super.startRequestServer("http://school.example/api/Subjects/movie", 1);
		rs.getVideos(3, 0, 20);
		
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1_item2_kaogui_tv:
			 Bundle bundle=new Bundle();
			// Both header buttons open MainTab1KaoGuiActivity with type 3.
			bundle.putInt("type", 3);
			LQUIHelper.jump(getActivity(), MainTab1KaoGuiActivity.class,bundle);
			break;
		case R.id.tab1_item2_dati_miji_tv:
			bundle=new Bundle();
			bundle.putInt("type", 3);
			LQUIHelper.jump(getActivity(), MainTab1KaoGuiActivity.class,bundle);
			break;
		default:
			break;
		}
		
	}
}
