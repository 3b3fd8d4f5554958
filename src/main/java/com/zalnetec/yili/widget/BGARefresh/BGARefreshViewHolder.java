package com.zalnetec.yili.widget.BGARefresh;

import android.content.Context;
import android.view.View;

/**
 * Supplies the header (pull-down refresh) and footer (load more) views of a {@link BGARefreshLayout}
 * and shows the layout's states in them.
 */
public abstract class BGARefreshViewHolder {

	protected final Context mContext;
	protected final boolean mIsLoadingMoreEnabled;

	public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
		mContext = context;
		mIsLoadingMoreEnabled = isLoadingMoreEnabled;
	}

	public boolean isLoadingMoreEnabled() {
		return mIsLoadingMoreEnabled;
	}

	/** Header view; created once and reused. */
	public abstract View getRefreshHeaderView();

	/** Footer view, or null when loading more is disabled. */
	public abstract View getLoadMoreFooterView();

	/** Header hidden / pulled less than its height / pulled past its height / refreshing. */
	public abstract void changeToIdle();

	public abstract void changeToPullDown();

	public abstract void changeToReleaseRefresh();

	public abstract void changeToRefreshing();

	/** Footer shown while the layout loads more / hidden again. */
	public abstract void changeToLoadingMore();

	public abstract void onEndLoadingMore();
}
