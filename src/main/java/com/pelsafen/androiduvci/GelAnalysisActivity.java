package com.pelsafen.androiduvci;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Shows the intensity profile of one gel lane at a time. It finds peaks, lets the user add, delete
 * and cut peaks with a baseline, and hands per-peak areas to the summary. lanes and lanePeaks are
 * parallel lists indexed by laneIndex.
 */
public class GelAnalysisActivity extends Activity implements NumberEntryCallback
{
	UvciApplication app;
	
	// GUI
	ImageView gelView;
	private Button autoFindButton;
	private ImageView laneView;
	private ToggleButton baseLineToggle;
	private ImageView baseLineImage;
	private TextView baseLineValueText;
	private ToggleButton addPeakToggle;
	private ToggleButton delPeakToggle;
	private Button okButton;
	private Button cancelButton;
	private Button prevLaneButton;
	private Button nextLaneButton;
	Button summaryButton;
	private TextView laneCountText;
	
	private int laneIndex; // current lane displayed
	private int peakIndex; // currently selected peak
	private int baseLineY; // base line value chosen in base point mode
	AlertDialog progressDialog;
	
	// plot
	private Bitmap plotBitmap; // Bitmap used to draw the plot
	private int plotWidth;
	private int plotHeight;
	
	// lanes and peaks found by lane extraction and peak detection
	List lanes;
	private List lanePeaks;
	
	// 0: none, 1: add peak, 2: delete peak, 3: base point
	int editMode = 0;
	int sensitivity;
	
	// drawing constants
	private final int gridDivisions = 4;
	private final int marginLeft = 80;
	private final int marginTop = 20;
	private final int markerRadius = 5;
	
	// point touched in delete peak mode
	private  Point deleteTouch = new Point();
	
	// position of the bitmap inside the plot view
	float[] matrixValues = null;
	private Matrix imageMatrix;
	PointF imageOrigin = new PointF();
	/**
	 * Truncated to int; (3, 4) gives 5.
	 */
	private int magnitude(Point vector)
	{
		return (int)Math.sqrt((vector.x * vector.x) + (vector.y * vector.y));
	}
	/**
	 * The sign gives the side; (1,0) x (0,1) = 1.
	 */
	private int cross(Point vector1, Point vector2)
	{
		return vector1.x * vector2.y - vector1.y * vector2.x;
	}
	// signed distance of point from the line p1-p2
	private int signedDistance(Point point, Point p1, Point p2)
	{
		// p1 and p2 must differ, otherwise the int division by a zero magnitude throws
		// ArithmeticException. Example: point (0,2), p1 (0,0), p2 (4,0) give -8 / 4 = -2. With p2
		// to the right of p1, a negative result means the point has a larger y than the line.
		Point v1 = new Point(point.x - p1.x, point.y - p1.y);
		Point v2 = new Point(p2.x - p1.x, p2.y - p1.y);
		
		return cross(v1, v2) / magnitude(v2);
	}
	/**
	 * Add-peak points in lane coordinates: x is a value index, y a lane value.
	 */
	private Point baseLineStart = new Point();
	private Point baseLineEnd = new Point();
	
	Handler handler = new ProgressHandler(this);
	/**
	 * lanePeaks stays null until initLanePeaks runs, and every method that indexes it by laneIndex
	 * needs it. The progress dialog is shown before the lane task starts.
	 */
	private void initViews()
	{
		app = (UvciApplication) getApplication();
		
		gelView = (ImageView) findViewById(R.id.imageView2);
		autoFindButton = (Button) findViewById(R.id.button1);
		laneView = (ImageView) findViewById(R.id.imageView3);
		baseLineToggle = (ToggleButton) findViewById(R.id.toggleButton1);
		baseLineImage = (ImageView) findViewById(R.id.imageView1);
		baseLineValueText = (TextView) findViewById(R.id.textView1);
		addPeakToggle = (ToggleButton) findViewById(R.id.toggleButton2);
		delPeakToggle = (ToggleButton) findViewById(R.id.toggleButton3);
		okButton = (Button) findViewById(R.id.button2);
		cancelButton = (Button) findViewById(R.id.button3);
		prevLaneButton = (Button) findViewById(R.id.button5);
		nextLaneButton = (Button) findViewById(R.id.button6);
		summaryButton = (Button) findViewById(R.id.button4);
		laneCountText = (TextView) findViewById(R.id.textView2);
		
		lanes = new LinkedList<>();
		
		laneIndex = 0;
		peakIndex = -1;
		baseLineY = -1;
		editMode = 0;
		
		showProgressDialog();
		new LaneExtractTask(this).execute();
	}
	
