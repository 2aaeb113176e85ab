/*
 * Drives ImageSelectType, where lanes are drawn as rectangles over the shown picture, and checks
 * how they are stored in UvciApplication in picture pixels. gel builds synthetic pictures, and app
 * installs one in the shared application. touch, tap and drag dispatch raw MotionEvents to the
 * image view. The tests cover drawing, moving, resizing, copying and deleting lanes, the scale
 * between view and picture, the choice of gel type and the least distance allowed between opposite
 * edges.
 */
package com.pelsafen.androiduvci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Lanes are drawn on the picture in ImageSelectType. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GelLanesTest {

	/** a light picture, w x h, with a dark band at each {x, row} pair, 80 px wide */
	static Bitmap gel(int w, int h, int... bands) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(230, 230, 230));
		Canvas c = new Canvas(b);
		for (int i = 0; i < bands.length; i += 2) {
			for (int d = -8; d <= 8; d++) {
				// Each band is 17 rows, from 230 at d = ±8 to 50 at d = 0; integer division rounds
				// down, so d = 1 gives 230 - 157 = 73.
				int g = 230 - 180 * (8 - Math.abs(d)) / 8;
				// Each row is a 1 px tall rectangle, 80 px wide, starting at the band's x.
				c.drawRect(bands[i], bands[i + 1] + d, bands[i] + 80, bands[i + 1] + d + 1, paint(Color.rgb(g, g, g)));
			}
		}
		return b;
	}

	static Paint paint(int color) {
		Paint p = new Paint();
		p.setColor(color);
		return p;
	}

	static UvciApplication app(Bitmap picture) {
		UvciApplication app = (UvciApplication) RuntimeEnvironment.getApplication();
		app.sourceBitmap = picture;
		// The application object is shared, so without this clear the lanes left by an earlier
		// test would reappear.
		app.laneRects.clear();
		return app;
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are 0 and there is no meta state; the event is recycled once it
		// has been dispatched.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(ImageSelectType a, float x, float y) {
		touch(a.imageView, MotionEvent.ACTION_DOWN, x, y);
		touch(a.imageView, MotionEvent.ACTION_UP, x, y);
	}

	static void drag(ImageSelectType a, float x, float y, float x2, float y2) {
		touch(a.imageView, MotionEvent.ACTION_DOWN, x, y);
		// A single MOVE carries the whole displacement.
		touch(a.imageView, MotionEvent.ACTION_MOVE, x2, y2);
		touch(a.imageView, MotionEvent.ACTION_UP, x2, y2);
	}

	@Test
	public void lanesAreDrawnMovedResizedCopiedDeletedAndStoredInPicturePixels() {
		UvciApplication app = app(gel(640, 400, 40, 120));
		ImageSelectType a = Robolectric.buildActivity(ImageSelectType.class).setup().get();
		View next = a.findViewById(R.id.button1);
		assertEquals(View.INVISIBLE, a.addLaneToggle.getVisibility());
		a.radioType0.performClick();
		// The lane tools appear only once a gel type is chosen.
		assertEquals(View.VISIBLE, a.addLaneToggle.getVisibility());
		assertFalse(next.isEnabled());

		a.addLaneToggle.performClick();
		tap(a, 20, 20);
		// The two taps mark opposite corners, so this lane is (20, 20, 60, 180) in view
		// coordinates.
		tap(a, 60, 180);
		a.addLaneToggle.performClick();
		tap(a, 150, 20);
		tap(a, 155, 25); // 5 x 5: too small, refused
		a.addLaneToggle.performClick();
		tap(a, 120, 30);
		tap(a, 170, 170);
		// The 5 x 5 attempt was dropped, which leaves two lanes.
		assertEquals(2, a.lanes.size());
		assertTrue(next.isEnabled());
		assertEquals(View.VISIBLE, a.copyLaneToggle.getVisibility());
		assertEquals(Color.RED, a.editBitmap.getPixel(20, 100));

		// x 145 lies inside the second lane (120 to 170), so the drag moves the whole lane rather
		// than one edge.
		drag(a, 145, 100, 245, 100); // move the second lane right by 100
		assertEquals(new Rect(220, 30, 270, 170), a.lanes.get(1));
		tap(a, 40, 100); // select the first lane
		assertEquals(Color.BLUE, a.editBitmap.getPixel(20, 100));
		// The bottom handle sits at the middle of the lower edge, x 40.
		drag(a, 40, 180, 40, 160); // its bottom handle up by 20
		assertEquals(new Rect(20, 20, 60, 160), a.lanes.get(0));

		a.copyLaneToggle.performClick();
		tap(a, 80, 30);
		// The copy keeps the 40 x 140 size of the first lane, with its top left at the tap.
		assertEquals(new Rect(80, 30, 120, 170), a.lanes.get(2));
		a.delLaneToggle.performClick();
		// The tap at 240 hits the moved lane, and the delete toggle unchecks itself after one
		// deletion.
		tap(a, 240, 100);
		assertEquals(2, a.lanes.size());
		assertFalse(a.delLaneToggle.isChecked());

		next.performClick();
		assertEquals(0, app.imageType);
		// The picture shows at half size: the first lane's (20, 20, 60, 160) doubles to these
		// picture pixels, and the copy's (80, 30, 120, 170) gives the second.
		assertEquals(new Rect(40, 40, 120, 320), app.laneRects.get(0));
		assertEquals(new Rect(160, 60, 240, 340), app.laneRects.get(1));
		assertEquals(GelAnalysisActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keptLanesReturnAtAnyScaleAndADotBlotNeedsNone() {
		// 800 x 500 shows at 320 x 200: scale 0.4
		UvciApplication app = app(gel(800, 500));
		app.laneRects.add(new Rect(100, 100, 200, 400));
		ImageSelectType a = Robolectric.buildActivity(ImageSelectType.class).setup().get();
		// (100, 100, 200, 400) times 0.4 gives this view rectangle.
		assertEquals(new Rect(40, 40, 80, 160), a.lanes.get(0));
		a.radioType1.performClick();
		a.findViewById(R.id.button1).performClick();
		assertEquals(1, app.imageType);
		// Back in picture pixels the lane comes out exactly as it was stored.
		assertEquals(new Rect(100, 100, 200, 400), app.laneRects.get(0));
		// Consumes the started activity, so the next check reads the one started for the dot blot.
		shadowOf(a).getNextStartedActivity();

		a.findViewById(R.id.radio2).performClick();
		assertEquals(View.INVISIBLE, a.addLaneToggle.getVisibility());
		assertEquals(View.INVISIBLE, a.delLaneToggle.getVisibility());
		a.findViewById(R.id.button1).performClick();
		assertEquals(2, app.imageType);
		assertEquals(DotAnalysisActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEdgeStopsShortOfTheOppositeHandlesPadding() {
		app(gel(640, 400));
		ImageSelectType a = Robolectric.buildActivity(ImageSelectType.class).setup().get();
		a.radioType0.performClick();
		a.addLaneToggle.performClick();
		tap(a, 20, 20);
		tap(a, 200, 180);
		tap(a, 100, 100);
		// handles are 60 px squares padded by 20 each: the edges must stay more than 100 apart
		drag(a, 200, 100, 150, 100);
		// 150 minus the left edge at 20 is 130, more than 100, so the edge follows the drag.
		assertEquals(150, a.lanes.get(0).right);
		drag(a, 150, 100, 110, 100);
		// 110 would leave only 90, so the edge stays where it was.
		assertEquals(150, a.lanes.get(0).right);
	}
}
