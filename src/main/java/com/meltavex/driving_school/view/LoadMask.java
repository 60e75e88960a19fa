/*
 * Shows and hides a full-screen loading overlay added on top of an Activity's content. The first
 * startLoad() inflates the layout and adds it once. Later calls only make that same view visible
 * again. stopLoad() hides it with GONE rather than removing it, so the view is reused.
 */
package com.meltavex.driving_school.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.driving_school.R;

public class LoadMask {
	private View mLoadView;
	private View mErrorView;
	private Context mContext;
	private boolean mbShow=false;
	/**
	 * The context must be an Activity, because startLoad() casts it to add the overlay.
	 */
	public LoadMask(Context context){
		mContext=context;
		mLoadView=null;
		mErrorView=null;
	}
	
	public void startLoad(){
		if(null==mLoadView){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.topMargin = 0;
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			mLoadView = LayoutInflater.from( mContext).inflate( R.layout.loading_layout, null);
			((Activity)mContext).addContentView(mLoadView, params);
		}
		else{
			mLoadView.setVisibility(View.VISIBLE);
		}
		mbShow=true;
	}
	
	/**
	 * Call only after a startLoad(), because mLoadView is null before that.
	 */
	public void setClickable(boolean bCheck){
		LinearLayout loadLayout=(LinearLayout)mLoadView.findViewById(R.id.load_lay);
		loadLayout.setClickable(bCheck);
	}
	
	public void startLoad(String title){
		if(null==mLoadView){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.topMargin = 0;
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			mLoadView = LayoutInflater.from( mContext).inflate( R.layout.loading_layout, null);
			// Only this titled variant makes the root view clickable when it is first inflated.
			mLoadView.setClickable(true);
			TextView tx=(TextView)mLoadView.findViewById(R.id.load_title);
			tx.setText(title);
			((Activity)mContext).addContentView(mLoadView, params);
		}
		else{
			mLoadView.setVisibility(View.VISIBLE);
			TextView tx=(TextView)mLoadView.findViewById(R.id.load_title);
			tx.setText(title);
		}
		mbShow=true;
	}
	
	/**
	 * Returns true only if the overlay exists and was showing; a repeated call returns false.
	 */
	public boolean stopLoad(){
		boolean hidden=true;
		if(mLoadView!=null&&mbShow){
			mLoadView.setVisibility(View.GONE);
		}
		else{
			hidden=false;
		}
		mbShow=false;
		return hidden;
	}
}
