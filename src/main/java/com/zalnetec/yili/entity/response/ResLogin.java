package com.zalnetec.yili.entity.response;

/**
 * 登录返回
 */
public class ResLogin extends ResBase {
	
}
