/*
 * Serializable description of one apk: where to download it, its display and package names, its
 * notification id, and the local path filled in after download.
 */
package com.example.cmp.update;

import java.io.Serializable;

/**
 * 待下载安装的apk: passed to UpdateService as the "apk" extra
 */
public class ApkInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 下载地址 */
	public String url;
	/** 显示的名称 */
	public String name;
	/** 下载后的本地路径 */
	public String path;
	/** 安装包的包名 */
	public String packageName;
	/** 通知栏id */
	public int Id;
}
