/*
 * Serializable base holding an account and a token with getters and setters; the fields are
 * protected so subclasses can read them directly.
 */
package com.zalnetec.yili.entity.response;

import java.io.Serializable;

/**
 * 返回参数基类：账号和token
 */
@SuppressWarnings("serial")
public class ResBase implements Serializable {

	protected String account;
	protected String token;

	public ResBase() {
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
