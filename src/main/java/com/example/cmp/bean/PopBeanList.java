/*
 * Holder for the report-type list response; each entry pairs the id that is sent with a report and
 * the title that is shown.
 */
package com.example.cmp.bean;

import java.util.ArrayList;

/**
 * 上报类型列表: {"list":[{"nexus","title"},...]}
 */
public class PopBeanList {

	/**
	 * Null when the response has no list field, so callers must check it before using it.
	 */
	private ArrayList<PopBean> list;

	public ArrayList<PopBean> getList() {
		return list;
	}

	public static class PopBean {
		/** 类型id, sent as the report's nexus */
		private String nexus;
		private String title;

		public String getNexus() {
			return nexus;
		}

		public String getTitle() {
			return title;
		}
	}
}
