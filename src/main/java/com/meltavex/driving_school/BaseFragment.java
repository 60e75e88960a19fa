/*
 * Provides a fragment counterpart of BaseActivity with the same request pipeline. onCreateView
 * creates the load mask, _activity and the bitmap helper, so overrides must call it first.
 * startRequestServer replaces rs and wires its callbacks to post Messages to fatherHandler. The
 * handler hides the mask, calls msg() and toasts what -1 errors. setT and setE search inside the
 * view field, which must hold the fragment's root view.
 */
package com.meltavex.driving_school;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.driving_school.http.IHttpURLs;
import com.meltavex.driving_school.http.RequestServer;
import com.meltavex.driving_school.http.URLs;
import com.meltavex.driving_school.utils.LQUIHelper;
import com.meltavex.driving_school.view.LoadMask;
import com.lidroid.xutils.BitmapUtils;

public class BaseFragment extends Fragment implements URLs,View.OnClickListener {

	public RequestServer rs ;


	public BitmapUtils bitmap;
	public LoadMask loadMask = null;
	public boolean is_show_load = true;


	public Activity _activity;
	/**
	 * setT and setE look up ids inside view, so view must be set before they are called.
	 */
	public View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These helpers exist only after this runs, so subclasses must call super.onCreateView
		// before using them.
		loadMask = new LoadMask(getActivity());
		_activity = getActivity();
		bitmap = new BitmapUtils(_activity);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * This hook receives every message from fatherHandler before the -1 error toast.
	 */
	public void msg(Message msg) {
		
	}
	@Override
	public void onClick(View v) {

	}
	public void decodeJSON(String data, int flag) {
		
	}
	public TextView setT(int id) {
		return (TextView) view.findViewById(id);
	}
	public EditText setE(int id) {
		return (EditText) view.findViewById(id);
	}
	/** 土司 */
	public void Toast(String msg) {
		LQUIHelper.t(_activity, msg);
	}

	public void startRequestServer(String url, final int flag) {
		// The mask is shown unless is_show_load was cleared for this single request.
		if (is_show_load) {
		loadMask.startLoad("请稍后...");
		}
		is_show_load = true;
		rs = new RequestServer(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.getData().putString("err", err);
				// A what of -1 marks an error, which the handler toasts.
				msg.what = -1;
				fatherHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object o, Object ob) {
				// 指定返回的值
				Message msg = new Message();
				// A what of -2 reaches msg() with ob.toString() under "err" but gets no toast.
				msg.what = -2;
				msg.getData().putString("err", ob.toString());

				fatherHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object o) {
				Message msg = new Message();
				msg.getData().putString("value", (String) o);
				// A success uses the caller's flag so that msg() can tell requests apart.
				msg.what = flag;
				fatherHandler.sendMessage(msg);
			}
		}, null, url);
	}

	/**
	 * stopLoad runs for every message, so the mask hides on success and on failure.
	 */
	public Handler fatherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadMask.stopLoad();
			msg(msg);
			switch (msg.what) {
			case -1:
				String err = msg.getData().getString("err");
				Toast(err);
				break;
			default:
				break;
			}
		};
	};


}
