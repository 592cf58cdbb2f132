/*
 * Queries MediaStore for every image path and album display name, newest first, and groups them
 * into Bucket objects. bucketList is a shared static list that BucketListAdapter reads;
 * loadAllBucketList returns a new list and does not assign it.
 */
package com.ralnolin.android.saohuonew;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取设备上的图片，按所在相册分组
 */
public class ImageManager {

	public static List<Bucket> bucketList = new ArrayList<Bucket>();

	/**
	 * 按添加时间从新到旧读取所有图片；相册按其最新图片排序，最近拍的照片所在相册排第一。没有图片时返回空列表
	 */
	public static List<Bucket> loadAllBucketList(Context context) {
		// LinkedHashMap keeps albums in first-seen order, and because rows come newest first, each
		// album sits where its newest image appears.
		LinkedHashMap<String, Bucket> buckets = new LinkedHashMap<String, Bucket>();
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String data = cursor.getString(0);
					String name = cursor.getString(1);
					// Rows without a file path are skipped, and a missing album name is grouped
					// under "".
					if (data == null) {
						continue;
					}
					if (name == null) {
						name = "";
					}
					Bucket bucket = buckets.get(name);
					if (bucket == null) {
						bucket = new Bucket(name);
						buckets.put(name, bucket);
					}
					bucket.getImages().add(new Images(data));
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<Bucket>(buckets.values());
	}
}
