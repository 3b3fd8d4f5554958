/*
 * Callback for LIST requests: subclasses must handle the list result and failures, while the
 * single-object onSuccess does nothing.
 */
package com.zalnetec.yili.http;

import android.content.Context;

import java.util.List;

public abstract class ListCallBack<T> extends AbsDataCallback<T> {

	public ListCallBack(Context context) {
		super(context);
	}

	@Override
	public void onSuccess(T response) {
	}

	@Override
	public abstract void onFailure(String errMsg, Throwable e);

	@Override
	public abstract void onSuccess(List<T> response);

}
