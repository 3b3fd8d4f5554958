/*
 * Account and token parameter keys, filled in by VHttp.getReqBase.
 */
package com.zalnetec.yili.entity.request;

public class ReqBase {
	public final static String ACCOUNT = "account";
	public final static String TOKEN = "token";
}
