/*
 * Form keys for updating the user's profile, sent beside account and token; CONSTELLATION is also
 * the JSON name User maps onto its constellation field.
 */
package com.zalnetec.yili.entity.request;

/**
 * 更新用户信息
 *
 */
public class ReqUpdatedetail extends ReqBase {
	public final static String NICK = "nick";
	public final static String TARGET = "target";
	public final static String BIRTHDAY = "birthday";
	public final static String CONSTELLATION = "clt";
	public final static String GAP="gap";
	public final static String LASTDATE="lastdate";
}
