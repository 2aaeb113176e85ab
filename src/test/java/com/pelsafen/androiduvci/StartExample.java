/*
 * Starts MainActivity under Robolectric through the full create-start-resume sequence. It then
 * alternates real sleeps with idling of the main looper, so that work posted from other threads
 * reaches the UI. Finally it renders the decor view into a bitmap, saves it as a PNG and prints
 * every visible, non-empty text in the view tree.
 */
package com.pelsafen.androiduvci;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test: Robolectric plays the host. It starts the launcher activity as Android
 * would (create, start, resume), lets the main looper run while the screen connects to the imager
 * (the stand-in of stubs/ must be running), then writes a PNG of the window and prints the texts
 * on screen. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 80 rounds of 50 ms give about four seconds in all: the sleep lets background threads run
		// in real time, and each idle advances the main looper by 50 ms and runs whatever those
		// threads posted to it.
		for (int i = 0; i < 80; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a width or height of zero, so this relies on setup() having already
		// laid out the decor view.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
		System.out.println("Texts on screen:");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A hidden or gone view ends the walk for its whole subtree, so texts inside an invisible
		// container are not printed even if they are visible themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
