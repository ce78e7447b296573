/*
 * A ListView with a pull-down refresh header and a load-more footer. Touch moves while the list is
 * at its top change the header's height, damped by OFFSET_RADIO; releasing past the refresh height
 * keeps the header open and calls onRefresh, otherwise it collapses. Load-more runs when the
 * footer hint is tapped or when scrolling stops with the last row visible. The list listens to its
 * own scroll events and forwards them to the listener given through setOnScrollListener, and the
 * stop methods reset the header or footer once the caller's work is done.
 */
package com.valvatro.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatro.youyou.R;

/**
 * 带下拉刷新头和加载更多尾的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Raw Y of the previous touch event; -1 means no reference point, so the next event only
	 * records its position.
	 */
	private float mLastY = -1;

	/** 使用者设置的滚动监听 */
	private AbsListView.OnScrollListener mScrollListener;

	/**
	 * Null disables both pull-to-refresh and load-more; setXListViewListener also hides the footer
	 * hint while it is null.
	 */
	private IXListViewListener mListViewListener;

	/** 下拉头 */
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	/** 刷新时头的高度 */
	private int mHeaderViewHeight;
	/**
	 * True from the release that triggers onRefresh until stopRefresh; while true, further pulls
	 * are ignored.
	 */
	private boolean mPullRefreshing = false;

	/** 加载更多尾 */
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	/**
	 * True between startLoadMore and stopLoadMore, which blocks repeated onLoadMore calls.
	 */
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	/** 下拉距离的阻尼 */
	private final static float OFFSET_RADIO = 1.8f;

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
		// The superclass setter is called directly because this class overrides
		// setOnScrollListener to store only the caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		// Refresh threshold and open header height: 60 dp in pixels, so 120 px at density 2.
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header starts collapsed and is added as a non-selectable row with no data.
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾只加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter so the footer is part of the list when the adapter is
			// installed.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 设置刷新和加载更多的监听，设置后可下拉刷新、加载更多
	 */
	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
		mFooterHint.setVisibility(l == null ? View.GONE : View.VISIBLE);
	}

	/** 停止刷新，收起头 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	/** 停止加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		if (mListViewListener != null && !mPullLoading) {
			mPullLoading = true;
			mFooterHint.setText(R.string.xlistview_footer_hint_loading);
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights from upward drags are clamped to 0.
		lp.height = height < 0 ? 0 : height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mScrollListener).onXScrolling(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// After a pointer change mLastY is -1, so the first following event rebases it and a move
		// yields a delta of 0 instead of a jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mLastY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The pull works only while the first row is visible and either the header is already
			// open or the finger moves down, so an upward move can close an open header but cannot
			// open a closed one.
			if (mListViewListener != null && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Damping example: a 90 px finger move grows the header by 90 / 1.8 = 50 px.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mHeaderViewHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				invokeOnScrolling();
			}
			break;
		default:
			// Any other action, UP and CANCEL included, ends the pull.
			mLastY = -1;
			if (mListViewListener != null && !mPullRefreshing && getHeaderHeight() > 0) {
				// Past the threshold the header settles at the refresh height and onRefresh is
				// called; otherwise it collapses without a refresh.
				if (getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderViewHeight);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					mListViewListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The list still gets every event, so it scrolls normally alongside the header changes.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// The caller's listener only receives forwarded calls; the list stays registered as its
		// own listener.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部停下时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer rows, so the condition means the last row,
			// the footer once added, is visible when scrolling stops.
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 滚动监听，头或尾变化时回调onXScrolling
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onXScrolling(View view);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
