/*
 * Groups three TipView children and a sensitivity text line from view_tip_summary into one panel,
 * with one setter for each. The children are looked up once in the constructor, so the layout must
 * contain those ids with matching types. Each setter simply passes its text to its child.
 */
package com.zalnetec.yili.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetec.yili.R;

public class TipSummary extends RelativeLayout {

	private TipView tipViewDressed;
	private TipView tipViewMake;
	private TipView tipViewRemaining;
	private TextView tvSensitivity;
	
	public TipSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.view_tip_summary, this, true);
		init();
	}

	private void init() {
		tipViewDressed = (TipView)findViewById(R.id.tipView_dressed);
		tipViewMake = (TipView)findViewById(R.id.tipView_make);
		tipViewRemaining = (TipView)findViewById(R.id.tipView_remaining);
		tvSensitivity = (TextView)findViewById(R.id.tv_sensitivity);
	}

	public void setDressedTip(String text) {
		tipViewDressed.setTip(text);
	}

	public void setMakeTip(String text) {
		tipViewMake.setTip(text);
	}

	public void setRemainingTip(String text) {
		tipViewRemaining.setTip(text);
	}

	public void setSensitivityTip(String text)  {
		tvSensitivity.setText(text);
	}
}
