/*
 * Same shape as ResData, but the data field is a list of T, for replies that carry several items.
 */
package com.zalnetec.yili.entity.response;

import java.util.List;

/**
 * 服务器返回的列表数据：{"result":1,"msg":"","data":[...]}
 */
public class ResListData<T> {

	private int result;
	private String msg;
	private List<T> data;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public List<T> getData() {
		return data;
	}
}
