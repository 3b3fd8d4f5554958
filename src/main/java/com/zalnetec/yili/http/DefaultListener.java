/*
 * Forwards a single Volley result and any Volley error to an AbsDataCallback, converting the error
 * to text with GsonRequest.parseVolleyError.
 */
package com.zalnetec.yili.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

//调用过程中的监听（包括成功/失败），
public class DefaultListener<T> implements Response.Listener<T>, Response.ErrorListener {

	/**
	 * Must not be null: both handlers call it without a check.
	 */
	AbsDataCallback<T> mDataCallback;

	public DefaultListener(AbsDataCallback<T> mDataCallback) {
		this.mDataCallback = mDataCallback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String errMsg = GsonRequest.parseVolleyError(error);
		mDataCallback.onFailure(errMsg, error);
	}

	@Override
	public void onResponse(T response) {
		// Always uses the single-object onSuccess, never the list form.
		mDataCallback.onSuccess(response);
	}

}
