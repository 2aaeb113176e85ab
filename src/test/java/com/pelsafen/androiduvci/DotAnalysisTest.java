/*
 * Robolectric tests for the dot blot path. Each test paints a synthetic picture into the
 * application and starts DotAnalysisActivity or DotLinearActivity. It then drains their background
 * tasks and the main looper, drives buttons, touches and dialogs, and checks dot rectangles,
 * densities, files and navigation. AsyncTasks are held by a paused executor, so finishTasks must
 * run after each activity start before its results exist. The helpers turn preview positions into
 * view touches and press the latest dialog's buttons.
 */
package com.pelsafen.androiduvci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Native graphics mode makes Canvas drawing and getPixel work on real pixels, which the painted
 * spots and the blue-pixel check depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DotAnalysisTest {

	/**
	 * Holds AsyncTask work until runAll, so each test decides when the analysis runs.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private UvciApplication app;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(background);
		app = (UvciApplication) RuntimeEnvironment.getApplication();
		// Image type 2 selects the dot blot path for every test.
		app.imageType = 2;
	}

	/** light ground with dark round spots, given as x, y, radius */
	private void picture(int w, int h, int... xyr) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The ground is light grey 230, so the black spots differ strongly from it.
		b.eraseColor(Color.rgb(230, 230, 230));
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		// The varargs come in threes, x, y and radius, so three spots take nine values.
		for (int i = 0; i < xyr.length; i += 3) {
			new Canvas(b).drawCircle(xyr[i], xyr[i + 1], xyr[i + 2], p);
		}
		app.sourceBitmap = b;
	}

	private void threeSpots() {
		picture(640, 400, 120, 200, 30, 320, 200, 20, 520, 200, 30);
	}

	private void finishTasks() {
		// Background work runs first, then the main looper, so results posted back from the tasks
		// are handled.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DotAnalysisActivity analyse() {
		DotAnalysisActivity a = Robolectric.buildActivity(DotAnalysisActivity.class).setup().get();
		finishTasks();
		return a;
	}

	/** touch at a point of the preview picture, in preview pixels */
	private static void touch(DotAnalysisActivity a, int action, float x, float y) {
		// The preview point is scaled by the activity's matrix scale and offset by its origin,
		// giving the screen position in the image view.
		MotionEvent e = MotionEvent.obtain(0, 0, action, a.origin.x + x * a.matrixValues[Matrix.MSCALE_X],
				a.origin.y + y * a.matrixValues[Matrix.MSCALE_Y], 0);
		a.findViewById(R.id.imageView1).dispatchTouchEvent(e);
	}

	private static void tap(DotAnalysisActivity a, float x, float y) {
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_UP, x, y);
	}

	private static void click(android.app.Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Rect> summary(DotAnalysisActivity a) {
		// button7 finishes the analysis; the started activity must be DotLinearActivity, and the
		// dots are read back from the application.
		click(a, R.id.button7);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DotLinearActivity.class.getName(), next.getComponent().getClassName());
		return app.summaryRects;
	}

	private static boolean hasCentre(List<Rect> rects, int x, int y) {
		for (Rect r : rects) {
			// Centres within 3 pixels count, leaving room for rounding in the found boxes.
			if (Math.abs(r.centerX() - x) <= 3 && Math.abs(r.centerY() - y) <= 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Presses the positive button of the most recent dialog, then runs what it posted.
	 */
	private static void yes() {
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void threeSpotsGiveThreeNumberedDots() {
		threeSpots();
		DotAnalysisActivity a = analyse();
		assertFalse(a.progressDialog.isShowing());
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1))
				.getDrawable()).getBitmap();
		List<Rect> dots = summary(a);
		for (Rect r : dots) {
			int blue = 0;
			// The preview here is half the picture's size, so r.left / 2 is the box corner on
			// screen; the 15-pixel square just above that corner must hold some pure blue pixel of
			// the number.
			for (int x = r.left / 2; x < r.left / 2 + 15; x++) {
				for (int y = r.top / 2 - 15; y < r.top / 2; y++) {
					blue += shown.getPixel(x, y) == Color.BLUE ? 1 : 0;
				}
			}
			assertTrue(blue > 0);
		}
		// Each of the three painted spots is found, centred on its painted centre.
		assertEquals(3, dots.size());
		assertTrue(hasCentre(dots, 120, 200) && hasCentre(dots, 320, 200) && hasCentre(dots, 520, 200));
	}

	@Test
	public void dotsAreAddedResizedDraggedAndDeleted() {
		threeSpots();
		DotAnalysisActivity a = analyse();
		click(a, R.id.toggleButton1);
		// Preview 100,40 is 200,80 in picture pixels, the centre of the added box expected at the
		// end.
		tap(a, 100, 40);
		assertEquals(View.VISIBLE, a.findViewById(R.id.button1).getVisibility());
		assertFalse(a.findViewById(R.id.toggleButton1).isEnabled());
		click(a, R.id.button1);
		click(a, R.id.button4);
		click(a, R.id.button5);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.button1).getVisibility());

		// Dragging from preview 60,100, the first spot's centre, by 10,5 moves it by 20,10 picture
		// pixels, to 140,210.
		touch(a, MotionEvent.ACTION_DOWN, 60, 100);
		touch(a, MotionEvent.ACTION_MOVE, 70, 105);
		touch(a, MotionEvent.ACTION_UP, 70, 105);

		click(a, R.id.toggleButton2);
		// Preview 160,100 is the middle spot, which is then deleted.
		tap(a, 160, 100);
		assertEquals(View.VISIBLE, a.findViewById(R.id.button5).getVisibility());
		assertFalse(a.findViewById(R.id.toggleButton2).isEnabled());
		click(a, R.id.button5);

		click(a, R.id.toggleButton2);
		// An empty place selects nothing, so deleteIndex stays -1 and the delete button stays
		// hidden.
		tap(a, 160, 20);
		assertEquals(-1, a.deleteIndex);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.button5).getVisibility());
		assertTrue(a.findViewById(R.id.toggleButton2).isEnabled());
		click(a, R.id.toggleButton2);

		List<Rect> dots = summary(a);
		// One added and one deleted leave three: the added box, the dragged spot and the untouched
		// right spot.
		assertEquals(3, dots.size());
		assertTrue(dots.contains(new Rect(161, 39, 239, 121)));
		assertTrue(hasCentre(dots, 140, 210) && hasCentre(dots, 520, 200));
	}

	@Test
	public void furtherTouchesWhileAddingMoveTheBoxWithoutResizingIt() {
		threeSpots();
		DotAnalysisActivity a = analyse();
		click(a, R.id.toggleButton1);
		// The first tap places the box; the later tap and the drag only move it.
		tap(a, 100, 60);
		Rect first = new Rect(a.selectionRect);
		tap(a, 150, 80);
		touch(a, MotionEvent.ACTION_DOWN, 140, 70);
		touch(a, MotionEvent.ACTION_MOVE, 130, 90);
		assertEquals(first.width(), a.selectionRect.width(), 1);
		assertEquals(first.height(), a.selectionRect.height(), 1);
		// The box ends centred on the last move point, preview 130,90, which is 260,180 in picture
		// pixels.
		assertEquals(260, a.selectionRect.centerX(), 2);
		assertEquals(180, a.selectionRect.centerY(), 2);
	}

	/**
	 * Under the German locale the expected CSV row still has 2.00 with a point, so the
	 * concentration must not use a decimal comma.
	 */
	@Test
	@Config(qualifiers = "de")
	public void densitiesConcentrationsCsvAndJpeg() throws Exception {
		threeSpots();
		// Without fullVersion the CSV button stays hidden, as the home test checks.
		app.fullVersion = true;
		DotAnalysisActivity a = analyse();
		summary(a);
		DotLinearActivity l = Robolectric.buildActivity(DotLinearActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		finishTasks();
		assertFalse(l.progressDialog.isShowing());
		ListView list = l.findViewById(R.id.listView1);
		// Item 0 is not a dot; items 1 to 3 are the three dots.
		assertEquals(4, list.getAdapter().getCount());
		GelBand[] bands = new GelBand[3];
		for (int i = 0; i < 3; i++) {
			bands[i] = (GelBand) list.getAdapter().getItem(i + 1);
			int r = app.summaryRects.get(i).width() / 2;
			// Black counts 255 per pixel over the circle's area, within 5 percent to allow for
			// edge pixels.
			assertEquals(255 * Math.PI * r * r, bands[i].count, 255 * Math.PI * r * r * 0.05);
		}

		click(l, R.id.button1);
		list.performItemClick(null, 1, 1);
		Dialog pad = latestDialog();
		pad.findViewById(R.id.button2).performClick();
		pad.findViewById(R.id.button10).performClick();
		// The two pad presses give the first dot the concentration 2.
		assertEquals(2f, bands[0].value, 0f);
		// The third dot's concentration is the first one's scaled by their density ratio, a line
		// through zero.
		assertEquals(bands[2].count * 2f / bands[0].count, bands[2].value, 0.001f);
		assertTrue(bands[2].value > 4f);

		File dir = l.getExternalFilesDir(null);
		File csv = new File(dir, "run.csv");
		save(l, R.id.button2, "run");
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals("Blot,Density,Concentration", lines.get(0));
		assertEquals("1," + bands[0].count + ",2.00", lines.get(1));
		// The file is replaced by a single line, so the overwrite below shows in the line count.
		Files.write(csv.toPath(), "old".getBytes());
		save(l, R.id.button2, "run");
		AlertDialog ask = (AlertDialog) latestDialog();
		assertEquals(l.getString(R.string.s_message_file_exist), shadowOf(ask).getMessage());
		yes();
		// After yes the file holds the header and three rows again.
		assertEquals(4, Files.readAllLines(csv.toPath()).size());

		save(l, R.id.button3, "pic");
		byte[] bytes = Files.readAllBytes(new File(dir, "pic.jpg").toPath());
		Bitmap jpg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// The saved JPEG is 320 by 200, half the 640 by 400 picture.
		assertEquals(320, jpg.getWidth());
		assertEquals(200, jpg.getHeight());
	}

	private static void save(DotLinearActivity l, int button, String name) {
		// Opens the save dialog with the given button, types the name and confirms.
		click(l, button);
		AlertDialog d = (AlertDialog) latestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(name);
		yes();
	}

	@Test
	public void spotsUnderTenPixelsAreNotDots() {
		// The radius 3 spot is dropped while the radius 30 spot is kept.
		picture(640, 400, 120, 200, 3, 400, 200, 30);
		List<Rect> dots = summary(analyse());
		assertEquals(1, dots.size());
		assertTrue(hasCentre(dots, 400, 200));
	}

	@Test
	public void aSpotWhoseBoxOverlapsAKeptDotLeavesThatDotWhole() {
		// The boxes 160 to 240 and 230 to 310 overlap; only one dot is kept, 80 by 80, the box of
		// a single spot.
		picture(640, 400, 200, 200, 40, 270, 270, 40);
		List<Rect> dots = summary(analyse());
		assertEquals(1, dots.size());
		assertEquals(80, dots.get(0).width(), 2);
		assertEquals(80, dots.get(0).height(), 2);
	}

	@Test
	public void aLargeRedSpotIsCountedByRedsLuma() {
		Bitmap b = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(Color.RED);
		// A red circle of radius 230 on white, far larger than the other test spots.
		new Canvas(b).drawCircle(500, 300, 230, p);
		app.sourceBitmap = b;
		DotAnalysisActivity a = analyse();
		assertEquals(1, summary(a).size());
		DotLinearActivity l = Robolectric.buildActivity(DotLinearActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		finishTasks();
		GelBand band = (GelBand) ((ListView) l.findViewById(R.id.listView1)).getAdapter().getItem(1);
		// red's luma is 76, so each pixel of the spot counts 255 - 76
		assertEquals(179 * Math.PI * 230 * 230, band.count, 179 * Math.PI * 230 * 230 * 0.01);
	}

	@Test
	public void aTapMapsByTheExactPreviewScaleAndANewDotMustFitInFrame() {
		// A blank 500 by 300 picture, so any dot must come from a tap.
		picture(500, 300);
		DotAnalysisActivity a = analyse();
		click(a, R.id.toggleButton1);
		assertFalse(a.findViewById(R.id.button7).isEnabled());
		// A box at preview 5,5 would leave the frame, so no add button appears and the toggle
		// stays enabled.
		tap(a, 5, 5);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.button1).getVisibility());
		assertTrue(a.findViewById(R.id.toggleButton1).isEnabled());
		tap(a, 160, 96);
		click(a, R.id.button5);
		assertTrue(a.findViewById(R.id.button7).isEnabled());
		// Preview 160,96 times 500/320 is exactly 250,150, the centre of the expected box; a
		// rounded scale would miss it.
		assertEquals(new Rect(218, 118, 281, 181), summary(a).get(0));
	}

	private DotLinearActivity densities() {
		threeSpots();
		// A box round the first spot, set directly so DotLinearActivity opens without the analysis
		// step.
		app.summaryRects.add(new Rect(90, 170, 150, 230));
		DotLinearActivity l = Robolectric.buildActivity(DotLinearActivity.class).setup().get();
		finishTasks();
		return l;
	}

	@Test
	public void anUnusableFileNameIsReported() {
		app.fullVersion = true;
		DotLinearActivity l = densities();
		// A name with a slash is refused, and no folder named no is made.
		save(l, R.id.button2, "no/such");
		assertEquals(l.getString(R.string.s_message_filename_invalid),
				shadowOf((AlertDialog) latestDialog()).getMessage());
		assertFalse(new File(l.getExternalFilesDir(null), "no").exists());
	}

	@Test
	public void homeReturnsToPictureLoadingAndReleasesThePicture() {
		DotLinearActivity l = densities();
		// Without fullVersion the CSV button is invisible.
		assertEquals(View.INVISIBLE, l.findViewById(R.id.button2).getVisibility());
		shadowOf(l).clickMenuItem(R.id.action_home);
		yes();
		Intent home = shadowOf(l).getNextStartedActivity();
		assertEquals(LoadPicActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP brings back the existing loading screen instead of stacking a new one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(null, app.sourceBitmap);
		assertTrue(app.summaryRects.isEmpty());

		// The same return and release are checked from the analysis screen with a fresh picture.
		threeSpots();
		DotAnalysisActivity a = analyse();
		shadowOf(a).clickMenuItem(R.id.action_home);
		yes();
		assertEquals(LoadPicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, app.sourceBitmap);
	}
}
