/*
 * Shows a school's training fields as a list, each row giving the field's name and a strip of its
 * pictures. onCreate reads the school id, registers request id 1 and asks for the first 20 fields.
 * The reply arrives in msg, which hands it to decodeJSON to fill two parallel lists and then
 * attaches the adapter. The adapter reads both lists at the same index, and
 * setHorizontalScrollImage builds each row's picture strip.
 */
package com.meltavex.driving_school.ui.mainTab0;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
 * 全部练车场地
 */
public class AllLianCheSite extends BaseActivity {
	private XListView lv;
	private String schoolID = "";
	/**
	 * One 4-slot row per field, in reply order; slot 3 (name) is what each list row shows, and
	 * index i here pairs with index i in img_data.
	 */
	private List<String[]> list_data = new ArrayList<String[]>();
	/**
	 * Kept in step with list_data: each field adds one entry here, either its image rows or null
	 * when the reply has no training_img array.
	 */
	private List<String[][]> img_data = new ArrayList<String[][]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_all_lianche_site);
		super.FatherInitViewHeader("全部练车场地", NO_RIGHT_IMAGE);
		schoolID = super.getBundle().getString("id");
		lv = (XListView) findViewById(R.id.xListView);
		// 设置XListview不能添加刷新效果,只需要设置是否可以刷新
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(false);
		// 设置空视图。如果需要在当前类中使用这个空试图就要在此处初始化
		final TextView tv = (TextView) LQUIHelper.listEmpty(this);
		((ViewGroup) lv.getParent()).addView(tv);
		// The empty view is added to the list's parent first, because setEmptyView only toggles
		// visibility and does not place the view in the layout.
		lv.setEmptyView(tv);
		// 请求的方式是需要在当前类中的BaseActivity中进行
		super.startRequestServer("http://school-api.example/api/Schools/trainingfields", 1);
		// 请求后台数据进行填充
		rs.getSchoolCommentsOrFields(schoolID, 0, 20);
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);
		// Id 1 is the one registered with startRequestServer in onCreate.
		if (msg.what == 1) {
			final String data = msg.getData().getString("value");
			decodeJSON(data, 1);
			// 判断是否已经加载完成
			if (list_data.size() < 20) {
				lv.setAdapter(adapter);
			} else {
				lv.setPullLoadEnable(true);
				lv.setAdapter(adapter); // 第一页就满 20 条时也要设置适配器
				// 设置XListview进行刷新
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void decodeJSON(String json, int flag) {
		try {
			final JSONObject obj = new JSONObject(json);
			// A missing success_info or malformed JSON jumps to the catch, which only logs, so the
			// lists keep whatever rows were added before the failure.
			final JSONArray arr = obj.getJSONArray("success_info");
			for (int i = 0; i < arr.length(); i++) {
				final JSONObject field = arr.getJSONObject(i);
				// Four slots, whatever the entry's key count.
				final String[] row = new String[4];
				row[0] = field.optString("schoolname");
				row[1] = field.optString("id");
				row[2] = field.optString("schoolId");
				row[3] = field.optString("name");
				list_data.add(row);
				final JSONArray trainingImgs = field.optJSONArray("training_img");
				if (trainingImgs != null) {
					// Jagged array with one inner 4-slot array per picture, so an empty
					// training_img gives a zero-length strip, not null.
					final String[][] images = new String[trainingImgs.length()][];
					for (int j = 0; j < trainingImgs.length(); j++) {
						final JSONObject image = trainingImgs.getJSONObject(j);
						// Four slots like the row array; index 2 holds imgurl, which
						// setHorizontalScrollImage reads.
						images[j] = new String[4];
						images[j][0] = image.optString("id");
						images[j][1] = image.optString("name");
						images[j][2] = image.optString("imgurl");
						images[j][3] = image.optString("trainingId");
					}
					img_data.add(images);
				} else {
					img_data.add(null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int i, View v, ViewGroup vg) {
			final String[] row = list_data.get(i);
			final String[][] images = img_data.get(i);
			final HolderView view;
			// A recycled row comes back with its holder in the tag, so the child lookups run only
			// when a row is first inflated.
			if (v == null) {
				view = new HolderView();
				v = LayoutInflater.from(AllLianCheSite.this).inflate(R.layout.main_all_lianche_site_item, null);
				view.add_image = (LinearLayout) v.findViewById(R.id.all_lianche_site_image);
				view.name = (TextView) v.findViewById(R.id.all_lianche_site_name);
				v.setTag(view);
			} else {
				view = (HolderView) v.getTag();
			}
			// 判断是否布局中已经存在内容了,如果有要删除
			view.add_image.removeAllViews();

			view.name.setText(row[3]);
			// A null entry from decodeJSON leaves the strip empty after the clear above.
			if (images != null) {
				setHorizontalScrollImage(view.add_image, images);
			}
			return v;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public int getCount() {
			// The row count follows list_data, and getView reads img_data at the same index, so
			// img_data must be at least as long.
			return list_data.size();
		}
	};

	class HolderView{
		public TextView name;
		public LinearLayout add_image;
	}

	// 设置图片横向滚动显示
	private void setHorizontalScrollImage(LinearLayout ll_img, String[][] image_url) {
		// Width 220 and height 200 are pixel sizes, and this one params object is shared by every
		// picture view in the strip.
		final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(220, 200);
		for (int i = 0; i < image_url.length; i++) {
			final TextView image = new TextView(this);
			if (image_url[i][2].contains("http://")) {
				bitmapUtils.display(image, image_url[i][2]);
			}
			if (i == 1) {
				layout.setMargins(10, 0, 0, 0);
			}
			image.setLayoutParams(layout);
			ll_img.addView(image);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
