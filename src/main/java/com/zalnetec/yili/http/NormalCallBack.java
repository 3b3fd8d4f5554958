/*
 * Callback for NORMAL and WEATHER requests: subclasses must handle the single-object result and
 * failures, while the list onSuccess does nothing.
 */
package com.zalnetec.yili.http;

import android.content.Context;

import java.util.List;

public abstract class NormalCallBack<T> extends AbsDataCallback<T> {

	public NormalCallBack(Context context) {
		super(context);
	}

	@Override
	public void onSuccess(List<T> response) {
	}

	@Override
	public abstract void onSuccess(T response);

	@Override
	public abstract void onFailure(String errMsg, Throwable e);

}