	void showMessageDialog(int messageId)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true)
				.setTitle(R.string.s_warning)
				.setMessage(messageId)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, null);
		AlertDialog alert = alertDialog.create();
		alert.show();
	}
	
	// checks for touch events on the plot area
	void onPlotTouch(int x, int y)
	{
		// x and y are pixels in the plot bitmap. plotWidth and plotHeight come from the last
		// redrawPlot, so the plot must have been drawn once. The accepted area includes the left
		// label margin but not the top and bottom margins.
		int plotAreaWidth = (plotWidth - marginLeft - marginTop);
		int plotAreaHeight = (plotHeight - 2*marginTop);
		
		// plot area rectangle
		Rect plotAreaRect = new Rect(
				0, marginTop,
				plotAreaWidth + marginLeft, plotAreaHeight + marginTop);
		
		// detect touch events only in the plot area
		if (plotAreaRect.contains(x, y) == false)
			return;
		
		Lane lane = (Lane)lanes.get(laneIndex);
		LanePeaks lanePeak = (LanePeaks)lanePeaks.get(laneIndex);
		int minValue = lane.minValue;
		int maxValue = lane.maxValue;
		
		// This scaling must match redrawPlot so that a touch maps to the index drawn under it.
		// Short lanes get pixelsPerStep pixels per value, lowered until the margin fits: width 500
		// with 100 values gives 4 and drawWidth 400. Long lanes skip values: 1200 values on 500
		// pixels give stepSize 3 and drawWidth 400.
		int stepSize = 1;
		int count = lane.values.size();
		int drawWidth;
		if (count <= plotAreaWidth)
		{
			int pixelsPerStep = plotAreaWidth / count;
			while (((pixelsPerStep * count) + marginLeft) > plotAreaWidth)
				pixelsPerStep--;
			if (pixelsPerStep == 0) pixelsPerStep = 1;
			drawWidth = pixelsPerStep * count;
		}
		else
		{
			stepSize = 1;
			if (plotAreaWidth > 0)
				while ((count / stepSize) > plotAreaWidth)
					stepSize++;
			drawWidth = count / stepSize;
		}
		
		// The top of the plot area maps to maxValue and the bottom to minValue. Example: height
		// 400, y 220, min 1000, max 5000 give 0.5 of 4000 plus 1000 = 3000. For the column, x 280
		// with drawWidth 400 and count 100 gives index 50, clamped to the lane.
		Point pt = new Point();
		Point pt1 = new Point();
		Point pt2 = new Point();
		Point pt3 = new Point();
		// store touch event position relative to value / index
		pt.y = (int)(((float)(plotAreaHeight - y + marginTop) / plotAreaHeight) * (maxValue - minValue)) + minValue;
		pt.x = (int)((float)(x - marginLeft) / drawWidth * count);
		if (pt.x < 0) pt.x = 0;
		else if (pt.x >= count) pt.x = count - 1;
		
		// (-1, -1) means unset, and OnAddPeak resets both points. After two points, further
		// touches are ignored until OK or cancel.
		if (editMode == 1)
		{
			// first touch sets the start point, second touch the end point
			if (baseLineStart.x < 0 || baseLineStart.y < 0)
			{
				baseLineStart.set(pt.x, pt.y);
				//redraw to show the baseline start
				redrawPlot();
			}
			else if (baseLineEnd.x < 0 || baseLineEnd.y < 0)
			{
				baseLineEnd.set(pt.x, pt.y);
				redrawPlot();
				// now, we've clicked two points, show the ok and cancel buttons
				setOkCancelVisible(true);
				// disable most of the controls
				setControlsEnabled(false);
				// keep add peak enabled
				addPeakToggle.setEnabled(true);
			}
		}
		else if (editMode == 2)
		{
			// Only the first touch selects. deleteTouch is cleared by OK, by cancel or by the
			// toggle.
			if (deleteTouch.x >= 0 && deleteTouch.y >= 0) return;
			deleteTouch.set(pt.x, pt.y);
			
			peakIndex = -1;
			int index = 0;
			
			for (Peak peak : lanePeak.peaks)
			{
				if (peak.startIndex <= pt.x && pt.x <= peak.endIndex)
				{
					peakIndex = index;
					break;
				}
				index++;
			}
			
			if (peakIndex > -1)
			{
				Peak peak = lanePeak.peaks.get(peakIndex);
				// A peak is selected only when the touch is under the curve and above its base,
				// that is when the vertical segment down to minValue crosses the base line. Each
				// base end uses the override height if set, else the crossing height, else the
				// lane value at the end index.
				int	laneY = lane.values.get(pt.x);
				
				if (peak.startBaseY == -1)
				{
					pt1.x = peak.startIndex;
					if (peak.startCross.y == -1)
						pt1.y = lane.values.get(pt1.x);
					else
						pt1.y = peak.startCross.y;
				}
				else
				{
					pt1.x = peak.startIndex;
					pt1.y = peak.startBaseY;
				}
				
				if (peak.endBaseY == -1)
				{
					pt2.x = peak.endIndex;
					if (peak.endCross.y == -1)
						pt2.y = lane.values.get(pt2.x);
					else
						pt2.y = peak.endCross.y;
				}
				else
				{
					pt2.x = peak.endIndex;
					pt2.y = peak.endBaseY;
				}
				
				// vertical line from the selected point down to the lane minimum
				pt3.set(pt.x, pt.y);
				pt3.y = minValue;
				
				// is the selected point above the lane? if so, we did not select a peak
				if (pt.y > laneY)
				{
					peakIndex = -1;
				}
				else if (!segmentsIntersect(pt, pt3, pt1, pt2))
				{
					// the selected point is below the base of the peak
					peakIndex = -1;
				}
			}
			
			if (peakIndex > -1)
			{
				redrawPlot();
				// now, we've selected a peak, show the ok and cancel buttons
				setOkCancelVisible(true);
				// disable most of the controls
				setControlsEnabled(false);
				// keep delete peak enabled
				delPeakToggle.setEnabled(true);
			}
			else
			{
				// When no peak is found, the warning is shown and delete mode is left.
				showMessageDialog(R.string.s_message_peaknotfound);
				OnCancel(null);
			}
		}
		else if (editMode == 3)
		{
			// set the base line y if it in the bounds of the lane
			if (pt.y >= lane.minValue && pt.y <= lane.maxValue)
			{
				// Only the first valid touch changes the buttons; later touches just move the
				// line.
				if (baseLineY == -1) {
					// This is the first time we've clicked here, enable the OK
					// button
					setOkCancelVisible(true);
					setControlsEnabled(false);
					// keep the base line toggle enabled
					baseLineToggle.setEnabled(true);
				}
				
				baseLineY = pt.y;
				redrawPlot();
			}
		}
	}
	
	void updatePeakEditButtons(boolean displayOne)
	{
		if (laneHasPeaks(displayOne))
		{
			baseLineToggle.setEnabled(true);
			baseLineImage.setImageResource(R.drawable.uvcia_ag_bg_baseline);
			baseLineImage.setEnabled(true);
			delPeakToggle.setEnabled(true);
		}
		else
		{
			baseLineToggle.setEnabled(false);
			baseLineImage.setImageResource(R.drawable.uvcia_ag_bg_baseline_d);
			baseLineImage.setEnabled(false);
			delPeakToggle.setEnabled(false);
		}
	}
	/**
	 * s is the fraction along p1-p2 and t the fraction along p3-p4; touching ends count as a hit.
	 * Parallel or collinear segments give a zero denominator, so s and t become infinite or NaN
	 * and the test is false. The products are computed in int before the float conversion.
	 */
	private boolean segmentsIntersect(Point p1, Point p2, Point p3, Point p4)
	{
		float denominator = (p2.x - p1.x) * (p4.y - p3.y) - (p2.y - p1.y) * (p4.x - p3.x);
		float s = (p1.y - p3.y) * (p4.x - p3.x) + (p3.x - p1.x) * (p4.y - p3.y);
		s /= denominator;
		float t = (p1.y - p3.y) * (p2.x - p1.x) + (p3.x - p1.x) * (p2.y - p1.y);
		t /= denominator;
		return s >= 0 && s <= 1 && t >= 0 && t <= 1;
	}
	// the intersection is written into p1, which is returned; (-1, -1) if the segments miss
	private Point clipToSegment(Point p1, Point p2, Point p3, Point p4)
	{
		// On a hit the returned point is p1 itself, moved to the crossing, so the caller's p1 is
		// overwritten and whatever receives the result is the same object. On a miss p1 is left
		// alone and a new (-1, -1) is returned. Parallel or collinear segments miss because t12 is
		// zero.
		Point intersect = p1;
		Point missed = new Point(-1, -1);
		
		// p1, and p2 are the lane segment
		// p3 and p4 are the base line
		Point p12 = new Point(p2.x - p1.x, p2.y - p1.y);
		Point p13 = new Point(p3.x - p1.x, p3.y - p1.y);
		Point p34 = new Point(p4.x - p3.x, p4.y - p3.y);
		// t13 / t12 is the fraction along p1-p2 and t1 / t12 the fraction along p3-p4; both must
		// lie in 0..1 for a hit.
		double t12 = cross(p12, p34), t13 = cross(p13, p34), t1 = cross(p13, p12);
		// make sure denominator is positive
		if (t12 < 0)
		{
			t12 = -t12;
			t13 = -t13;
			t1 = -t1;
		}
		
		if (t12 == 0 || t13 < 0 || t13 > t12 || t1 < 0 || t1 > t12)
		{
			intersect = missed;
		}
		else
		{
			// The int fields are scaled by a double and truncated toward zero. Example: p1 (0,10),
			// p2 (10,0), p3 (0,5), p4 (10,5) give t12 = 100 and t13 = 50, so p12 (10,-10) becomes
			// (5,-5) and the crossing is (5,5).
			p12.x *= t13 / t12;
			p12.y *= t13 / t12;
			intersect.set(p1.x + p12.x, p1.y + p12.y);
		}
		
		return intersect;
	}
	/**
	 * Builds a new bitmap from the current lane on each call. gelView must already have a size:
	 * Bitmap.createBitmap throws when the width or height is zero or less once the border is taken
	 * off.
	 */
	final void redrawPlot()
	{
		// main plot
		float[] pts = new float[8];
		
		Path path = new Path();
		Point pt1 = new Point(); // start of the current segment
		Point pt2 = new Point(); // end of the current segment
		Point pt3 = new Point();
		Point pt5 = new Point(); // segment start used for clipping
		Point pt6 = new Point(); // segment end used for clipping
		Point pt7 = new Point(); // first point of the peak outline
		Point pt8 = new Point(); // last point of the peak outline
		Point pt9 = new Point(); // crossing of the peak end with the base
		Point pt10 = new Point(); // clipping result
		Point pt11 = new Point();
		Point pt12 = new Point(); // crossing of the peak start with the base
		Point pt13 = new Point(); // left end of the peak base
		Point pt14 = new Point(); // right end of the peak base
		Point startMarker = new Point();
		Point endMarker = new Point();
		
		Lane lane = (Lane)lanes.get(laneIndex);
		int minValue = lane.minValue;
		int maxValue = lane.maxValue;
		// Never zero, since extractLanes drops flat lanes. A value v is drawn at row
		// plotAreaHeight + marginTop - (v - min) * plotAreaHeight / spread.
		int spread = maxValue - minValue;
		// Example: a spread of 1000 gives labels 250 apart.
		int interval = spread / gridDivisions;
		
		plotWidth = gelView.getWidth();
		plotHeight = gelView.getHeight();
		// leave a border around the plot
		plotWidth -= 13*2;
		plotHeight -= 13*2;
		plotWidth -= plotWidth % 2;
		plotHeight -= plotHeight % 2;
		
		plotBitmap = Bitmap.createBitmap(plotWidth, plotHeight, Bitmap.Config.ARGB_8888);
		// give the bitmap to the canvas
		Canvas canvas = new Canvas(plotBitmap);
		Rect rect = new Rect();
		rect.set(0, 0, plotWidth, plotHeight);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(16);
		canvas.drawRect(rect, paint);

		int stepSize = 1;
		int count = lane.values.size();
		int plotAreaWidth = (plotWidth - marginLeft - marginTop);
		int plotAreaHeight = (plotHeight - 2*marginTop);
		int drawWidth;
		int pixelsPerStep;
		if (count <= plotAreaWidth)
		{
			pixelsPerStep = plotAreaWidth / count;
			while (((pixelsPerStep * count) + marginLeft) > plotAreaWidth)
				pixelsPerStep--;
			if (pixelsPerStep == 0) pixelsPerStep = 1;
			drawWidth = pixelsPerStep * count;
			stepSize = 1;
		}
		else
		{
			pixelsPerStep = 1;
			stepSize = 1;
			if (plotAreaWidth > 0)
				while ((count / stepSize) > plotAreaWidth)
					stepSize++;
			drawWidth = count / stepSize;
		}

		paint.setTextAlign(Paint.Align.CENTER);
		LanePeaks lanePeak = (LanePeaks)lanePeaks.get(laneIndex);
		// Shadows the field. It counts all peaks so it can be compared with the selected position,
		// while validPeakIndex numbers only the visible ones.
		int peakIndex = 0;
		int validPeakIndex = 0;
		for (Peak peak : lanePeak.peaks)
		{
			peakIndex++;
			if (peak.state == -1) continue; // skip invalid peaks
			validPeakIndex++;
			boolean goToFirst = true;
			pt7.set(0,0);
			path.reset();
			
			int peakStartIndex = -1;
			int peakEndIndex = -1;
			Point peakStartPt = null;
			Point peakEndPt = null;
			// Base override heights in pixels above the plot bottom, -1 when not set.
			int startSlopeY = -1;
			int endSlopeY = -1;
			
			// State 1 peaks were cut by a baseline, so they use the base indices and crossings.
			if (peak.state > 0)
			{
				peakStartIndex = peak.baseStartIndex;
				peakEndIndex = peak.baseEndIndex;
				peakStartPt = new Point(peak.baseStartCross);
				peakEndPt = new Point(peak.baseEndCross);
			}
			else
			{
				peakStartIndex = peak.startIndex;
				peakEndIndex = peak.endIndex;
				peakStartPt = new Point(peak.startCross);
				peakEndPt = new Point(peak.endCross);
			}
			
			// Snapped down to a drawn step so the loop below meets them; stepSize 3 turns 50 into
			// 48.
			peakStartIndex = (peakStartIndex / stepSize) * stepSize;
			peakEndIndex = (peakEndIndex / stepSize) * stepSize;
			
			if (peak.startBaseY > -1)
				startSlopeY = (((peak.startBaseY - minValue) * plotAreaHeight)/spread);
			if (peak.endBaseY > -1)
				endSlopeY = (((peak.endBaseY - minValue) * plotAreaHeight)/spread);
			
			// These stay (-1, -1) unless a base end is known; the clipping below needs both.
			pt13.set(-1, -1);
			pt14.set(-1, -1);
			int prevStart = peakStartIndex - stepSize;
			if (prevStart < 0) prevStart = 0;
			// peak start was interpolated, find intercept at baseline
			if (peakStartPt.x != -1 && prevStart >= 0)
			{
				int i1 = (lane.values.get( prevStart ) - minValue) * plotAreaHeight / spread;
				int i2 = (lane.values.get( peakStartIndex ) - minValue) * plotAreaHeight / spread;
				pt1.set((prevStart / stepSize) * pixelsPerStep + marginLeft + 1, plotAreaHeight - i1 + marginTop);
				pt2.set((peakStartIndex / stepSize) * pixelsPerStep + marginLeft + 1, plotAreaHeight - i2 + marginTop);
				
				pt12.y = ((plotAreaHeight + marginTop) - ((peakStartPt.y - minValue) * plotAreaHeight)/spread);
				if (i1 == i2)
					pt12.x = pt1.x + ((pt2.x - pt1.x) * (pt12.y - pt1.y));
				else
					pt12.x = pt1.x + (((pt2.x - pt1.x) / (pt2.y - pt1.y)) * (pt12.y - pt1.y));
				
				pt13.set(pt12.x, pt12.y);
				// the base start was overridden
				if (startSlopeY != -1)
					pt13.y = ((plotAreaHeight + marginTop) - startSlopeY);
			}
			else if (startSlopeY > -1) // if only one peak side override...
			{
				pt12.set(-1, -1);
				pt13.set((peakStartIndex/stepSize) * pixelsPerStep + marginLeft + 1, plotAreaHeight + marginTop - startSlopeY);
			}
			
			int nextEnd = peakEndIndex + stepSize;
			if (nextEnd >= count) nextEnd = count - 1;
			// peak end was interpolated, find intercept at baseline
			if (peakEndPt.x != -1 && nextEnd < count)
			{
				int i1 = (lane.values.get( peakEndIndex ) - minValue) * plotAreaHeight / spread;
				int i2 = (lane.values.get( nextEnd ) - minValue) * plotAreaHeight / spread;
				pt1.set((peakEndIndex / stepSize) * pixelsPerStep + marginLeft + 1, plotAreaHeight - i1 + marginTop);
				pt2.set((nextEnd / stepSize) * pixelsPerStep + marginLeft + 1, plotAreaHeight - i2 + marginTop);
				
				pt9.y = ((plotAreaHeight + marginTop) - ((peakEndPt.y - minValue) * plotAreaHeight)/spread);
				if (i1 == i2)
					pt9.x = pt1.x + ((pt2.x - pt1.x) * (pt9.y - pt1.y));
				else
					pt9.x = pt1.x + (((pt2.x - pt1.x) / (pt2.y - pt1.y)) * (pt9.y - pt1.y));
				
				pt14.set(pt9.x, pt9.y);
				// the base end was overridden
				if (endSlopeY != -1)
					pt14.y = plotAreaHeight + marginTop - endSlopeY;
			}
			else if (endSlopeY > -1) // if only one peak side override...
			{
				pt9.set(-1, -1);
				pt14.set((peakEndIndex/stepSize) * pixelsPerStep + marginLeft + 1, plotAreaHeight + marginTop - endSlopeY);
			}

			float x = 0;
			float y = 0;
			int xPix = 1;
			boolean isSet = false;
			
			// Walks the drawn steps up to the peak end. x and y carry the end of the previous
			// step, which becomes pt1.
			for(int i = stepSize ; i < count && i <= peakEndIndex; i += stepSize, xPix++)
			{
				int i1 = (lane.values.get(i-stepSize) - minValue) * plotAreaHeight / spread;
				int i2 = (lane.values.get(i) - minValue) * plotAreaHeight / spread;
				
				if (i == stepSize)
				{
					x = xPix + marginLeft;
					y = plotAreaHeight + marginTop - i1;
				}
				pt1.set((int)x, (int)y);
				pt2.set(xPix * pixelsPerStep + marginLeft + 1, plotAreaHeight + marginTop - i2);
				if (i >= peakStartIndex && i <= peakEndIndex)
				{
					// start of peak, the plot may also begin in a peak area
					if (((i == peakStartIndex) || ((i == peakStartIndex + stepSize)&&(i == stepSize))) && startSlopeY > -1)
					{
						// vertical line from the base up to the lane
						if (pt12.x == -1)
						{
							pt3.x = pt2.x;
							pt3.y = plotAreaHeight - startSlopeY + marginTop;
							pt3.set(pt2.x, plotAreaHeight - startSlopeY + marginTop);
							path.moveTo(pt3.x, pt3.y);
							path.lineTo(pt2.x, pt2.y);
						}
						else
						{
							pt3.x = pt12.x;
							pt3.y = plotAreaHeight - startSlopeY + marginTop;
							path.moveTo(pt3.x, pt3.y);
							path.lineTo(pt12.x, pt12.y);
						}
					}
					// the outline starts at the crossing of the peak start with the base
					if (peakStartPt.x != -1 && i == peakStartPt.x + stepSize)
					{
						isSet = true;
						pt3.set(pt12.x, pt12.y);
						pt1.set(pt3.x, pt3.y);
					}
					
					boolean clipped = false;
					// if a line intersects a segment intersecting the baseline....
					if ((i > peakStartIndex) && (i < peakEndIndex) && (pt13.x > -1) && (pt14.x > -1))
					{
						pt5.set(((xPix-1) * pixelsPerStep) + marginLeft + 1, plotAreaHeight + marginTop - i1);
						pt6.set(pt2.x, pt2.y);
						
						boolean intersect = segmentsIntersect(pt5, pt6, pt13, pt14);
						// if we have an intersection with the plot line, clip it to the baseline
						if (intersect)
						{
							// On a hit pt10 becomes the same object as pt5, so the pt5.set below
							// also moves pt10 before the second clip overwrites it again.
							pt10 = clipToSegment(pt5, pt6, pt13, pt14);
						}
						if (intersect)
						{
							pt11.set(pt2.x, pt2.y);
							clipped = true;
							pt2.set(pt10.x, pt10.y);
							
							// The segment runs downward on screen. Its end was clipped to the
							// crossing, so a vertical line from row 10, above the plot area, at
							// the old end x finds the base height there and the fill goes on along
							// the base.
							if (pt5.y < pt6.y)
							{
								pt5.set(pt11.x, 10);
								pt10 = clipToSegment(pt5, pt6, pt13, pt14);
								pt11.x = pt10.x;
								pt11.y = pt10.y;
								clipped = true;
							}
						}
						else
						{
							// both ends on the same side of the baseline
							int t1p = signedDistance(pt5, pt13, pt14);
							int t2p = signedDistance(pt6, pt13, pt14);
							// Negative results mean both ends have a larger screen y than the
							// base, so the segment lies under it. Its end is moved straight up
							// onto the base so the fill does not dip below the base.
							if (t1p < 0 && t2p < 0)
							{
								pt5.set(pt2.x, 10);
								if (segmentsIntersect(pt5, pt6, pt13, pt14))
								{
									pt10 = clipToSegment(pt5, pt6, pt13, pt14);
									pt2.x = pt10.x;
									pt2.y = pt10.y;
								}
							}
						}
					}
					
					// isSet becomes true only after the first step inside the peak, unless the
					// start crossing set it earlier. The segment leading into the peak start is
					// therefore left out of the outline.
					if (isSet)
					{
						if (goToFirst)
						{
							goToFirst = false;
							path.moveTo(pt1.x, pt1.y);
						}
						else
						{
							path.lineTo(pt1.x, pt1.y);
						}
						path.lineTo(pt2.x, pt2.y);
					}
					
					// A clipped segment continues along the base from the crossing to the point
					// under the old end. That point becomes the start of the next step.
					if (clipped)
					{
						path.lineTo(pt2.x, pt2.y);
						path.lineTo(pt11.x, pt11.y);
						pt2.set(pt11.x, pt11.y);
					}	
					
					// set initial point of peak area line
					if (isSet && i >= peakStartIndex && pt7.x == 0 && pt7.y == 0)
					{
						pt7.x = pt1.x;
						pt7.y = pt1.y;
					}
					// end of the peak at its crossing with the base
					if (peakEndPt.x != -1 && i == peakEndPt.x && i + stepSize < count)
					{
						pt3.set(pt9.x, pt9.y);
						path.lineTo(pt2.x, pt2.y);
						path.lineTo(pt3.x, pt3.y);
						pt2.set(pt3.x, pt3.y);
					}
					isSet = true;
				}
				x = pt2.x;
				y = pt2.y;
			}
			
			// The outline is closed down from the last point to the end base height and back along
			// the base to the start. This matches the base outline drawn below.
			if (peak.startBaseY > 0 && peak.endBaseY > 0)
			{
				pt8.set(pt2.x, pt2.y);
				pt1.x = pt8.x;
				pt1.y = (plotAreaHeight - endSlopeY + marginTop);
				path.lineTo(pt2.x, pt2.y);
				path.lineTo(pt1.x, pt1.y);
				pt1.x = pt7.x;
				pt1.y = (plotAreaHeight - startSlopeY + marginTop);
				pt2.y = (plotAreaHeight - endSlopeY + marginTop);
				path.lineTo(pt8.x, pt8.y);
				path.lineTo(pt2.x, pt2.y);
				path.lineTo(pt1.x, pt1.y);
			}
			else if (peak.startBaseY > 0)
			{
				pt8.set(pt2.x, pt2.y);
				pt1.x = pt7.x;
				pt1.y = (plotAreaHeight - startSlopeY + marginTop);
				path.lineTo(pt1.x, pt1.y);
			}
			else if (peak.endBaseY > 0)
			{
				pt8.set(pt2.x, pt2.y);
				pt2.x = pt8.x;
				pt2.y = (plotAreaHeight - endSlopeY + marginTop);
				path.lineTo(pt2.x, pt2.y);
			}
			else
			{
				pt8.set(pt2.x, pt2.y);
			}
			
			int colorValue = Color.argb(255, 255, 191, 127);
			// this.peakIndex is the selected position in the full list.
			if (peakIndex - 1 == this.peakIndex)
				colorValue = Color.GRAY;
			
			paint.setColor(colorValue);
			canvas.drawPath(path, paint);

			// outline of the peak base
			paint.setColor(Color.BLACK);
			
			if (peak.startBaseY > 0 && peak.endBaseY > 0)
			{
				canvas.drawLine (pt7.x, pt7.y, pt1.x, pt1.y, paint);
				canvas.drawLine (pt1.x, pt1.y, pt2.x, pt2.y, paint);
				canvas.drawLine (pt2.x, pt2.y, pt8.x, pt8.y, paint);
			}
			else if (peak.startBaseY > 0)
			{
				canvas.drawLine (pt7.x, pt7.y, pt1.x, pt1.y, paint);
				canvas.drawLine (pt1.x, pt1.y, pt8.x, pt8.y, paint);
			}
			else if (peak.endBaseY > 0)
			{
				canvas.drawLine (pt8.x, pt8.y, pt2.x, pt2.y, paint);
				canvas.drawLine (pt2.x, pt2.y, pt7.x, pt7.y, paint);
			}
			
			// peak number above the peak
			pt1.set(pt7.x + ( (pt8.x - pt7.x) / 2), 15);
			// Example: pt7.x 100 and pt8.x 160 put the number at 130, in the top margin.
			canvas.drawText(String.format(Locale.getDefault(), "%d", validPeakIndex), pt1.x, pt1.y, paint);
		}
		paint.setColor(Color.RED);
		// A coordinate above 0 is needed, so neither (-1, -1) nor the initial (0, 0) draws
		// anything. The x mapping is the inverse of the one in onPlotTouch.
		if (baseLineStart.x > 0 || baseLineStart.y > 0)
		{
			startMarker.y = plotAreaHeight - ((baseLineStart.y - minValue) * plotAreaHeight / spread) + marginTop;
			startMarker.x = (int)(((float)baseLineStart.x / count) * drawWidth) + marginLeft;
			canvas.drawCircle(startMarker.x, startMarker.y, markerRadius, paint);
		}
		if (baseLineEnd.x > 0 || baseLineEnd.y > 0)
		{
			endMarker.y = plotAreaHeight - ((baseLineEnd.y - minValue) * plotAreaHeight / spread) + marginTop;
			endMarker.x = (int)(((float)baseLineEnd.x / count) * drawWidth) + marginLeft;
			canvas.drawCircle(endMarker.x, endMarker.y, markerRadius, paint);
			paint.setColor(Color.GREEN);
			// startMarker stays (0, 0) when the start was not drawn.
			canvas.drawLine(startMarker.x, startMarker.y, endMarker.x, endMarker.y, paint);
		}
		
		if (baseLineY != -1)
		{
			paint.setColor(Color.RED);
			pt1.set(marginLeft, (plotAreaHeight - ((baseLineY - minValue) * plotAreaHeight / spread) + marginTop));
			pt2.set(plotAreaWidth + marginLeft, pt1.y);
			canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
		}
		
		paint.setColor(Color.BLACK);
		int xPix = 1;
		float x = 0;
		float y = 0;
		for(int i = stepSize ; i < count; i += stepSize, xPix++)
		{
			// Only the first step uses y1; later steps continue from the previous end point.
			int y1 = (lane.values.get(i-1) - minValue) * plotAreaHeight / spread;
			int y2 = (lane.values.get(i) - minValue) * plotAreaHeight / spread;
			float x1 = x;
			float y1a = y;
			if (i == stepSize) {
				x1 = xPix + marginLeft;
				y1a = plotAreaHeight - y1 + marginTop;
			}
			x = xPix * pixelsPerStep + marginLeft + 1;
			y = plotAreaHeight - y2 + marginTop;
			canvas.drawLine(x1, y1a, x, y, paint);
		}
		
		// axes
		pts[0] = marginLeft;
		pts[1] = marginTop;
		pts[2] = marginLeft;
		pts[3] = plotHeight - marginTop;
		pts[4] = marginLeft;
		pts[5] = plotHeight - marginTop;
		pts[6] = plotWidth - marginTop;
		pts[7] = plotHeight - marginTop;
		paint.setColor(Color.BLACK);
		canvas.drawLines(pts, paint);
		
		// y axis ticks and labels
		paint.setTextAlign(Paint.Align.RIGHT);
		int pixelInterval = (plotHeight - marginTop*2) / gridDivisions;
		// Row n shows maxValue - n * interval, e.g. 5000, 4000 ... 1000 for max 5000 and interval
		// 1000. A truncated interval can leave the bottom label above minValue.
		for (int n = 0; n <= gridDivisions; n++)
		{
			float pixel = n * pixelInterval + marginTop;
			canvas.drawLine(marginLeft - 10, pixel, marginLeft, pixel, paint);
			canvas.drawText(String.format(Locale.getDefault(), "%d", maxValue - interval * n), marginLeft - 10, pixel + 5, paint);
		}

		// draw the bitmap into the image view
		gelView.setImageBitmap(plotBitmap);
	}
	final void setNavEnabled(boolean enabled)
	{
		prevLaneButton.setEnabled(enabled);
		nextLaneButton.setEnabled(enabled);
	}
	/**
	 * The lane rect is scaled by the preview to overview width ratio when that ratio is below 1,
	 * never above. Example: overview 2000 wide and preview 1000 turn left 400 into 200. The scaled
	 * rect must lie inside the preview, otherwise createBitmap throws.
	 */
	final void updateLaneView()
	{
		// the preview image may be scaled down from the overview image
		Bitmap preview = app.getPreviewBitmap();
		Bitmap overview = app.getSourceBitmap();
		float scale = (float)preview.getWidth() / overview.getWidth();
		
		Lane lane = (Lane)lanes.get(laneIndex);
		Rect laneRect = new Rect(lane.rect);

		// adjust the lane rect size by the scale
		if (scale < 1)
		{
			laneRect.left *= scale;
			laneRect.top *= scale;
			laneRect.right *= scale;
			laneRect.bottom *= scale;
		}
		Bitmap lanePartialImage = Bitmap.createBitmap(preview, laneRect.left, laneRect.top, laneRect.width(), laneRect.height());
		laneView.setImageBitmap(lanePartialImage);
		
		String text = String.format("%d/%d", laneIndex + 1, lanes.size());
		laneCountText.setText(text);
	}
	private void setOkCancelVisible(boolean visible)
	{
		if (visible)
		{
			okButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		}
		else
		{
			okButton.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Builds one Lane per rectangle in app.laneRects, with one value per pixel row from top to
	 * bottom. Lanes whose rows all sum to the same value are dropped. As a result lanes can be
	 * shorter than app.laneRects, and every kept lane has maxValue above minValue, which the plot
	 * divides by.
	 */
	final void extractLanes()
	{
		Bitmap image = app.getSourceBitmap();
		Lane lane;
		int[] pixels;
		
		for(Rect rect: app.laneRects)
		{
			lane = new Lane(this);
			lane.maxValue = 0;
			// Starts above any row sum, since a row adds at most 255 per pixel.
			lane.minValue = 99999999;
			lane.values = new LinkedList<>();
			int w = rect.width();
			int h = rect.height();
			pixels = new int[w * h];
			int	value;
			int	a;
			int y;
			image.getPixels(pixels, 0, w, rect.left, rect.top, w, h);
			
			// one value per row: the sum of the gray levels
			for (y = 0; y < rect.height(); y++)
			{
				// Mode 0 scores dark pixels high: ten black pixels give 2550 in mode 0 and 0
				// otherwise.
				value = 0;
				for (int x = 0; x < rect.width(); x++)
				{
					a = pixels[y * w + x];
					// read colors
					int r = (a & 0x00FF0000) >> 16;
					int g = (a & 0x0000FF00) >> 8;
					int b = a & 0x000000FF;
					// weighted gray level
					int grayLevel = (int)(r * 0.299 + (b * 0.114 + g * 0.587));
					
					// mode 0 uses the inverted gray level
					if (app.imageType == 0)
					{
						value += 255;
						value -= grayLevel;
					}
					else
					{
						value += grayLevel;
					}
				}
				lane.values.add(value);
				if (value > lane.maxValue)
				{
					lane.maxValue = value;
				}
				if (value < lane.minValue)
				{
					lane.minValue = value;
				}
			}
			// flat lanes are dropped
			if (lane.minValue != lane.maxValue)
			{
				lane.rect = new Rect(rect);
				lanes.add(lane);
			}
		}
	}
	void setControlsEnabled(boolean enabled)
	{
		autoFindButton.setEnabled(enabled);
		baseLineToggle.setEnabled(enabled);
		addPeakToggle.setEnabled(enabled);
		delPeakToggle.setEnabled(enabled);
		summaryButton.setEnabled(enabled);
		// Navigation stays off with a single lane.
		if (lanes.size() > 1)
			setNavEnabled(enabled);
		else
			setNavEnabled(false);
		
		baseLineImage.setEnabled(enabled);
		if (enabled)
			baseLineImage.setImageResource(R.drawable.uvcia_ag_bg_baseline);
		else
			baseLineImage.setImageResource(R.drawable.uvcia_ag_bg_baseline_d);
	}
	/**
	 * Creates one LanePeaks per lane in the same order, with one slope per lane value. detectPeaks
	 * writes the first and last slope and needs that size.
	 */
	final void initLanePeaks()
	{
		lanePeaks = new LinkedList<>();
		
		for(Object laneObject: lanes)
		{
			Lane lane = (Lane)laneObject;

			LanePeaks peaks = new LanePeaks(this);
			peaks.slopes = new LinkedList<>();
			peaks.peaks = new LinkedList<>();
			for (int i = 0; i < lane.values.size(); i++)
			{
				// slope direction: -1, 0 or 1
				peaks.slopes.add(0);
			}
			lanePeaks.add(peaks);
		}
	}
	/**
	 * With visible true, hidden peaks (state -1) do not count; with false, any peak counts.
	 */
	final boolean hasAnyPeaks(boolean visible)
	{
		boolean ret = false;
		for(Object laneObject: lanePeaks)
		{
			LanePeaks peaks = (LanePeaks)laneObject;
			for (Peak p: peaks.peaks)
			{
				if (visible)
				{
					if (p.state != -1)
					{
						ret = true;
						break;
					}
				}
				else
				{
					ret = true;
					break;
				}
			}
		}
		return (ret);
	}
	/**
	 * The image matrix is read once and cached; later calls only recompute imageOrigin. Entries 2
	 * and 5 are the matrix translation. The layout params must be MarginLayoutParams or the cast
	 * fails. Leaving a mode removes the listener installed here.
	 */
	private void initTouchMatrix()
	{
		if (matrixValues == null)
		{
			matrixValues = new float[9];
			imageMatrix = gelView.getImageMatrix();
			imageMatrix.getValues(matrixValues);
		}
		
		// account for padding and margins...
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) gelView.getLayoutParams();
		// changing to int so it precisely lines up with our graphics output
		imageOrigin.x = (int)(matrixValues[Matrix.MTRANS_X] + gelView.getPaddingLeft() + params.leftMargin);
		imageOrigin.y = (int)(matrixValues[Matrix.MTRANS_Y] + gelView.getPaddingTop() + params.topMargin);
		gelView.setOnTouchListener(touchListener);
	}
	private boolean laneHasPeaks(boolean display)
	{
		boolean ret = false;
		for (Peak peak: ((LanePeaks)(lanePeaks.get(laneIndex))).peaks)
		{
			if (display)
			{
				if (peak.state != -1)
				{
					ret = true;
					break;
				}
			}
			else
			{
				ret = true;
				break;
			}
		}
		return (ret);
	}
	
	/**
	 * Turns the two touched points, given in lane coordinates, into a new peak whose base is the
	 * line between them. Nothing is added when both points share an index, when the line is above
	 * the lane everywhere, or when an index falls outside the lane. In those cases the points stay
	 * set.
	 */
	private void addPeakFromSelection()
	{
		// the selected line is the base of the new peak
		int xPix, yPix;
		Point pt1 = new Point();
		Point pt2 = new Point();
		Point pt3 = new Point();
		Point pt4 = new Point();
		Point pt5 = new Point();
		Peak newPeak;
		int stepSize;
		
		int plotAreaWidth = plotWidth - marginLeft - marginTop;
		
		// a vertical line can not be a peak base
		if (baseLineStart.x == baseLineEnd.x)
		{
			return;
		}
		if (baseLineStart.x > baseLineEnd.x)
		{
			pt1.set(baseLineEnd.x, baseLineEnd.y);
			pt2.set(baseLineStart.x, baseLineStart.y);
		}
		else
		{
			pt1.set(baseLineStart.x, baseLineStart.y);
			pt2.set(baseLineEnd.x, baseLineEnd.y);
		}
		
		Lane lane = (Lane)lanes.get(laneIndex);
		LanePeaks lanePeak = (LanePeaks)lanePeaks.get(laneIndex);
		int count = lane.values.size();
		
		boolean intersect = false;
		boolean slopeok = true;
		int	slopeVal;
		
		// The line must be at or below the lane value at some index. Example: a line from (10,
		// 100) to (20, 200) is at 150 at index 15.
		yPix = pt1.y;
		slopeVal = pt2.y - pt1.y;
		
		// the line has to touch or cross the lane somewhere
		for (xPix = pt1.x; (!intersect && (xPix <= pt2.x)); xPix++)
		{
			int yValue = (int)((float)slopeVal / (pt2.x - pt1.x) * (xPix - pt1.x)) + yPix;
			if (yValue <= lane.values.get(xPix))
				intersect = true;
		}
		if (!intersect)
			slopeok = false;

		if (slopeok)
		{
			stepSize = 1;
			count = lane.values.size();
			if (count <= plotAreaWidth)
			{
				int pixelsPerStep = plotAreaWidth / count;
				while (((pixelsPerStep * count) + marginLeft) > plotAreaWidth)
					pixelsPerStep--;
			}
			else
			{
				stepSize = 1;
				if (plotAreaWidth > 0)
					while ((count / stepSize) > plotAreaWidth)
						stepSize++;
			}
			// round the start and end points properly, depending on the step size
			pt1.x = (pt1.x / stepSize) * stepSize;
			pt2.x = (pt2.x / stepSize) * stepSize;

			// ok to add peak
			newPeak = new Peak(this);
			newPeak.topIndex = 0;
			newPeak.endBaseY = -1;
			newPeak.startBaseY = -1;
			newPeak.startCross = new Point(-1, -1);
			newPeak.endCross = new Point(-1, -1);
			newPeak.baseStartCross = new Point(-1, -1);
			newPeak.baseEndCross = new Point(-1, -1);
			newPeak.state = 0;
			newPeak.interpolated = 0;
			// if the lane is below the line start, the peak starts where the lane crosses the line
			int	dim1 = lane.values.get(pt1.x);
			// If the lane is below the line start, the line begins above the curve and the peak
			// starts one step after the crossing. If the lane is above, the start keeps the line
			// height as base override. If they are equal, the peak starts on the lane.
			if (dim1 < pt1.y)
			{
				for (int i = pt1.x + stepSize; i <= pt2.x; i += stepSize)
				{
					pt4.set(i-1, lane.values.get(i - stepSize));
					pt5.set(i, lane.values.get(i));
					pt3 = clipToSegment(pt4, pt5, pt1, pt2);
					if (pt3.x >= 0 && pt3.y >= 0)
					{
						pt3.x = (pt3.x / stepSize) * stepSize;
						newPeak.startCross.set(pt3.x, pt3.y);
						break;
					}
				}
				newPeak.startIndex = pt3.x + stepSize;
				newPeak.startBaseY = -1;
			}
			else if (dim1 > pt1.y)
			{
				newPeak.startIndex = pt1.x;
				newPeak.startBaseY = pt1.y;
			}
			else
				newPeak.startIndex = pt1.x;

			// likewise for the end of the line
			dim1 = lane.values.get(pt2.x);
			if (dim1 < pt2.y)
			{
				for (int i = pt2.x; i > pt1.x; i -= stepSize)
				{
					pt4.set(i-1, lane.values.get(i - stepSize));
					pt5.set(i, lane.values.get(i));
					pt3 = clipToSegment(pt4, pt5, pt1, pt2);
					if (pt3.x >= 0 && pt3.y >= 0)
					{
						pt3.x = (pt3.x / stepSize) * stepSize;
						newPeak.endCross.set(pt3.x, pt3.y);
						break;
					}
				}
				newPeak.endIndex = pt3.x;
				newPeak.endBaseY = -1;
			}
			else if (dim1 > pt2.y)
			{
				newPeak.endIndex = pt2.x;
				newPeak.endBaseY = pt2.y;
			}
			else
				newPeak.endIndex = pt2.x;

			if (newPeak.startIndex < 0 || newPeak.startIndex > lane.values.size())
				;
			else if (newPeak.endIndex < 0 || newPeak.endIndex > lane.values.size())
				;
			else
			{
				// add it
				lanePeak.peaks.add(newPeak);
				// keep the peaks sorted so they are numbered from left to right
				if (lanePeak.peaks.size() > 1)
				{
					Collections.sort(lanePeak.peaks, new PeakComparator(this));
				}
				summaryButton.setEnabled(hasAnyPeaks(false));
				baseLineStart.set(-1, -1);
				baseLineEnd.set(-1, -1);
			}
		}
	}
	
	/**
	 * peakIndex is a position in the full peak list, hidden peaks included. onPlotTouch shows OK
	 * in delete mode only after setting it.
	 */
	private void deleteSelectedPeak()
	{
		LanePeaks lanePeak = (LanePeaks)lanePeaks.get(laneIndex);
		lanePeak.peaks.remove(peakIndex);
		peakIndex = -1;
		deleteTouch.set(-1, -1);
	}
	
	/**
	 * Applies baseLineY to every peak of the current lane. Peaks that never reach it get state -1
	 * but stay in the list, so a later, lower baseline can set them back to 1. State 1 means
	 * baseStartIndex, baseEndIndex and the base crossings are what is drawn and summed.
	 */
	private void applyBaseLine()
	{
		Point pt1 = new Point();
		Point pt2 = new Point();
		Point intersect = new Point();
		Point pt4 = new Point();
		Point pt5 = new Point();
		
		int plotAreaWidth = plotWidth - marginLeft - marginTop;
		
		Lane lane = (Lane)lanes.get(laneIndex);
		LanePeaks lanePeak = (LanePeaks)lanePeaks.get(laneIndex);
		int count = lane.values.size();
		// Uses the same step size as redrawPlot so the scanned indices match the drawn ones.
		int stepSize = 1;
		if (count <= plotAreaWidth)
		{
			int pixelsPerStep = plotAreaWidth / count;
			while (((pixelsPerStep * count) + marginLeft) > plotAreaWidth)
				pixelsPerStep--;
		}
		else
		{
			if (plotAreaWidth > 0)
				while ((count / stepSize) > plotAreaWidth)
					stepSize++;
		}
		
		boolean changed;
		for (Peak peak : lanePeak.peaks)
		{
			changed = false;
			
			// does this peak reach the new baseline? if not, mark deleted
			for (int index = peak.startIndex; index <= peak.endIndex; index += stepSize)
			{
				if (lane.values.get(index) >= baseLineY)
				{
					changed = true;
					break;
				}
			}
			if (!changed)
			{
				peak.state = -1;
				continue;
			}
			peak.startBaseY = baseLineY;
			peak.endBaseY = baseLineY;
			peak.state = 1;
			
			// find the first and last index reaching the baseline
			int peakStart = peak.startIndex;
			int peakEnd = peak.endIndex;

			peakStart = (peakStart / stepSize) * stepSize;
			peakEnd = (peakEnd / stepSize ) * stepSize;
			
			for (int index = peakStart; index <= peakEnd; index += stepSize)
			{
				if (lane.values.get(index) >= baseLineY)
				{
					peak.baseStartIndex = index;
					break;
				}
			}
			for (int index = peakEnd; index >= peakStart; index -= stepSize)
			{
				if (lane.values.get(index) >= baseLineY)
				{
					peak.baseEndIndex = index;
					break;
				}
			}

			// A peak that reaches the baseline at one index only has no area.
			if (peak.baseStartIndex >= peak.baseEndIndex)
			{
				peak.state = -1;
				// Go to the next peak
				continue;
			}
			
			// the baseline across the whole lane
			pt1.set(0, baseLineY);
			pt2.set(lane.values.size() - 1, baseLineY);
			// interpolated peaks cross the lane at their ends
			if (peak.interpolated == 1)
			{
				peak.startCross.set(peak.startIndex, lane.values.get(peak.startIndex));
				peak.endCross.set(peak.endIndex, lane.values.get(peak.endIndex));
			}
			
			// find where the lane crosses the baseline on the left
			if (peak.startCross.x > -1 && (peak.startCross.y < baseLineY))
			{
				// The lane is below the baseline at the peak start, so the base starts where the
				// step before baseStartIndex crosses the horizontal baseline. If there is no
				// crossing, the peak is hidden.
				pt4.set(peak.baseStartIndex - stepSize, lane.values.get(peak.baseStartIndex - stepSize));
				pt5.set(peak.baseStartIndex, lane.values.get(peak.baseStartIndex));
				intersect = clipToSegment(pt4, pt5, pt1, pt2);
				
				if (intersect.x == -1)
				{
					peak.state = -1;
					continue;
				}
				intersect.x = (intersect.x / stepSize) * stepSize;
				peak.baseStartCross.set(intersect.x, intersect.y);
			}
			else
			{
				peak.startBaseY = baseLineY;
				peak.baseStartCross.set(-1, -1);
			}
			
			// and on the right
			if (peak.endCross.x > -1 && (peak.endCross.y < baseLineY))
			{
				pt4.set(peak.baseEndIndex, lane.values.get(peak.baseEndIndex));
				pt5.set(peak.baseEndIndex + stepSize, lane.values.get(peak.baseEndIndex + stepSize));
				intersect = clipToSegment(pt4, pt5, pt1, pt2);
				
				if (intersect.x == -1)
				{
					peak.state = -1;
					continue;
				}
				intersect.x = (intersect.x / stepSize) * stepSize;
				peak.baseEndCross.set(intersect.x, intersect.y);
			}
			else
			{
				peak.endBaseY = baseLineY;
				peak.baseEndCross.set(-1, -1);
			}
		}
	}
	/**
	 * Replaces the peaks of the current lane only. Tops come from the slope pattern. Peaks rising
	 * less than minPeakHeight above their base are merged away one at a time, then each remaining peak is
	 * shrunk. lane.values is changed while merging and restored before the method returns.
	 */
	final void detectPeaks()
	{
		LanePeaks lanePeak = (LanePeaks)lanePeaks.get(laneIndex);
		int indexCount = lanePeak.slopes.size();
		lanePeak.peaks.clear();
		
		int	value;
		int	dim1;
		int	dim2;
		int index, index1, index2;
		boolean combined = false;

		// Example for minPeakHeight: a spread of 1000 gives 50 with sensitivity 0 and 590 with sensitivity
		// 9. A higher sensitivity value therefore keeps fewer peaks.
		Lane lane = (Lane)lanes.get(laneIndex);
		Peak peak;
		
		// copy of the lane values, they are flattened while peaks are combined
		Lane original = new Lane(this);
		original.values = new LinkedList<>();
		for (index = 0; index < lane.values.size(); index++)
			original.values.add(lane.values.get(index));

		// minimum height of a peak above its base
		float minPeakHeight = (lane.maxValue - lane.minValue) * (sensitivity * 0.06f + 0.05f);
		
		// we do not encounter a pk at the lane boundaries
		lanePeak.slopes.set(0, -1);
		lanePeak.slopes.set(indexCount - 1, 1);
		
		// generate the initial up/down/same peak pattern
		for (index = 1; index < (indexCount - 1); index++)
		{
			dim1 = lane.values.get(index - 1);
			dim2 = lane.values.get(index);
			
			// A flat step repeats the previous direction, so a plateau belongs to the rise before
			// it. Example: values 1, 3, 3, 2 give slopes -1, 1, 1, -1 and a top at index 2.
			if (dim2 > dim1)
				lanePeak.slopes.set(index, 1);
			else if (dim2 < dim1)
				lanePeak.slopes.set(index, -1);
			else if (dim2 == dim1)
				lanePeak.slopes.set(index, lanePeak.slopes.get(index - 1));
		}
		
		// use the initial pattern to find the low-high-low index
		// loop from left to right and add a pk when a low-high-low line occurs
		for (index = 1; index < indexCount; index++)
		{
			if (lanePeak.slopes.get(index - 1) == 1 && lanePeak.slopes.get(index) == -1)
			{
				peak = new Peak(this);
				peak.topIndex = index - 1;
				peak.startIndex = 0;
				peak.endIndex = 0;
				// fill it with impossible values
				peak.startBaseY = -1;
				peak.endBaseY = -1;
				peak.startCross = new Point(-1, -1);
				peak.endCross = new Point(-1, -1);
				peak.baseStartCross = new Point(-1, -1);
				peak.baseEndCross = new Point(-1, -1);
				peak.state = 0;
				// the initial peaks are interpolated...
				peak.interpolated = 1;
				// This makes the loop below run at least once, so start and end indices get
				// filled.
				combined = true;
				lanePeak.peaks.add(peak);
			}
		}

		// do until no more pks are combined
		while (combined)
		{
			combined = false;

			// find the start and end of each peak in the pattern
			for (Peak p : lanePeak.peaks)
			{
				// If no valley is found, the previous index is kept, which is 0 at first.
				for (index2 = p.topIndex; index2 > 0; index2--)
				{
					if (lanePeak.slopes.get(index2) == 1 && lanePeak.slopes.get(index2 - 1) == -1)
					{
						p.startIndex = index2 - 1;
						break;
					}
				}

				for (index2 = p.topIndex; index2 < (indexCount - 1); index2++)
				{
					if (lanePeak.slopes.get(index2) == -1 && lanePeak.slopes.get(index2 + 1) == 1)
					{
						p.endIndex = index2;
						break;
					}
				}
			}
			
			for (ListIterator iter = lanePeak.peaks.listIterator(); iter.hasNext(); ) {
				int peakPosition = iter.nextIndex();
				peak = (Peak)iter.next();
				index2 = peak.endIndex;
				index1 = peak.startIndex;
				index = peak.topIndex;
				dim1 = lane.values.get(index1);
				dim2 = lane.values.get(index2);
				
				// base level below the top: on a steep slope the line from start to end,
				// otherwise the average of both ends
				int baseValue;
				// Example: dim1 100 at index 0, dim2 300 at index 10, minPeakHeight 50, top at 5: the line
				// gives 100 + 5 * 20 = 200. When the difference is at most minPeakHeight, the base is the
				// plain average.
				if (dim1 < dim2)
				{
					if ((dim2 - dim1) > minPeakHeight)
					{
						float rise = (index - index1) * ((float)(dim2 - dim1) / (index2 - index1));
						baseValue = (int)(dim1 + rise);
					}
					else
						baseValue = (dim2 + dim1) / 2;
				}
				else if ((dim1 - dim2) > minPeakHeight)
				{
					float rise = (index - index1) * ((float)(dim2 - dim1) / (index2 - index1));
					baseValue = (int)(dim1 + rise);
				}
				else
					baseValue = (dim2 + dim1) / 2;
				
				// the top is too low: flatten the region and drop the peak
				if (lane.values.get(index) - baseValue < minPeakHeight)
				{
					combined = true;
					// Rewriting the slopes over the region removes its top, so the next pass sees
					// one longer peak or slope instead.
					if (dim1 > dim2)
					{
						// sloping down
						for (index = index1; index < (index2 + 1); index++)
							lanePeak.slopes.set(index, -1);
					}
					else if (dim1 < dim2)
					{
						for (index = index1 + 1; index < (index2 + 1); index++)
							lanePeak.slopes.set(index, 1);
					}
					else
					{
						for (index = index1 + 1; index < (index2 + 1); index++)
							lanePeak.slopes.set(index, lanePeak.slopes.get(index1));
					}

					// replace the region by the line from start to end
					for (index = index1 + 1; index < (index2 + 1); index++)
					{
						float rise = (index - index1) * ((float)(dim2 - dim1) / (index2 - index1));
						lane.values.set(index, (int)(dim1 + rise));
					}
					// The list is changed outside the iterator, so iteration has to stop here. The
					// while loop then starts over with fresh start and end indices.
					lanePeak.peaks.remove(peakPosition);
					// restart with the rebuilt pattern
					break;
				}
			}
		}
		
		// restore the original lane values
		for (index = 0; index < lane.values.size(); index++)
			lane.values.set(index, original.values.get(index));
		
		// shrink the peaks to where the lane dips below the line from start to end
		for (Peak p : lanePeak.peaks)
		{
			index2 = p.endIndex;
			index1 = p.startIndex;
			dim1 = lane.values.get(index1);
			dim2 = lane.values.get(index2);
			// With a falling base the end moves left to the lowest index past the top where the
			// lane is below the line. With a rising base the start moves right to the highest such
			// index before the top.
			if (dim1 >= dim2)
			{
				for (index = index2 - 1; index > p.topIndex; index--)
				{
					float rise = (index - index1) * ((float)(dim2 - dim1) / (index2 - index1));
					value = (int)(dim1 + rise);
					if (lane.values.get(index) < value)
						p.endIndex = index;
				}
			}
			else
			{
				for (index = index1 + 1; index < p.topIndex; index++)
				{
					float rise = (index - index1) * ((float)(dim2 - dim1) / (index2 - index1));
					value = (int)(dim1 + rise);
					if (lane.values.get(index) < value)
						p.startIndex = index;
				}
			}
		}
	}
	
	/**
	 * Rebuilds app.peakResults from all lanes. lanePeaks entry n belongs to lane n, because
	 * initLanePeaks builds them in the same order. Peak numbers count visible peaks only, matching
	 * the labels in redrawPlot.
	 */
	private void buildSummary()
	{
		int peakNumber;
		int laneNumber = 1;
		
		Point pt = new Point();
		Point pt1 = new Point();
		Point pt2 = new Point();
		Point pt3 = new Point();
		
		app.peakResults.clear();
		
		for (Object lanePeakObject: lanePeaks)
		{
			LanePeaks lanePeak = (LanePeaks)lanePeakObject;
			Lane lane = (Lane)lanes.get(laneNumber - 1);
			peakNumber = 0;
		
			for (Peak peak: lanePeak.peaks)
			{
				if (peak.state == -1) continue; // skip invalid peaks
				
				int area = 0;
				int maxValue = 0;
				int maxIndex = 0;
				peakNumber++;
				
				int peakStart, peakEnd;
				if (peak.state == 1)
				{
					peakStart = peak.baseStartIndex;
					peakEnd = peak.baseEndIndex;
				}
				else
				{
					peakStart = peak.startIndex;
					peakEnd = peak.endIndex;
				}
				
				if (peak.startBaseY == -1)
					pt1.set(peakStart, lane.values.get(peakStart));
				else
					pt1.set(peakStart, peak.startBaseY);
				
				if (peak.endBaseY == -1)
					pt2.set(peakEnd, lane.values.get(peakEnd));
				else
					pt2.set(peakEnd, peak.endBaseY);
				
				// sum the lane values above the peak base
				for (int i = peakStart; i <= peakEnd; i++)
				{
					int value = lane.values.get(i);
					if (maxValue < value)
					{
						maxValue = value;
						maxIndex = i;
					}
					pt.set(i, value);
					pt3.set(i, lane.minValue);
					
					// Each index adds the part of its value above the base line, found by crossing
					// a vertical segment down to lane.minValue with the base. Example: a value of
					// 500 over a base at 300 adds 200. The clip overwrites pt, so value is read
					// first.
					if (segmentsIntersect(pt, pt3, pt1, pt2))
					{
						Point intersect = clipToSegment(pt, pt3, pt1, pt2);
						if (intersect.x != -1 && intersect.y != -1)
						{
							value -= intersect.y;
							if (value < 0) value = 0;
							area += value;
						}
					}
				}
				
				PeakResult result = new PeakResult();
				result.laneNumber = laneNumber;
				result.peakNumber = peakNumber;
				result.area = area;
				// Lane values are rows of the lane rectangle, so index i is image row rect.top +
				// i.
				result.rect = new Rect(
						lane.rect.left, lane.rect.top + peakStart,
						lane.rect.right, lane.rect.top + peakEnd);
				result.position = lane.rect.top + maxIndex;
				app.peakResults.add(result);
			}
			laneNumber++;
		}
	}
	
	final void showProgressDialog()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		View dialogLayout = getLayoutInflater().inflate(R.layout.processing, null);
		alertDialog.setCancelable(false)
				.setView(dialogLayout)
				.setTitle(R.string.s_title_processing)
				.setIcon(android.R.drawable.ic_dialog_info);

		progressDialog = alertDialog.create();
		progressDialog.show();
	}
	
	// handles touch events to the gel plot area
	private View.OnTouchListener touchListener = new PlotTouchListener(this);
	
	/**
	 * Only one edit mode is active at a time: entering one unchecks the other toggles.
	 */
	public void OnAddPeak(View view)
	{
		baseLineStart.set(-1, -1);
		baseLineEnd.set(-1, -1);
		
		if (addPeakToggle.isChecked())
		{
			editMode = 1;
			initTouchMatrix();
			setNavEnabled(false);
		}
		else
		{
			editMode = 0;
			redrawPlot();
			gelView.setOnTouchListener(null);
			setOkCancelVisible(false);
			setControlsEnabled(true);
			updatePeakEditButtons(false);
			delPeakToggle.setEnabled(laneHasPeaks(true));
			summaryButton.setEnabled(hasAnyPeaks(true));
		}
		
		baseLineToggle.setChecked(false);
		delPeakToggle.setChecked(false);
	}
	public void OnAutoFind(View view)
	{
		CharSequence items[] = {"1","2","3","4","5","6","7","8","9","10"};
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.s_title_sensitive_level)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setNegativeButton(android.R.string.cancel, null)
		.setItems(items, new SensitivityListener(this));
		AlertDialog alert = alertDialog.create();
		alert.show();
	}
	public void OnBaseLinePoint(View view)
	{
		baseLineY = -1;
		baseLineStart.set(-1, -1);
		
		if (baseLineToggle.isChecked())
		{
			// set up for base point click detect to set and apply the base point
			editMode = 3;
			initTouchMatrix();
			// A fixed bitmap position is passed through the normal touch path. If it falls outside
			// the plot area or the lane range, nothing is set.
			setNavEnabled(false);
			// preselect a base line position on the plot
			onPlotTouch(600, 226);
		}
		else
		{
			editMode = 0;
			redrawPlot();
			gelView.setOnTouchListener(null);
			setOkCancelVisible(false);
			setControlsEnabled(true);
			delPeakToggle.setEnabled(laneHasPeaks(true));
			summaryButton.setEnabled(hasAnyPeaks(true));
		}
		addPeakToggle.setChecked(false);
		delPeakToggle.setChecked(false);
	}
	public void OnCancel(View view)
	{
		if (editMode == 1)
		{
			baseLineStart.set(-1, -1);
			baseLineEnd.set(-1, -1);
		}
		else if (editMode == 2)
		{
			peakIndex = -1;
			deleteTouch.set(-1, -1);
		}
		else if (editMode == 3)
		{
			baseLineY = -1;
			baseLineValueText.setText("0");
		}
		editMode = 0;

		setOkCancelVisible(false);

		baseLineToggle.setChecked(false);
		addPeakToggle.setChecked(false);
		delPeakToggle.setChecked(false);
		redrawPlot();
		setControlsEnabled(true);
		delPeakToggle.setEnabled(laneHasPeaks(true));
		summaryButton.setEnabled(hasAnyPeaks(true));
	}
	public void OnDelPeak(View view)
	{
		peakIndex = -1;
		deleteTouch.set(-1, -1);
		baseLineStart.set(-1, -1);
		
		if (delPeakToggle.isChecked())
		{
			editMode = 2;
			initTouchMatrix();
			setNavEnabled(false);
		}
		else
		{
			editMode = 0;
			redrawPlot();
			gelView.setOnTouchListener(null);
			setOkCancelVisible(false);
			setControlsEnabled(true);
			updatePeakEditButtons(true);
			summaryButton.setEnabled(hasAnyPeaks(true));
		}
		
		baseLineToggle.setChecked(false);
		addPeakToggle.setChecked(false);
	}
	public void OnEnterBaseLine(View view)
	{
		NumberPadDialog dialog = new NumberPadDialog(this, this, "");
		dialog.show();
		dialog.getWindow().setLayout(300, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		baseLineToggle.setChecked(false);
		addPeakToggle.setChecked(false);
		delPeakToggle.setChecked(false);
	}
	public void OnNextLane(View view)
	{
		// Lane navigation wraps around at both ends.
		laneIndex++;
		if (laneIndex >= lanes.size())
			laneIndex = 0;
		
		updateLaneView();
		redrawPlot();
		updatePeakEditButtons(true);
	}
	/**
	 * The action must run before OnCancel, because OnCancel clears the points, selection and
	 * baseline the action reads. OnCancel then resets the mode, toggles and plot.
	 */
	public void OnOk(View view)
	{
		if (editMode == 1)
		{
			addPeakFromSelection();
		}
		else if (editMode == 2)
		{
			deleteSelectedPeak();
		}
		else if (editMode == 3)
		{
			applyBaseLine();
		}
		
		// redraw the gel with the proper changes
		// hide the ok and cancel button, restore other buttons
		OnCancel(null);
		
		updatePeakEditButtons(false);
		delPeakToggle.setEnabled(laneHasPeaks(true));
		summaryButton.setEnabled(hasAnyPeaks(true));
	}
	public void OnPrevLane(View view)
	{
		laneIndex--;
		if (laneIndex < 0)
			laneIndex = lanes.size() - 1;
		
		updateLaneView();
		redrawPlot();
		updatePeakEditButtons(true);
	}
	public void OnSummary(View view)
	{
		buildSummary();
		startActivity(new Intent(this, AnalysisSelectActivity.class));
	}
	
	/**
	 * Empty, non-numeric, overflowing or out-of-range input is ignored without a message. A valid
	 * value enters base point mode directly, and OK then applies it through applyBaseLine.
	 */
	@Override
	public void onValueEntered(String value)
	{
		Lane lane = (Lane)lanes.get(laneIndex);
		// value invalid, can not set the base position
		if (value.isEmpty())
			return;
		
		int intValue;
		try {
			intValue = Integer.valueOf(value);
		} catch (NumberFormatException ex) {
			return;
		}
		
		// value not in lane
		if ((intValue < lane.minValue) || (intValue > lane.maxValue))
			return;
		
		baseLineValueText.setText(value);
		editMode = 3;
		baseLineY = intValue;
		redrawPlot();
		setOkCancelVisible(true);
		setControlsEnabled(false);
		
		baseLineImage.setImageResource(R.drawable.uvcia_ag_bg_baseline);
		baseLineImage.setEnabled(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gel_analysis);
		// Needs a theme with an action bar, since getActionBar returns null otherwise.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_gel_analysis, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.action_home:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setCancelable(false)
			.setMessage(R.string.s_message_home_question)
			.setTitle(R.string.s_warning)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setNegativeButton(android.R.string.no, null)
			.setPositiveButton(android.R.string.yes, new HomeConfirmListener(this));
			AlertDialog alert = alertDialog.create();
			alert.show();
			break;
		case android.R.id.home:
			onBackPressed();
				break;
		}
			
		return super.onOptionsItemSelected(item);
	}
}
