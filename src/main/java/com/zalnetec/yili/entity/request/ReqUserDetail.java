package com.zalnetec.yili.entity.request;

/**
 * 获取用户信息
 *
 */
public class ReqUserDetail extends ReqBase {
}
