package com.pelsafen.androiduvci;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Shows the image with detected dots drawn as ovals, and lets the user add, delete, move and
 * resize them before the summary. Dots are Rects in current-bitmap pixels and are scaled to the
 * annotated bitmap only for drawing.
 */
public class DotAnalysisActivity extends Activity {

	// application object
	UvciApplication app;

	// user interface elements
	private ImageView imageView;
	ToggleButton addToggle;
	ToggleButton deleteToggle;
	private Button upButton;
	private Button rightButton;
	private Button leftButton;
	private Button downButton;
	private Button confirmButton;
	private Button discardButton;
	private Button summaryButton;
	private Bitmap originalBitmap;
	private Bitmap annotatedBitmap;
	private Matrix imageMatrix;
	float[] matrixValues = null;
	PointF origin;
	PointF lastTouch;
	AlertDialog progressDialog;

	// detected and added dots
	private List dots;

	// sizes
	private final int newDotRadius = 20;
	private final int minDotSize = 10;
	private final int dotLimit = 100;

	// operating mode
	//		0:	normal edit mode
	//		2:	adding a dot
	//		3:	deleting a dot
	int mode;
	/**
	 * Index into dots of the dot marked for deletion, or -1 for none. editIndex works the same way
	 * for the dot being edited, and drawDots highlights both.
	 */
	int deleteIndex;
	int editIndex;

	// selection and scratch rectangles
	Rect selectionRect;
	/**
	 * Work rectangle for candidate positions. It is copied into the real rectangle only after the
	 * checks pass, so a rejected change leaves the real one as it was.
	 */
	private Rect scratchRect;

	// thread handler object
	Handler handler = new AnalysisHandler(this);

	// touch listener for image view
	private View.OnTouchListener touchListener = new AnalysisTouchListener(this);

	/**
	 * initialise application variables and show progress dialog
	 */
	@SuppressWarnings("unchecked")
	private void initViews()  {
		// initialise application
		app = (UvciApplication) DotAnalysisActivity.this.getApplication();

		// locate user interface elements
		imageView = (ImageView) findViewById(R.id.imageView1);
		addToggle = (ToggleButton) findViewById(R.id.toggleButton1);
		deleteToggle = (ToggleButton) findViewById(R.id.toggleButton2);
		upButton = (Button) findViewById(R.id.button1);
		leftButton = (Button) findViewById(R.id.button2);
		downButton = (Button) findViewById(R.id.button3);
		rightButton = (Button) findViewById(R.id.button4);
		confirmButton = (Button) findViewById(R.id.button5);
		discardButton = (Button) findViewById(R.id.button6);
		summaryButton = (Button) findViewById(R.id.button7);

		// initialise dots vector
		dots = new LinkedList();
		// Mode 0, no marked or edited dot and an empty selection: the same state OnCancel
		// restores.
		mode = 0;
		deleteIndex = -1;
		editIndex = -1;
		selectionRect = new Rect();
		scratchRect = new Rect();

		// display dialog
		showProgressDialog();

		// start analysis thread
		AnalysisTask task = new AnalysisTask(DotAnalysisActivity.this);
		// The dialog is shown before the task starts, so it is already visible while detection
		// runs.
		task.execute();

		// add button click listeners
		upButton.setOnClickListener(new UpClickListener(DotAnalysisActivity.this));
		leftButton.setOnClickListener(new LeftClickListener(DotAnalysisActivity.this));
		downButton.setOnClickListener(new DownClickListener(DotAnalysisActivity.this));
		rightButton.setOnClickListener(new RightClickListener(DotAnalysisActivity.this));

		// return from this method
		return;
	}  // initViews


