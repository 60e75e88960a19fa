/*
 * Builds the board in its constructor: it inflates dp_dialog_share, routes all seven buttons to
 * one onClick, and docks the window full width at the bottom. Every platform button starts the
 * same WXEntryActivity with no extras, so the Intent carries nothing naming the platform; cancel
 * skips that step.
 */
package com.meltavex.driving_school.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meltavex.driving_school.R;
import com.meltavex.driving_school.wxapi.WXEntryActivity;

/**
 * The share board, shown at the bottom of the screen. A platform tap hands the share to the share
 * service's callback screen and closes the board; cancel only closes it.
 */
public class DpShareDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	/**
	 * Each id must exist in dp_dialog_share, or findViewById returns null and the constructor
	 * throws.
	 */
	private int[] Ids = { R.id.weixin, R.id.weixin_friend_circle, R.id.qqzone, R.id.qq, R.id.weibo,
			R.id.note, R.id.cancel };

	public DpShareDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
		setContentView(R.layout.dp_dialog_share);
		for (int i = 0; i < Ids.length; i++) {
			findViewById(Ids[i]).setOnClickListener(this);
		}
		Window w = getWindow();
		w.setGravity(Gravity.BOTTOM);
		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		// Every id other than cancel counts as a platform.
		if (v.getId() != R.id.cancel) {
			activity.startActivity(new Intent(activity, WXEntryActivity.class));
		}
		// Dismissed on every tap, whether a platform or cancel.
		dismiss();
	}
}
