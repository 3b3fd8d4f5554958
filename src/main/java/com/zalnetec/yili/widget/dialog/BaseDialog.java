/*
 * Base DialogFragment that sets a no-title style, runs four subclass hooks once the view exists,
 * and forwards dismissal to an optional listener.
 */
package com.zalnetec.yili.widget.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zalnetec.yili.R;

/**
 * 对话框基类：视图创建后依次调用 getExtraParams → initComponents → setListener → processLogic
 */
public abstract class BaseDialog extends DialogFragment {

	/** 对话框关闭时的回调 */
	public interface DismissListener {
		void dismiss();
	}

	protected View mContentView;

	private DismissListener mDismissListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle takes effect only if it is called before the dialog is created, which is why it
		// is done in onCreate.
		setStyle(STYLE_NO_TITLE, R.style.MyDialogStyle);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Subclasses attach listeners in setListener to views found in initComponents, so these
		// calls must stay in this order.
		getExtraParams();
		initComponents(view);
		setListener();
		processLogic();
	}

	protected abstract void getExtraParams();

	protected abstract void initComponents(View view);

	protected abstract void setListener();

	protected abstract void processLogic();

	/** 已有的参数，没有时返回新的Bundle（不会设置给对话框） */
	protected Bundle buildArguments() {
		Bundle bundle = getArguments();
		// A new Bundle is not attached to the fragment; the caller has to pass it to setArguments
		// for it to be kept.
		return bundle != null ? bundle : new Bundle();
	}

	public void setDismissListener(DismissListener listener) {
		mDismissListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Called on every dismissal, after the framework's own handling.
		super.onDismiss(dialog);
		if (mDismissListener != null) {
			mDismissListener.dismiss();
		}
	}
}
