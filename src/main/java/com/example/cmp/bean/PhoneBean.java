/*
 * Holds the service hotline number from the server's response.
 */
package com.example.cmp.bean;

/**
 * 服务热线: {"phone"}
 */
public class PhoneBean {

	private String phone;

	public String getPhone() {
		return phone;
	}
}
