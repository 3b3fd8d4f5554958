/*
 * Volley request that fetches the response as text and hands it to an AbsDataCallback after Gson
 * parsing. The constructor takes the target Class and the context from the callback.
 * parseNetworkResponse decodes bytes to a String on Volley's worker thread, then deliverResponse
 * parses it according to JsonType and chooses from the result code between success, a call to
 * CommonData.lose2Login, or failure. Transport errors go through DefaultErrorListener, which uses
 * parseVolleyError for the message, and request bodies are form-encoded from the parameter map.
 */
package com.zalnetec.yili.http;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.entity.response.ResData;
import com.zalnetec.yili.entity.response.ResListData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Volley 请求类,用于请求Json对象并自动转换为Java对象
 *
 * @param <T>
 */
@SuppressWarnings("rawtypes")
public class GsonRequest<T> extends Request<String> {

	private AbsDataCallback<T> mCallback;
	private Class<T> mClazz;
	private Map<String, String> mParas;
	private final Map<String, String> mHeaders;
	private Context context;

	/**
	 * A null jsonType passed to the constructor keeps this NORMAL default.
	 */
	private JsonType mJsonType = JsonType.NORMAL;

	public GsonRequest(int method, String url, Map<String, String> mHeaders,
			Map<String, String> mParas, AbsDataCallback<T> callback,
			JsonType jsonType) {
		// The error listener gets the same callback, so network failures also reach onFailure.
		super(method, url, new DefaultErrorListener<T>(callback));
		mCallback = callback;
		this.mParas = mParas;
		this.mHeaders = mHeaders;

		if (jsonType != null)
			mJsonType = jsonType;
		// With a null callback, mClazz and context stay null and deliverResponse returns at once.
		if (callback != null) {
			mClazz = callback.getActualType();
			context = callback.getContext();
		}
	}

	public GsonRequest(String url, AbsDataCallback<T> mCallBack) {
		this(Method.GET, url, null, null, mCallBack, null);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null header map falls back to Volley's default headers.
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {

		Map<String, String> params = getParams();
		// Null or empty parameters give no body at all rather than an empty one.
		if (params != null && params.size() > 0) {
			return encodeParameters(params, getParamsEncoding());
		}

		return null;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParas;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Decodes with the charset named in the response headers; if that name is unsupported,
			// the platform default charset is used.
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		// The cache entry is derived from the response headers so Volley can cache by them.
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * 请求成功后调用
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(String json) {
		if (mCallback == null)
			return;
		try {
			// WEATHER responses have no result/data wrapper and are parsed straight into T.
			if (mJsonType == JsonType.WEATHER) {//天气
					T data = new Gson().fromJson(json, mClazz);
					mCallback.onSuccess(data);

			} else if (mJsonType == JsonType.NORMAL) {// 普通类型的数据
				// NORMAL responses are a ResData<T> wrapper: result 1 passes data on, 3 calls
				// CommonData.lose2Login with the stored context and skips the callback, and any
				// other code reports msg as the failure.
				ResData<T> resData = GsonUtil.fromJson(json, mClazz);
				if (resData.getResult() == 1) {
					mCallback.onSuccess(resData.getData());
				} else if (resData.getResult() == 3) {
					CommonData.lose2Login(context);
				} else {
					mCallback.onFailure(resData.getMsg(), new VolleyError(
							resData.getMsg()));
				}

			} else if (mJsonType == JsonType.LIST) {// 列表类型数据

				// Builds ResListData<T> at runtime because T is erased and only mClazz is known;
				// unlike NORMAL, an empty-string data is not rewritten by GsonUtil here.
				Type type = GsonUtil.type(ResListData.class, mClazz);
				ResListData<T> resDatas = new Gson().fromJson(json, type);
				if (resDatas.getResult() == 1){
							mCallback.onSuccess(resDatas.getData());
				}else if (resDatas.getResult() == 3) {
					CommonData.lose2Login(context);
				} else {
					mCallback.onFailure(resDatas.getMsg(),new VolleyError(resDatas.getMsg()));
				}
			}

		} catch (JsonSyntaxException e) {
			// Only JSON syntax errors are caught; the callback then gets a fixed parse-failure
			// message.
			mCallback.onFailure("解析数据失败",new VolleyError("解析数据失败"));
		}
	}

	/**
	 * 拼接Get请求参数
	 * 
	 * @param url
	 *            请求URL
	 * @param params
	 *            参数Map
	 * @return String 请求URL
	 */
	public static String buildGetParams(String url, Map<String, String> params) {
		// A null map returns the URL unchanged; entries with null values are skipped, and
		// Uri.Builder query-encodes the rest, e.g. url?a=1 plus {b:"x y"} gives url?a=1&b=x%20y.
		if (params != null) {
			Uri uri = Uri.parse(url);
			Uri.Builder builder = uri.buildUpon();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					builder.appendQueryParameter(entry.getKey(),
							entry.getValue());
				}
			}

			return builder.build().toString();
		}

		return url;
	}

	/**
	 * 解析错误码并输出
	 * 
	 * @param error
	 *            VolleyError
	 * @return String 错误信息
	 */
	public static String parseVolleyError(VolleyError error) {
		String errMsg = "";
		// Order matters: NoConnectionError is a subclass of NetworkError, so it is tested first
		// and not reported as a plain request failure.
		if (error instanceof TimeoutError) {
			errMsg = "超时";
		} else if (error instanceof NoConnectionError) {
			errMsg = "连接失败";
		} else if (error instanceof AuthFailureError) {
			errMsg = "认证错误";
		} else if (error instanceof ParseError) {
			errMsg = "解析数据失败";
		} else if (error instanceof ServerError) {
			errMsg = "服务器内部错误";
		} else if (error instanceof NetworkError) {
			errMsg = "请求失败";
		} else if (error != null) {
			// Any other error uses its own message, or a fixed unknown-error text when that is
			// null; a null error gives an empty string.
			errMsg += error.getMessage() != null ? error.getMessage() : "未知错误";
		}

		return errMsg;
	}

	// getBody内部方法
	private byte[] encodeParameters(Map<String, String> params,
			String paramsEncoding) {
		// Joins key=value pairs with '&', URL-encoding both sides in the given charset and
		// skipping null values, with a '&' after every pair, e.g. {a:"1", b:"x y"} gives
		// a=1&b=x+y& in the map's iteration order.
		StringBuilder encodedParams = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					encodedParams.append(URLEncoder.encode(entry.getKey(),
							paramsEncoding));
					encodedParams.append('=');
					encodedParams.append(URLEncoder.encode(entry.getValue(),
							paramsEncoding));
					encodedParams.append('&');
				}
			}

			return encodedParams.toString().getBytes(paramsEncoding);
		} catch (UnsupportedEncodingException uee) {
			// An unknown charset name becomes an unchecked exception, so getBody need not declare
			// it.
			throw new RuntimeException("Encoding not supported: "
					+ paramsEncoding, uee);
		}
	}

}
