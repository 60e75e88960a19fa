/*
 * Builds a list widget with a fixed header row and a footer row whose taps drive one load-more
 * cycle at a time. All three constructors call initWithContext, which inflates both rows, routes
 * their taps to the IXListViewListener and adds the header at once; the footer waits until
 * setAdapter. mPullLoading is the only guard against repeated loads: a footer tap sets it and only
 * stopLoadMore clears it. So the owner must call stopLoadMore after each onLoadMore, or the footer
 * ignores every later tap.
 */
package com.meltavex.driving_school.Xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.driving_school.R;

/**
 * A ListView whose first row is always a header (so data row i is at position i + 1) and whose
 * last row is a load-more footer: while pull-load is enabled, tapping the footer asks the listener
 * for more rows until stopLoadMore(). With pull-refresh enabled the header offers a refresh tap.
 */
public class XListView extends ListView {

	/**
	 * Null until setXListViewListener is called; header and footer taps do nothing while it is
	 * null.
	 */
	private IXListViewListener mListViewListener;
	private View mHeaderHint;
	private View mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	/**
	 * True from a footer tap until stopLoadMore; while it is true, further footer taps are
	 * ignored.
	 */
	private boolean mPullLoading;
	/**
	 * Makes sure that a second setAdapter call does not add the footer a second time.
	 */
	private boolean mIsFooterReady;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderHint = header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListViewListener != null)
					mListViewListener.onRefresh();
			}
		});
		// Added in the constructor, before any adapter is set. The false flag marks the header row
		// as not selectable, so only its hint view reacts to taps.
		addHeaderView(header, null, false);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag check matters even though the hint is hidden when pull-load is off,
				// because disabling does not reset mPullLoading.
				if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
					mPullLoading = true;
					mFooterHint.setText(R.string.xlistview_header_hint_loading);
					mListViewListener.onLoadMore();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it stays the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mHeaderHint.setVisibility(enable ? VISIBLE : GONE);
	}

	/**
	 * Disabling only hides the hint and leaves mPullLoading as it is, so a load already started
	 * still needs stopLoadMore.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopLoadMore() {
		// The text is reset only when a load was started, so calling this with no load pending
		// changes nothing.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
