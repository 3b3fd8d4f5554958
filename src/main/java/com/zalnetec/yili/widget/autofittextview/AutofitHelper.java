/*
 * Shrinks a TextView's text size until its text fits the content width within the view's max line
 * count. The constructor reads the minimum size and precision from attributes and takes the view's
 * current size as the upper bound. It then registers a text watcher and a layout listener, and
 * both call refit. refit measures trial sizes through fits on a private paint copy and applies the
 * result through applySize. applySize raises mAdjusting while it sets the size, so onTextSizeSet
 * can ignore the resulting callback instead of treating it as a new upper bound.
 */
package com.zalnetec.yili.widget.autofittextview;

import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zalnetec.yili.R;

/**
 * 让 TextView 的字号自动缩小，使文字在宽度和最大行数内放得下。
 * 字号在 [minTextSize, 原字号] 之间二分查找，精度为 precision 像素。
 */
public class AutofitHelper {

	private final TextView mTextView;
	private final TextPaint mPaint = new TextPaint();
	private boolean mEnabled;
	private float mMinTextSize;
	private float mMaxTextSize;
	private float mPrecision;
	/**
	 * True only during applySize's own setTextSize call; onTextSizeSet checks it to tell its own
	 * size changes from a caller's.
	 */
	private boolean mAdjusting;

	AutofitHelper(TextView textView, AttributeSet attrs) {
		mTextView = textView;
		float sp = textView.getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = textView.getContext().obtainStyledAttributes(attrs, R.styleable.AutofitTextView);
		mEnabled = a.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
		// The default minimum is 8 times scaledDensity, so it follows the user's font scale.
		mMinTextSize = a.getDimension(R.styleable.AutofitTextView_minTextSize, 8 * sp);
		mPrecision = a.getFloat(R.styleable.AutofitTextView_precision, 0.5f);
		a.recycle();
		mMaxTextSize = textView.getTextSize();

		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refit();
			}
		});
		textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				// Only a width change triggers a refit, because fits depends on width and not on
				// height.
				if (r - l != or - ol) {
					refit();
				}
			}
		});
	}

	public AutofitHelper setEnabled(boolean enabled) {
		if (mEnabled != enabled) {
			mEnabled = enabled;
			if (enabled) {
				refit();
			} else {
				// Disabling puts back the upper-bound size instead of leaving the text shrunk.
				applySize(mMaxTextSize);
			}
		}
		return this;
	}

	/** 用户设置的字号作为上限（自身调整字号时不算） */
	void onTextSizeSet(float px) {
		if (!mAdjusting) {
			mMaxTextSize = px;
			refit();
		}
	}

	/** 重新计算并设置字号 */
	public void refit() {
		if (!mEnabled) {
			return;
		}
		int width = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
		if (width <= 0) {
			return;
		}
		CharSequence text = mTextView.getText();
		int maxLines = mTextView.getMaxLines();
		if (maxLines <= 0) {
			// A max line count of zero or less is treated as unlimited.
			maxLines = Integer.MAX_VALUE;
		}
		// Measures with a copy, so trial sizes never touch the paint the view draws with.
		mPaint.set(mTextView.getPaint());
		float size = mMaxTextSize;
		if (!fits(text, size, width, maxLines)) {
			// Binary search that keeps lo as the largest size tested to fit. With max 20, min 8
			// and precision 0.5: mid 14 fits so lo=14, mid 17 fails so hi=17, and so on until
			// hi-lo ≤ 0.5. Math.min keeps lo ≤ hi when the minimum is above the maximum. If
			// nothing fits, lo stays at the minimum.
			float lo = Math.min(mMinTextSize, mMaxTextSize), hi = mMaxTextSize;
			// The step is clamped to at least 0.1, so a zero or negative precision still ends the
			// loop.
			float step = Math.max(0.1f, mPrecision);
			while (hi - lo > step) {
				float mid = (lo + hi) / 2;
				if (fits(text, mid, width, maxLines)) {
					lo = mid;
				} else {
					hi = mid;
				}
			}
			size = lo;
		}
		applySize(size);
	}

	private boolean fits(CharSequence text, float size, int width, int maxLines) {
		mPaint.setTextSize(size);
		// With a single line there is no wrapping, so comparing the raw text width with the
		// available width is enough.
		if (maxLines == 1) {
			return mPaint.measureText(text, 0, text.length()) <= width;
		}
		// For several lines, the text is wrapped at this width and the resulting lines are
		// counted.
		StaticLayout layout = new StaticLayout(text, mPaint, width, Layout.Alignment.ALIGN_NORMAL,
				1f, 0f, true);
		return layout.getLineCount() <= maxLines;
	}

	private void applySize(float px) {
		// Differences under 0.01px are skipped, which avoids a needless setTextSize and relayout.
		if (Math.abs(mTextView.getTextSize() - px) < 0.01f) {
			return;
		}
		mAdjusting = true;
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		mAdjusting = false;
	}
}
