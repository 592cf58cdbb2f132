/*
 * Plain mutable holder for one video's path, title, id, duration and size.
 */
package com.ralnolin.android.video;

public class VideoEntity {
	
	public String filePath;
	public String title;
	public int ID;
	public int duration;
	public int size;
}
