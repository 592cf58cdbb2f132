/*
 * Launches MainActivity in a native-graphics Robolectric sandbox and waits for the home feed to
 * load. It then prints every visible non-empty text in the window's view tree and saves the
 * rendered window to target/main-screen.png. The main looper is idled by hand while polling, so
 * that results posted to it reach the views.
 */
package com.ralnolin.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches MainActivity against the stand-in server, prints the texts on the
 * screen and writes a PNG of it to target/main-screen.png. Not part of the test suite.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// native graphics must first be used on the main thread: its JNI setup from a worker thread aborts the JVM
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup feed = (ViewGroup) main.findViewById(R.id.week_cheap_shop);
		// Polls for at most 200 rounds of 50 ms, about ten seconds, until the feed has children
		// and the loading dialog is gone; without the idle in each round, posted results would
		// never be handled.
		for (int i = 0; i < 200 && (feed.getChildCount() == 0 || main.loadingDialog1.isShowing()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Thread.sleep(1000); // pictures
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size, so it relies on setup having laid the
		// window out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// Invisible and gone views are skipped together with all their children; visible trees are
		// walked depth first.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
