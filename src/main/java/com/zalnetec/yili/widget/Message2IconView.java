/*
 * A clickable row with a background image, two icons and up to two text lines, inflated from
 * view_message_2icon and filled from the shared MessageView attribute set. Initialisation reads
 * every attribute first, looks up the child views, and applies the colours and values. It then
 * recycles the attributes and makes the whole row clickable, with the row itself as its click
 * handler. Clicks on the row are forwarded to an optional external listener, so callers never
 * replace the row's own handler. Setters let code swap the background and icons, or show and hide
 * the second icon, after inflation.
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

public class Message2IconView extends RelativeLayout implements View.OnClickListener {

	private ImageView mIvBg;
	private ImageView mIvIcon;
	private ImageView mIvIcon2;
	private TextView mTvMessage1;
	private TextView mTvMessage2;

	private OnClickListener mListener;

	public Message2IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.view_message_2icon,
				this, true);
		init(context.obtainStyledAttributes(attrs, R.styleable.MessageView));
	}

	private void init(TypedArray typedArray) {
		Drawable icon = typedArray.getDrawable(R.styleable.MessageView_messageView_icon);
		Drawable icon2 = typedArray.getDrawable(R.styleable.MessageView_messageView_icon2);
		String message1 = typedArray.getString(R.styleable.MessageView_messageView_message1);
		String message2 = typedArray.getString(R.styleable.MessageView_messageView_message2);
		// Both text colours fall back to the app's base_color resource when the attribute is
		// absent.
		int color1 = typedArray.getColor(R.styleable.MessageView_messageView_message1_text_color, getContext().getResources().getColor(R.color.base_color));
		int color2 = typedArray.getColor(R.styleable.MessageView_messageView_message2_text_color, getContext().getResources().getColor(R.color.base_color));

		mIvBg = (ImageView) findViewById(R.id.iv_bg);
		mIvIcon = (ImageView) findViewById(R.id.iv_message);
		mIvIcon2 = (ImageView) findViewById(R.id.iv_message2);
		mTvMessage1 = (TextView) findViewById(R.id.tv_message1);
		mTvMessage1.setTextColor(color1);
		mTvMessage2 = (TextView) findViewById(R.id.tv_message2);
		mTvMessage2.setTextColor(color2);

		if (icon != null)
			mIvIcon.setImageDrawable(icon);
		if (icon2 != null)
			mIvIcon2.setImageDrawable(icon2);
		if (message1 != null)
			mTvMessage1.setText(message1);
		// The second line is shown only when its attribute exists. hasMessage2 relies on this
		// visibility, so a row built without message2 reports no second message, even if text is
		// later set through getMessage2Instance, until that view is made visible.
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
	
	public void setBackgroud(int resId)
	{
		mIvBg.setBackgroundResource(resId);
	}
	public void setIcon(int resId)
	{
		mIvIcon.setImageResource(resId);
	}
	
	public void setIcon2(int resId)
	{
		mIvIcon2.setImageResource(resId);
	}
	
	public void setIcon2Visiable()
	{
		mIvIcon2.setVisibility(View.VISIBLE);
	}
	
	public void setIcon2Gone()
	{
		mIvIcon2.setVisibility(View.GONE);
	}

	public TextView getMessageInstance() {
		return mTvMessage1;
	}

	public TextView getMessage2Instance() {
		return mTvMessage2;
	}

	public boolean hasMessage1() {
		String message = mTvMessage1.getText().toString();
		// The text is trimmed before testing, so a line holding only spaces counts as empty.
		return !TextUtils.isEmpty(message.trim());
	}

	public boolean hasMessage2() {
		boolean hasText = false;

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
		// The view passed on is the row itself, since this class is registered as the row's own
		// OnClickListener.
		if (mListener != null)
			mListener.onClick(view);
	}

}
