/*
 * Keeps one state object for all screens, reached by each activity through getApplication.
 * sourceBitmap must be set before the size and preview methods run, since each reads it directly.
 * release is the single reset: it recycles the picture and empties the three derived lists
 * together.
 */
package com.pelsafen.androiduvci;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the screens share: the full-size picture being worked on, where it came from, the
 * lane and dot rectangles and the peak results handed from one analysis screen to the next.
 */
public class UvciApplication extends Application {
	/** the full-size picture */
	Bitmap sourceBitmap;
	/** true when the picture was read from filePath, false for the bundled demo picture */
	boolean fromFile;
	String filePath;

	/** lane rectangles in full-picture pixels, left to right */
	List<Rect> laneRects = new ArrayList<Rect>();
	/** dot rectangles in full-picture pixels */
	List<Rect> summaryRects = new ArrayList<Rect>();
	List<PeakResult> peakResults = new ArrayList<PeakResult>();
	/** gel type 0 or 1, dot blot 2, none chosen 3 */
	int imageType;
	/** purchase flag: nothing in the app sets it */
	boolean fullVersion;

	@Override
	public void onCreate() {
		super.onCreate();
		// Loads the OpenCV native library once at process start, before any screen can call into
		// it.
		nu.pattern.OpenCV.loadLocally();
	}

	Bitmap getSourceBitmap() {
		return sourceBitmap;
	}

	int getImageWidth() {
		// Like getImageHeight, this needs sourceBitmap to be set.
		return sourceBitmap.getWidth();
	}

	int getImageHeight() {
		return sourceBitmap.getHeight();
	}

	/**
	 * A new mutable copy of the picture, scaled down to fit the screen; each call gives a fresh
	 * copy, since the callers draw on it.
	 */
	Bitmap getPreviewBitmap() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return getPreviewBitmap(dm.widthPixels, dm.heightPixels);
	}

	/** The same, scaled down to fit width x height. */
	Bitmap getPreviewBitmap(int width, int height) {
		// The scale never exceeds 1, so a small picture is never enlarged; a 4000 by 3000 picture
		// for 1080 by 1920 gets min(0.27, 0.64) = 0.27 and becomes 1080 by 810.
		float scale = Math.min(1f, Math.min((float) width / sourceBitmap.getWidth(),
				(float) height / sourceBitmap.getHeight()));
		// Math.max keeps each side at least 1 pixel even for a tiny scale.
		int w = Math.max(1, Math.round(sourceBitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(sourceBitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(sourceBitmap, w, h, true);
		// createScaledBitmap can hand back the source itself or an immutable bitmap, so in those
		// cases a mutable ARGB copy is returned instead.
		return scaled.isMutable() && scaled != sourceBitmap ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
	}

	/** frees the picture and forgets what was derived from it */
	void release() {
		if (sourceBitmap != null) {
			// Recycling frees the pixels, so any other reference to this bitmap can no longer be
			// drawn.
			sourceBitmap.recycle();
		}
		sourceBitmap = null;
		laneRects.clear();
		summaryRects.clear();
		peakResults.clear();
	}
}
