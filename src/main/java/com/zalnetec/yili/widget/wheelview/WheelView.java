/*
 * A vertical wheel picker that keeps its scroll position mPos in pixels, where item i is centred
 * when mPos equals i times mUnitHeight. A drag moves mPos directly. A fling, or a tap above or
 * below the centre, hands the motion to an OverScroller, and computeScroll reads it each frame.
 * Whenever the rounded index changes, selecting is called. When motion stops, settle snaps to the
 * exact item and calls endSelect once for that touch or animated scroll, as marked by mMoving.
 */
package com.zalnetec.yili.widget.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.zalnetec.yili.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：拖动或甩动后停在最近的一项上，中间一项为选中项。
 */
public class WheelView extends View {

	/** 选择回调：selecting 在滚动中选中项改变时调用，endSelect 在停稳后调用 */
	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	private final ArrayList<String> mData = new ArrayList<String>();
	/**
	 * Always clamped to 0..size-1, and 0 when the list is empty.
	 */
	private int mSelected;
	/** 当前滚动位置（像素），0 对应第一项居中 */
	private float mPos;

	private int mNormalColor, mSelectedColor, mLineColor;
	private float mNormalSize, mSelectedSize, mUnitHeight, mLineHeight, mMaskHeight;
	private int mItemNumber;
	private boolean mEnable;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop, mMinFling, mMaxFling;
	private float mDownY, mLastY;
	/**
	 * mTouching stops computeScroll from settling while a finger is still down, even if a fling
	 * was interrupted with mMoving still set.
	 */
	private boolean mDragging, mTouching;
	/** 是否有一次由触摸引起、尚未结束的滚动 */
	private boolean mMoving;

