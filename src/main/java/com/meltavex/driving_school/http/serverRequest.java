/*
 * Bridges RequestServer callbacks to a Handler. Errors arrive as what -1 and a despatch carrying
 * an error as what -2, both with text under "err"; data arrives with what equal to flag and text
 * under "value". setData must come first, since flag 1 reads params[0] and flag 2 reads params[0]
 * to params[3].
 */
package com.meltavex.driving_school.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class serverRequest {
	 Activity mContext;
	 Handler handler;
	 String[] params;
	 
	 
	public serverRequest(Activity mContext,Handler handler){
		this.mContext=mContext;
		this.handler=handler;
	}
	
	/**
	 * Leaves mContext and handler null.
	 */
	public serverRequest(){}
	
	public void setData(String[] params){
		this.params = params;
	}
	
	public void startRequestServer(String url,final int flag){
		RequestServer rs = new RequestServer(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String errStr) {
				Message msg = new Message();
				msg.getData().putString("err", errStr);
				msg.what = -1;
				handler.sendMessage(msg);
			}

			@Override
			public void despatch(Object jsonObj, Object errStr) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", errStr.toString());
				handler.sendMessage(msg);
			}

			@Override
			public void despatch(Object jsonObj) {
				Message msg = new Message();
				// jsonObj must be a String; any other type throws ClassCastException here.
				msg.getData().putString("value", (String) jsonObj);
				msg.what = flag;
				handler.sendMessage(msg);
			}
		},mContext,url);
		
		// Flags other than 1 and 2 call neither request method here.
		switch(flag){
		case 1:
			rs.requestVerifyCode(params[0]);
			break;
		case 2:
			rs.register(params[0],params[1],params[2],params[3]);
			break;
		}
	}
}
