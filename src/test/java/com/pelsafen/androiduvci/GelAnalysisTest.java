/*
 * Drives GelAnalysisActivity under Robolectric with native graphics. Each gel is built with
 * GelLanesTest helpers, and its lane rectangles go straight into the shared UvciApplication. open
 * waits for the progress dialog to close before any assertion runs. The tests then press buttons,
 * pick auto-find levels from the latest alert dialog and touch the plot through touchPlot. Results
 * are read back from app.peakResults after the summary button fills it, and peak markings are
 * counted as orange pixels in the shown bitmap.
 */
package com.pelsafen.androiduvci;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The gel profile screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GelAnalysisTest {

	/** bands: lane at x 40 rows 120 and 240, lane at x 280 rows 100, 180, 280, lane at x 520 row 200 */
	static UvciApplication gel(Rect... lanes) {
		// GelLanesTest.app clears laneRects first, so calling gel again within one test replaces
		// the lanes instead of adding to them.
		UvciApplication app = GelLanesTest.app(GelLanesTest.gel(640, 400, 40, 120, 40, 240, 280, 100, 280, 180, 280, 280, 520, 200));
		for (Rect r : lanes) {
			app.laneRects.add(r);
		}
		// Type 0 goes with the dark bands on a light picture that GelLanesTest.gel draws; the
		// level test sets 1 after inverting the picture.
		app.imageType = 0;
		return app;
	}

	static GelAnalysisActivity open() throws Exception {
		GelAnalysisActivity a = Robolectric.buildActivity(GelAnalysisActivity.class).setup().get();
		// Polls at most 300 times, about three seconds of real time; the sleep gives work outside
		// the main looper time to finish, and idle runs whatever that work posted back.
		for (int i = 0; i < 300 && a.progressDialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		// The extra half second of looper time lets delayed main-thread callbacks run after the
		// dialog has closed.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		return a;
	}

	static int orange(GelAnalysisActivity a) {
		Bitmap b = ((BitmapDrawable) a.gelView.getDrawable()).getBitmap();
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				// Only exact matches of this colour count, and the tests treat them as peak
				// markings: zero on a lane before auto-find, above zero after it.
				n += b.getPixel(x, y) == Color.rgb(255, 191, 127) ? 1 : 0;
			}
		}
		return n;
	}

	static void autoFind(GelAnalysisActivity a, int level) {
		a.findViewById(R.id.button1).performClick();
		// Levels are counted from 1 and list items from 0, so level 3 picks the third item.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(level - 1);
	}

	static String laneText(GelAnalysisActivity a) {
		return ((TextView) a.findViewById(R.id.textView2)).getText().toString();
	}

	@Test
	public void lanesAreProfiledAndAutoFindFindsTheBands() throws Exception {
		UvciApplication app = gel(new Rect(40, 60, 120, 340), new Rect(280, 60, 360, 340), new Rect(520, 60, 600, 340));
		GelAnalysisActivity a = open();
		assertFalse(a.progressDialog.isShowing());
		assertEquals("1/3", laneText(a));
		assertEquals(0, orange(a));
		assertFalse(a.summaryButton.isEnabled());

		autoFind(a, 3);
		assertTrue(orange(a) > 0);
		assertTrue(a.summaryButton.isEnabled());
		a.findViewById(R.id.button6).performClick();
		assertEquals("2/3", laneText(a));
		// Lane 2 starts unmarked even though lane 1 was auto-found, so the markings belong to the
		// lane shown.
		assertEquals(0, orange(a));
		autoFind(a, 3);
		a.findViewById(R.id.button5).performClick();
		a.findViewById(R.id.button5).performClick();
		assertEquals("3/3", laneText(a));

		// Lane 3 never gets an auto-find, so the summary holds only the two bands of lane 1 and
		// the three of lane 2.
		a.summaryButton.performClick();
		assertEquals(5, app.peakResults.size());
		int[] lane = {1, 1, 2, 2, 2};
		// Positions come back in picture rows, where the bands were drawn, not in plot pixels.
		int[] row = {120, 240, 100, 180, 280};
		for (int i = 0; i < 5; i++) {
			assertEquals(lane[i], app.peakResults.get(i).laneNumber);
			assertEquals(row[i], app.peakResults.get(i).position);
		}
	}

	/** touches the 254 x 238 plot (view 280 x 264, bitmap at 13, 13) at lane index i, bitmap row y */
	static void touchPlot(GelAnalysisActivity a, int i, int y) {
		// Plot column i lies 80 px into the bitmap, and the added 0.5 lands the touch in the
		// middle of the pixel.
		GelLanesTest.touch(a.gelView, MotionEvent.ACTION_DOWN, 13 + 80 + i + 0.5f, 13 + y + 0.5f);
	}

	static void click(GelAnalysisActivity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(String keys) {
		Dialog pad = ShadowDialog.getLatestDialog();
		for (char k : keys.toCharArray()) {
			// The digit 9 presses button9 and 0 presses button11; any other key, such as '=',
			// presses button10, the button GelResultsTest.type confirms with.
			pad.findViewById(k == '9' ? R.id.button9 : k == '0' ? R.id.button11 : R.id.button10).performClick();
		}
	}

	/**
	 * Pressing summary rebuilds app.peakResults, so the sum reflects the peaks as they stand at
	 * that moment.
	 */
	static int summaryArea(GelAnalysisActivity a, UvciApplication app) {
		a.summaryButton.performClick();
		int area = 0;
		for (PeakResult r : app.peakResults) {
			area += r.area;
		}
		return area;
	}

	@Test
	public void peaksAreAddedDeletedAndCutByABaseline() throws Exception {
		// 140 rows: one value per plot pixel, bands at index 40 and 120
		UvciApplication app = gel(new Rect(280, 60, 360, 200));
		GelAnalysisActivity a = open();
		// With a single lane the next-lane button stays disabled.
		assertFalse(a.findViewById(R.id.button6).isEnabled());
		View ok = a.findViewById(R.id.button2);
		// Toggle 2 with touches at columns 25 and 55 spans the band at index 40; the second pair,
		// 110 and 130, spans the band at 120.
		click(a, R.id.toggleButton2);
		touchPlot(a, 25, 217);
		touchPlot(a, 55, 217);
		assertEquals(View.VISIBLE, ok.getVisibility());
		click(a, R.id.button2);
		click(a, R.id.toggleButton2);
		touchPlot(a, 110, 217);
		touchPlot(a, 130, 217);
		click(a, R.id.button2);
		assertEquals(View.INVISIBLE, ok.getVisibility());
		int both = summaryArea(a, app);
		assertEquals(2, app.peakResults.size());
		// Index 120 in a lane whose top is row 60 gives position 180.
		assertEquals(180, app.peakResults.get(1).position);

		// A delete touch at column 120 removes the second peak and leaves the one at row 100.
		click(a, R.id.toggleButton3);
		touchPlot(a, 120, 120);
		click(a, R.id.button2);
		int one = summaryArea(a, app);
		assertEquals(1, app.peakResults.size());
		assertEquals(100, app.peakResults.get(0).position);
		assertTrue(one < both);

		// A baseline touched at column 60 lowers the remaining peak's area below its value before
		// the cut.
		click(a, R.id.toggleButton1);
		touchPlot(a, 60, 120);
		assertEquals(View.VISIBLE, ok.getVisibility());
		click(a, R.id.button2);
		int cut = summaryArea(a, app);
		assertTrue(cut < one);

		click(a, R.id.imageView1);
		type("9=");
		// A lone 9 leaves OK hidden, while 9000 shows it.
		assertEquals(View.INVISIBLE, ok.getVisibility());
		click(a, R.id.imageView1);
		type("9000=");
		assertEquals(View.VISIBLE, ok.getVisibility());
		TextView value = a.findViewById(R.id.textView1);
		assertEquals("9000", value.getText().toString());
		// Button 3 puts the shown value back to 0 without changing any area, as the unchanged
		// summary proves.
		click(a, R.id.button3);
		assertEquals("0", value.getText().toString());
		assertEquals(cut, summaryArea(a, app));
	}

	@Test
	public void flatLanesAreDroppedAndMissesGiveAMessage() throws Exception {
		// This lane spans x 200 to 260, clear of every drawn band, so its profile is flat.
		gel(new Rect(200, 60, 260, 340));
		GelAnalysisActivity a = open();
		assertEquals(a.getString(R.string.s_message_nolane), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(a.findViewById(R.id.button1).isEnabled());

		gel(new Rect(200, 60, 260, 340), new Rect(280, 60, 360, 200));
		a = open();
		// The flat lane is dropped, which leaves one lane of one.
		assertEquals("1/1", laneText(a));
		autoFind(a, 1);
		click(a, R.id.toggleButton3);
		touchPlot(a, 80, 30); // between the bands, above the curve
		assertEquals(a.getString(R.string.s_message_peaknotfound), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(((ToggleButton) a.findViewById(R.id.toggleButton3)).isChecked());
	}

	@Test
	public void theLevelAndTheGelTypeDecideWhatIsFound() throws Exception {
		UvciApplication app = gel(new Rect(520, 140, 600, 340));
		Bitmap b = app.sourceBitmap;
		// A one-row light grey line at row 300 adds a band much fainter than the drawn one at 200.
		new Canvas(b).drawRect(520, 300, 600, 301, GelLanesTest.paint(Color.rgb(200, 200, 200)));
		int[] px = new int[640 * 400];
		b.getPixels(px, 0, 640, 0, 0, 640, 400);
		for (int i = 0; i < px.length; i++) {
			// XOR with 0xffffff flips the three colour channels and leaves alpha alone.
			px[i] ^= 0xffffff; // light bands on a dark gel
		}
		b.setPixels(px, 0, 640, 0, 0, 640, 400);
		app.imageType = 1;
		GelAnalysisActivity a = open();
		// Level 1 also finds the faint line, as the second peak; level 10 keeps only the strong
		// band at row 200.
		autoFind(a, 1);
		summaryArea(a, app);
		assertEquals(2, app.peakResults.size());
		assertEquals(300, app.peakResults.get(1).position);
		autoFind(a, 10);
		summaryArea(a, app);
		assertEquals(1, app.peakResults.size());
		assertEquals(200, app.peakResults.get(0).position);
	}

	@Test
	public void homeReturnsToLoadPicAndReleasesThePicture() throws Exception {
		UvciApplication app = gel(new Rect(280, 60, 360, 200));
		Activity[] screens = {open(), Robolectric.buildActivity(ImageSelectType.class).setup().get()};
		for (Activity a : screens) {
			// Each screen gets a fresh picture, so the null check proves that this particular
			// screen released it.
			app.sourceBitmap = GelLanesTest.gel(64, 40);
			shadowOf(a).clickMenuItem(R.id.action_home);
			// Home asks for confirmation first; only the positive button leads on.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(getMainLooper()).idle();
			Intent home = shadowOf(a).getNextStartedActivity();
			assertEquals(LoadPicActivity.class.getName(), home.getComponent().getClassName());
			assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertNull(app.sourceBitmap);
		}
	}
}
