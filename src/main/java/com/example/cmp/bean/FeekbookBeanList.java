/*
 * Holds the message field returned by submit-type requests.
 */
package com.example.cmp.bean;

/**
 * 提交类接口的返回: {"code","msg"}
 */
public class FeekbookBeanList {

	private String msg;

	public String getMsg() {
		return msg;
	}
}
