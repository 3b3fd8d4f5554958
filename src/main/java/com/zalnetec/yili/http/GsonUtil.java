/*
 * Gson helpers for the server's generic result wrappers: fromJson parses into ResData<T>, toJson
 * writes one back, and type builds the ParameterizedType both need because T is erased.
 */
package com.zalnetec.yili.http;

import com.google.gson.Gson;
import com.zalnetec.yili.entity.response.ResData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GsonUtil {

	/** 解析json对象，空字符串形式的data替换为空对象 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> ResData<T> fromJson(String json, Class<T> clazz) {
		// The key "data": is seven characters long, so index+7 is the character just after the
		// colon.
		int index = json.indexOf("\"data\":");
		System.out.println(index);
		
		// An empty-string data with no space after the colon is replaced by {} so Gson can read it
		// as an object, e.g. {"result":1,"data":""} becomes {"result":1,"data":{}}.
		if(json.substring(index+7, index+9).equals("\"\"")){
			json=json.substring(0, index+7)+"{}"+json.substring(index+9, json.length());
		}
		
		Gson gson = new Gson();
		Type objectType = type(ResData.class, clazz);
		return gson.fromJson(json, objectType);
	}

	public <T> String toJson(ResData<T> data, Class<T> clazz) {
		Gson gson = new Gson();
		Type objectType = type(ResData.class, clazz);
		return gson.toJson(data, objectType);
	}
	

	/** 用来解析复杂类型对象 */
	static ParameterizedType type(final Class raw, final Type... args) {
		// The owner type is null, as for a top-level class, so Gson sees it simply as raw<args>,
		// e.g. ResData<User>.
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return raw;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return args;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		};
	}

}
