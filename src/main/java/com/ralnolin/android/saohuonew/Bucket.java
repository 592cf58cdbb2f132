/*
 * One album: a display name plus a mutable list of its images, which ImageManager fills by adding
 * to getImages().
 */
package com.ralnolin.android.saohuonew;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册（图片所在的文件夹）
 */
public class Bucket {

	private String name = "";
	private List<Images> images = new ArrayList<Images>();

	public Bucket() {
	}

	public Bucket(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Images> getImages() {
		return images;
	}
}
