/*
 * Fragment that only inflates the sports_fragment layout into mContentView; its parameter and
 * component hooks do nothing.
 */
package com.zalnetec.yili.ui.sports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetec.yili.R;
import com.zalnetec.yili.ui.BaseFragment;

/**
 * 运动的主页面
 */
@Deprecated
public class SportsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the container adds the returned view itself.
		mContentView = inflater.inflate(R.layout.sports_fragment, container,
				false);
		return mContentView;
	}

	@Override
	protected void getExtraParams() {
		
	}

	@Override
	protected void initComponents(View view) {
		
	}
}
