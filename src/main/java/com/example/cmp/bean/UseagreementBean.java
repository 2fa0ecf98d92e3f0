/*
 * Holds the usage agreement's HTML, which the server returns as the single field view.
 */
package com.example.cmp.bean;

/**
 * 使用协议: {"view": HTML}
 */
public class UseagreementBean {

	private String view;

	public String getView() {
		return view;
	}
}
