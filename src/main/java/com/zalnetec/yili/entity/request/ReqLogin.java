/*
 * Form keys for the login request, which does not extend ReqBase and so sends no token.
 */
package com.zalnetec.yili.entity.request;

/**
 * 登录请求参数
 *
 */
public class ReqLogin {
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "password";
}
