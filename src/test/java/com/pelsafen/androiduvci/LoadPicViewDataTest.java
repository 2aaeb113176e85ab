/*
 * Tests the picture-loading list, the browser for saved data and the Home action of an analysis
 * screen, using Robolectric. Each test writes real files into the shadowed storage directories and
 * builds the activity so that it reads them. It then clicks list entries and dialog buttons and
 * checks started intents, toasts, view visibility and the picture held by UvciApplication.
 * Deleting and going Home only happen after the positive button is pressed and the looper has run,
 * so confirmLatestDialog must follow each click that opens a confirmation.
 */
package com.pelsafen.androiduvci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadPicViewDataTest {

	/**
	 * Fills a 64x48 bitmap with one colour and writes it as PNG when the name ends in ".png",
	 * otherwise as JPEG, at quality 100. Parent directories are created first so the stream can
	 * open in a new directory.
	 */
	private static void writePng(File file, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/**
	 * Presses the positive button of the latest AlertDialog, then idles the main looper so the
	 * work that button posts has finished before the caller asserts.
	 */
	private static void confirmLatestDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void picturesAndDemoOpenInTheEditorAndAnUnreadableFileStays() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		writePng(new File(pictures, "a.png"), Color.RED);
		pictures.mkdirs();
		// Three arbitrary bytes make a file with an image extension that cannot be decoded, and
		// the text file must be left out. The list therefore counts 3 entries: the demo at
		// position 0, then a.png and broken.jpg.
		Files.write(new File(pictures, "broken.jpg").toPath(), new byte[] {1, 2, 3});
		Files.write(new File(pictures, "notes.txt").toPath(), new byte[] {1});
		LoadPicActivity activity = Robolectric.buildActivity(LoadPicActivity.class).setup().get();
		UvciApplication app = (UvciApplication) activity.getApplication();
		ListView list = activity.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("a.png", list.getAdapter().getItem(1));

		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProcessActivity.class.getName(), started.getComponent().getClassName());
		// A width of 64 is what writePng produced, so the file was loaded rather than the demo.
		assertEquals(64, app.getImageWidth());
		assertEquals(Color.RED, app.getSourceBitmap().getPixel(10, 10));
		assertTrue(app.fromFile);

		list.performItemClick(null, 0, 0);
		assertNotNull(shadowOf(activity).getNextStartedActivity());
		// The demo entry loads a picture 400 pixels wide and clears fromFile.
		assertEquals(400, app.getImageWidth());
		assertFalse(app.fromFile);

		list.performItemClick(null, 2, 2);
		// A failed decode starts nothing and shows the load-fail toast. The width still reads 400,
		// so the demo picture loaded before is left in place.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.s_message_load_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(400, app.getImageWidth());
	}

	@Test
	public void savedFilesAreListedShownAndDeleted() throws Exception {
		File dir = org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		Files.write(new File(dir, "a.csv").toPath(), "lane,band\n1,1\n".getBytes("UTF-8"));
		writePng(new File(dir, "b.jpg"), Color.BLUE);
		ViewDataActivity activity = Robolectric.buildActivity(ViewDataActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView1);
		View delete = activity.findViewById(R.id.button1);
		View deleteAll = activity.findViewById(R.id.button2);
		// Both files are counted. Delete stays hidden until an entry is chosen, while Delete all
		// shows as soon as anything is listed.
		assertEquals(2, activity.fileAdapter.getCount());
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals(View.VISIBLE, deleteAll.getVisibility());

		// Position 0 is the CSV, whose text is shown exactly as written; position 1 is the JPEG,
		// shown in the image view.
		list.performItemClick(null, 0, 0);
		assertEquals("lane,band\n1,1\n", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		list.performItemClick(null, 1, 1);
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable());
		assertEquals(View.VISIBLE, delete.getVisibility());

		delete.performClick();
		confirmLatestDialog();
		assertFalse(new File(dir, "b.jpg").exists());
		assertEquals(1, activity.fileAdapter.getCount());
		assertEquals(View.GONE, delete.getVisibility());

		deleteAll.performClick();
		confirmLatestDialog();
		// Delete all empties the directory itself, and with nothing listed its own button hides
		// too.
		assertEquals(0, dir.list().length);
		assertEquals(0, activity.fileAdapter.getCount());
		assertEquals(View.GONE, deleteAll.getVisibility());
	}

	@Test
	public void homeFromAnAnalysisScreenReturnsToPictureLoadingAndFreesThePicture() {
		UvciApplication app = (UvciApplication) org.robolectric.RuntimeEnvironment.getApplication();
		app.sourceBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		AnalysisSelectActivity activity = Robolectric.buildActivity(AnalysisSelectActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_home);
		confirmLatestDialog();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadPicActivity.class.getName(), started.getComponent().getClassName());
		// The intent must carry FLAG_ACTIVITY_CLEAR_TOP, so the loading screen already in the
		// stack is brought back instead of a new copy being stacked.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNull(app.getSourceBitmap());
	}
}
