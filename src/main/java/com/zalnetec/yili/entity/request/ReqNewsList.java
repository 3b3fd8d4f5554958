/*
 * Extra form keys for the paged news list request, sent beside account and token.
 */
package com.zalnetec.yili.entity.request;

/**
 * 新闻列表请求参数
 * 
 *
 */
public class ReqNewsList extends ReqBase {
	public static String QUERYTIME="queryTime";//yyyy-MM-dd
	public static String INDEX="index";//第几页
}
