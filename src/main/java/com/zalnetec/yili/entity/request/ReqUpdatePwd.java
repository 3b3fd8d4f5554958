/*
 * Form keys for the old and new password, sent beside account and token.
 */
package com.zalnetec.yili.entity.request;

/**
 * 修改密码
 * 
 *
 */
public class ReqUpdatePwd extends ReqBase {
	public final static String OLD_PASSWORD = "oldpwd";
	public final static String PASSWORD = "newpwd";
}
