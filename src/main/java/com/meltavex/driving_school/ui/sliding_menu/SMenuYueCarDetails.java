/*
 * Shows one booking, passed in as the "data" string array, as read-only fields, and lets the user
 * cancel it. The confirm button opens a dialog, whose positive choice posts message 100 through
 * fatherHandler; msg() then starts the cancel request, and a reply with what 1 shows a toast, sets
 * result 10010 and finishes. A booking whose slot 21 is not "1" adds a notice line to the dialog.
 */
package com.meltavex.driving_school.ui.sliding_menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;

/*
 * 约车 --详情
 */
public class SMenuYueCarDetails extends BaseActivity {
	private String id;
	private String uid = "";
	/**
	 * Starts true and becomes false only when slot 21 of the booking is not "1".
	 */
	private boolean is_cancel = true;
	/**
	 * Stays empty unless initView sets it; it is appended to the dialog message.
	 */
	private String missedNotice = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_menu_yuecar_details);
		super.FatherInitViewHeader("约车详情", NO_RIGHT_IMAGE);
		initView();
	}

	private void initView() {
		TextView confirm = super.setT(R.id.school_apply_confirm);
		confirm.setOnClickListener(this);
		confirm.setText("取消约车");
		// The array must hold at least 22 entries, because slots up to index 21 are read below.
		String[] booking = super.getBundle().getStringArray("data");
		id = booking[8];
		uid = booking[14];
		String labels[] = { "学车时间", "学车地点", "上车地点", "留言教练", };
		String values[] = { booking[12], booking[19], booking[20], booking[10], };
		int viewIDs[] = { R.id.school_apply_item1, R.id.school_apply_item2,
				R.id.school_apply_item3, R.id.school_apply_item4 };

		// The four arrays line up by index, so each included row gets its label, its booking value
		// and a disabled, hint-less field.
		for (int i = 0; i < labels.length; i++) {
			View v = super.setView(viewIDs[i]);
			TextView label = (TextView) v.findViewById(R.id.school_apply_name_text);
			label.setText(labels[i]);
			EditText et = (EditText) v.findViewById(R.id.school_apply_name_ed);
			et.setHint("");
			et.setEnabled(false);
			et.setText(values[i]);
		}
		
		// A slot value of "0" or "" takes this branch; only exactly "1" skips it.
		if (!booking[21].equals("1")) {
			is_cancel = false;
			missedNotice = "\n平台将记录本次临时爽约";
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.school_apply_confirm:
			CancelDialog();
			break;
		default:
			break;
		}
	}

	private void CancelDialog() {
		new AlertDialog.Builder(_activity).setTitle("系统提示:")
				.setMessage("确定取消吗?"+missedNotice)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Posts 100 rather than starting the request directly, so the request
						// starts in msg().
						SMenuYueCarDetails.this.fatherHandler.sendEmptyMessage(100);		
					}
				}).setNeutralButton("返回", null).create().show();
	}

	@Override
	public void msg(Message msg) {
		super.msg(msg);
		// 1 is the code passed to startRequestServer in the 100 branch, so this handles the cancel
		// reply.
		if (msg.what == 1) {
			super.Toast("已取消");
			setResult(10010);
			finish();
		} else if (msg.what == 100) {
			super.startRequestServer("http://api.school.example/api/User/cancel_car", 1);
			rs.cancelBooking(id,uid);
		}
	}
}