	/**
	 * prepare a new dot selection centred on the touch position
	 *
	 * @param  ex				touch x position
	 * @param  ey				touch y position
	 */
	final void prepareDotAt(int ex, int ey) {
		// get pixel sizes for marker boxes
		float mult = (float) app.getSourceBitmap().getWidth() / annotatedBitmap.getWidth();
		// The box spans 2 * newDotRadius view pixels scaled to bitmap pixels. With a current width of
		// 2000, an annotated width of 1000 and mult 2, a touch at x 100 gives left 160 and right
		// 240.
		scratchRect.left = (int) ((ex - newDotRadius) * mult);
		scratchRect.top = (int) ((ey - newDotRadius) * mult);
		scratchRect.right = (int) ((ex + newDotRadius) * mult);
		scratchRect.bottom = (int) ((ey + newDotRadius) * mult);

		// get current bitmap width and height
		int w = app.getSourceBitmap().getWidth();
		int h = app.getSourceBitmap().getHeight();

		// add only if completely in frame
		if (scratchRect.left < 0 || scratchRect.top < 0 || scratchRect.right >= w || scratchRect.bottom >= h) {
			scratchRect.setEmpty();
		} else {
			selectionRect.set(scratchRect);
			scratchRect.setEmpty();
		}
	}  // prepareDotAt


