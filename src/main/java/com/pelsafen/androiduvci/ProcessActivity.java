/*
 * Runs the picture editing screen, where onCreate wires each control to a small listener class
 * that holds this activity and calls its package-private methods. The full-size picture lives in
 * the application, and applyLevels rebuilds workingBitmap from it with the current effect and
 * levels. drawImage or drawRegion then paint that copy through imageMatrix into displayBitmap for
 * the image view. Effect, levels, turn and crop stay pending on the preview until commitImage
 * applies them to the full-size picture. setMode decides which touch listener drives the image
 * view, and onPreDraw refits the preview once the layout has a size.
 */
package com.pelsafen.androiduvci;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * The picture editor: zoom and pan, crop to a region, rotate, effects, brightness and contrast,
 * text labels, flag and note, save. The full-size picture is the application's sourceBitmap; the
 * screen shows a screen-size working copy drawn through imageMatrix into displayBitmap.
 */
public class ProcessActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
		ViewTreeObserver.OnPreDrawListener {
	/**
	 * Side in pixels of each region handle square and of the colour swatch bitmap; alignHandles
	 * places each handle half of it, 12, either side of the region edge.
	 */
	static final int HANDLE_SIZE = 24;

	UvciApplication app;
	Handler handler;
	/** screen-size copy of the picture with the current effect and levels */
	Bitmap workingBitmap;
	/** what the image view shows: workingBitmap through imageMatrix */
	Bitmap displayBitmap;
	/** the full-size picture before the last commit */
	Bitmap previousBitmap;
	Bitmap colorSwatchBitmap;
	ImageView imageView, colorSwatch;
	TextView zoomLabel, textSizeLabel;
	View flagView;
	TextView noteView;
	ViewGroup textLayer;
	View regionPanel, rotatePanel, textPanel, effectsMenu, moreMenu, levelsPanel;
	CompoundButton regionToggle, rotateToggle, textToggle, effectsToggle, moreToggle;

	/** 0 pan and zoom, 1 region, 2 rotate, 3 text */
	int mode;
	int touchMode;
	/**
	 * Size of workingBitmap when displayBitmap was last made; onPreDraw compares these with the
	 * current working bitmap to notice a new size.
	 */
	int viewWidth, viewHeight;
	/** the space below the controls, known from the first draw on */
	int fitWidth, fitHeight;
	/**
	 * A zoom of 1 shows 100%; refreshImage puts zoom back to 1 and both pan limits to 0.
	 */
	float zoom = 1, maxPanX, maxPanY;
	/**
	 * Maps working-bitmap pixels to display-bitmap pixels; drawRegion concatenates it for the
	 * overlay and composeImage draws labels through its inverse.
	 */
	Matrix imageMatrix = new Matrix();
	/**
	 * Holds a snapshot of imageMatrix taken when region mode starts; setMode is the only place
	 * here that refills it.
	 */
	float[] matrixValues = new float[9];
	PointF lastTouch = new PointF(), panStart = new PointF();
	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;
	PanTouchListener panListener;
	RegionTouchListener regionListener;
	RotateTouchListener rotateListener;
	TextTouchListener textListener;

	/**
	 * All five rectangles are in working-bitmap pixels, because drawRegion draws them after
	 * concatenating imageMatrix.
	 */
	Rect region = new Rect(), leftHandle = new Rect(), topHandle = new Rect(),
			rightHandle = new Rect(), bottomHandle = new Rect();
	/**
	 * Uses the handle order of alignHandles and drawRegion: 0 left, 1 top, 2 right, 3 bottom.
	 */
	int activeHandle;
	/** the region to cut at the next commit, in working-bitmap pixels */
	Rect cropRect;

	/**
	 * Radians; commitImage turns lastAngle into whole degrees by truncation, so 0.5 radians
	 * becomes 28 degrees, and setMode and commitImage put both back to 0.
	 */
	double angle, lastAngle;
	/**
	 * INVALID_POINTER_ID marks that no finger is tracked yet as the first or second pointer.
	 */
	int firstPointerId = MotionEvent.INVALID_POINTER_ID, secondPointerId = MotionEvent.INVALID_POINTER_ID;
	boolean firstPointerLeft;

	/** 0 none, 1 invert, 2 grey, 3 mirror */
	int effect;
	/** brightness and contrast, -100..100 */
	int brightness, contrast;

	int textCount, textColor = Color.RED, textSize = 14, textX, textY;
	int[] textSizes = new int[100];
	TextView selectedText;
	boolean flagShown, noteShown;
	/**
	 * The file name overwriteImage writes to, inside the shared Pictures folder.
	 */
	String savedFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise find
		// nothing.
		setContentView(R.layout.process);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		app = (UvciApplication) getApplication();
		handler = new ProcessMessageHandler(this);
		scaleDetector = new ScaleGestureDetector(this, new ZoomScaleListener(this));
		gestureDetector = new GestureDetector(this, new ProcessLongPressListener(this));
		panListener = new PanTouchListener(this);
		regionListener = new RegionTouchListener(this);
		rotateListener = new RotateTouchListener(this);
		textListener = new TextTouchListener(this);

		imageView = (ImageView) findViewById(R.id.imageView1);
		// onPreDraw runs before every draw of the view tree, which is how the fit size is learned
		// once layout is done.
		imageView.getViewTreeObserver().addOnPreDrawListener(this);
		textLayer = (ViewGroup) findViewById(R.id.relativeLayout1);
		zoomLabel = (TextView) findViewById(R.id.textView1);
		textSizeLabel = (TextView) findViewById(R.id.textView2);
		textSizeLabel.setText(String.valueOf(textSize));
		colorSwatch = (ImageView) findViewById(R.id.imageView2);
		// The swatch is a 24 by 24 bitmap recoloured in place by fillColorSwatch, so the same
		// bitmap stays set on colorSwatch.
		colorSwatchBitmap = Bitmap.createBitmap(HANDLE_SIZE, HANDLE_SIZE, Bitmap.Config.ARGB_8888);
		fillColorSwatch(textColor);
		colorSwatch.setImageBitmap(colorSwatchBitmap);
		colorSwatch.setOnClickListener(new ColorPickButtonListener(this));
		flagView = findViewById(R.id.view1);
		noteView = (TextView) findViewById(R.id.textView3);
		// The note starts as the date and time the screen was created, in the default locale's
		// format.
		noteView.setText(DateFormat.getDateTimeInstance().format(new Date()));
		regionPanel = findViewById(R.id.linearLayout1);
		rotatePanel = findViewById(R.id.linearLayout2);
		textPanel = findViewById(R.id.linearLayout3);
		effectsMenu = findViewById(R.id.linearLayout4);
		moreMenu = findViewById(R.id.linearLayout5);
		levelsPanel = findViewById(R.id.linearLayout6);

		regionToggle = (CompoundButton) findViewById(R.id.toggleButton1);
		rotateToggle = (CompoundButton) findViewById(R.id.toggleButton2);
		textToggle = (CompoundButton) findViewById(R.id.toggleButton3);
		effectsToggle = (CompoundButton) findViewById(R.id.toggleButton4);
		moreToggle = (CompoundButton) findViewById(R.id.toggleButton5);
		regionToggle.setOnCheckedChangeListener(this);
		rotateToggle.setOnCheckedChangeListener(this);
		textToggle.setOnCheckedChangeListener(this);
		effectsToggle.setOnCheckedChangeListener(this);
		moreToggle.setOnCheckedChangeListener(this);

		findViewById(R.id.button1).setOnClickListener(new ToggleFlagClickListener(this));
		findViewById(R.id.button2).setOnClickListener(new ToggleNoteClickListener(this));
		findViewById(R.id.button3).setOnClickListener(new PictureClickListener(this));
		findViewById(R.id.button5).setOnClickListener(new StartClickListener(this));
		findViewById(R.id.button6).setOnClickListener(new CropClickListener(this));
		findViewById(R.id.button7).setOnClickListener(new ApplyClickListener(this));
		findViewById(R.id.button8).setOnClickListener(new ResetClickListener(this));
		findViewById(R.id.button9).setOnClickListener(new RotateClickListener(this));
		findViewById(R.id.button10).setOnClickListener(new InvertClickListener(this));
		findViewById(R.id.button11).setOnClickListener(new ShowPanelClickListener(this));
		findViewById(R.id.button12).setOnClickListener(new EffectsResetClickListener(this));
		findViewById(R.id.button13).setOnClickListener(new GreyClickListener(this));
		findViewById(R.id.button14).setOnClickListener(new MirrorClickListener(this));
		findViewById(R.id.button15).setOnClickListener(new MoreResetClickListener(this));
		findViewById(R.id.button16).setOnClickListener(new ResetOptionClickListener(this));
		findViewById(R.id.button17).setOnClickListener(new FirstSeekBarDecrementListener(this));
		findViewById(R.id.button18).setOnClickListener(new FirstSeekBarIncrementListener(this));
		findViewById(R.id.button19).setOnClickListener(new SecondSeekBarDecrementListener(this));
		findViewById(R.id.button20).setOnClickListener(new SecondSeekBarIncrementListener(this));
		findViewById(R.id.button21).setOnClickListener(new ResetSeekBarsListener(this));
		((SeekBar) findViewById(R.id.seekBar1)).setOnSeekBarChangeListener(new FirstSeekBarListener(this));
		((SeekBar) findViewById(R.id.seekBar2)).setOnSeekBarChangeListener(new SecondSeekBarListener(this));

		// A screen-size preview is used until the first pre-draw gives the real fit size;
		// refreshImage needs workingBitmap to size displayBitmap.
		workingBitmap = app.getPreviewBitmap();
		refreshImage();
		// Called last because setMode touches the toggles, panels and listeners found above.
		setMode(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_process, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_home:
			// Leaving for the start screen asks first; the dialog cannot be cancelled, so one of
			// its buttons must be chosen.
			new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(R.string.s_message_home_question)
			.setTitle(R.string.s_warning)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setNegativeButton(android.R.string.no, new NoopClickListener(this))
			.setPositiveButton(android.R.string.yes, new OpenLoadPicListener(this))
			.create().show();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		// The switch only adds actions; the superclass call runs for every item.
		return super.onOptionsItemSelected(item);
	}

	/** The mode toggles are exclusive; the two effect toggles open their menus. */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (button == effectsToggle) {
			effectsMenu.setVisibility(checked ? View.VISIBLE : View.GONE);
		} else if (button == moreToggle) {
			moreMenu.setVisibility(checked ? View.VISIBLE : View.GONE);
		} else {
			// Any button reaching this branch other than the region and rotate toggles selects
			// mode 3.
			int m = button == regionToggle ? 1 : button == rotateToggle ? 2 : 3;
			if (checked) {
				setMode(m);
			} else if (mode == m) {
				setMode(0);
			}
		}
	}

	/** Picks the touch handling of the image view and its panel: 0 pan and zoom, 1 region, 2 rotate, 3 text. */
	void setMode(int m) {
		mode = m;
		regionToggle.setChecked(m == 1);
		rotateToggle.setChecked(m == 2);
		textToggle.setChecked(m == 3);
		regionPanel.setVisibility(m == 1 ? View.VISIBLE : View.GONE);
		rotatePanel.setVisibility(m == 2 ? View.VISIBLE : View.GONE);
		textPanel.setVisibility(m == 3 ? View.VISIBLE : View.GONE);
		// A turn not yet committed is dropped on any mode change, since commitImage reads
		// lastAngle.
		angle = lastAngle = 0;
		if (m == 1) {
			imageView.setOnTouchListener(regionListener);
			// The matrix values are captured before the region starts again over the middle half
			// of the picture.
			imageMatrix.getValues(matrixValues);
			resetRegion();
		} else if (m == 2) {
			imageView.setOnTouchListener(rotateListener);
			// Rotate mode starts from 100% with no pan, since refreshImage resets imageMatrix.
			refreshImage();
		} else {
			imageView.setOnTouchListener(m == 3 ? textListener : panListener);
			// Pan and text modes keep the current zoom and pan and only repaint.
			drawImage();
		}
	}

	/** New display bitmap and no zoom, for a working bitmap of a new size. */
	void refreshImage() {
		viewWidth = workingBitmap.getWidth();
		viewHeight = workingBitmap.getHeight();
		// displayBitmap always matches workingBitmap's size; drawImage paints into it, so a new
		// working size needs a new one here.
		displayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		// With the identity matrix the working copy is drawn at 1:1 from the top-left corner.
		imageMatrix.reset();
		zoom = 1;
		maxPanX = maxPanY = 0;
		zoomLabel.setText("100%");
		drawImage();
	}

	/** The first draw fits the picture to the space below the controls; one of another size needs a new display bitmap. */
	@Override
	public boolean onPreDraw() {
		// fitHeight stays 0 until a pre-draw finds the parent taller than the top of textLayer, so
		// the fit is measured once and retried while the layout has no height.
		if (fitHeight <= 0) {
			View screen = (View) textLayer.getParent();
			fitWidth = screen.getWidth();
			// The picture gets the parent's full width and its height below the top of textLayer;
			// a 1920-high parent with textLayer at 400 gives fitHeight 1520.
			fitHeight = screen.getHeight() - textLayer.getTop();
			// applyLevels makes a preview of the fit size, and the size check below catches its
			// new dimensions in the same pass.
			applyLevels();
		}
		if (workingBitmap.getWidth() != viewWidth || workingBitmap.getHeight() != viewHeight) {
			refreshImage();
		}
		// Returning true lets the pending draw go ahead.
		return true;
	}

	void drawImage() {
		Canvas canvas = new Canvas(displayBitmap);
		// Black fills whatever the transformed picture does not cover, such as areas uncovered by
		// a pan.
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(workingBitmap, imageMatrix, null);
		imageView.setImageBitmap(displayBitmap);
	}

	/** A region over the middle half of the picture. */
	void resetRegion() {
		// For a 640 by 400 working bitmap this gives left 160, top 100, right 480, bottom 300.
		region.set(viewWidth / 4, viewHeight / 4, viewWidth * 3 / 4, viewHeight * 3 / 4);
		// -1 matches no handle index, so all four handles are placed and none is drawn red.
		alignHandles(-1);
		drawRegion(-1);
	}

	/** Centres the handles other than the moved one on the middle of their region edges. */
	void alignHandles(int moved) {
		// r is 12, so each handle is a 24-pixel square centred on the middle of its edge; a left
		// edge at 160 with cy 200 gives 148,188 to 172,212.
		int r = HANDLE_SIZE / 2, cx = region.centerX(), cy = region.centerY();
		// The handle given by moved keeps its own position, while the other three are recentred on
		// the changed region.
		if (moved != 0) {
			leftHandle.set(region.left - r, cy - r, region.left + r, cy + r);
		}
		if (moved != 1) {
			topHandle.set(cx - r, region.top - r, cx + r, region.top + r);
		}
		if (moved != 2) {
			rightHandle.set(region.right - r, cy - r, region.right + r, cy + r);
		}
		if (moved != 3) {
			bottomHandle.set(cx - r, region.bottom - r, cx + r, region.bottom + r);
		}
	}

	/** Draws the picture with the region and its handles; the active handle is red. */
	void drawRegion(int active) {
		Canvas canvas = new Canvas(displayBitmap);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(workingBitmap, imageMatrix, null);
		// Concatenating after the picture is drawn makes the region and handles, kept in
		// working-bitmap pixels, zoom and pan with the picture, and scales the 2-pixel stroke with
		// them.
		canvas.concat(imageMatrix);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.GREEN);
		canvas.drawRect(region, paint);
		Rect[] handles = { leftHandle, topHandle, rightHandle, bottomHandle };
		for (int i = 0; i < handles.length; i++) {
			// An active value of -1 leaves every handle green.
			paint.setColor(i == active ? Color.RED : Color.GREEN);
			canvas.drawRect(handles[i], paint);
		}
		imageView.setImageBitmap(displayBitmap);
	}

	/** The next commit cuts the picture to the region. */
	void cropImage() {
		// A copy, so later region moves do not change the pending crop; nothing is cut until
		// commitImage.
		cropRect = new Rect(region);
	}

	/** The picture turned by degrees about its centre, same size, black where nothing falls. */
	Bitmap rotateBitmap(Bitmap source, int degrees) {
		// The output keeps the source size, so corners turned past the edges are cut off and the
		// uncovered parts stay black.
		Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.BLACK);
		// Positive degrees turn the picture clockwise about its centre.
		canvas.rotate(degrees, source.getWidth() / 2f, source.getHeight() / 2f);
		// FILTER_BITMAP_FLAG smooths the resampled pixels of the turned picture.
		canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/** Guide lines over the turning picture. */
	void drawOverlay(Bitmap bitmap) {
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.YELLOW);
		// i from 1 to 3 draws lines at a quarter, half and three quarters; for width 640 the
		// vertical ones fall at 160, 320 and 480.
		for (int i = 1; i < 4; i++) {
			canvas.drawLine(bitmap.getWidth() * i / 4, 0, bitmap.getWidth() * i / 4, bitmap.getHeight(), paint);
			canvas.drawLine(0, bitmap.getHeight() * i / 4, bitmap.getWidth(), bitmap.getHeight() * i / 4, paint);
		}
	}

	/**
	 * Makes the pending changes (effect, levels, turn, crop) on the full-size picture and keeps the
	 * one before in previousBitmap.
	 */
	void commitImage() {
		// Colour comes first, then the turn, then the crop, so the crop is cut from the already
		// turned picture.
		Bitmap out = filterBitmap(app.sourceBitmap);
		// Truncates to whole degrees, so a turn under one degree in either direction is not
		// applied.
		int degrees = (int) Math.toDegrees(lastAngle);
		if (degrees != 0) {
			out = rotateBitmap(out, degrees);
		}
		if (cropRect != null) {
			// s converts working-bitmap pixels to full-size pixels; with a 2000-wide picture and
			// viewWidth 500, s is 4 and a region from 125 to 375 becomes 500 to 1500.
			float s = (float) out.getWidth() / viewWidth;
			Rect r = new Rect(Math.round(cropRect.left * s), Math.round(cropRect.top * s),
					Math.round(cropRect.right * s), Math.round(cropRect.bottom * s));
			// Clamps the scaled rectangle to the picture so rounding cannot reach past its edges.
			r.intersect(0, 0, out.getWidth(), out.getHeight());
			out = Bitmap.createBitmap(out, r.left, r.top, r.width(), r.height());
			// Cleared so the crop is applied only once.
			cropRect = null;
		}
		// The picture before this commit is kept whole for the picture dialog's previous choice
		// and is not recycled here.
		previousBitmap = app.sourceBitmap;
		app.sourceBitmap = out;
		angle = lastAngle = 0;
		// The effect and levels are now part of sourceBitmap, so resetImage clears them and
		// rebuilds the preview from the new picture.
		resetImage();
	}

	/** A new picture with the effect and the brightness and contrast levels. */
	Bitmap filterBitmap(Bitmap source) {
		Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		ColorMatrix cm = new ColorMatrix();
		if (effect == 1) {
			// Each colour channel becomes 255 minus itself and alpha is kept.
			cm.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 });
		} else if (effect == 2) {
			// Saturation 0 gives every pixel its grey value.
			cm.setSaturation(0);
		} else if (effect == 3) {
			// Mirroring flips the canvas about the vertical centre line rather than using a colour
			// matrix, so the levels below still apply to it.
			canvas.scale(-1, 1, source.getWidth() / 2f, 0);
		}
		// k scales each channel about mid-grey 128 and t adds 2.55 per brightness step; contrast
		// 50 and brightness 0 give k 1.5 and t -64, so 128 stays 128 and 200 becomes 236, while
		// contrast -100 flattens every channel to 128 plus the brightness offset.
		float k = (100 + contrast) / 100f, t = 128 * (1 - k) + brightness * 2.55f;
		// postConcat applies the levels after the effect, so an inverted picture is brightened
		// after it is inverted.
		cm.postConcat(new ColorMatrix(new float[] { k, 0, 0, 0, t, 0, k, 0, 0, t, 0, 0, k, 0, t, 0, 0, 0, 1, 0 }));
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(source, 0, 0, paint);
		return out;
	}

	void setEffect(int e) {
		// Only one effect is held at a time, so choosing grey after invert gives grey alone.
		effect = e;
		applyLevels();
	}

	void applyInvert() {
		setEffect(1);
	}

	void applyGrey() {
		setEffect(2);
	}

	void applyMirror() {
		setEffect(3);
	}

	/** Shows the picture with the current effect and levels. */
	void applyLevels() {
		// Each call starts again from the full-size picture, so effects and levels never pile up;
		// before the first pre-draw the screen size is used instead of the fit size.
		workingBitmap = filterBitmap(fitHeight > 0 ? app.getPreviewBitmap(fitWidth, fitHeight) : app.getPreviewBitmap());
		// drawImage repaints with the existing imageMatrix; a size change made here is caught by
		// the next onPreDraw.
		drawImage();
	}

	/** Back to the committed picture: no effect, levels at 0. */
	void resetImage() {
		// Clears the pending effect and levels and sets both seek bars to 100 alongside them;
		// applyLevels runs last so the preview shows the cleared state.
		effect = 0;
		brightness = contrast = 0;
		((SeekBar) findViewById(R.id.seekBar1)).setProgress(100);
		((SeekBar) findViewById(R.id.seekBar2)).setProgress(100);
		applyLevels();
	}

	void hideMenus() {
		effectsToggle.setChecked(false);
		moreToggle.setChecked(false);
	}

	void closePopups() {
		// Unchecking the two menu toggles hides their menus through onCheckedChanged.
		hideMenus();
		levelsPanel.setVisibility(View.GONE);
	}

	void showPanel() {
		levelsPanel.setVisibility(View.VISIBLE);
	}

	/** The text label under x, y of the image view, or null. */
	TextView findTextViewAt(int x, int y) {
		// Searched from the last child, which is drawn on top, so where labels overlap the topmost
		// one is found.
		for (int i = textLayer.getChildCount() - 1; i >= 0; i--) {
			View child = textLayer.getChildAt(i);
			// Only tagged children count, and the right and bottom edges are exclusive, so a label
			// at x 10 with width 50 covers 10 to 59.
			if (child.getTag() != null && x >= child.getX() && x < child.getX() + child.getWidth()
					&& y >= child.getY() && y < child.getY() + child.getHeight()) {
				return (TextView) child;
			}
		}
		return null;
	}

	void showAddTextDialog() {
		// The add-text dialog reuses the savefile layout as its view; AddTextDialogListener
		// handles OK.
		new AlertDialog.Builder(this)
		.setTitle(R.string.s_title_add_text)
		.setView(getLayoutInflater().inflate(R.layout.savefile, null))
		.setPositiveButton(android.R.string.ok, new AddTextDialogListener(this))
		.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this))
		.create().show();
	}

	/** The text size list: 6, 8, ... 30. */
	public void OnTextSize(View v) {
		String[] sizes = new String[13];
		for (int i = 0; i < sizes.length; i++) {
			// Index i gives (i + 3) * 2, so item 0 is 6 and item 12 is 30; TextSizeDialogListener
			// receives the chosen index.
			sizes[i] = String.valueOf((i + 3) * 2);
		}
		new AlertDialog.Builder(this)
		.setTitle(R.string.s_title_text_size)
		.setItems(sizes, new TextSizeDialogListener(this))
		.setNegativeButton(android.R.string.cancel, new CloseDialogListener(this))
		.create().show();
	}

	void fillColorSwatch(int c) {
		colorSwatchBitmap.eraseColor(c);
	}

	void toggleFlag() {
		flagView.setVisibility(flagShown ? View.GONE : View.VISIBLE);
	}

	void toggleNote() {
		noteView.setVisibility(noteShown ? View.GONE : View.VISIBLE);
	}

	/** Offers to reload the picture and, when there is one, to go back to the picture before the last change. */
	void showPictureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(R.string.s_title_picture)
		.setMessage(R.string.s_message_picture)
		.setPositiveButton(R.string.s_label_reload, new ReloadImageDialogListener(this))
		.setNegativeButton(android.R.string.cancel, new NoopClickListener(this));
		// The previous choice is offered only while previousBitmap is set, that is after a commit
		// and before it is taken back.
		if (previousBitmap != null) {
			builder.setNeutralButton(R.string.s_label_previous, new PreviousImageDialogListener(this));
		}
		builder.create().show();
	}

	/** On to the analysis with the edited picture in the application. */
	void startProcessing() {
		// Pending effect or levels are committed first so they reach the application's
		// sourceBitmap before the next screen starts.
		if (effect != 0 || brightness != 0 || contrast != 0) {
			commitImage();
		}
		startActivity(new Intent(this, ImageSelectType.class));
	}

	/** Asks for a file name; SaveImageClickListener writes the composed picture under it. */
	public void OnSave(View v) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.s_title_saveimage)
		.setView(getLayoutInflater().inflate(R.layout.savefile, null))
		.setPositiveButton(android.R.string.ok, new SaveImageClickListener(this))
		.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this))
		.create().show();
	}

	/** The full-size picture with the effect and levels and the visible labels, flag and note. */
	Bitmap composeImage() {
		Bitmap out = filterBitmap(app.sourceBitmap);
		Canvas canvas = new Canvas(out);
		// s maps working-bitmap pixels to full-size pixels and the inverse of imageMatrix maps
		// view positions back to working-bitmap pixels, so each label lands on the same spot of
		// the full picture, scaled up by s.
		float s = (float) out.getWidth() / workingBitmap.getWidth();
		// For a 2000-wide picture, a 500-wide working copy and no zoom, a label at 50,60 is drawn
		// at 200,240 and four times larger.
		canvas.scale(s, s);
		Matrix inverse = new Matrix();
		imageMatrix.invert(inverse);
		canvas.concat(inverse);
		for (int i = 0; i < textLayer.getChildCount(); i++) {
			View child = textLayer.getChildAt(i);
			// The image view is skipped because the picture is already drawn; hidden flag, note or
			// labels are left out.
			if (child != imageView && child.getVisibility() == View.VISIBLE) {
				// save and restore keep one child's translation from shifting the next.
				canvas.save();
				canvas.translate(child.getX(), child.getY());
				child.draw(canvas);
				canvas.restore();
			}
		}
		return out;
	}

	/** Writes the picture over the existing file savedFileName, after the user agreed. */
	void overwriteImage() {
		// The file goes in the shared Pictures folder under savedFileName, replacing what is
		// there.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), savedFileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// composeImage builds a new full-size picture for the save; quality 100 is the highest
			// JPEG setting.
			composeImage().compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			// The media scanner broadcast lets the gallery index the rewritten file.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a write error, is shown as a short toast with its message.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
