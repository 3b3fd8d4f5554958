/*
 * Loading dialog that shows a message. setMessage can be called before or after the view exists:
 * the text is stored and applied in processLogic, or applied at once if the view is ready.
 */
package com.zalnetec.yili.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetec.yili.R;

/**
 * 加载中对话框
 */
public class PorgressDialog extends BaseDialog {

	private TextView tvMessage;
	private String message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.view_loading, container, false);
		return mContentView;
	}

	@Override
	protected void getExtraParams() {
	}

	@Override
	protected void initComponents(View view) {
		tvMessage = (TextView) view.findViewById(R.id.define_porgress_tvMessage);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
		// Applies a message set before the view existed.
		tvMessage.setText(message);
	}

	public void setMessage(String message) {
		this.message = message;
		// tvMessage stays null until initComponents runs.
		if (tvMessage != null) {
			tvMessage.setText(message);
		}
	}
}
