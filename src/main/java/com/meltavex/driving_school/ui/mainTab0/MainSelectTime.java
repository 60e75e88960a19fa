/*
 * Lets the user pick a date and free time slots of one coach, then returns them to the caller as
 * the activity result. Each free-time reply is parsed into list_data, which the grid adapter draws
 * and onItemClick toggles. The confirm button joins the chosen slot texts after the date. Only one
 * request runs at a time: requestPending blocks new requests from the date picker, and msg
 * compares askedDate with the shown date to ask again when another date was picked meanwhile.
 */
package com.meltavex.driving_school.ui.mainTab0;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;
import com.meltavex.driving_school.utils.LQUIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainSelectTime extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private String coachId = "";
	private String freeTimeJson = "";
	/**
	 * Listed slots, each as {time, state, type}; a grid position indexes this list and
	 * is_selected, and is the key in selectedSlots.
	 */
	private List<String[]> list_data = new ArrayList<String[]>();
	/**
	 * Slot 0 holds the shown date and slot 2 the joined slot texts built on confirm.
	 */
	private String[] appointment = new String[3]; // 预约时间日期
	private GridView gridView;
	private String kemu_type = "2";// 2 科目二
	private boolean requestPending; // 让选择时间只执行一次

	/**
	 * Sized to list_data in decodeJSON; getView and onItemClick index it, so the adapter must not
	 * be set before the first decode.
	 */
	private boolean[] is_selected;
	/**
	 * Maps a grid position to the slot text plus a trailing comma, or to "" when it is not chosen;
	 * confirm walks keys 0 to size()-1 in order.
	 */
	private Map<Integer, String> selectedSlots = new HashMap<Integer, String>();
	private String askedDate = ""; // 正在请求空闲时段的日期
	private int capacity = 4; // 预约人数 科目2为每个时间段4个人， 科目3为3个人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_select_time);

		super.setT(R.id.header_back).setOnClickListener(this);
		coachId = super.getBundle().getString("id");

		TextView right = super.setT(R.id.header_right);
		right.setText("确认");
		right.setOnClickListener(this); // right_button

		super.setT(R.id.header_title).setText("选择学车时间"); // 标题

		gridView = (GridView) findViewById(R.id.main_select_time_gridview);
		gridView.setOnItemClickListener(this);

		TextView select_time = super.setT(R.id.select_time_btn);
		select_time.setOnClickListener(this); // button
		select_time.setText(getDate()); // 当前日期

		// The first date is today in yyyy-MM-dd form, and askedDate equals it because the request
		// below asks for the same day.
		appointment[0] = select_time.getText().toString();
		askedDate = appointment[0];

		// A slot is listed only if its type equals kemu_type; the type also picks capacity.
		kemu_type = super.getBundle().getString("type");
		if (kemu_type.equals("3"))
			capacity = 3;

		super.startRequestServer("http://api.school.example/api/Coach/freetime", 1);
		rs.getCoachFreeTimes(coachId, getDate(), "", ""); // ID | 日期
	}

	private String getDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(new Date());
	}

	@Override
	public void msg(Message msg) {
		requestPending = false; // 请求返回后允许再次选择日期

		// A date picked while this reply was on its way: drop the reply and ask for that date.
		if (!askedDate.equals(appointment[0])) {
			askedDate = appointment[0];
			startRequestServer("http://api.school.example/api/Coach/freetime", 1);
			rs.getCoachFreeTimes(coachId, askedDate, "", "");
			requestPending = true;
			return;
		}
		// Setting the adapter again redraws the grid from the refreshed list_data.
		if (msg.what == 1) {
			String data = msg.getData().getString("value");
			decodeJSON(data, 1);
			gridView.setAdapter(adapter);
		}
	}

	@Override
	public void decodeJSON(String json, int flag) {
		try {
			// freeTime is read as text and parsed again in decodeFreeTime; optString also turns a
			// nested object into its JSON text.
			freeTimeJson = new JSONObject(json).getJSONArray("success_info")
					.getJSONObject(0).optString("freeTime");

			// The three periods are appended in this order, so grid cells run morning, afternoon,
			// then night.
			decodeFreeTime(freeTimeJson, "morning");
			decodeFreeTime(freeTimeJson, "afternoon");
			decodeFreeTime(freeTimeJson, "night");

			// 初始化选中状态
			is_selected = new boolean[list_data.size()]; // 全部默认false
			// Each position maps to "", so a confirm straight after loading returns only the date
			// and "|".
			selectedSlots = new HashMap<Integer, String>(list_data.size());
			for (int i = 0; i < list_data.size(); i++) {
				selectedSlots.put(i, "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void decodeFreeTime(String json, String key) {
		try {
			// A missing period key throws here and skips only that period, since each call has its
			// own catch.
			JSONArray arr = new JSONObject(json).getJSONArray(key);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// Three slots, whatever the entry's key count.
				String[] data = new String[3];
				data[0] = obj.optString("time");
				data[1] = obj.optString("state");
				data[2] = obj.optString("type");

				// optInt gives 0 when number is absent, so such a slot counts as empty. Example:
				// for subject 2 (capacity 4) a slot with number 3 is listed and one with 4 is
				// dropped.
				int number = obj.optInt("number");
				if (kemu_type.equals(data[2]) && number < capacity) {
					// Every listed slot is marked free ("0"), so getView draws it green and
					// onItemClick lets it be picked.
					data[1] = "0";
					list_data.add(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a picker set to today; a picked date is written to v and appointment[0], earlier
	 * choices are dropped, and free times are requested unless a request is pending.
	 */
	private void DateDialog(final TextView v) {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int month, int day) {

						// DatePicker months start at 0, hence the +1; parts are not zero-padded,
						// so month 2 and day 5 end in "-3-5", unlike getDate's two-digit form.
						v.setText(year + "-" + (month + 1) + "-" + day);

						appointment[0] = v.getText().toString();
						selectedSlots.clear(); // 换了日期, 之前选的时段不算

						// Only one request is started until a reply arrives and msg clears the
						// flag; msg then asks for a date picked meanwhile. The shown date still
						// updates on every pick.
						if (!requestPending) {// 回调一次

							// Old slots are removed before decodeFreeTime appends the new reply's
							// slots.
							list_data.clear(); // 刷新时间
							askedDate = appointment[0];
							startRequestServer("http://api.school.example/api/Coach/freetime", 1);
							rs.getCoachFreeTimes(coachId, year + "-" + (month + 1)
									+ "-" + day, "", ""); // ID |
															// 日期

							requestPending = true;
						}

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;

		case R.id.header_right:
			// Rebuilt on every confirm from the current choices.
			appointment[2] = "";
			// Keys run in grid order, so times join from morning to night. Example: positions 0
			// and 2 chosen as "08:00," and "10:00," give "08:00,10:00," before the last comma is
			// cut.
			for (int i = 0; i < selectedSlots.size(); i++) {
				if (selectedSlots.containsKey(i)) {
					String temp = selectedSlots.get(i);
					if (!temp.isEmpty()) {
						appointment[2] += temp;
					}
				}
			}

			// 去掉最后的“,”
			int position = appointment[2].lastIndexOf(",");
			if (position >= 0)
				appointment[2] = appointment[2].substring(0, position);
			// The caller gets date and times split by "|", e.g. date|08:00,10:00; time holds the
			// same pair split by two spaces.
			String result = appointment[0] + "|" + appointment[2];

			String time = appointment[0] + "  " + appointment[2];

			Intent intent = new Intent();
			intent.putExtra("result", result);
			intent.putExtra("time", time);

			LQUIHelper.println("time===>" + time);

			setResult(10010, intent);
			finish();

			break;

		case R.id.select_time_btn:
			DateDialog((TextView) v);
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
		String[] timeText = list_data.get(i);

		if (timeText[1].equals("0")) { // 判断可否点击

			// The first tap marks the cell with the yuyue2 drawable and stores its shown text plus
			// ","; the next tap restores green and stores "".
			if (!is_selected[i]) {
				ImageView background = (ImageView) v
						.findViewById(R.id.select_time_background);
				background.setBackgroundResource(R.drawable.yuyue2);
				is_selected[i] = true;

				selectedSlots.put(
						i,
						((TextView) v.findViewById(R.id.select_time_text))
								.getText().toString() + ",");
			} else {
				ImageView background = (ImageView) v
						.findViewById(R.id.select_time_background);
				background.setBackgroundColor(getResources().getColor(
						R.color.green));
				is_selected[i] = false;
				selectedSlots.put(i, "");
			}

		}
	}

	/**
	 * Draws one cell per list_data entry, inflating a fresh view on each call without reusing
	 * convertView.
	 */
	BaseAdapter adapter = new BaseAdapter() {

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
			return position;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {

			String[] timeText = list_data.get(i);
			LQUIHelper.println("i====>" + i);

			View view = getLayoutInflater().inflate(R.layout.main_select_time_item,
					null);

			TextView time = (TextView) view.findViewById(R.id.select_time_text);
			// 3 is the fallback state for a null entry and draws gray; states other than 0, 1 and
			// 3 keep the layout's own background.
			int color = 3;
			if (timeText != null) { // 允许为空
				time.setText(timeText[0]);
				color = Integer.valueOf(timeText[1]);
			}

			ImageView background = (ImageView) view
					.findViewById(R.id.select_time_background);

			switch (color) {
			case 0:
				background.setBackgroundColor(getResources().getColor(
						R.color.green));
				break;

			case 1:
				background.setBackgroundColor(getResources().getColor(
						R.color.red));
				break;

			case 3:
				background.setBackgroundColor(getResources().getColor(
						R.color.gray_color01));
				break;

			}
			// A selected slot keeps its selected look when the grid redraws.
			if (is_selected[i])
				background.setBackgroundResource(R.drawable.yuyue2);

			return view;
		}

	};

}
