package com.zalnetec.yili.widget.caldroid.roomoramsCaldroid;

import android.view.View;

import java.util.Date;

/**
 * 日历回调
 */
public abstract class CaldroidListener {

	/** 点击某天，date为当地零点 */
	public abstract void onSelectDate(Date date, View view);

	/** 显示的月份变化（包括第一次显示），month从1开始 */
	public void onChangeMonth(int month, int year) {
	}

	/** 长按某天 */
	public void onLongClickDate(Date date, View view) {
	}

	/** 日历视图创建完成 */
	public void onCaldroidViewCreated() {
	}
}
