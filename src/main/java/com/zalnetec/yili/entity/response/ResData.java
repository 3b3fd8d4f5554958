/*
 * Generic wrapper for a single-object reply: result code, message and the typed data payload.
 */
package com.zalnetec.yili.entity.response;

/**
 * 服务器返回的普通数据：{"result":1,"msg":"","data":{...}}
 */
public class ResData<T> {

	private int result;
	private String msg;
	private T data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
