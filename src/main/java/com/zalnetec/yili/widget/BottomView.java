/*
 * Builds a horizontal bar of five image tabs by inflating the view_bottom layout into itself, then
 * turns taps on them into position callbacks. The constructor inflates and wires everything in one
 * pass, so the tab ImageViews and their click handlers exist as soon as the view is created from
 * XML. One optional listener, which can be set at any time afterwards, receives the tapped
 * ImageView and its zero-based index. Taps made before a listener is set are dropped.
 */
package com.zalnetec.yili.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnetec.yili.R;

/**
 * 底部导航栏
 * */
public class BottomView extends LinearLayout {
	private LayoutInflater mInflater;

	private View rootViewGroup;
	private ImageView item1,item2,item3,item4,item5;
	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.HORIZONTAL);
		initView();
	}

	private void initView() {
		mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its root layout params are not applied. The
		// explicit params added next make it fill the width and wrap its height.
		rootViewGroup = mInflater.inflate(R.layout.view_bottom, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		addView(rootViewGroup, lp);

		item1 = (ImageView) rootViewGroup.findViewById(R.id.iv_tabbar_item_1);
		item2= (ImageView) rootViewGroup.findViewById(R.id.iv_tabbar_item_2);
		item3= (ImageView) rootViewGroup.findViewById(R.id.iv_tabbar_item_3);
		item4= (ImageView) rootViewGroup.findViewById(R.id.iv_tabbar_item_4);
		item5= (ImageView) rootViewGroup.findViewById(R.id.iv_tabbar_item_5);
		// This must run after the five lookups, because it calls setOnClickListener on each item
		// field, and those fields would be null before.
		addListener();
	}

	private void addListener() {
		item1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler reads the listener field at tap time, so a listener set or replaced
				// after construction takes effect. The index passed is fixed per tab; for example,
				// item3 reports 2.
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(item1, 0);
				}
			}
		});
		item2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(item2, 1);
				}
			}
		});
		item3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(item3, 2);
				}
			}
		});
		item4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(item4, 3);
				}
			}
		});
		item5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(item5, 4);
				}
			}
		});
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
