/*
 * Camera-capture activity with no UI of its own. onCreate picks a timestamped file in DCIM/Camera
 * and starts the system camera writing to it. onActivityResult makes sure the file is registered
 * in MediaStore, returns its path under "path" and finishes.
 */
package com.ralnolin.android.saohuonew;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralnolin.android.baseactivities.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照：交给系统相机拍照，照片存到 DCIM/Camera 并登记到媒体库，这样它出现在第一个相册里；返回时 "path" 为照片路径
 */
public class MyCamera extends BaseActivity {

	private static final int CAMERA_REQUEST = 1;
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		// The name takes the form IMG_yyyyMMdd_HHmmss.jpg, built from the current time.
		photo = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		try {
			startActivityForResult(intent, CAMERA_REQUEST);
		} catch (ActivityNotFoundException e) {
			// 没有相机应用
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CAMERA_REQUEST) {
			return;
		}
		// An OK result with an empty or missing file is treated as cancelled, since length() is 0
		// for a file that does not exist.
		if (resultCode == RESULT_OK && photo.length() > 0) {
			// 新系统在打开相机时已把该文件登记到媒体库，只登记还没有的
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media.DATA + "=?",
					new String[] { photo.getPath() }, null);
			// Any matching row means the file is already registered, which avoids a second
			// MediaStore entry for the same photo.
			boolean known = cursor != null && cursor.moveToFirst();
			if (cursor != null) {
				cursor.close();
			}
			if (!known) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, photo.getPath());
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				// DATE_ADDED is in seconds, so the millisecond clock is divided by 1000; because
				// ImageManager sorts DESC on this column, the photo lands first.
				values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
				getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			// The caller reads the photo path from the "path" extra.
			setResult(RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
