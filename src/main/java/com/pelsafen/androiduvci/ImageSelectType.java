/*
 * Lets the user pick an image type and add, delete, copy and resize lane rectangles over a scaled
 * preview before analysis. Lanes are kept here in preview pixels: initViews scales the
 * application's laneRects down by preview width over source width, and OnNext scales them back up,
 * sorts them and replaces laneRects. The toggle handlers set mode and clear the selection, and
 * drawOverlay reads mode, selectedLane, handleIndex and dragRect to decide what to paint. Each
 * refresh copies the clean originalBitmap and paints the rectangles and handles over the copy.
 */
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageSelectType extends Activity {
	private RadioGroup typeGroup;
	RadioButton radioType0;
	RadioButton radioType1;
	private RadioButton radioType2;
	ToggleButton addLaneToggle;
	ToggleButton delLaneToggle;
	ToggleButton copyLaneToggle;
	ImageView imageView;
	private Button nextButton;
	TextView infoText;
	/**
	 * Lane rectangles in preview-bitmap pixels, not source pixels; selectedLane and copiedLane are
	 * indexes into this list.
	 */
	List<Rect> lanes;
	
	/**
	 * Screen offset of the drawn image's top-left corner inside the view's parent, rebuilt on
	 * every initMatrix call.
	 */
	PointF origin;
	PointF lastPoint;
	
	Rect handleLeft;
	Rect handleTop;
	Rect handleRight;
	Rect handleBottom;
	Rect dragRect;
	Rect bounds;
	/**
	 * Values of the image view's matrix; MSCALE_X converts screen sizes to bitmap sizes. It stays
	 * null until initMatrix first runs.
	 */
	float[] matrixValues = null;
	private Matrix imageMatrix;
	
	/**
	 * -1 means no lane; OnCopyLane records the selected lane here before clearing the selection.
	 */
	int copiedLane = -1;
	int selectedLane = -1; 
	/**
	 * 0 is the idle state; the add, delete and copy toggles set 3, 4 and 5, and drawOverlay hides
	 * handles while it is 1.
	 */
	int mode;
	/**
	 * 0 to 3 pick the left, top, right or bottom handle in drawOverlay, and -1 draws all four.
	 */
	int handleIndex;
	/**
	 * Screen pixels; it is divided by the image scale before use so handles keep the same
	 * on-screen size at any zoom.
	 */
	private final int handleSize = 10;
	private final int minSize = 5;
	
	Bitmap originalBitmap;
	Bitmap editBitmap;
	
	UvciApplication application;
	
	private RadioGroup.OnCheckedChangeListener typeListener = new ImageSelectRadioListener(this);
	
	View.OnTouchListener touchListener = new ImageSelectTouchListener(this);
	
	private void initViews() {
		typeGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		radioType0 = (RadioButton)findViewById(R.id.radio0);
		radioType1 = (RadioButton)findViewById(R.id.radio1);
		radioType2 = (RadioButton)findViewById(R.id.radio2);
		addLaneToggle = (ToggleButton)findViewById(R.id.toggleButton1);
		delLaneToggle = (ToggleButton)findViewById(R.id.toggleButton2);
		copyLaneToggle = (ToggleButton)findViewById(R.id.toggleButton3);
		imageView = (ImageView)findViewById(R.id.imageView1);
		infoText = (TextView)findViewById(R.id.textView1);
		nextButton = (Button)findViewById(R.id.button1);
		
		typeGroup.setOnCheckedChangeListener(typeListener);
		
		mode = 0;
		lanes = new LinkedList<Rect>();
		application = (UvciApplication)getApplication();
		originalBitmap = application.getPreviewBitmap();
		editBitmap = application.getPreviewBitmap();
		
		// Compound assignment truncates each scaled edge to an int, so with ratio 0.25 an edge at
		// 401 becomes 100.
		float ratio = (float)originalBitmap.getWidth() / application.sourceBitmap.getWidth();
		
		for (Rect r : application.laneRects) {
			Rect r1 = new Rect(r);
			r1.left *= ratio;
			r1.top *= ratio;
			r1.right *= ratio;
			r1.bottom *= ratio;
			lanes.add(r1);
		}
		
		// drawOverlay reads matrixValues and dragRect only while a lane is selected or mode is 3;
		// neither holds yet, so it can run before initMatrix creates them.
		drawOverlay();
		updateLaneButtons();
		imageView.setImageBitmap(editBitmap);
		imageView.setOnTouchListener(touchListener);
		
		bounds = new Rect();
		bounds.set(0, 0, editBitmap.getWidth(), editBitmap.getHeight());

		handleLeft = new Rect();
		handleTop = new Rect();
		handleRight = new Rect();
		handleBottom = new Rect();
		
		initMatrix();
	}
	
	/**
	 * Grows the rectangle by x on the left and right and by y on the top and bottom; negative
	 * values shrink it.
	 */
	final void inflateRect(Rect rect, int x, int y) {
		rect.left -= x;
		rect.top -= y;
		rect.right += x;
		rect.bottom += y;
	}
	
	/**
	 * The delete and copy toggles are shown only while at least one lane exists.
	 */
	final void updateLaneButtons() {
		if (lanes.size() > 0) {
			delLaneToggle.setVisibility(ToggleButton.VISIBLE);
			copyLaneToggle.setVisibility(ToggleButton.VISIBLE);
		} else {
			delLaneToggle.setVisibility(ToggleButton.INVISIBLE);
			copyLaneToggle.setVisibility(ToggleButton.INVISIBLE);
		}
	}

	private void initMatrix() {
		origin = new PointF();
		lastPoint = new PointF();
		matrixValues = new float[9];
		
		// The matrix gives the bitmap's on-screen translation and scale; origin adds padding and
		// margin so it is measured from the parent. The layout params must be MarginLayoutParams
		// or the cast throws.
		imageMatrix = imageView.getImageMatrix();
		imageMatrix.getValues(matrixValues);
		
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)imageView.getLayoutParams();
		origin.x = (int)(matrixValues[Matrix.MTRANS_X] + imageView.getPaddingLeft() + margins.leftMargin);
		origin.y = (int)(matrixValues[Matrix.MTRANS_Y] + imageView.getPaddingTop() + margins.topMargin);
				
		// Each call empties dragRect, so re-reading the matrix also drops any pending drag point.
		dragRect = new Rect();
		dragRect.setEmpty();
	}
	
	final void updateHandles() {
		// selectedLane must be a valid index here; the call to initMatrix also resets dragRect.
		Rect r = lanes.get(selectedLane);
				
		initMatrix();
		
		// Converts handleSize to bitmap pixels; each hit box is a square of side 6 * length
		// centred on an edge midpoint. At scale 0.5, length is 20 and the box is 120 pixels wide.
		int length = (int)(handleSize / matrixValues[Matrix.MSCALE_X]);
		
		handleLeft.set(r.left - 3 * length, r.centerY() - 3 * length, r.left + 3 * length, r.centerY() + 3 * length);
		handleTop.set(r.centerX() - 3 * length, r.top - 3 * length, r.centerX() + 3 * length, r.top + 3 * length);
		handleRight.set(r.right - 3 * length, r.centerY() - 3 * length, r.right + 3 * length, r.centerY() + 3 * length);
		handleBottom.set(r.centerX() - 3 * length, r.bottom - 3 * length, r.centerX() + 3 * length, r.bottom + 3 * length);	
	}
	
	final void refreshBitmap() {
		// Copying keeps originalBitmap free of drawing, so every redraw starts from the clean
		// image; ARGB_8888 and the mutable flag let a Canvas paint on the copy.
		editBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
		drawOverlay();
		imageView.setImageBitmap(editBitmap);
	}
	
	final void drawOverlay() {
		Rect r;
		Canvas c;
		Paint p1, p2, p3;
		RectF r1;
		
		c = new Canvas(editBitmap);
		p1 = new Paint();
		p2 = new Paint();
		p3 = new Paint();
		r1 = new RectF();
		
		p1.setColor(Color.RED);
		p1.setStyle(Paint.Style.STROKE);
		p1.setStrokeWidth(2);
		
		p2.setColor(Color.BLUE);
		p2.setStyle(Paint.Style.STROKE);
		p2.setStrokeWidth(2);
		
		p3.setColor(Color.BLUE);
		p3.setStyle(Paint.Style.FILL_AND_STROKE);
		
		int i = 0;
		// The selected lane is outlined in blue and the others in red.
		for (Object obj : lanes) {
			r = (Rect)obj;
			if (i == selectedLane) {
				c.drawRect(r, p2);
			} else {
				c.drawRect(r, p1);
			}
			i++;
		}
		
		boolean toggled = addLaneToggle.isChecked() || delLaneToggle.isChecked() || copyLaneToggle.isChecked();
		// Handles are drawn only while a lane is selected, no add, delete or copy toggle is on,
		// and mode is not 1.
		if (mode != 1 && selectedLane != -1 && !toggled) {
			int radius = (int)(handleSize / matrixValues[Matrix.MSCALE_X]);
			
			// With no handle grabbed all four are drawn; otherwise only the grabbed one, as a
			// circle of the same radius centred on its hit box.
			if (handleIndex == -1) {
				r1.set(handleLeft.centerX() - radius, handleLeft.centerY() - radius, handleLeft.centerX() + radius, handleLeft.centerY() + radius);
				c.drawOval(r1, p3);
				
				r1.set(handleTop.centerX() - radius, handleTop.centerY() - radius, handleTop.centerX() + radius, handleTop.centerY() + radius);
				c.drawOval(r1, p3);
				
				r1.set(handleRight.centerX() - radius, handleRight.centerY() - radius, handleRight.centerX() + radius, handleRight.centerY() + radius);
				c.drawOval(r1, p3);
				
				r1.set(handleBottom.centerX() - radius, handleBottom.centerY() - radius, handleBottom.centerX() + radius, handleBottom.centerY() + radius);
				c.drawOval(r1, p3);
				
			} else {
				if (handleIndex == 0)
					r1.set(handleLeft);
				else if (handleIndex == 1)
					r1.set(handleTop);
				else if (handleIndex == 2)
					r1.set(handleRight);
				else if (handleIndex == 3)
					r1.set(handleBottom);
				
				r1.set(r1.centerX() - radius, r1.centerY() - radius, r1.centerX() + radius, r1.centerY() + radius);
				c.drawOval(r1, p3);
			} 
		}
		
		// In add mode a red dot of half the handle radius marks dragRect's top-left corner; an
		// emptied dragRect is all zeros, so no dot shows until that corner is set. p1 turns to
		// fill only after every lane outline is drawn.
		if (mode == 3 && dragRect.left != 0 && dragRect.top != 0) {
			int radius = (int)(handleSize / matrixValues[Matrix.MSCALE_X]) / 2;
			
			p1.setStyle(Paint.Style.FILL_AND_STROKE);
			r1.set(dragRect.left - radius, dragRect.top - radius, dragRect.left + radius, dragRect.top + radius);
			c.drawOval(r1, p1);
		}
	}
	
	final void updateNextButton() {
		// Types 0 and 1 need at least one lane before Next is enabled; any other type enables it
		// at once.
		if (radioType0.isChecked() || radioType1.isChecked()) {
			if (lanes.size() > 0) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		
			updateInfoText();
		}  else {
			nextButton.setEnabled(true);
		}
	}

	private void updateInfoText() {
		if (radioType0.isChecked() || radioType1.isChecked()) {
			if (lanes.size() > 0) {
				infoText.setText(R.string.s_select_image_info_2);
			} else {
				infoText.setText(R.string.s_select_image_info);
			}
		}
	}

	public void OnAddLane(View view) {
		// The three toggles exclude each other: each handler unchecks the other two before reading
		// its own state.
		delLaneToggle.setChecked(false);
		copyLaneToggle.setChecked(false);
		if (addLaneToggle.isChecked()) { 
			// initMatrix also empties dragRect, so add mode starts without a leftover point.
			initMatrix();
			mode = 3;
			infoText.setText(R.string.s_select_image_info_addlane);
		} else {
			mode = 0;
			if (lanes.size() == 0) {
				infoText.setText(R.string.s_select_image_info);
			} else {
				infoText.setText(R.string.s_select_image_info_2);
			}
		}
		
		selectedLane = -1;
		refreshBitmap();
	}

	public void OnCopyLane(View view) {
		addLaneToggle.setChecked(false);
		delLaneToggle.setChecked(false);
		
		// With no lanes the copy toggle is forced back off, so the else branch runs and mode
		// returns to 0.
		if (lanes.size() == 0) {			
			copyLaneToggle.setChecked(false);
		}
		
		if (copyLaneToggle.isChecked()) {			
			mode = 5;
			// Read before selectedLane is reset below; with no lane selected it records -1.
			copiedLane = selectedLane;
			infoText.setText(R.string.s_select_image_info_copylane);
		} else {
			mode = 0;
			if (lanes.size() == 0) {
				infoText.setText(R.string.s_select_image_info);
			} else {
				infoText.setText(R.string.s_select_image_info_2);
			}
		}
		
		selectedLane = -1;
		refreshBitmap();
	}

	public void OnDelLane(View view) {
		addLaneToggle.setChecked(false);
		copyLaneToggle.setChecked(false);

		// As in OnCopyLane, delete mode cannot start while there are no lanes.
		if (lanes.size() == 0) {			
			delLaneToggle.setChecked(false);
		}

		if (delLaneToggle.isChecked()) {			
			mode = 4;
			infoText.setText(R.string.s_select_image_info_dellane);
		} else {
			mode = 0;
			if (lanes.size() == 0) {
				infoText.setText(R.string.s_select_image_info);
			} else {
				infoText.setText(R.string.s_select_image_info_2);
			}
		}
		
		selectedLane = -1;
		refreshBitmap();
	}	
	
	public void OnNext(View view) {		
		float ratio;
		int imageType;
		
		// Inverse of the ratio in initViews, with the same truncation: a preview edge of 100 at
		// ratio 4 returns as 400.
		ratio = (float)application.sourceBitmap.getWidth() / originalBitmap.getWidth();
		
		// laneRects is cleared and rebuilt, so lanes deleted here are gone from the application
		// too.
		application.laneRects.clear();

		for (Object obj : lanes) {
			Rect rect = (Rect)obj;
			Rect t = new Rect(rect);
			t.left *= ratio;
			t.top *= ratio;
			t.right *= ratio;
			t.bottom *= ratio;
			application.laneRects.add(t);
		}

		// Sorted with RectLeftComparator; a list of zero or one rectangle is left as it is.
		if (application.laneRects.size() > 1) {
			Collections.sort(application.laneRects, new RectLeftComparator(this));
		}
		
		// 3 remains when no radio button is checked, and like type 2 it opens DotAnalysisActivity.
		imageType = 3;
		if (radioType0.isChecked()) {
			imageType = 0;
		} else if (radioType1.isChecked()) {
			imageType = 1;
		} else if (radioType2.isChecked()) {
			imageType = 2;
		}

		application.imageType = imageType;
		
		Intent intent;
		if (imageType == 0 || imageType == 1) {
			intent = new Intent(this, GelAnalysisActivity.class);
		} else {
			intent = new Intent(this, DotAnalysisActivity.class);
		}
		
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_select_type);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_image_select_type, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder builder;
		
		switch (item.getItemId())
		{
		// Yes hands off to ImageSelectLoadPicListener; No only closes the dialog.
		case R.id.action_home:
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false)
			.setMessage(R.string.s_message_home_question)
			.setTitle(R.string.s_warning)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setNegativeButton(android.R.string.no, null)
			.setPositiveButton(android.R.string.yes, new ImageSelectLoadPicListener(this));
			builder.create().show();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
