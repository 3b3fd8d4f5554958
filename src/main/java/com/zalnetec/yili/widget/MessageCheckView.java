/*
 * A clickable row with a background image, an icon, up to two text lines and a SwitchButton,
 * inflated from view_message_checkview and styled from the MessageView attributes. After setup the
 * row handles its own clicks and passes them to an optional external listener. The switch is
 * driven separately: setCheck sets its state from an integer flag, and setOnCheckedChangeListener
 * forwards switch changes. The row's click handler never touches the switch.
 */
package com.zalnetec.yili.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetec.yili.R;
import com.zalnetec.yili.widget.switchbutton.SwitchButton;

public class MessageCheckView extends RelativeLayout implements View.OnClickListener {

	private ImageView mIvBg;
	private ImageView mIvIcon;
	private TextView mTvMessage1;
	private TextView mTvMessage2;
	private SwitchButton mStbCheck;
	
	private OnClickListener mListener;

	public MessageCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.view_message_checkview,
				this, true);
		init(context.obtainStyledAttributes(attrs, R.styleable.MessageView));
	}

	private void init(TypedArray typedArray) {
		Drawable icon = typedArray.getDrawable(R.styleable.MessageView_messageView_icon);
		String message1 = typedArray.getString(R.styleable.MessageView_messageView_message1);
		String message2 = typedArray.getString(R.styleable.MessageView_messageView_message2);
		// Both text colours default to base_color when they are not given in XML.
		int color1 = typedArray.getColor(R.styleable.MessageView_messageView_message1_text_color, getContext().getResources().getColor(R.color.base_color));
		int color2 = typedArray.getColor(R.styleable.MessageView_messageView_message2_text_color, getContext().getResources().getColor(R.color.base_color));

		mIvBg = (ImageView) findViewById(R.id.iv_bg);
		mIvIcon = (ImageView) findViewById(R.id.iv_message);
		mStbCheck = (SwitchButton) findViewById(R.id.stb_check);
		mTvMessage1 = (TextView) findViewById(R.id.tv_message1);
		mTvMessage1.setTextColor(color1);
		mTvMessage2 = (TextView) findViewById(R.id.tv_message2);
		mTvMessage2.setTextColor(color2);

		if (icon != null)
			mIvIcon.setImageDrawable(icon);
		if (message1 != null)
			mTvMessage1.setText(message1);
		// Without a message2 attribute the second line is hidden. hasMessage2 then returns false
		// whatever text the line later receives, unless the line is made visible.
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
	
	public TextView getMessageInstance() {
		return mTvMessage1;
	}

	public TextView getMessage2Instance() {
		return mTvMessage2;
	}

	public boolean hasMessage1() {
		String message = mTvMessage1.getText().toString();
		// Text made only of whitespace counts as no message.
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
		if (mListener != null)
			mListener.onClick(view);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener){
		// A null listener is ignored rather than clearing the switch's current listener, so once a
		// listener is set it cannot be removed through this method.
		if(onCheckedChangeListener != null){
			mStbCheck.setOnCheckedChangeListener(onCheckedChangeListener);
		}
	}
	
	public void setCheck(int checked){
		// Only the value 1 checks the switch; 0, 2 or any other value unchecks it.
		if(checked==1){
			mStbCheck.setChecked(true);
		}else{
			mStbCheck.setChecked(false);
		}
	}
	
}
