/*
 * Base Activity that runs four subclass hooks in a fixed order after the layout is set, and shows
 * or hides fragments by tag, each call in a single transaction. A missing fragment is created from
 * its tag, so each tag doubles as the fragment's class name.
 */
package com.zalnetec.yili.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import java.util.List;

/**
 * Activity基类：子类在onCreate中设置布局，布局就绪后依次调用
 * getExtraParams → initComponents → setListener → processLogic
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Parameters are read before components are found, so initComponents and the later hooks
		// can already use them.
		getExtraParams();
		initComponents();
		setListener();
		processLogic();
	}

	/** 读取Intent传入的参数 */
	protected abstract void getExtraParams();

	/** 查找控件 */
	protected abstract void initComponents();

	/** 设置监听 */
	protected abstract void setListener();

	/** 业务逻辑 */
	protected abstract void processLogic();

	/**
	 * 在containerId中显示tag为toTag（类名）的Fragment，没有时创建，并隐藏from
	 *
	 * @return 显示的Fragment
	 */
	protected Fragment switchFragment(int containerId, Fragment from, String toTag) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment to = fm.findFragmentByTag(toTag);
		if (to == null) {
			// The tag must be a fully qualified Fragment class name, because instantiate loads the
			// class by it; a later call with the same tag finds and shows this instance instead of
			// creating another.
			to = Fragment.instantiate(this, toTag);
			ft.add(containerId, to, toTag);
		} else {
			ft.show(to);
		}
		// Skipped when from is the target, so switching to the fragment already shown leaves it
		// visible.
		if (from != null && from != to) {
			ft.hide(from);
		}
		ft.commit();
		return to;
	}

	/** 隐藏tags中已存在的Fragment */
	protected void hideAllFragment(List<String> tags) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (String tag : tags) {
			Fragment f = fm.findFragmentByTag(tag);
			if (f != null) {
				ft.hide(f);
			}
		}
		// Tags with no fragment are skipped; an empty list commits an empty transaction.
		ft.commit();
	}
}
