/*
 * A clickable row with an icon and up to two text lines, inflated from view_message and configured
 * from the MessageView XML attributes. Setup reads all the attributes, binds and colours the text
 * views, and sets whichever icon and texts were supplied. It hides the second line when no
 * message2 is given, recycles the attributes, and then registers the row as its own click handler.
 * External code listens through setOnMessageClickListener and reads or edits the lines through the
 * returned TextViews.
 */
package com.zalnetec.yili.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetec.yili.R;

public class MessageView extends RelativeLayout implements View.OnClickListener {

	private ImageView mIvIcon;
	private TextView mTvMessage1;
	private TextView mTvMessage2;

	private OnClickListener mListener;

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.view_message,
				this, true);
		init(context.obtainStyledAttributes(attrs, R.styleable.MessageView));
	}

	private void init(TypedArray typedArray) {
		Drawable icon = typedArray.getDrawable(R.styleable.MessageView_messageView_icon);
		String message1 = typedArray.getString(R.styleable.MessageView_messageView_message1);
		String message2 = typedArray.getString(R.styleable.MessageView_messageView_message2);
		// Text colours default to base_color when the attribute is missing.
		int color1 = typedArray.getColor(R.styleable.MessageView_messageView_message1_text_color, getContext().getResources().getColor(R.color.base_color));
		int color2 = typedArray.getColor(R.styleable.MessageView_messageView_message2_text_color, getContext().getResources().getColor(R.color.base_color));

		mIvIcon = (ImageView) findViewById(R.id.iv_message);
		mTvMessage1 = (TextView) findViewById(R.id.tv_message1);
		mTvMessage1.setTextColor(color1);
		mTvMessage2 = (TextView) findViewById(R.id.tv_message2);
		mTvMessage2.setTextColor(color2);

		if (icon != null)
			mIvIcon.setImageDrawable(icon);
		if (message1 != null)
			mTvMessage1.setText(message1);
		if (message2 != null) {
			mTvMessage2.setText(message2);
			mTvMessage2.setVisibility(VISIBLE);
		} else {
			mTvMessage2.setVisibility(View.GONE);
		}

		if (typedArray != null)
			typedArray.recycle();

		setClickable(true);
		this.setOnClickListener(this);
	}

	public TextView getMessageInstance() {
		return mTvMessage1;
	}

	public TextView getMessage2Instance() {
		return mTvMessage2;
	}

	public boolean hasMessage1() {
		String message = mTvMessage1.getText().toString();
		return !TextUtils.isEmpty(message.trim());
	}

	public boolean hasMessage2() {
		boolean hasText = false;

		// This counts only when the line is visible and holds non-space text. For example, a
		// visible line of three spaces returns false.
		if (mTvMessage2.getVisibility() == View.VISIBLE) {
			String message = mTvMessage2.getText().toString();
			if (!TextUtils.isEmpty(message.trim()))
				hasText = true;
		}

		return hasText;
	}

	public void setOnMessageClickListener(OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View view) {
		// A click does nothing until a listener is set. The view passed on is this row.
		if (mListener != null)
			mListener.onClick(view);
	}

}
