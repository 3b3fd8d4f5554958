package com.zalnetec.yili.entity.response;

/**
 * 注册返回参数
 * 
 *
 */
public class ResRegister extends ResBase {
}
