/*
 * Holder for the user's report list response, whose entries are full report records.
 */
package com.example.cmp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的上报列表: {"list":[report,...]}
 */
public class ReportBeanList {

	/**
	 * Null when the response has no list field, so callers must check it before using it.
	 */
	private ArrayList<ReportBean> list;

	public ArrayList<ReportBean> getList() {
		return list;
	}

	/**
	 * 一条上报; passed to MreportDetailActivity as the "reportBean" extra
	 */
	public static class ReportBean implements Serializable {
		/**
		 * Every field is a String or an ArrayList of String, both of which are serializable, so
		 * the whole bean can travel as an Intent extra.
		 */
		private static final long serialVersionUID = 1L;

		private String id;
		private String phone;
		private String address;
		/** 类型名称 */
		private String cate_title;
		/** 上报时间, epoch seconds */
		private String addtime;
		/** 处理时间, epoch seconds */
		private String changetime;
		private String content;
		/** 处理意见 */
		private String beizhu;
		/** "0" 未处理, "1" 处理中, "2" 已处理, "3" 已作废 */
		private String status;
		private String videourl;
		private String audiourl;
		private ArrayList<String> picture;
		/** "1" 已评价 */
		private String commented;
		/**
		 * The rating arrives as text and is not parsed here.
		 */
		private String stars;
		private String comment_view;

		public String getId() {
			return id;
		}

		public String getPhone() {
			return phone;
		}

		public String getAddress() {
			return address;
		}

		public String getCate_title() {
			return cate_title;
		}

		public String getAddtime() {
			return addtime;
		}

		public String getChangetime() {
			return changetime;
		}

		public String getContent() {
			return content;
		}

		public String getBeizhu() {
			return beizhu;
		}

		public String getStatus() {
			return status;
		}

		public String getVideourl() {
			return videourl;
		}

		public String getAudiourl() {
			return audiourl;
		}

		/** 图片地址, empty when the report has none */
		public ArrayList<String> getPicture() {
			return picture;
		}

		public String getCommented() {
			return commented;
		}

		public String getStars() {
			return stars;
		}

		public String getComment_view() {
			return comment_view;
		}
	}
}
