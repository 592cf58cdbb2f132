/*
 * Shared static settings for the picker: the thumbnail size that ImageLoader decodes to, the image
 * cap, and one shared loader.
 */
package com.ralnolin.android.saohuonew;

/**
 * 选图页面共用的值
 */
public class Constant {

	// 图片格子的宽高（像素），由各页面按屏幕宽度设置
	public static int width;
	public static int height;
	// 最多上传的图片数
	public static int max = 6;
	// 本地图片缩略图加载器
	public static ImageLoader loader = new ImageLoader();
}
