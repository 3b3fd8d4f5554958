/*
 * Turns vertical drags into pull-to-refresh and reaching the end of a list into load more. A
 * downward drag past the touch slop while the content shows its top is intercepted, and the
 * header's top margin then follows half the finger travel. The state moves between pull-down and
 * release as the header becomes fully shown, and lifting the finger in release starts a refresh.
 * Loading more starts when an AbsListView settles with its last item visible or is dragged up at
 * its end. The delegate is told of both, the end calls return to idle, and the view holder mirrors
 * every change.
 */
package com.zalnetec.yili.widget.BGARefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout around one content view (first child in XML). Header above it (hidden by a
 * negative top margin) for pull-down refresh, footer below it for load more.
 */
public class BGARefreshLayout extends LinearLayout {

	public interface BGARefreshLayoutDelegate {
		/** A refresh has started (pulled down and released, or beginRefreshing()). */
		void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

		/** The list reached its last item; return true if more is being loaded (endLoadingMore() follows). */
		boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL_DOWN = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** finger distance / header movement */
	private static final float PULL_RESISTANCE = 2f;

	private BGARefreshViewHolder mViewHolder;
	private BGARefreshLayoutDelegate mDelegate;
	private View mContentView;
	private View mHeaderView;
	private View mFooterView;
	/**
	 * At least 1; the header's top margin runs from minus this value (hidden) to 0 (fully shown),
	 * and further while pulling.
	 */
	private int mHeaderHeight;
	/**
	 * Running margin animation; setting the margin directly cancels it so the two never fight.
	 */
	private ValueAnimator mHeaderAnimator;

	private boolean mPullDownRefreshEnable = true;
	private boolean mIsShowLoadingMoreView = true;
	/**
	 * Refresh state only; load-more progress is tracked in mLoadingMore, and canPullDown and
	 * beginLoadingMore keep the two from overlapping.
	 */
	private int mState = STATE_IDLE;
	private boolean mLoadingMore;

	private final int mTouchSlop;
	/**
	 * Y of the last ACTION_DOWN, recorded in dispatchTouchEvent so it is known even when a child
	 * consumes the touch.
	 */
	private float mDownY;
	/**
	 * Finger Y when the pull began, so the header offset counts only the travel after the slop was
	 * crossed.
	 */
	private float mPullStartY;
	private boolean mPulling;

	public BGARefreshLayout(Context context) {
		this(context, null);
	}

