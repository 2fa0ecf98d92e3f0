/*
 * Gson-style holder for the bulletin detail response; its single view object carries the title,
 * time and HTML content.
 */
package com.example.cmp.bean;

/**
 * 公告详情: {"view":{"title","addtime","content"}}
 */
public class AnnouncementBeanList {

	private Announcement view;

	public Announcement getView() {
		return view;
	}

	public static class Announcement {
		private String title;
		private String addtime;
		/** HTML */
		private String content;

		public String getTitle() {
			return title;
		}

		public String getAddtime() {
			return addtime;
		}

		public String getContent() {
			return content;
		}
	}
}