	/**
	 * display the arrow keys
	 *
	 * @param  visible			whether visible or not
	 *
 	 */
	final void setButtonsVisible(boolean visible) {
		// set visibility state
		if (visible) {
			upButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			downButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
		} else {
			upButton.setVisibility(View.INVISIBLE);
			leftButton.setVisibility(View.INVISIBLE);
			downButton.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.INVISIBLE);
		}
	}  // setButtonsVisible


	/**
	 * display the confirm and discard buttons
	 *
	 * @param  visible			whether visible or not
	 *
 	 */
	final void setConfirmVisible(boolean visible) {
		// set visibility state
		if (visible) {
			confirmButton.setVisibility(View.VISIBLE);
			discardButton.setVisibility(View.VISIBLE);
		} else {
			confirmButton.setVisibility(View.INVISIBLE);
			discardButton.setVisibility(View.INVISIBLE);
		}
	}  // setConfirmVisible


	/**
	 * initialise the image matrix
	 *
	 */
	final void initTouch() {
		// get origin
		origin = new PointF();
		lastTouch = new PointF();
		matrixValues = new float[9];
		// The matrix is read once here. origin is the top-left of the drawn image in view
		// coordinates (translation plus padding plus margin), truncated to whole pixels.
		imageMatrix = imageView.getImageMatrix();
		imageMatrix.getValues(matrixValues);
		// This cast throws ClassCastException unless the view's layout params extend
		// MarginLayoutParams.
		ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
		origin.x = (int) (matrixValues[Matrix.MTRANS_X] + imageView.getPaddingLeft() + imageParams.leftMargin);
		origin.y = (int) (matrixValues[Matrix.MTRANS_Y] + imageView.getPaddingTop() + imageParams.topMargin);

		// add touch listener
		imageView.setOnTouchListener(touchListener);
	}  // initTouch


	/**
	 * find a dot at the selected location
	 *
	 * @param  ex				touch x position
	 * @param  ey				touch y position
	 *
 	 */
	final void findDotAt(int ex, int ey) {

		// clear flag
		deleteIndex = -1;

		// touch in image view
		if (ex < 0 || ey < 0 || ex > annotatedBitmap.getWidth() || ey > annotatedBitmap.getHeight()) {
			// A touch exactly on the right or bottom edge passes this check, because it uses >
			// rather than >=.
			return;
		}

		// rescale point to match bitmap size
		float mult = (float) app.getSourceBitmap().getWidth() / annotatedBitmap.getWidth();
		int ix = (int) (ex * mult);
		int iy = (int) (ey * mult);

		// loop through all dots defined
		int index = 0;
		// Where dots overlap, the first one in list order that contains the point wins, so the
		// index equals its drawn number minus 1.
		for (Object obj : dots) {
			// get this object's dimensions and determine whether selected
			Rect rect = (Rect) obj;
			if (rect.contains(ix, iy)) {
				deleteIndex = index;
				break;
			}

			// increment index and loop again
			index++;
		}

		// return from routine
		return;
	}  // findDotAt


	/**
	 * find a dot for editing at the selected location
	 *
	 * @param  ex				touch x position
	 * @param  ey				touch y position
	 *
 	 */
	final void findEditDotAt(int ex, int ey) {

		// clear flag
		deleteIndex = -1;

		// touch in image view
		if (ex < 0 || ey < 0 || ex > annotatedBitmap.getWidth() || ey > annotatedBitmap.getHeight()) {
			return;
		}

		// rescale point to match bitmap size
		float mult = (float) app.getSourceBitmap().getWidth() / annotatedBitmap.getWidth();
		int ix = (int) (ex * mult);
		int iy = (int) (ey * mult);

		// loop through all dots defined
		int index = 0;
		for (Object obj : dots) {
			// get this object's dimensions and determine whether selected
			Rect rect = (Rect) obj;
			// editIndex is set only on a hit; a miss leaves the previous value in place.
			if (rect.contains(ix, iy)) {
				editIndex = index;
				break;
			}

			// increment index and loop again
			index++;
		}

		// return from routine
		return;
	}  // findEditDotAt


	/**
	 * redraw the image with all the dots
	 *
	 * @param  reset			re-initialise
	 *
	 */
	final void refreshImage(boolean reset) {
		// if required, reload original bitmap
		if (reset) {
			// Only a reset reloads the original from the application; otherwise the one already
			// held is reused.
			originalBitmap = app.getPreviewBitmap();
		}

		// create annotated bitmap
		annotatedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

		// draw all dots on annotated bitmap
		drawDots();

		// set image view
		imageView.setImageBitmap(annotatedBitmap);
	}  // refreshImage


	/**
	 * detect dots on the current bitmap
	 *
	 */
	final void detectDots() {
		// create local OpenCV objects
		List<MatOfPoint> contourList = new ArrayList<MatOfPoint>();
		Mat hierarchy = new Mat();
		Mat srcImage = toGrayscaleMat();

		// filter the image and extract contours
		Imgproc.GaussianBlur(srcImage, srcImage, new Size(11.0, 11.0), 0.0);
		Imgproc.Canny(srcImage, srcImage, 75.0, 25.0);
		Imgproc.findContours(srcImage, contourList, hierarchy, Imgproc.RETR_CCOMP, Imgproc.CHAIN_APPROX_SIMPLE);

		// Contour Analysis
		for (int index = 0; index < contourList.size(); index++) {
			MatOfPoint contour = contourList.get(index);
			org.opencv.core.Rect boundingBox = Imgproc.boundingRect(contour);
			// Only contours whose bounding box width and height both reach minDotSize (10) are kept.
			if (boundingBox.width >= minDotSize && boundingBox.height >= minDotSize) {
				// add rectangle only if it overlaps no existing dot
				Rect rectangle = new Rect();
				rectangle.set(boundingBox.x, boundingBox.y, boundingBox.x + boundingBox.width,
						boundingBox.y + boundingBox.height);
				boolean found = false;
				// A new box is skipped if it intersects any dot already in the list, including
				// boxes added earlier in this loop.
				for (Object rect: dots) {
					if (Rect.intersects((Rect) rect, rectangle)) {
						found = true;
						break;
					}
				}
				if (found == false) {
					dots.add(rectangle);
				}
			}
		}
	}  // detectDots


	/**
	 * move the selection rectangle, keeping its size, to be centred on the touch position
	 *
	 * @param  ex				touch x position
	 * @param  ey				touch y position
	 *
	 */
	final void moveSelectionTo(int ex, int ey) {
		// rescale point to match bitmap size
		float mult = (float) app.getSourceBitmap().getWidth() / annotatedBitmap.getWidth();
		// Half-sizes of the current selection, so the new box keeps its size around the touch
		// point.
		int ix = selectionRect.width() / 2;
		int iy = selectionRect.height() / 2;

		// get pixel sizes for marker boxes
		scratchRect.left = (int) (ex * mult) - ix;
		scratchRect.top = (int) (ey * mult) - iy;
		scratchRect.right = (int) (ex * mult) + ix;
		scratchRect.bottom = (int) (ey * mult) + iy;

		// get current bitmap width and height
		int w = app.getSourceBitmap().getWidth();
		int h = app.getSourceBitmap().getHeight();

		// add only if completely in frame
		if (scratchRect.left >= 0 && scratchRect.top >= 0 && scratchRect.right < w && scratchRect.bottom < h) {
			selectionRect.set(scratchRect);
			scratchRect.setEmpty();
		}
	}  // moveSelectionTo


	/**
	 * convert current bitmap image to grayscale Mat OpenCV object
	 *
	 */
	private Mat toGrayscaleMat() {
		// read pixels and perform grayscale conversion
		Bitmap src = app.getSourceBitmap();
		int w = src.getWidth();
		int h = src.getHeight();
		// Pixels are read one row at a time into buffers w wide that are reused for every row, so
		// only one row is held at once.
		int rawPixels[] = new int[w];
		byte[] grayPixels = new byte[w];
		// The Mat has h rows and w columns, with the row index first.
		Mat srcImage = new Mat(h, w, CvType.CV_8UC1);
		int gray, r, g, b, rgb;
		for (int i = 0; i < h; i++) {
			src.getPixels(rawPixels, 0, w, 0, i, w, 1);
			for (int j = 0; j < w; j++) {
				rgb = rawPixels[j];
				r = (rgb & 0xFF0000) >> 16;
				g = (rgb & 0xFF00) >> 8;
				b = rgb & 0xFF;
				// The weights sum to 1.0, so gray stays within 0..255; for example r 255, g 0, b 0
				// gives 76. The byte cast turns values above 127 negative but keeps the same 8
				// bits.
				gray = (int) ((0.299 * r) + (0.587 * g) + (0.114 * b));

				// set array
				grayPixels[j] = (byte) gray;
			}

			// set srcImage array
			srcImage.put(i, 0, grayPixels);
		}

		// return
		return srcImage;
	}  // toGrayscaleMat


	/**
	 * move dot being edited by the given offset
	 *
	 * @param  ex				x offset
	 * @param  ey				y offset
	 *
 	 */
	final void moveDot(int ex, int ey) {
		// get this object's dimensions
		Rect rect = (Rect) dots.get(editIndex);

		// find mult factor
		float mult = (float) app.getSourceBitmap().getWidth() / annotatedBitmap.getWidth();
		scratchRect.set(rect);
		// The offset comes in view pixels and is scaled to bitmap pixels. The whole rect shifts,
		// so its size does not change.
		scratchRect.offset((int) (ex * mult), (int) (ey * mult));

		// get current bitmap width and height
		int w = app.getSourceBitmap().getWidth();
		int h = app.getSourceBitmap().getHeight();

		// add only if completely in frame
		if (scratchRect.left >= 0 && scratchRect.top >= 0 && scratchRect.right < w && scratchRect.bottom < h) {
			// The move is applied only if the dot stays fully in frame; otherwise the dot does not
			// move at all.
			rect.set(scratchRect);
		}
	}  // moveDot


	/**
	 * display progress dialog
	 */
	private void showProgressDialog() {
		// display dialog
		AlertDialog.Builder build = new AlertDialog.Builder(DotAnalysisActivity.this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogview = inflater.inflate(R.layout.processing, null);
		// The dialog is not cancelable, so the user cannot close it during detection; code must
		// dismiss progressDialog.
		build.setCancelable(false)
				.setView(dialogview)
				.setTitle(R.string.s_title_processing)
				.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog = build.create();
		progressDialog.show();
	}  // showProgressDialog


	/**
	 * draw all dots and the current selection on the annotated bitmap
	 */
	private void drawDots() {
		// get canvas and set basic paint properties
		Canvas canvas = new Canvas(annotatedBitmap);
		Paint circlePaint = new Paint();
		Paint pointTextPaint = new Paint();
		Paint selectionPaint = new Paint();
		RectF selectionRectF = new RectF();

		// factor to multiply to get to bitmap size
		float viewMult = (float) annotatedBitmap.getWidth() / (float) app.getSourceBitmap().getWidth();

		// set paint properties for dots, numbers and selection
		circlePaint.setColor(Color.RED);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(2);
		pointTextPaint.setColor(Color.BLUE);
		pointTextPaint.setTextSize(20);
		selectionPaint.setColor(Color.GREEN);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setStrokeWidth(2);
		int pointNumber = 1;
		for (Object obj: dots) {
			// get this object's dimensions
			Rect rect = (Rect) obj;

			// create rectangle based upon current dimensions
			selectionRectF.set(rect);
			selectionRectF.left *= viewMult;
			selectionRectF.top *= viewMult;
			selectionRectF.right *= viewMult;
			selectionRectF.bottom *= viewMult;

			// draw rectangle highlighted if necessary
			if (pointNumber - 1 == deleteIndex || pointNumber - 1 == editIndex) {
				canvas.drawOval(selectionRectF, selectionPaint);
			} else {
				canvas.drawOval(selectionRectF, circlePaint);
			}

			// draw dot number
			canvas.drawText(String.format("%d", pointNumber), selectionRectF.left, selectionRectF.top, pointTextPaint);

			// increment dot number for next loop
			pointNumber++;
		}

		// draw current selection rectangle in green
		if (editIndex == -1 && !selectionRect.isEmpty()) {
			selectionRectF.set(selectionRect);
			selectionRectF.left *= viewMult;
			selectionRectF.top *= viewMult;
			selectionRectF.right *= viewMult;
			selectionRectF.bottom *= viewMult;

			// draw in green
			canvas.drawOval(selectionRectF, selectionPaint);
		}
	}  // drawDots


	/**
	 * add a dot
	 *
	 * @param  view				dummy
	 *
 	 */
	public void OnAddDot(View  view) {
		// clear delete flag
		deleteToggle.setChecked(false);
		// Any leftover selection is cleared so a new dot starts from a fresh touch.
		selectionRect.setEmpty();

		// clear edit mode
		if (editIndex >= 0) {
			editIndex = -1;
			setButtonsVisible(false);
			refreshImage(false);
		}

		// set flag for adding dot
		if (addToggle.isChecked()) {
			// Summary stays disabled while a dot is pending. Unchecking the toggle cancels every
			// mode and re-enables it.
			mode = 2;
			summaryButton.setEnabled(false);
		} else {
			OnCancel(null);
		}
	}  // OnAddDot


	/**
	 * cancel all modes
	 *
	 * @param  view				dummy
	 *
 	 */
	public void OnCancel(View  view) {
		// resets flags etc.
		mode = 0;
		deleteIndex = -1;
		editIndex = -1;
		addToggle.setEnabled(true);
		addToggle.setChecked(false);
		deleteToggle.setEnabled(true);
		deleteToggle.setChecked(false);
		setButtonsVisible(false);
		setConfirmVisible(false);
		selectionRect.setEmpty();
		// A reset reloads the original bitmap, so only the current dot list is drawn.
		refreshImage(true);
		// Summary is enabled only while at least one dot exists.
		if (dots.size() > 0) {
			summaryButton.setEnabled(true);
		} else {
			summaryButton.setEnabled(false);
		}
	}  // OnCancel


	/**
	 * delete a dot
	 *
	 * @param  view				dummy
	 *
 	 */
	public void OnDelDot(View  view) {
		// clear add flag
		addToggle.setChecked(false);

		// clear edit mode
		if (editIndex >= 0) {
			editIndex = -1;
			setButtonsVisible(false);
			refreshImage(false);
		}

		// set flag for deleting dot
		if (deleteToggle.isChecked()) {
			mode = 3;
			summaryButton.setEnabled(false);
		} else {
			OnCancel(null);
		}

	}  // OnDelDot


	/**
	 * shrink selection vertically by 1 pixel on each side
	 *
	 * @param  view				dummy
	 *
 	 */
	public void OnDown(View  view) {
		if (mode == 2) {
			scratchRect.set(selectionRect);
			// A positive inset moves both edges inward: inset(0, 1) on a 40-pixel-high box leaves
			// 38.
			scratchRect.inset(0, 1);
			selectionRect.set(scratchRect);
			refreshImage(false);
		} else if (mode == 0) {
			// In normal mode the arrow keys act on the edited dot instead, and only if one is
			// selected.
			if (editIndex != -1) {
				Rect rect = (Rect) dots.get(editIndex);
				scratchRect.set(rect);
				scratchRect.inset(0, 1);
				rect.set(scratchRect);
				refreshImage(false);
			}
		}
	}  // OnDown


	/**
	 * enlarge selection horizontally by 1 pixel on each side
	 *
	 * @param  view				dummy
	 *
 	 */
	public void OnLeft(View  view) {
		if (mode == 2) {
			scratchRect.set(selectionRect);
			// A negative inset moves both edges outward: a 40-pixel-wide box becomes 42.
			scratchRect.inset(-1, 0);
			selectionRect.set(scratchRect);
			refreshImage(false);
		} else if (mode == 0) {
			if (editIndex != -1) {
				Rect rect = (Rect) dots.get(editIndex);
				scratchRect.set(rect);
				scratchRect.inset(-1, 0);
				rect.set(scratchRect);
				refreshImage(false);
			}
		}
	}  // OnLeft


	/**
	 * confirm adding or deleting a dot
	 *
	 * @param  view				dummy
	 *
 	 */
	public void OnOk(View  view) {
		if (mode == 2) {           // add dot
            // add selection rectangle to dots list
			Rect drawRect = new Rect();
			// selectionRect is copied because it is reused and is cleared by OnCancel below;
			// storing it directly would leave an empty rect in the list.
			drawRect.set(selectionRect);
			dots.add(drawRect);
		} else if (mode == 3) {     // remove dot
			if (deleteIndex != -1) {
				// deleteIndex is an int, so this removes by position, not by object.
				dots.remove(deleteIndex);
			}

			// clear deletion flag
			deleteIndex = -1;
		}

		// reset fields as appropriate
		OnCancel(null);
	}  // OnOk


	/**
	 * shrink selection horizontally by 1 pixel on each side
	 *
	 * @param  view				dummy
	 *
 	 */
	public void OnRight(View  view) {
		if (mode == 2) {
			scratchRect.set(selectionRect);
			scratchRect.inset(1, 0);
			selectionRect.set(scratchRect);
			refreshImage(false);
		} else if (mode == 0) {
			if (editIndex != -1) {
				Rect rect = (Rect) dots.get(editIndex);
				scratchRect.set(rect);
				scratchRect.inset(1, 0);
				rect.set(scratchRect);
				refreshImage(false);
			}
		}
	}  // OnRight


	/**
	 * proceed to dot analysis summary
	 *
	 * @param  view				dummy
	 *
 	 */
	public void OnSummary(View  view) {
		// clear summary rectangles
		app.summaryRects.clear();

		// copy from dots data
		for (Object obj: dots) {
			// Each rect is copied, so later edits on this screen leave the summary data unchanged.
			// The list is cleared first so repeat visits add no duplicates.
			Rect rect = new Rect();
			rect.set((Rect) obj);
			app.summaryRects.add(rect);
		}

		// launch summary activity
		Intent intent = new Intent(DotAnalysisActivity.this, DotLinearActivity.class);
		startActivity(intent);
	}  // OnSummary


	/**
	 * enlarge selection vertically by 1 pixel on each side
	 *
	 * @param  view				dummy
	 *
 	 */
	public void OnUp(View  view) {
		if (mode == 2) {
			scratchRect.set(selectionRect);
			scratchRect.inset(0, -1);
			selectionRect.set(scratchRect);
			refreshImage(false);
		} else if (mode == 0) {
			if (editIndex != -1) {
				Rect rect = (Rect) dots.get(editIndex);
				scratchRect.set(rect);
				scratchRect.inset(0, -1);
				rect.set(scratchRect);
				refreshImage(false);
			}
		}
	}  // OnUp


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// display layout for dot analysis
		setContentView(R.layout.dot_analysis);

		// action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);

		// initialise display
		this.initViews();
	}  // onCreate


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu;
		getMenuInflater().inflate(R.menu.menu_gel_analysis, menu);

		return super.onCreateOptionsMenu(menu);
	}  // onCreateOptionsMenu


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Back Action
			case android.R.id.home:
				this.onBackPressed();
				break;


			// Home Action
			case R.id.action_home: {
				// ask whether to return to the home screen
				AlertDialog.Builder build = new AlertDialog.Builder(DotAnalysisActivity.this);
				// The dialog is not cancelable, so only Yes or No closes it; No just dismisses.
				build.setCancelable(false)
						.setMessage(R.string.s_message_home_question)
						.setTitle(R.string.s_warning)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setNegativeButton(android.R.string.no, null)
						.setPositiveButton(android.R.string.yes, new GoToLoadPicDialogListener(DotAnalysisActivity.this));
				AlertDialog dialog = build.create();
				dialog.show();

				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}  // onOptionsItemSelected

}
