/*
 * Lists the user's past mock-exam results, with the best score shown above them. onCreate sets up
 * an XListView with paging off and an empty-state view, then requests the records. msg passes
 * reply code 1 to decodeJSON, which writes the best-score line and appends each record to
 * list_data. The inline adapter renders that list, and HolderView caches each row's views.
 */
package com.meltavex.driving_school.ui.mainTab1;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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

public class MainTab1KaoShiLog extends BaseActivity {// 模拟考试记录
	private XListView lv;	
	private List<String[]> list_data = new ArrayList<String[]>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab1_kaoshi_log);
		super.FatherInitViewHeader("考试记录", R.drawable.fengxiang);
		
		lv=(XListView) findViewById(R.id.xlistView);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		// The empty-state view is added to the list's parent because setEmptyView only toggles the
		// visibility of a view already in the layout.
		TextView tv=(TextView)LQUIHelper.listEmpty(this);
		((ViewGroup)lv.getParent()).addView(tv);
		lv.setEmptyView(tv);
		super.startRequestServer("http://api.driving-school.example/api/Subjects/test_record",1);
		rs.getExamRecords(MainTab1LianXiActivity.TiMuType+"","6"); 	
	}
	@Override
	public void msg(Message msg) {
		if(msg.what==1){
		    String data=msg.getData().getString("value");
		    decodeJSON(data,1);
		    // The adapter is attached while at most 20 records are held. Past that, the attached
		    // adapter is refreshed and pull-to-load is switched on.
		    if(list_data.size()<=20){
		    lv.setAdapter(adapter);	
		    }else{
			adapter.notifyDataSetChanged();
		    lv.setPullLoadEnable(true);
		    }
		}
	}
	@Override
	public void decodeJSON(String json, int flag) {
		try {
		JSONObject obj=new JSONObject(json);
		TextView bestScore =super.setT(R.id.main_tab1_kaoshi_log_text);
		bestScore.setText("历史最高成绩   ");
		String maxFraction=obj.optString("max_fraction");
		// The whole best-score value is coloured. A missing max_fraction gives an empty,
		// uncoloured span.
		bestScore.append(LQUIHelper.addColorSpan( maxFraction, 0, maxFraction.length(), 0, Color.parseColor("#FF9200")));
		bestScore.append(" 分,查看排名");
		JSONArray arr=obj.getJSONArray("success_info");
		for (int i = 0; i < arr.length(); i++) {
		JSONObject obj1=arr.getJSONObject(i);
		// Each record becomes a nine-field array in this index order. getView reads index 3 as the
		// score, 5 as the seconds used and 4 as the creation time.
		String temp[]=new String[9];
		temp[0]=obj1.optString("id");
		temp[1]=obj1.optString("onlyToken");
		temp[2]=obj1.optString("type");
		temp[3]=obj1.optString("fraction");
		temp[4]=obj1.optString("createdTime");
		temp[5]=obj1.optString("whenUsed");
		temp[6]=obj1.optString("driverTypeId");
		temp[7]=obj1.optString("erroProblem");
		temp[8]=obj1.optString("totalProblem");
		list_data.add(temp);
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
    
    BaseAdapter adapter=new BaseAdapter() {
		@Override
		public int getCount() {
			return list_data.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			String[] temp=list_data.get(position);
			HolderView holder;
			if(view==null){
				holder=new HolderView(); 
				view=getLayoutInflater().inflate(R.layout.main_tab1_kaoshi_log_item, null);
                holder.score=(TextView)view.findViewById(R.id.kaoshi_log_score); 
                holder.kaoshi_time=(TextView)view.findViewById(R.id.kaoshi_log_kaoshi_time);  
                holder.time=(TextView)view.findViewById(R.id.kaoshi_log_time);                
				view.setTag(holder);
			}else{
				holder=(HolderView)view.getTag();
			}
		
			holder.score.setText(temp[3]);
			String str="分";
			holder.score.append(LQUIHelper.addColorSpan(str, 0, str.length(), 12, Color.BLACK));
			// temp[5] must be an integer string. An empty or non-numeric value makes
			// Integer.valueOf throw NumberFormatException.
			holder.kaoshi_time.setText(convert(Integer.valueOf(temp[5])));
			holder.time.setText("马路杀手\n");
			str=setTime(temp[4]);
			holder.time.append(LQUIHelper.addColorSpan(str, 0, str.length(), 0, _activity.getResources().getColor(R.color.gray)));
			return view;
		}

    };

     /**
      * Turns seconds into minutes and seconds and drops whole hours. For example, 125 gives 2分5秒,
      * and 3725 also gives 2分5秒 because 62 minutes wraps to 2.
      */
     public String convert(int second){   
    	int s = second % 60 ;   
        int m = (second) / 60%60; 
        return m+"分"+s+"秒";
     }
	   
	/**
	 * Caches the three row views in the recycled item view's tag, so getView skips findViewById
	 * when a view is reused.
	 */
	class HolderView {
		public  TextView score,kaoshi_time,time;
	}
}
