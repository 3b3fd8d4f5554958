/*
 * Toggle switch drawn entirely in onDraw. A rounded track's color is blended between the off and
 * on colors by mProgress, and a round thumb slides across the track by the same fraction.
 * setChecked, which CompoundButton's click toggling calls, animates mProgress when the view is
 * attached and laid out, and jumps straight to the end value otherwise.
 */
package com.zalnetec.yili.widget.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.zalnetec.yili.R;

/**
 * 开关按钮：圆角轨道加圆形滑块，点击切换，开/关颜色不同。
 */
public class SwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mOnColor, mOffColor, mThumbColor, mThumbPressedColor;
	private float mThumbMargin, mRadius, mDp;
	private int mVelocity;
	/** 0 = 关，1 = 开 */
	private float mProgress;
	private ValueAnimator mAnimator;
	/**
	 * False while the super constructor runs, so any setChecked call made then only changes the
	 * checked state.
	 */
	private boolean mReady;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDp = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		mOnColor = a.getColor(R.styleable.SwitchButton_onColor, getResources().getColor(R.color.base_color));
		mOffColor = a.getColor(R.styleable.SwitchButton_offColor, getResources().getColor(R.color.check_off_color));
		mThumbColor = a.getColor(R.styleable.SwitchButton_thumbColor, Color.WHITE);
		mThumbPressedColor = a.getColor(R.styleable.SwitchButton_thumbPressedColor, 0xFFEEEEEE);
		mThumbMargin = a.getDimension(R.styleable.SwitchButton_thumb_margin, 2 * mDp);
		// -1 means use half the track height, which gives fully rounded ends.
		mRadius = a.getDimension(R.styleable.SwitchButton_radius, -1);
		// animationVelocity：滑块每帧（16ms）移动的 dp 数
		mVelocity = Math.max(1, a.getInt(R.styleable.SwitchButton_animationVelocity, 3));
		// Defaults to whatever checked state the super constructor left.
		boolean checked = a.getBoolean(R.styleable.SwitchButton_checked, isChecked());
		a.recycle();
		mReady = true;
		setClickable(true);
		setFocusable(true);
		// super.setChecked skips the animation path; the next line sets mProgress directly to
		// match.
		super.setChecked(checked);
		mProgress = checked ? 1 : 0;
	}

	@Override
	public void setChecked(boolean checked) {
		// Worked out before super changes the state.
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (!mReady) {
			return;
		}
		float target = checked ? 1 : 0;
		if (mAnimator != null) {
			// Cancelling first lets a new animation start from the current mid-way mProgress.
			mAnimator.cancel();
		}
		// An unchanged state, a detached view or one not yet laid out snaps to the end value
		// instead of animating.
		if (!changed || getWindowToken() == null || getWidth() == 0) {
			mProgress = target;
			invalidate();
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mProgress, target);
		// The thumb travels width minus height in pixels. At density 2, width 96 and height 56
		// give 40px; velocity 3 gives 6px per 16ms frame, so the animation lasts 40/6*16 ≈ 106ms.
		float travel = Math.abs(target - mProgress) * Math.max(0, getWidth() - getHeight());
		mAnimator.setDuration((long) (travel / (mVelocity * mDp) * 16));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default size is 48×28 times the density plus padding; resolveSize honors exact and
		// at-most specs.
		int w = (int) (48 * mDp) + getPaddingLeft() + getPaddingRight();
		int h = (int) (28 * mDp) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft(), top = getPaddingTop();
		float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
		float h = bottom - top;
		// Any radius is clamped to half the height.
		float r = mRadius >= 0 ? Math.min(mRadius, h / 2) : h / 2;
		// 轨道颜色在关/开颜色之间过渡
		mPaint.setColor(blend(mOffColor, mOnColor, mProgress));
		mRect.set(left, top, right, bottom);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		float size = h - 2 * mThumbMargin;
		// The thumb is a square of side h - 2m: at progress 0 its left edge is at left + m, and at
		// progress 1 its right edge is at right - m.
		float thumbLeft = left + mThumbMargin + (right - left - 2 * mThumbMargin - size) * mProgress;
		// The thumb's corner radius is reduced by the margin so its rounding follows the track's.
		float thumbR = Math.max(0, r - mThumbMargin);
		mRect.set(thumbLeft, top + mThumbMargin, thumbLeft + size, bottom - mThumbMargin);
		mPaint.setColor(isPressed() ? mThumbPressedColor : mThumbColor);
		canvas.drawRoundRect(mRect, thumbR, thumbR, mPaint);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws on pressed-state changes, so the thumb switches to the pressed color.
		invalidate();
	}

	private static int blend(int from, int to, float f) {
		// Linear interpolation of each channel. f=0 gives from, f=1 gives to, and f=0.5 between
		// channel values 0 and 200 gives 100.
		return Color.argb((int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
				(int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
				(int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
				(int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
	}
}
