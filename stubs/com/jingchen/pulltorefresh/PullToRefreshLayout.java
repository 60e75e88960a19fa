// Small replacement for the jingchen PullToRefreshLayout: a RelativeLayout where a downward drag while its content is at the top calls onRefresh (until refreshFinish) and, when enabled, an upward drag at the bottom calls onLoadMore.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class PullToRefreshLayout extends RelativeLayout {
	private OnRefreshListener listener;
	private boolean pullUpEnable = true;
	private boolean refreshing;
	private float downY;
	private boolean atTop;
	private boolean atBottom;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setPullUpEnable(boolean enable) {
		pullUpEnable = enable;
	}

	/** Ends the refresh started by a pull down (result: 0 success, otherwise failure). */
	public void refreshFinish(int refreshResult) {
		// refreshResult is ignored here, whereas the jingchen layout shows a success or failure
		// state in its header before closing it.
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			atTop = !canChildScroll(-1);
			atBottom = !canChildScroll(1);
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (listener != null && dy > slop && atTop && !refreshing) {
				refreshing = true;
				listener.onRefresh(this);
			} else if (listener != null && -dy > slop && atBottom && pullUpEnable) {
				listener.onLoadMore(this);
			}
			break;
		}
		return super.dispatchTouchEvent(ev) || true;
	}

	private boolean canChildScroll(int direction) {
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i).canScrollVertically(direction))
				return true;
		return false;
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
