package com.zalnetec.yili.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.entity.request.ReqBase;
import com.zalnetec.yili.util.LruImageCache;

import java.util.HashMap;
import java.util.Map;

public class VHttp {
	private static ImageLoader mImageLoader;

	private RequestQueue mRequestQueue;

	private static VHttp mVHttp;

	private VHttp(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, LruImageCache.instance());
	}

	public static synchronized void init(Context context) {
		if (mVHttp == null)
			mVHttp = new VHttp(context.getApplicationContext());
	}

	// ===========================================================
	/**
	 * 发出GET请求,不处理返回参数类型
	 * @param url 请求URL
	 * @param callBack 回调接口
	 * */
	public static <T> void get(String url,AbsDataCallback<T> callBack, JsonType jsonType) {
		get(url, null, callBack, jsonType);
	}

	/**
	 * 发出GET请求
	 * @param url 请求URL
	 * @param mParas 请求参数
	 * @param callBack 回调接口
	 * */
	public static <T> void get(String url, Map<String, String> mParas,AbsDataCallback<T> callBack, JsonType jsonType) {
		get(url, null, mParas, callBack, jsonType);
	}

	/**
	 * 发出GET请求
	 * @param url 请求URL
	 * @param mHeaders 请求头
	 * @param mParas 请求参数
	 * @param callBack 回调接口
	 * 
	 * */
	public static <T> void get(String url, Map<String, String> mHeaders,
			Map<String, String> mParas, AbsDataCallback<T> callBack, JsonType jsonType) {

		if (mVHttp == null) {
			throw new RuntimeException("VHttp未实例化,请先调用VHtpp.init方法");
		}
		GsonRequest<T> request = new GsonRequest<T>(Request.Method.GET, url, mHeaders,
				mParas, callBack, jsonType);
		mVHttp.add(request);
	}

	// ===========================================================
	/**
	 * 发出POST请求不处理返回参数类型
	 * @param url 请求URL
	 * @param callBack 回调接口
	 * */
	public static <T> void post(String url,AbsDataCallback<T> callBack) {
		post(url, null, callBack);
	}

	/**
	 * 发出POST请求
	 * @param url 请求URL
	 * @param mParas 请求参数
	 * @param callBack 回调接口
	 * */
	public static <T> void post(String url, Map<String, String> mParas,AbsDataCallback<T> callBack) {
		post(url, null, mParas, callBack,null);
	}

	/**
	 * 发出POST请求
	 * @param url   请求URL
	 * @param mParas 请求参数
	 * @param callBack 回调接口
	 * @param jsonType 请求json数据类型
	 * */
	public static <T> void post(String url, Map<String, String> mParas,AbsDataCallback<T> callBack, JsonType jsonType) {
		post(url, null, mParas, callBack, jsonType);
	}
	/**
	 * 发出POST请求
	 * @param url       请求URL
	 * @param mHeaders 请求头
	 * @param mParas 请求参数
	 * @param callBack 回调接口
	 * @param jsonType 请求json数据类型
	 * */
	public static <T> void post(String url, Map<String, String> mHeaders,Map<String, String> mParas, AbsDataCallback<T> callBack, JsonType jsonType) {
		if (mVHttp == null) {
			throw new RuntimeException("VHttp未实例化,请先调用VHtpp.init方法");
		}
		GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, url, mHeaders,
				mParas, callBack, jsonType);
		mVHttp.add(request);
	}

	/**
	 * 加载网络图片异步
	 * 
	 * @param netImageView
	 *            承载图片的网络图片对象
	 * @param url
	 *            网络图片地址
	 * */
	public static void getNetworkImage(NetworkImageView netImageView, String url) {
		if (mVHttp == null) {
			throw new RuntimeException("VHttp未实例化,请先调用VHtpp.init方法");
		}
		netImageView.setImageUrl(url, mImageLoader);
	}

	// 添加请求
	@SuppressWarnings("rawtypes")
	private <T> void add(Request<T> request) {
		mRequestQueue.add(request);
	}

	public static Map<String, String> getReqBase(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ReqBase.ACCOUNT, CommonData.getAccount(context));
		params.put(ReqBase.TOKEN, CommonData.getToken(context));
		return params;
	}

}
