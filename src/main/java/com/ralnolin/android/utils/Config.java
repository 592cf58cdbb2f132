/*
 * App-wide constants and flags; PATH is resolved once, at class load, from the external storage
 * root plus a fixed subfolder.
 */
package com.ralnolin.android.utils;

import android.os.Environment;

public class Config {
	public static final int SUCCESS = 0;
	public final static boolean DEBUG = true;

	public static final String SourceId = "1";

	public static boolean IsCanDownloadPicWhenNoWifi = true;
	public static String PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/ralnolin/pics";

}
