/*
 * Wraps an icon and a text field inflated from view_input, configures them from the InputView XML
 * attributes and exposes plain text accessors. The icon is replaced only when the attribute
 * supplies a drawable; otherwise the layout's own image stays.
 */
package com.zalnetec.yili.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnetec.yili.R;

public class InputView extends RelativeLayout {

	private ImageView mIvIcon;
	private EditText mEdtInput;

	public InputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.view_input, this,
				true);
		init(context.obtainStyledAttributes(attrs, R.styleable.InputView));
	}

	private void init(TypedArray typedArray) {
		Drawable icon = typedArray.getDrawable(R.styleable.InputView_input_view_icon);

		// This defaults to false, so the field keeps its layout input type unless the attribute
		// asks for a password. A later call to setInputType can override either case.
		boolean isPassword = typedArray.getBoolean(R.styleable.InputView_input_view_isPassword, false);

		mIvIcon = (ImageView) findViewById(R.id.iv_message);
		mEdtInput = (EditText) findViewById(R.id.edt_input);

		if (icon != null)
			mIvIcon.setImageDrawable(icon);

		if(isPassword)
		{
			mEdtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		if (typedArray != null)
			typedArray.recycle();
	}

	public void setInputType(int type)
	{
		mEdtInput.setInputType(type);
	}
	public void setHint(String text)
	{
		mEdtInput.setHint(text);
	}
	public void setText(String text)
	{
		mEdtInput.setText(text);
	}
	
	public String getText()
	{
		// Converts the field's Editable to a String, so callers get a snapshot of the text at the
		// time of the call.
		return mEdtInput.getText().toString();
	}
}
