package com.zalnetec.yili.entity.response;

/**
 * 更新用户信息: 返回参数
 * 
 *
 */
public class ResUpdatedetail extends ResBase {

}
