/*
 * Base for request callbacks: it holds the calling BaseActivity as context and recovers the Class
 * of T from the subclass's generic declaration, both read by GsonRequest when a request is built.
 */
package com.zalnetec.yili.http;

import android.content.Context;

import com.zalnetec.yili.ui.BaseActivity;

import java.lang.reflect.ParameterizedType;

public abstract class AbsDataCallback<T> implements DataCallback<T> {

	private Context mContext;

	/**
	 * @param context
	 *            必须为BaseActivity及其子类
	 * */
	public AbsDataCallback(Context context) {
		// Any other Context, the application context included, is refused with a RuntimeException.
		if (context instanceof BaseActivity) {
			mContext = context;
		} else {
			throw new RuntimeException("传入参数必须为BaseActivity及其子类");
		}
	}

	public final Context getContext() {
		return mContext;
	}

	@SuppressWarnings("unchecked")
	public final Class<T> getActualType() {
		// Reads T from the direct superclass, so the concrete class must extend a parameterized
		// type with a class argument, e.g. new NormalCallBack<User>(ctx){...} yields User.class.
		return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
	}

}
