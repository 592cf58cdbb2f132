/*
 * Serializable holder of a single image file path, set once in the constructor.
 */
package com.ralnolin.android.saohuonew;

import java.io.Serializable;

/**
 * 本地图片：_data 为图片文件路径（MediaStore 的 "_data" 列）
 */
public class Images implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _data;

	public Images(String _data) {
		this._data = _data;
	}

	public String get_data() {
		return _data;
	}
}