	public BGARefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With no child, mContentView stays null; canPullDown then allows pulls and load more
		// never triggers.
		if (getChildCount() == 0) {
			return;
		}
		// The first XML child is the content; the header and footer are added later by
		// setRefreshViewHolder.
		mContentView = getChildAt(0);
		// the content takes the space left over by header and footer
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		lp.weight = 1;
		mContentView.setLayoutParams(lp);
		// Replaces any scroll listener the list already had; only AbsListView content gets
		// automatic load more.
		if (mContentView instanceof AbsListView) {
			((AbsListView) mContentView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Checked only when scrolling stops, so a fling that passes the end triggers
					// once, after it settles.
					if (scrollState == SCROLL_STATE_IDLE && isContentAtBottom()) {
						beginLoadingMore();
					}
				}

				@Override
				public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				}
			});
		}
	}

	public void setRefreshViewHolder(BGARefreshViewHolder viewHolder) {
		// The old header and footer are removed first, so calling this again swaps views instead
		// of stacking them.
		if (mHeaderView != null) {
			removeView(mHeaderView);
		}
		if (mFooterView != null) {
			removeView(mFooterView);
		}
		mViewHolder = viewHolder;
		mHeaderView = viewHolder.getRefreshHeaderView();
		// Measured unconstrained before it is attached, so its natural height is known for the
		// negative margin right away.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// At least 1, so even a header measuring 0 needs some travel before offset reaches its
		// height and release begins.
		mHeaderHeight = Math.max(mHeaderView.getMeasuredHeight(), 1);
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// A holder set during a refresh shows its header at once; otherwise the header starts
		// hidden above the content.
		setHeaderTop(mState == STATE_REFRESHING ? 0 : -mHeaderHeight);
		mFooterView = viewHolder.getLoadMoreFooterView();
		if (mFooterView != null) {
			addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The footer shows only if a load is already running and the loading view is wanted.
			mFooterView.setVisibility(mLoadingMore && mIsShowLoadingMoreView ? VISIBLE : GONE);
		}
	}

	public void setPullDownRefreshEnable(boolean enable) {
		mPullDownRefreshEnable = enable;
	}

	public void setIsShowLoadingMoreView(boolean show) {
		mIsShowLoadingMoreView = show;
		// Hides a footer that may be showing but leaves mLoadingMore as it is, so endLoadingMore
		// is still needed.
		if (!show && mViewHolder != null) {
			mViewHolder.onEndLoadingMore();
		}
	}

	public void setDelegate(BGARefreshLayoutDelegate delegate) {
		mDelegate = delegate;
	}

	/** Enters the refreshing state and calls the delegate; does nothing while already refreshing. */
	public void beginRefreshing() {
		if (mState == STATE_REFRESHING) {
			return;
		}
		// state first: the delegate may call beginRefreshing() again
		mState = STATE_REFRESHING;
		if (mViewHolder != null) {
			mViewHolder.changeToRefreshing();
			// The header slides from wherever it is, for example mid-pull, to fully shown.
			animateHeaderTo(0);
		}
		if (mDelegate != null) {
			mDelegate.onBGARefreshLayoutBeginRefreshing(this);
		}
	}

	public void endRefreshing() {
		// Only a running refresh can be ended; extra calls are ignored.
		if (mState != STATE_REFRESHING) {
			return;
		}
		mState = STATE_IDLE;
		if (mViewHolder != null) {
			mViewHolder.changeToIdle();
			animateHeaderTo(-mHeaderHeight);
		}
	}

	public void endLoadingMore() {
		// Cleared even with no load running, so a second call is harmless.
		mLoadingMore = false;
		if (mViewHolder != null) {
			mViewHolder.onEndLoadingMore();
		}
	}

	private void beginLoadingMore() {
		// No new load while one is running, while pulling or refreshing, or when the holder has
		// loading more disabled.
		if (mDelegate == null || mLoadingMore || mState != STATE_IDLE
				|| (mViewHolder != null && !mViewHolder.isLoadingMoreEnabled())) {
			return;
		}
		// The flag is set only if the delegate accepts; returning false lets the next bottom event
		// try again.
		if (mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
			mLoadingMore = true;
			if (mIsShowLoadingMoreView && mViewHolder != null) {
				mViewHolder.changeToLoadingMore();
			}
		}
	}

	private boolean isContentAtBottom() {
		if (!(mContentView instanceof AbsListView)) {
			return false;
		}
		AbsListView list = (AbsListView) mContentView;
		int count = list.getCount();
		// An empty list is never at the bottom; with 20 items the last visible position must be
		// 19.
		return count > 0 && list.getLastVisiblePosition() == count - 1;
	}

	private boolean canPullDown() {
		// A pull is allowed only when the content cannot scroll further up, that is, when it shows
		// its top.
		return mPullDownRefreshEnable && mViewHolder != null && mState == STATE_IDLE && !mLoadingMore
				&& (mContentView == null || !mContentView.canScrollVertically(-1));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Recorded before the children see the event, so the pull and load-more checks measure
			// from the real press point.
			mDownY = ev.getY();
		}
		// Children receive the event as usual; this method only watches it.
		boolean handled = super.dispatchTouchEvent(ev);
		// a list too short to scroll never reports a scroll state, so a drag upwards counts too
		if (action == MotionEvent.ACTION_UP && mDownY - ev.getY() > mTouchSlop && isContentAtBottom()) {
			beginLoadingMore();
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Each new gesture starts unclaimed.
				mPulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only a downward move beyond the slop claims the gesture; upward drags and taps
				// reach the content.
				if (!mPulling && ev.getY() - mDownY > mTouchSlop && canPullDown()) {
					startPull(ev.getY());
					return true;
				}
				break;
		}
		// Keeps intercepting for the rest of a claimed gesture.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// reached when the content does not take the touch itself
				return canPullDown();
			case MotionEvent.ACTION_MOVE:
				if (!mPulling) {
					if (ev.getY() - mDownY > mTouchSlop && canPullDown()) {
						startPull(ev.getY());
					}
					// Moves are consumed even before a pull starts, so this layout keeps receiving
					// a gesture it accepted on ACTION_DOWN.
					return true;
				}
				if (mState == STATE_REFRESHING) {
					// refreshing was started from code meanwhile
					mPulling = false;
					return true;
				}
				// Half the travel below the pull start, never negative: 120 px gives 60, so with a
				// 100 px header the margin is -40 and the state stays pull-down.
				int offset = Math.max(0, (int) ((ev.getY() - mPullStartY) / PULL_RESISTANCE));
				setHeaderTop(offset - mHeaderHeight);
				// Reaching the full header height (200 px of travel for a 100 px header) switches
				// to release; dragging back under it returns to pull-down.
				int newState = offset >= mHeaderHeight ? STATE_RELEASE : STATE_PULL_DOWN;
				// The holder is told only on a change, not on every move.
				if (newState != mState) {
					mState = newState;
					if (newState == STATE_RELEASE) {
						mViewHolder.changeToReleaseRefresh();
					} else {
						mViewHolder.changeToPullDown();
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPulling) {
					mPulling = false;
					// Only a real lift in release starts a refresh; a cancelled gesture in release
					// collapses the header instead.
					if (mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
						mState = STATE_IDLE;
						beginRefreshing();
					} else if (mState != STATE_REFRESHING) {
						// Reached only if no refresh was started from code during the pull;
						// otherwise the header stays where beginRefreshing put it.
						mState = STATE_IDLE;
						mViewHolder.changeToIdle();
						animateHeaderTo(-mHeaderHeight);
					}
				}
				// Up and cancel are consumed even when no pull was running.
				return true;
		}
		// Other actions, such as a second pointer, get LinearLayout's default handling.
		return super.onTouchEvent(ev);
	}

	private void startPull(float y) {
		mPulling = true;
		mPullStartY = y;
		mState = STATE_PULL_DOWN;
		mViewHolder.changeToPullDown();
		if (getParent() != null) {
			// Keeps parent views from taking the gesture over once the pull has begun.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private int getHeaderTop() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTop(int top) {
		// A direct margin change takes priority over a running animation and cancels it first.
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
			mHeaderAnimator = null;
		}
		applyHeaderTop(top);
	}

	private void applyHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = top;
		// Setting the params requests a new layout, so the content below moves with the header.
		mHeaderView.setLayoutParams(lp);
	}

	private void animateHeaderTo(int top) {
		if (mHeaderView == null) {
			return;
		}
		// Cancels any running animation, so the new one starts from the current margin and the old
		// updates stop.
		setHeaderTop(getHeaderTop());
		mHeaderAnimator = ValueAnimator.ofInt(getHeaderTop(), top);
		// Fixed 200 ms, whatever the distance.
		mHeaderAnimator.setDuration(200);
		mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Uses applyHeaderTop, because setHeaderTop would cancel this very animator.
				applyHeaderTop((Integer) animation.getAnimatedValue());
			}
		});
		mHeaderAnimator.start();
	}
}
