/*
 * Mutable holder for a location fix: the address text plus latitude and longitude, filled through
 * setters.
 */
package com.example.cmp.bean;

/**
 * 定位结果: address text and coordinates, from GetMyGPS to the report screens
 */
public class ReportBean {

	private String location;
	/**
	 * Both coordinates are 0.0 until they are set, which cannot be told apart from a real fix at
	 * that point.
	 */
	private double lat;
	private double lng;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
