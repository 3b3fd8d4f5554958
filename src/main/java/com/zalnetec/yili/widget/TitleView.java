/*
 * Hosts view_title, a bar with left, centre and right slots, each a LinearLayout wrapping a
 * TextView. Every setter that fills a slot also makes that slot visible, so slots a screen never
 * uses keep the visibility the layout gives them. A side slot shows either text or an image: the
 * text setters clear the background, and the image setters clear the text and use the background
 * instead.
 */
package com.zalnetec.yili.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetec.yili.R;

/**
 * 顶部导航栏
 * */
public class TitleView extends RelativeLayout {
	private LayoutInflater mInflater;

	private RelativeLayout rootViewGroup;
	private TextView tvRight,tvLeft,tvContent;
	private LinearLayout llLeft, llRight,llContent;
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, so the explicit params set next decide its
		// size: it fills this view and is centred in it.
		rootViewGroup = (RelativeLayout) mInflater.inflate(R.layout.view_title, null);
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootViewGroup.setLayoutParams(lp);
		addView(rootViewGroup);
		
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvContent= (TextView) findViewById(R.id.tv_content);
		llRight = (LinearLayout) findViewById(R.id.ll_right);
		llLeft = (LinearLayout) findViewById(R.id.ll_left);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
	}

	public void setOnRightClickListener(OnClickListener rClickListener)
	{
		llRight.setVisibility(View.VISIBLE);
		// Attaching a listener also reveals the slot, even if it has no text or image yet.
		tvRight.setOnClickListener(rClickListener);
	}
	
	public void setOnLeftClickListener(OnClickListener lClickListener)
	{
		llLeft.setVisibility(View.VISIBLE);
		tvLeft.setOnClickListener(lClickListener);
	}
	
	@SuppressLint("NewApi")
	public void setRightTxt(String txt)
	{
		// Null or empty text is ignored and leaves the slot as it was.
		if(!TextUtils.isEmpty(txt)){
			tvRight.setBackgroundDrawable(null);
			tvRight.setText(txt);
			llRight.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("NewApi")
	public void setLeftTxt(String txt)
	{
		if(!TextUtils.isEmpty(txt)){
			tvLeft.setBackground(null);
			tvLeft.setText(txt);
			llLeft.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRightImg(int resId)
	{
		// Zero and negative ids are ignored; 0 is the value Android uses for no resource.
		if(resId>0){
			tvRight.setText("");
			tvRight.setBackgroundResource(resId);
			llRight.setVisibility(View.VISIBLE);
		}
	}
	
	public void setLeftImg(int resId)
	{
		if(resId>0){
			tvLeft.setText("");
			tvLeft.setBackgroundResource(resId);
			llLeft.setVisibility(View.VISIBLE);
		}
	}
	
	public void setContent(String txt)
	{
		tvContent.setText(txt);
		llContent.setVisibility(View.VISIBLE);
	}
}
