package com.zalnetec.yili.entity.request;

/**
 * 获取userid
 *
 */
public class ReqGetPartner extends ReqBase{
}
