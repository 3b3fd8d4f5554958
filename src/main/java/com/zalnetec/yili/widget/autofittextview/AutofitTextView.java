/*
 * TextView that hands its sizing to AutofitHelper. It overrides setTextSize and setMaxLines so
 * that size and line-limit changes reach the helper.
 */
package com.zalnetec.yili.widget.autofittextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 字号自动缩小以适应宽度和最大行数的 TextView，具体由 {@link AutofitHelper} 完成。
 */
public class AutofitTextView extends TextView {

	private AutofitHelper mHelper;

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHelper = new AutofitHelper(this, attrs);
	}

	public AutofitHelper getAutofitHelper() {
		return mHelper;
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// mHelper is only assigned after super() returns, so calls made during construction skip
		// the helper. The resolved pixel size is passed on, not the unit and value.
		if (mHelper != null) {
			mHelper.onTextSizeSet(getTextSize());
		}
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		if (mHelper != null) {
			mHelper.refit();
		}
	}
}
