package com.zalnetec.yili.http;

import java.util.List;

/**
 * Interface for success and failure callback that handle the response from the
 * http.
 * @param <T>
 */
public interface DataCallback<T> {

	public void onSuccess(T response);

	public void onSuccess(List<T> response);

	public void onFailure(String errMsg,Throwable e);
	
}
