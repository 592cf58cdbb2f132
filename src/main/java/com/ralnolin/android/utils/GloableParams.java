/*
 * Static holders shared across the app: a mutable image path and proxy settings, plus the
 * footprint store's checked flags and version.
 */
package com.ralnolin.android.utils;

public class GloableParams {

	// 全局存储参数
	public static String IMG_FILE_PATH;

	public static String PROXY_IP = null;

	public static int PROXY_PORT;

	// 脚印库存储是否被查看为1，未被查看为0
	public static final String FOOTMAPDB_ISCHECKED = "1";
	public static final String FOOTMAPDB_ISNOTCHECKED = "0";

	// 脚印库版本号
	public static final int FOOTMAPDB_VERSION = 1;

}
