/*
 * Tests ProcessActivity, the picture editor, using Robolectric on the four-colour picture from
 * quarters, which is placed in UvciApplication before each test. Touches are built as
 * multi-pointer MotionEvents and sent straight to the image view. Button and dialog clicks are
 * followed by 100 ms of looper time. Results are read from the activity's fields: zoom,
 * imageMatrix, region, workingBitmap, displayBitmap, previousBitmap and the labels in textLayer.
 * The tests check both that an edit leaves the source bitmap alone until it is applied, or until
 * Next or Save, and that it reaches the source or the file at that point.
 */
package com.pelsafen.androiduvci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The editor on a 640x400 picture of four coloured quarters, shown as a 320x200 working copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessActivityTest {
	/**
	 * Each quarter colour differs from every other by 160 in at least one channel, far beyond the
	 * tolerance of assertColor.
	 */
	static final int TL = Color.rgb(200, 40, 40), TR = Color.rgb(40, 200, 40), BL = Color.rgb(40, 40, 200),
			BR = Color.rgb(200, 200, 40);
	UvciApplication app;
	ProcessActivity activity;

	static Bitmap quarters() {
		Bitmap b = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		int[] colors = { TL, TR, BL, BR };
		for (int i = 0; i < 4; i++) {
			p.setColor(colors[i]);
			// i % 2 picks the column and i / 2 the row; for example i = 3 fills (320, 200, 640,
			// 400) with BR.
			c.drawRect(i % 2 * 320, i / 2 * 200, i % 2 * 320 + 320, i / 2 * 200 + 200, p);
		}
		return b;
	}

	@Before
	public void open() {
		app = (UvciApplication) RuntimeEnvironment.getApplication();
		// The picture must be in place before the activity is built, since creating the activity
		// reads it.
		app.sourceBitmap = quarters();
		activity = Robolectric.buildActivity(ProcessActivity.class).setup().get();
		idle();
	}

	static void idle() {
		// Runs the tasks that fall due within the next 100 ms, so short delayed work has finished
		// after each step.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** A touch on the image view with one pointer per x, y pair. */
	void touch(int action, float... xy) {
		// Pointer ids follow the order of the pairs, and every pointer goes into one event.
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP callers therefore pass both fingers.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		activity.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Taps empty space in text mode and enters the text in the dialog. */
	void addLabel(float x, float y, String text) {
		// A down and an up at the same point is a tap. In text mode, a tap off any label opens the
		// text dialog.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		((EditText) dialog().findViewById(R.id.editText1)).setText(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	TextView label(int tag) {
		// Labels are found by their tag, which counts from 1 in the order they were added.
		return activity.textLayer.findViewWithTag(tag);
	}

	static void assertColor(int expected, int actual) {
		// A tolerance of 6 per channel lets small shifts from scaling or JPEG encoding pass; alpha
		// is not compared.
		assertEquals(Color.red(expected), Color.red(actual), 6);
		assertEquals(Color.green(expected), Color.green(actual), 6);
		assertEquals(Color.blue(expected), Color.blue(actual), 6);
	}

	/** Two fingers half apart either side of x 145, spread by step on each of 20 moves (brought together if below 0). */
	void pinch(int half, int step) {
		// For example, pinch(125, 10) starts the fingers at x 20 and 270 and ends them at 145 ±
		// 325, that is -180 and 470. pinch(325, -15) starts at -180 and 470 and ends at 145 ± 25,
		// that is 120 and 170.
		int end = half + 20 * step;
		touch(MotionEvent.ACTION_DOWN, 145 - half, 100);
		// The second pointer's index, 1, is shifted into the action, as MotionEvent requires for a
		// pointer that is not the first.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 145 - half, 100, 145 + half, 100);
		for (int k = 1; k <= 20; k++) {
			touch(MotionEvent.ACTION_MOVE, 145 - half - step * k, 100, 145 + half + step * k, 100);
		}
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 145 - end, 100, 145 + end, 100);
		touch(MotionEvent.ACTION_UP, 145 - end, 100);
	}

	@Test
	public void pinchZoomsAndADragPansTheZoomedPicture() {
		pinch(125, 10);
		// Spreading the fingers from 250 to 650 apart gives a zoom above 1.4 but no more than 4.
		// The label is the zoom times 100, cut to an int, followed by "%".
		assertTrue(activity.zoom > 1.4f && activity.zoom <= 4);
		assertEquals((int) (activity.zoom * 100) + "%", activity.zoomLabel.getText().toString());
		assertColor(TL, activity.displayBitmap.getPixel(130, 50));

		// A drag of 60 to the left brings the top-right quarter under (130, 50).
		drag(200, 100, 140, 100);
		assertColor(TR, activity.displayBitmap.getPixel(130, 50));
		// A drag of 500 to the right would pull the picture past its left edge. The horizontal
		// translation, matrix value 2, is held at 0, so the top-left corner stays at (0, 0).
		drag(-100, 100, 400, 100);
		activity.imageMatrix.getValues(activity.matrixValues);
		assertEquals(0, activity.matrixValues[2], 0.01);
		assertColor(TL, activity.displayBitmap.getPixel(0, 0));

		// panned, then pinched back to 100 %: the picture fills the view again
		drag(100, 150, 100, 50);
		// Two inward pinches bring the zoom back to 100 %, and the vertical pan from the drag
		// before is undone, so both translations return to 0.
		pinch(325, -15);
		pinch(325, -15);
		assertEquals("100%", activity.zoomLabel.getText().toString());
		activity.imageMatrix.getValues(activity.matrixValues);
		assertEquals(0, activity.matrixValues[2], 0.01);
		assertEquals(0, activity.matrixValues[5], 0.01);
	}

	@Test
	public void cropCutsThePictureToTheRegionMovedAndResizedByItsHandles() {
		drag(300, 190, 300, 190);
		click(R.id.toggleButton1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout1).getVisibility());
		// The first drag starts inside the region and moves it. The next two start on an edge and
		// move the right edge to x 260 and the bottom edge to y 170, which gives (40, 30, 260,
		// 170) in working-copy pixels.
		drag(160, 100, 120, 80);
		drag(200, 80, 260, 80);
		drag(150, 130, 150, 170);
		assertEquals(new android.graphics.Rect(40, 30, 260, 170), activity.region);
		// The region's outline is drawn into the display bitmap along its top edge at y 30.
		assertEquals(Color.GREEN, activity.displayBitmap.getPixel(100, 30));

		// Cropping maps the region from the 320x200 working copy onto the 640x400 source, doubling
		// it: 220x140 becomes 440x280. TL ends up in the top-left corner and BR in the
		// bottom-right corner.
		click(R.id.button6);
		assertEquals(440, app.sourceBitmap.getWidth());
		assertEquals(280, app.sourceBitmap.getHeight());
		assertColor(TL, app.sourceBitmap.getPixel(0, 0));
		assertColor(BR, app.sourceBitmap.getPixel(439, 279));
		assertEquals(204, activity.workingBitmap.getHeight());
		assertFalse(activity.regionToggle.isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayout1).getVisibility());
	}

	@Test
	public void aTwoFingerTurnRotatesThePicture() {
		click(R.id.toggleButton2);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
		// The second finger moves from (200, 100) to (100, 200) around the first at (100, 100), a
		// quarter turn. The display turns at once, but the source keeps TR at (440, 100) until the
		// turn is applied.
		touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 200);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 100, 200);
		touch(MotionEvent.ACTION_UP, 100, 100);
		assertColor(TL, activity.displayBitmap.getPixel(220, 60));
		assertColor(TR, app.sourceBitmap.getPixel(440, 100));

		// Applying writes the turn into the source, moving TL to (440, 100) and TR below it. The
		// picture from before the turn is kept in previousBitmap.
		click(R.id.button9);
		assertColor(TL, app.sourceBitmap.getPixel(440, 100));
		assertColor(TR, app.sourceBitmap.getPixel(440, 300));
		assertColor(TR, activity.previousBitmap.getPixel(440, 100));
		assertFalse(activity.rotateToggle.isChecked());
	}

	@Test
	public void eachEffectChangesThePictureAndResetRestoresIt() {
		click(R.id.toggleButton4);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout4).getVisibility());
		click(R.id.button10);
		// The expected colour is 255 minus each channel of TL: 255 − 200 = 55 and 255 − 40 = 215.
		// Both working and display bitmaps change, and the effects panel closes.
		assertColor(Color.rgb(55, 215, 215), activity.workingBitmap.getPixel(10, 10));
		assertColor(Color.rgb(55, 215, 215), activity.displayBitmap.getPixel(10, 10));
		assertFalse(activity.effectsToggle.isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayout4).getVisibility());

		click(R.id.toggleButton5);
		click(R.id.button13);
		int grey = activity.workingBitmap.getPixel(10, 10);
		// button13 must leave all three channels equal. button14 is expected to give TR at this
		// corner, and button15 to bring back TL in the working copy and the source alike.
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		click(R.id.toggleButton5);
		click(R.id.button14);
		assertColor(TR, activity.workingBitmap.getPixel(10, 10));
		click(R.id.toggleButton5);
		click(R.id.button15);
		assertColor(TL, activity.workingBitmap.getPixel(10, 10));
		assertColor(TL, app.sourceBitmap.getPixel(10, 10));
	}

	@Test
	public void barsAndButtonsSetBrightnessAndContrastAndResetClearsThem() {
		click(R.id.toggleButton4);
		click(R.id.button11);
		assertEquals(View.VISIBLE, activity.levelsPanel.getVisibility());
		SeekBar bar1 = activity.findViewById(R.id.seekBar1), bar2 = activity.findViewById(R.id.seekBar2);
		bar1.setProgress(150);
		// Each value is the bar's progress minus 100, so 150 gives brightness 50 and bar 2 at 50
		// gives contrast -50.
		assertEquals(50, activity.brightness);
		assertEquals(0, activity.contrast);
		assertColor(Color.rgb(255, 168, 168), activity.workingBitmap.getPixel(10, 10));
		bar2.setProgress(50);
		assertEquals(50, activity.brightness);
		assertEquals(-50, activity.contrast);
		assertColor(Color.rgb(255, 212, 212), activity.workingBitmap.getPixel(10, 10));

		click(R.id.button17);
		click(R.id.button20);
		// button17 and button20 each move their value one step: brightness 50 to 49 and contrast
		// -50 to -49.
		assertEquals(49, activity.brightness);
		assertEquals(-49, activity.contrast);

		click(R.id.button21);
		// Reset puts the bar back at 100, clears both values, and the sampled pixel is TL again.
		assertEquals(100, bar1.getProgress());
		assertEquals(0, activity.brightness + activity.contrast);
		assertColor(TL, activity.workingBitmap.getPixel(10, 10));
	}

	@Test
	public void labelsAreAddedSizedColouredDraggedAndDeletedByLongPress() {
		click(R.id.toggleButton3);
		activity.textSizeLabel.performClick();
		shadowOf(dialog()).clickOnItem(7);
		assertEquals("20", activity.textSizeLabel.getText().toString());
		activity.colorSwatch.performClick();
		// The colour wheel is the first child of the dialog's content view. Each row is x, y and
		// an action of 0 (ACTION_DOWN) or 1 (ACTION_UP): a tap at (58, 172.75), then a tap at
		// (100, 100). After these, both the text colour and the swatch must be opaque blue.
		View wheel = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.content);
		wheel = ((android.view.ViewGroup) wheel).getChildAt(0);
		for (float[] p : new float[][] { { 58, 172.75f, 0 }, { 58, 172.75f, 1 }, { 100, 100, 0 }, { 100, 100, 1 } }) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) p[2], p[0], p[1], 0));
		}
		assertEquals(0xFF0000FF, activity.textColor);
		assertEquals(0xFF0000FF, activity.colorSwatchBitmap.getPixel(1, 1));

		addLabel(60, 60, "A1");
		addLabel(200, 150, "B2");
		// A label of spaces only is not added, so textCount stays at 2.
		addLabel(250, 40, "  ");
		idle();
		assertEquals(2, activity.textCount);
		TextView a = label(1);
		assertEquals("A1", a.getText().toString());
		assertEquals(0xFF0000FF, a.getCurrentTextColor());
		assertEquals(20, a.getTextSize(), 0.1);

		float ax = a.getX();
		// A drag that starts inside a label moves the label by the pointer's change, 30 in x.
		drag(ax + 2, a.getY() + 2, ax + 32, a.getY() + 22);
		assertEquals(ax + 30, a.getX(), 0.01);
		TextView b = label(2);
		touch(MotionEvent.ACTION_DOWN, b.getX() + 2, b.getY() + 2);
		// Holding the pointer down for one second of looper time makes a long press. Its dialog is
		// confirmed, and only label 2 is deleted.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		touch(MotionEvent.ACTION_UP, b.getX() + 2, b.getY() + 2);
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(label(2));
		assertNotNull(label(1));
	}

	@Test
	public void flagAndNoteAreShownAndHidden() {
		click(R.id.button1);
		assertTrue(activity.flagShown);
		assertEquals(View.VISIBLE, activity.flagView.getVisibility());
		click(R.id.button2);
		assertEquals(View.VISIBLE, activity.noteView.getVisibility());
		assertTrue(activity.noteView.getText().length() > 0);
		// Clicking button1 and button2 a second time hides the flag and the note again and clears
		// both flags.
		click(R.id.button1);
		click(R.id.button2);
		assertEquals(View.GONE, activity.flagView.getVisibility());
		assertEquals(View.GONE, activity.noteView.getVisibility());
		assertFalse(activity.flagShown || activity.noteShown);
	}

	void save(String name) {
		click(R.id.button4);
		((EditText) dialog().findViewById(R.id.editText1)).setText(name);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void saveWritesAJpegWithTheEditsAndFlagAndAsksBeforeOverwriting() throws Exception {
		click(R.id.button1);
		click(R.id.toggleButton5);
		click(R.id.button14);
		save("gel1");
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gel1.jpg");
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
		// The saved file is full size, 640 wide, with the flag at (20, 15) and the effect at (60,
		// 60). The source keeps TL there, so the edits are composed into the file only.
		assertEquals(640, saved.getWidth());
		assertColor(Color.RED, saved.getPixel(20, 15));
		assertColor(TR, saved.getPixel(60, 60));
		assertColor(TL, app.sourceBitmap.getPixel(20, 15));
		// The first broadcast asks the media scanner to add the new file.
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

		click(R.id.button1);
		click(R.id.toggleButton5);
		click(R.id.button15);
		// The second save finds gel1.jpg and asks first; until the question is confirmed, the file
		// still holds the earlier TR.
		save("gel1");
		assertColor(TR, BitmapFactory.decodeStream(new FileInputStream(file)).getPixel(60, 60));
		press(DialogInterface.BUTTON_POSITIVE);
		saved = BitmapFactory.decodeStream(new FileInputStream(file));
		assertColor(TL, saved.getPixel(20, 15));
		// savedFileName keeps the name with ".jpg" added.
		assertEquals("gel1.jpg", activity.savedFileName);
	}

	/** Reload and Previous read this file. */
	void pictureFile(Bitmap picture) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "p.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// With fromFile true and filePath set, this file becomes the picture that Reload reads.
		app.fromFile = true;
		app.filePath = file.getPath();
	}

	/** as for a newly loaded picture: no levels, bars in the middle, 100 %, showing what Save and Next use */
	void assertFresh(SeekBar bar1) {
		assertEquals(100, bar1.getProgress());
		assertEquals(0, activity.brightness);
		assertEquals("100%", activity.zoomLabel.getText().toString());
		assertTrue(activity.imageMatrix.isIdentity());
		// The display shows the composed image at half scale, so display pixel (10, 10) is matched
		// against composed pixel (20, 20).
		assertColor(activity.composeImage().getPixel(20, 20), activity.displayBitmap.getPixel(10, 10));
	}

	@Test
	public void reloadAndPreviousStartAfreshAsForANewPicture() throws Exception {
		pictureFile(quarters());
		SeekBar bar1 = activity.findViewById(R.id.seekBar1);
		pinch(125, 10);
		bar1.setProgress(150);
		// button3 opens the reload question. POSITIVE reads the file again and NEUTRAL goes back
		// to the previous picture; both must leave the fresh state that assertFresh checks.
		click(R.id.button3);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFresh(bar1);

		click(R.id.toggleButton1);
		click(R.id.button6);
		bar1.setProgress(150);
		click(R.id.button3);
		press(DialogInterface.BUTTON_NEUTRAL);
		assertFresh(bar1);
	}

	@Test
	public void resetGoesBackToThePreviousPictureAndReloadReadsTheFileAndDropsLabels() throws Exception {
		pictureFile(quarters());
		click(R.id.toggleButton1);
		drag(160, 150, 160, 190);
		click(R.id.button6);
		// Cropping after this drag leaves a picture 280 pixels high.
		assertEquals(280, activity.displayBitmap.getHeight());
		click(R.id.toggleButton3);
		addLabel(60, 60, "A1");

		click(R.id.button3);
		press(DialogInterface.BUTTON_NEUTRAL);
		// NEUTRAL restores the picture from before the crop, 400 high in the source and 200 on
		// display. It uses up previousBitmap but keeps the labels, and with nothing left to return
		// to, the next question hides NEUTRAL.
		assertEquals(400, app.sourceBitmap.getHeight());
		assertEquals(200, activity.displayBitmap.getHeight());
		assertNull(activity.previousBitmap);
		assertNotNull(label(1));
		click(R.id.button3);
		assertFalse(dialog().getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

		// Blackening the source shows that POSITIVE reads the file again rather than reusing the
		// bitmap in memory. It also drops every label and resets textCount.
		app.sourceBitmap.eraseColor(Color.BLACK);
		press(DialogInterface.BUTTON_POSITIVE);
		assertColor(TL, app.sourceBitmap.getPixel(10, 10));
		assertColor(TL, activity.workingBitmap.getPixel(10, 10));
		assertNull(label(1));
		assertEquals(0, activity.textCount);

		// a tall picture is shown whole below the controls
		click(R.id.toggleButton3);
		pictureFile(Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888));
		click(R.id.button3);
		press(DialogInterface.BUTTON_POSITIVE);
		View screen = (View) activity.textLayer.getParent();
		// The working copy's height must equal the space from the top of textLayer down to the
		// bottom of its parent, within 1 pixel.
		assertEquals(screen.getHeight() - activity.textLayer.getTop(), activity.workingBitmap.getHeight(), 1);
	}

	@Test
	public void nextTakesTheEditedPictureOnToTheAnalysis() {
		click(R.id.toggleButton4);
		click(R.id.button10);
		// Next writes the edit into the source at full size, 640 wide, and starts ImageSelectType.
		click(R.id.button5);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageSelectType.class.getName(), started.getComponent().getClassName());
		assertColor(Color.rgb(55, 215, 215), app.sourceBitmap.getPixel(10, 10));
		assertEquals(640, app.getImageWidth());
	}

	@Test
	public void homeReturnsToPictureLoadingAndFreesThePicture() {
		shadowOf(activity).clickMenuItem(R.id.action_home);
		// Confirming Home starts LoadPicActivity and clears app.sourceBitmap.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadPicActivity.class.getName(), started.getComponent().getClassName());
		assertNull(app.sourceBitmap);
	}
}
