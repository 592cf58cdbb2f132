/*
 * Prepares picked images for upload by rewriting the given path list in place so that it points at
 * new square JPEG copies.
 */
package com.ralnolin.android.saohuonew;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 上传前的图片处理
 */
public class ImageUtil {

	// 上传图片的边长（像素）
	private static final int SIZE = 640;

	/**
	 * 把每张图片裁成居中的正方形并缩小到 SIZE，另存到 SD 卡的 ralnolin/upload 下，并把列表中的路径换成新文件；用户的原图不变。
	 * 列表为空时返回 true，有图片处理失败时返回 false
	 */
	public static boolean centerSquareScaleBitmap(ArrayList<String> files) {
		if (files == null) {
			return false;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "ralnolin/upload");
		// The folder is only created when there is something to write.
		if (files.size() > 0 && !dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		for (int i = 0; i < files.size(); i++) {
			// Decoding with 640 keeps at least 640 px on each side when the source allows it.
			// Example: 4000x3000 decodes at 1000x750, is cropped to 750x750 starting at x=125,
			// then is scaled to 640x640; a 500x400 source becomes a 400x400 crop and is not
			// scaled.
			Bitmap bitmap = ImageLoader.decode(files.get(i), SIZE, SIZE);
			if (bitmap == null) {
				return false;
			}
			try {
				int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
						(bitmap.getHeight() - side) / 2, side, side);
				if (side > SIZE) {
					square = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
				}
				// The time plus the index keeps file names unique within one call.
				File out = new File(dir, "upload_" + System.currentTimeMillis() + "_" + i + ".jpg");
				FileOutputStream fos = new FileOutputStream(out);
				try {
					square.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				} finally {
					fos.close();
				}
				files.set(i, out.getPath());
			} catch (Exception e) {
				e.printStackTrace();
				// On failure, entries before index i already hold new paths, while the rest keep
				// the original paths.
				return false;
			}
		}
		return true;
	}
}
