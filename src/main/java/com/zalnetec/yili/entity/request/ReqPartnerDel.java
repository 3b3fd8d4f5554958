/*
 * Form key naming the paired user to remove, sent beside account and token.
 */
package com.zalnetec.yili.entity.request;

/**
 * 删除配对请求参数
 *
 */
public class ReqPartnerDel extends ReqBase {
	public static String USER_ID="userid";//对象的用户id
}
