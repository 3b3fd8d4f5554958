/*
 * Volley error listener that turns a VolleyError into a readable message via
 * GsonRequest.parseVolleyError and passes both to the callback.
 */
package com.zalnetec.yili.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class DefaultErrorListener<T> implements Response.ErrorListener {

	private final DataCallback<T> mCallback;

	public DefaultErrorListener(DataCallback<T> callback) {
		this.mCallback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A null callback is allowed; the error is then dropped.
		if (mCallback != null)
			mCallback.onFailure(GsonRequest.parseVolleyError(error), error);
	}

}
