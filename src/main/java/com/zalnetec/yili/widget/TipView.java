/*
 * Shows an icon beside a value text, inflated from view_tip, with the icon optionally set from the
 * tipView_icon attribute. Later callers can replace the value text or the icon.
 */
package com.zalnetec.yili.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetec.yili.R;

public class TipView extends LinearLayout {

	private ImageView mIcon;
	private TextView mTvTipVal;

	public TipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.view_tip, this, true);
		init(getContext().obtainStyledAttributes(attrs,R.styleable.TipView));
	}

	private void init(TypedArray typedArray) {
		Drawable icon = typedArray.getDrawable(R.styleable.TipView_tipView_icon);
		// The drawable is read before the attributes are recycled, so it stays usable afterwards.
		// A missing attribute leaves the layout's own icon in place.
		typedArray.recycle();
		mIcon = (ImageView) findViewById(R.id.iv_tipIcon);
		mTvTipVal = (TextView) findViewById(R.id.tv_tipValus);
		
		if(icon != null)
			mIcon.setImageDrawable(icon);
	}
	
	public void setTip(String text)
	{
		mTvTipVal.setText(text);
	}
	
	public void setIcon(Drawable drawable)
	{
		mIcon.setImageDrawable(drawable);
	}
}
