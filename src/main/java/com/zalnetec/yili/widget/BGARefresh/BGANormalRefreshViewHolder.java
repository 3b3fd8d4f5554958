/*
 * Concrete refresh view holder that inflates a header (arrow, spinner, status text) and a footer
 * (status text), each once on first request. It keeps its own copy of the layout's four header
 * states, and showState redraws the header from that copy: spinner only while refreshing, arrow
 * rotated by state, and the matching text. The text setters store the new string and redraw only
 * when it belongs to the current state, so texts can be changed before or after the views exist.
 */
package com.zalnetec.yili.widget.BGARefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetec.yili.R;

/**
 * Plain header: arrow + status text, a spinner while refreshing. Footer: spinner + text.
 */
public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {

	/**
	 * Same numbering as BGARefreshLayout's states but kept separately; the layout's changeTo calls
	 * keep the two in step.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL_DOWN = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private String mPullDownRefreshText = "下拉刷新";
	private String mReleaseRefreshText = "释放更新";
	private String mRefreshingText = "加载中...";
	private String mLoadingMoreText = "加载中...";

	private View mHeaderView;
	private ImageView mHeaderArrow;
	private View mHeaderSpinner;
	private TextView mHeaderStatus;
	private View mFooterView;
	private TextView mFooterStatus;
	/**
	 * Starts idle, so a header inflated before any state change shows the pull-down text.
	 */
	private int mState = STATE_IDLE;

	public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
		super(context, isLoadingMoreEnabled);
	}

	public void setPullDownRefreshText(String text) {
		mPullDownRefreshText = text;
		// Idle and pull-down both show the pull-down text, matching the default branch of
		// showState.
		if (mState == STATE_IDLE || mState == STATE_PULL_DOWN) {
			setHeaderText(text);
		}
	}

	public void setReleaseRefreshText(String text) {
		mReleaseRefreshText = text;
		if (mState == STATE_RELEASE) {
			setHeaderText(text);
		}
	}

	/** Also replaces the text at once while refreshing, so it can report progress. */
	public void setRefreshingText(String text) {
		mRefreshingText = text;
		if (mState == STATE_REFRESHING) {
			setHeaderText(text);
		}
	}

	public void setLoadingMoreText(String text) {
		mLoadingMoreText = text;
		// The footer text is replaced in any state, since the footer only ever shows this one
		// text.
		if (mFooterStatus != null) {
			mFooterStatus.setText(text);
		}
	}

	private void setHeaderText(String text) {
		// Before the header is inflated there is nothing to update; showState applies the stored
		// text once it exists.
		if (mHeaderStatus != null) {
			mHeaderStatus.setText(text);
		}
	}

	@Override
	public View getRefreshHeaderView() {
		if (mHeaderView == null) {
			// Inflated without a parent; BGARefreshLayout supplies the layout params when it adds
			// the view.
			mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.view_refresh_header_normal, null);
			mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.iv_normal_refresh_header_arrow);
			mHeaderSpinner = mHeaderView.findViewById(R.id.iv_normal_refresh_header_chrysanthemum);
			mHeaderStatus = (TextView) mHeaderView.findViewById(R.id.tv_normal_refresh_header_status);
			// Applies any text or state set before the header existed.
			showState();
		}
		return mHeaderView;
	}

	@Override
	public View getLoadMoreFooterView() {
		// No footer is built when loading more is disabled, so later footer calls find mFooterView
		// null and do nothing.
		if (!mIsLoadingMoreEnabled) {
			return null;
		}
		if (mFooterView == null) {
			mFooterView = LayoutInflater.from(mContext).inflate(R.layout.view_normal_refresh_footer, null);
			mFooterStatus = (TextView) mFooterView.findViewById(R.id.tv_normal_refresh_footer_status);
			mFooterStatus.setText(mLoadingMoreText);
		}
		return mFooterView;
	}

	@Override
	public void changeToIdle() {
		mState = STATE_IDLE;
		showState();
	}

	@Override
	public void changeToPullDown() {
		mState = STATE_PULL_DOWN;
		showState();
	}

	@Override
	public void changeToReleaseRefresh() {
		mState = STATE_RELEASE;
		showState();
	}

	@Override
	public void changeToRefreshing() {
		mState = STATE_REFRESHING;
		showState();
	}

	private void showState() {
		if (mHeaderView == null) {
			return;
		}
		// Example: in release the spinner is gone, the arrow shows at rotation 0 and the release
		// text appears; while refreshing only the spinner shows, with the refreshing text.
		boolean refreshing = mState == STATE_REFRESHING;
		mHeaderSpinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mHeaderArrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		// the arrow points down while pulling and up once releasing would refresh
		mHeaderArrow.setRotation(mState == STATE_RELEASE ? 0f : 180f);
		switch (mState) {
			case STATE_RELEASE:
				setHeaderText(mReleaseRefreshText);
				break;
			case STATE_REFRESHING:
				setHeaderText(mRefreshingText);
				break;
			default:
				setHeaderText(mPullDownRefreshText);
				break;
		}
	}

	@Override
	public void changeToLoadingMore() {
		// A no-op when no footer was built, such as with loading more disabled.
		if (mFooterView != null) {
			mFooterStatus.setText(mLoadingMoreText);
			mFooterView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onEndLoadingMore() {
		if (mFooterView != null) {
			// GONE rather than INVISIBLE, so the footer takes no space below the content.
			mFooterView.setVisibility(View.GONE);
		}
	}
}