	private OnSelectListener mListener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		float sp = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
		mNormalColor = a.getColor(R.styleable.WheelView_normalTextColor, getResources().getColor(R.color.wheel_base_color));
		mNormalSize = a.getDimension(R.styleable.WheelView_normalTextSize, 16 * sp);
		mSelectedColor = a.getColor(R.styleable.WheelView_selectedTextColor, getResources().getColor(R.color.wheel_select_color));
		mSelectedSize = a.getDimension(R.styleable.WheelView_selectedTextSize, 20 * sp);
		mUnitHeight = a.getDimension(R.styleable.WheelView_unitHight, 40 * dp);
		// At least one row, so the measured height is never only padding.
		mItemNumber = Math.max(1, a.getInt(R.styleable.WheelView_itemNumber, 5));
		mLineColor = a.getColor(R.styleable.WheelView_lineColor, getResources().getColor(R.color.wheel_shallow_red));
		mLineHeight = a.getDimension(R.styleable.WheelView_lineHeight, 1 * dp);
		mMaskHeight = a.getDimension(R.styleable.WheelView_maskHight, mUnitHeight);
		mEnable = a.getBoolean(R.styleable.WheelView_isEnable, true);
		a.recycle();

		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(mLineColor);
		mScroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
	}

	public void setData(List<String> data) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		// jumpTo clears mMoving, so replacing the data calls neither selecting nor endSelect.
		jumpTo(0);
		requestLayout();
	}

	/** 显示中替换数据，选中项保持在原位置（超出时取最后一项） */
	public void resetData(List<String> data) {
		int old = mSelected;
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		// The old index is clamped to the new size: index 7 with 5 new items becomes 4.
		jumpTo(old);
		requestLayout();
	}

	public void setDefault(int index) {
		jumpTo(index);
	}

	public String getSelectedText() {
		return mSelected < mData.size() ? mData.get(mSelected) : "";
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	private void jumpTo(int index) {
		// Clearing the scroller and mMoving together keeps a later settle from reporting endSelect
		// for a scroll that was cut off.
		mScroller.forceFinished(true);
		mMoving = false;
		// With no data, min gives -1 and max turns it into 0.
		mSelected = Math.max(0, Math.min(index, mData.size() - 1));
		mPos = mSelected * mUnitHeight;
		invalidate();
	}

	private float maxPos() {
		// 0 for an empty or one-item list, so that list cannot scroll.
		return Math.max(0, mData.size() - 1) * mUnitHeight;
	}

	/** 根据 mPos 更新选中项，改变时回调 selecting */
	private void updateSelected() {
		// With unit 40, mPos 59 gives 1.475, which rounds to 1, and mPos 61 gives 2.
		int index = Math.round(mPos / mUnitHeight);
		index = Math.max(0, Math.min(index, mData.size() - 1));
		if (index != mSelected) {
			mSelected = index;
			if (mListener != null) {
				mListener.selecting(mSelected, getSelectedText());
			}
		}
	}

	/** 平滑滚到某项 */
	private void scrollToItem(int index) {
		index = Math.max(0, Math.min(index, mData.size() - 1));
		int from = Math.round(mPos);
		// The scroller works in whole pixels over 250 ms. With mPos 61, index 2 and unit 40, it
		// runs from 61 by 19 to 80.
		mScroller.startScroll(0, from, 0, Math.round(index * mUnitHeight) - from, 250);
		// Marks the animation so that settle reports endSelect when it ends.
		mMoving = true;
		invalidate();
	}

	private void settle() {
		if (mData.isEmpty()) {
			return;
		}
		updateSelected();
		// The tolerance absorbs the scroller's whole-pixel rounding. With unit 40.5 and index 1,
		// the target rounds to 41, which is 0.5 off, so mPos snaps instead of scrolling again
		// forever.
		if (Math.abs(mPos - mSelected * mUnitHeight) > 0.5f) {
			scrollToItem(mSelected);
		} else {
			mPos = mSelected * mUnitHeight;
			invalidate();
			if (mMoving) {
				mMoving = false;
				if (mListener != null) {
					mListener.endSelect(mSelected, getSelectedText());
				}
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Fling overshoot is clamped into 0..maxPos before the index is recomputed.
			mPos = Math.max(0, Math.min(mScroller.getCurrY(), maxPos()));
			updateSelected();
			invalidate();
			if (mScroller.isFinished()) {
				settle();
			}
		} else if (mMoving && !mTouching) {
			settle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false declines the whole gesture, so no later events of it arrive.
		if (!mEnable || mData.isEmpty() || !isEnabled()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any running fling or snap at its current position.
			mScroller.forceFinished(true);
			mDownY = mLastY = y;
			mDragging = false;
			mTouching = true;
			// Keeps scrolling parents from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts only after the slop is passed. Smaller moves end as a tap.
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
				mMoving = true;
			}
			if (mDragging) {
				// mPos moves against the finger. With mPos 80 and the finger 20 px lower, it
				// becomes 60, which shows earlier items.
				mPos = Math.max(0, Math.min(mPos - (y - mLastY), maxPos()));
				updateSelected();
				invalidate();
			}
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			mTouching = false;
			if (mDragging) {
				// Velocity is in pixels per second, capped at the system maximum.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				int vy = (int) mVelocityTracker.getYVelocity();
				mDragging = false;
				if (Math.abs(vy) > mMinFling) {
					// The velocity is negated for the same reason as the drag, and the fling is
					// bounded to 0..maxPos.
					mScroller.fling(0, Math.round(mPos), 0, -vy, 0, 0, 0, Math.round(maxPos()));
					invalidate();
				} else {
					settle();
				}
			} else {
				// 点击上下方的项时滚到该项
				int offset = Math.round((y - getHeight() / 2f) / mUnitHeight);
				if (offset != 0) {
					scrollToItem(mSelected + offset);
				} else {
					settle();
				}
				performClick();
			}
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mTouching = false;
			recycleTracker();
			settle();
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * A tracker is obtained per gesture and released on up or cancel.
	 */
	private void recycleTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Widths are measured at the selected size, the largest one drawn, with one unit height of
		// room on each side.
		mTextPaint.setTextSize(mSelectedSize);
		float textWidth = 0;
		for (String s : mData) {
			textWidth = Math.max(textWidth, mTextPaint.measureText(s));
		}
		int w = (int) (textWidth + 2 * mUnitHeight) + getPaddingLeft() + getPaddingRight();
		int h = (int) (mItemNumber * mUnitHeight) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float half = mUnitHeight / 2f;
		if (mLineHeight > 0) {
			canvas.drawRect(0, centerY - half - mLineHeight, getWidth(), centerY - half, mLinePaint);
			canvas.drawRect(0, centerY + half, getWidth(), centerY + half + mLineHeight, mLinePaint);
		}
		if (mData.isEmpty()) {
			return;
		}
		// One extra row on each side covers partly visible items. The int cast truncates toward
		// zero, and the bounds are clamped to the list.
		int first = Math.max(0, (int) ((mPos - centerY) / mUnitHeight) - 1);
		int last = Math.min(mData.size() - 1, (int) ((mPos + centerY) / mUnitHeight) + 1);
		for (int i = first; i <= last; i++) {
			// With centerY 100, unit 40 and mPos 40, item 2 lands at 100 + 80 - 40 = 140.
			float itemY = centerY + i * mUnitHeight - mPos;
			float dist = Math.abs(itemY - centerY);
			// 越靠近中间字越大，并过渡到选中颜色
			float f = Math.max(0, 1 - dist / mUnitHeight);
			mTextPaint.setTextSize(mNormalSize + (mSelectedSize - mNormalSize) * f);
			int color = blend(mNormalColor, mSelectedColor, f);
			// 上下边缘 maskHight 范围内逐渐变淡
			float edge = Math.min(itemY, getHeight() - itemY);
			float alpha = mMaskHeight > 0 ? Math.max(0, Math.min(1, edge / mMaskHeight)) : 1;
			mTextPaint.setColor(color);
			// The fade never goes below 20% of the colour's alpha. A mask height of 0 turns the
			// fade off.
			mTextPaint.setAlpha((int) (Color.alpha(color) * (0.2f + 0.8f * alpha)));
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// Shifting by half of ascent plus descent centres the glyphs vertically on itemY.
			canvas.drawText(mData.get(i), centerX, itemY - (fm.ascent + fm.descent) / 2, mTextPaint);
		}
	}

	/**
	 * Linear interpolation on each ARGB channel, truncated: f 0 gives from, f 1 gives to.
	 */
	private static int blend(int from, int to, float f) {
		return Color.argb((int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
				(int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
				(int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
				(int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
	}
}
