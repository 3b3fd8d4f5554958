/*
 * Holds only the user id string returned by the server.
 */
package com.zalnetec.yili.entity.response;

/**
 * 获取用户id返回
 */
public class ResPartner {

	private String userid;

	public String getUserid() {
		return userid;
	}
}
