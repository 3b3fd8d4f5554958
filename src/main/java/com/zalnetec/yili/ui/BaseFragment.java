/*
 * Base Fragment that, once its view exists, runs the same four hooks as BaseActivity and passes
 * the view to initComponents; setListener and processLogic do nothing unless overridden. Fragment
 * switching and hiding are handed to the host activity's helpers.
 */
package com.zalnetec.yili.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import java.util.List;

/**
 * Fragment基类：视图创建后依次调用 getExtraParams → initComponents → setListener → processLogic
 */
public abstract class BaseFragment extends Fragment {

	protected View mContentView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Parameters come first, so the view setup that follows can use them.
		getExtraParams();
		initComponents(view);
		setListener();
		processLogic();
	}

	protected abstract void getExtraParams();

	protected abstract void initComponents(View view);

	protected void setListener() {
	}

	protected void processLogic() {
	}

	/** 已有的参数，没有时返回新的Bundle（不会设置给Fragment） */
	protected Bundle buildArguments() {
		Bundle bundle = getArguments();
		return bundle != null ? bundle : new Bundle();
	}

	/** 切换所在Activity的Fragment */
	protected Fragment switchFragment(int containerId, Fragment from, String toTag) {
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		return ((BaseActivity) getActivity()).switchFragment(containerId, from, toTag);
	}

	protected void hideAllFragment(List<String> tags) {
		((BaseActivity) getActivity()).hideAllFragment(tags);
	}
}
