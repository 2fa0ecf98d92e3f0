/*
 * Serializable base for server replies, holding a code and a message; only the code can be read
 * back through this class.
 */
package com.example.cmp.update;

import java.io.Serializable;

/**
 * 服务器返回的公共部分: code ("0" 成功) and msg
 */
public class BaseHttpResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
