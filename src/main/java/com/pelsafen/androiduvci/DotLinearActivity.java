/*
 * Measures spots in an image and turns their densities into concentrations. computeDensities sums
 * per-pixel luma inside the ellipse of each rectangle in app.summaryRects and appends one GelBand
 * per spot to items, which initAdapter then shows in the list. The user taps a reference spot and
 * enters its concentration. onValueEntered stores it, and computeConcentrations scales every other
 * band by the same value-per-density ratio. drawSpotLabels numbers and outlines the spots for
 * display and for JPEG saving, and writeCsv exports the bands. Button visibility depends on
 * selection mode, hasConcentrations and app.fullVersion.
 */
package com.pelsafen.androiduvci;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DotLinearActivity extends Activity implements NumberEntryCallback {

	/**
	 * Becomes true once a positive concentration is entered and is never set back to false here.
	 * While false, setButtonsVisible keeps the save-image button hidden.
	 */
	private boolean hasConcentrations = false;

	UvciApplication app;
	private ImageView imageView;
	private TextView infoText;
	private Button concentrateButton;
	private Button exportDataButton;
	private Button saveImageButton;
	private Button viewDataButton;
	private Button cancelButton;
	private ListView resultList;
	private AdapterView.OnItemClickListener itemClickListener = new LinearItemClickListener(this);
	/**
	 * Shared list of GelBand objects. computeDensities appends to it and initAdapter hands it to
	 * the adapter, so both work on the same band instances.
	 */
	private List items;
	private DotLinearAdapter adapter;
	/**
	 * Adapter position of the reference band, read by onValueEntered and computeConcentrations.
	 */
	int selectedIndex;
	AlertDialog progressDialog;
	/**
	 * Name of the output file inside getExternalFilesDir, read by saveImage and exportData.
	 */
	String fileName;

	Handler handler = new LinearHandler(this);

	private void initViews() {
		app = (UvciApplication) getApplication();

		imageView = (ImageView) findViewById(R.id.imageView1);
		infoText = (TextView) findViewById(R.id.textView1);
		concentrateButton = (Button) findViewById(R.id.button1);
		exportDataButton = (Button) findViewById(R.id.button2);
		saveImageButton = (Button) findViewById(R.id.button3);
		viewDataButton = (Button) findViewById(R.id.button4);
		cancelButton = (Button) findViewById(R.id.button5);
		resultList = (ListView) findViewById(R.id.listView1);
		View header = getLayoutInflater().inflate(R.layout.dot_linear_header,
				resultList, false);
		resultList.addHeaderView(header);

		setButtonsVisible(true);
		// Starts empty; computeDensities fills it and initAdapter wraps it.
		items = new LinkedList();

		// The dialog is kept in progressDialog, so the load task started next can be followed by
		// its dismissal.
		showProcessingDialog();
		LinearLoadTask task = new LinearLoadTask(this);
		task.execute();
	}

	/**
	 * Draws onto the given bitmap in place. summaryRects are in source-bitmap pixels and are scaled
	 * by the width ratio: source 2000 wide and preview 500 wide gives 0.25, so left 400 is drawn
	 * at 100. Heights use the same ratio, so both bitmaps must share an aspect ratio.
	 */
	void drawSpotLabels(Bitmap bitmap) {
		RectF rect = new RectF();
		Canvas canvas = new Canvas(bitmap);
		Paint textPaint = new Paint();
		Paint outlinePaint = new Paint();

		textPaint.setColor(Color.BLUE);
		textPaint.setTextSize(20.f);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.RED);
		float imageRatio = (float) bitmap.getWidth() / app.getSourceBitmap().getWidth();
		// Numbering starts at 1 and follows summaryRects order, the same order computeDensities adds
		// bands, so labels match the Blot column of the CSV.
		int index = 1;

		// draw oval outlines and spot number labels
		for (Rect bounds : app.summaryRects) {
			float x = bounds.left * imageRatio;
			float y = bounds.top * imageRatio;
			String label = String.format(Locale.getDefault(), "%d", index);

			canvas.drawText(label, x, y, textPaint);
			rect.set(bounds);
			rect.left *= imageRatio;
			rect.top *= imageRatio;
			rect.right *= imageRatio;
			rect.bottom *= imageRatio;
			canvas.drawOval(rect, outlinePaint);

			index++;
		}
	}

	/**
	 * Writes one row per adapter item, with Blot numbered from 1. A write error shows the
	 * invalid-filename dialog, as a failure to open or close the file does in exportData.
	 */
	void writeCsv(FileOutputStream fout) {
		OutputStreamWriter osw = new OutputStreamWriter(fout);
		// The count is read once, so bands added during the write are not exported.
		int count = adapter.getCount();

		// write CSV header
		String header = "Blot,Density,Concentration\n";
		try {
			osw.write(header);

			for (int i = 0; i < count; i++) {
				GelBand band = (GelBand) adapter.getItem(i);
				// Locale.US keeps the decimal point, which the comma-separated file needs.
				String line = String.format(Locale.US, "%d,%d,%.2f\n",
						i + 1, band.count, band.value);

				osw.write(line);
			}

			osw.close();
		} catch (IOException e) {
			showInvalidFilenameDialog();
		}
	}

	/**
	 * Passing false hides the action buttons while a reference spot is being picked. Whatever the
	 * argument, when app.fullVersion is false the export, save and view buttons end up hidden.
	 */
	private void setButtonsVisible(boolean visible) {
		if (visible) {
			concentrateButton.setVisibility(View.VISIBLE);
			exportDataButton.setVisibility(View.VISIBLE);

			if (hasConcentrations)
				saveImageButton.setVisibility(View.VISIBLE);
			else
				saveImageButton.setVisibility(View.INVISIBLE);

			viewDataButton.setVisibility(View.VISIBLE);
		} else {
			concentrateButton.setVisibility(View.INVISIBLE);
			exportDataButton.setVisibility(View.INVISIBLE);
			saveImageButton.setVisibility(View.INVISIBLE);
			viewDataButton.setVisibility(View.INVISIBLE);
		}

		if (!app.fullVersion) {
			exportDataButton.setVisibility(View.INVISIBLE);
			saveImageButton.setVisibility(View.INVISIBLE);
			viewDataButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Multiplies x²/a² + y²/b² < 1 through by a²b² to stay in integer math. It overwrites pos with
	 * the squared offsets, so the caller must set pos again before each call. A point exactly on
	 * the edge (res == 0) counts as outside. Example: center (10,10), semi-axes 4 and 2, pos
	 * (12,11) gives 4·4 + 1·16 − 16·4 = −32, which is inside.
	 */
	private boolean isInsideEllipse(Point center, int semiWidth,
			int semiHeight, Point pos) {
		long a2, b2;

		// compute x^2/a^2 + y^2/b^2 - 1 < (or) = (or) > 0
		pos.x -= center.x;
		pos.y -= center.y;
		pos.x = pos.x * pos.x;
		pos.y = pos.y * pos.y;
		// Longs, as a2 * b2 leaves the int range once both semi-axes pass 215.
		a2 = semiWidth * semiWidth;
		b2 = semiHeight * semiHeight;

		long res = pos.x * b2 + pos.y * a2 - a2 * b2;

		return res < 0;
	}

	/**
	 * Draws on the bitmap returned by app.getPreviewBitmap and then shows it.
	 */
	final void updateImage() {
		Bitmap bitmap = app.getPreviewBitmap();

		drawSpotLabels(bitmap);
		imageView.setImageBitmap(bitmap);
	}

	final void initAdapter() {
		adapter = new DotLinearAdapter(this, items);
		resultList.setAdapter(adapter);
	}

	/**
	 * Treats the reference band as a line through the origin: m = value / count, and each other
	 * band gets count × m. Example: reference count 400 and value 2.0 give m = 0.005, so a band
	 * with count 1000 becomes 5.0. The reference band keeps the value the user typed.
	 */
	private void computeConcentrations() {
		GelBand band = (GelBand) adapter.getItem(selectedIndex);

		// A reference value of 0 leaves every other band unchanged.
		if (band.value != 0) {
			// there is a value, scale all other densities proportionally
			double m = band.value / band.count;

			for (int i = 0; i < adapter.getCount(); i++)
				if (i != selectedIndex) {
					band = (GelBand) adapter.getItem(i);
					band.value = (float) ((float) band.count * m);
				}
		}
	}

	final void showInvalidFilenameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false)
				.setMessage(R.string.s_message_filename_invalid)
				.setTitle(R.string.s_warning)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}

	/**
	 * Writes a JPEG at quality 100. An IOException from opening, compressing or closing the file
	 * shows the invalid-filename dialog.
	 */
	final void saveImage() {
		// save the image with the spot labels drawn on it
		File dir = getExternalFilesDir(null);
		File file = new File(dir.getPath(), fileName);

		try {
			FileOutputStream fout = new FileOutputStream(file);
			Bitmap bitmap = app.getPreviewBitmap();

			drawSpotLabels(bitmap);
			bitmap.compress(CompressFormat.JPEG, 100, fout);
			fout.close();
		} catch (IOException e) {
			showInvalidFilenameDialog();
		}
	}

	final void exportData() {
		File dir = getExternalFilesDir(null);
		File file = new File(dir.getPath(), fileName);

		try {
			FileOutputStream fout = new FileOutputStream(file);

			// save the CSV data
			writeCsv(fout);
			fout.close();
		} catch (IOException e) {
			showInvalidFilenameDialog();
		}
	}

	/**
	 * For each spot, sums per-pixel luma over the pixels inside the ellipse inscribed in its
	 * bounds. It appends a band with that sum and value 0, in summaryRects order. Bounds must lie
	 * inside the source bitmap for getPixels. Calling this again appends duplicates.
	 */
	final void computeDensities() {
		Bitmap bitmap = app.getSourceBitmap();
		Point center = new Point();
		Point pos = new Point();

		for (Rect bounds : app.summaryRects) {
			int w = bounds.width();
			int h = bounds.height();
			// Integer halves: a width of 7 gives a semi-axis of 3 and a center at left + 3.
			int semiW = w / 2;
			int semiH = h / 2;

			// center and pos are both in absolute bitmap coordinates, so their difference is the
			// offset from the spot's center.
			center.set(bounds.left + semiW, bounds.top + semiH);

			int[] pixels = new int[w * h];
			// Copies only the bounds area, with a stride of w, so pixel (x, y) of the spot is at x
			// + y·w.
			bitmap.getPixels(pixels, 0, w, bounds.left, bounds.top, w, h);
			int luminance = 0;

			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					pos.set(bounds.left + x, bounds.top + y);

					if (isInsideEllipse(center, semiW, semiH, pos)) {
						int pixel = pixels[x + y * w];
						// Takes the RGB channels from the packed ARGB value and ignores alpha.
						int r = (pixel & 0x00FF0000) >> 16;
						int g = (pixel & 0x0000FF00) >> 8;
						int b = (pixel & 0x000000FF);
						// Weighted luma, truncated to an int in 0..255.
						int Y = (int) (0.299 * r + 0.587 * g + 0.114 * b);

						// For imageType 2 the sum counts darkness, adding 255 − Y: a pixel with Y
						// = 55 adds 200.
						if (app.imageType == 2) {
							luminance += 255;
							luminance -= Y;
						} else
							luminance += Y;
					}
				}

			GelBand band = new GelBand();

			band.count = luminance;
			band.value = 0;
			items.add(band);
		}
	}

	private void showProcessingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.processing, null);

		builder.setCancelable(false).setView(view)
				.setTitle(R.string.s_title_processing)
				.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog = builder.create();
		progressDialog.show();
	}

	/**
	 * Leaves selection mode without changing any value and restores the normal info text and
	 * buttons.
	 */
	public void OnCancel(View view) {
		cancelButton.setVisibility(View.INVISIBLE);
		infoText.setText(R.string.s_gel_linear_info);
		resultList.setOnItemClickListener(null);
		setButtonsVisible(true);
	}

	/**
	 * Enters selection mode. The action buttons are hidden and list taps go to itemClickListener
	 * until a value is entered or OnCancel runs.
	 */
	public void OnConcentration(View view) {
		setButtonsVisible(false);
		infoText.setText(R.string.s_dot_linear_info);
		resultList.setOnItemClickListener(itemClickListener);
		cancelButton.setVisibility(View.VISIBLE);
	}

	public void OnExportData(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.savefile, null);
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HHmmss");
		// The default name is the current local time.
		String filename = dateFormatter.format(new Date());
		EditText editText = (EditText) dialogView.findViewById(R.id.editText1);

		editText.setText(filename);
		builder.setTitle(R.string.s_title_export_data).setView(dialogView)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
						new SaveCsvClickListener(this));
		builder.create().show();
	}

	public void OnSaveImage(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.savefile, null);
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HHmmss");
		String filename = dateFormatter.format(new Date());
		EditText editText = (EditText) dialogView.findViewById(R.id.editText1);

		editText.setText(filename);
		builder.setTitle(R.string.s_title_saveimage).setView(dialogView)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
						new SaveJpgClickListener(this));
		builder.create().show();
	}

	public void OnViewData(View view) {
		Intent intent = new Intent(this, ViewDataActivity.class);

		startActivity(intent);
	}

	/**
	 * The text must parse as a float. Only a positive value turns on hasConcentrations, but
	 * computeConcentrations runs for any value. Afterwards selection mode ends and the list is
	 * redrawn with the new values.
	 */
	@Override
	public void onValueEntered(String text) {
		GelBand band = (GelBand) adapter.getItem(selectedIndex);

		band.value = Float.valueOf(text);

		if (band.value > 0)
			hasConcentrations = true;

		// compute concentrations
		computeConcentrations();

		// clean up
		cancelButton.setVisibility(View.INVISIBLE);
		resultList.setOnItemClickListener(null);
		infoText.setText(R.string.s_gel_linear_info);
		setButtonsVisible(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dot_linear);

		ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_dot_linear, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts like back. action_home first asks for confirmation and passes a yes to
		// LinearGoToLoadPicListener.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_home:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setCancelable(false)
					.setMessage(R.string.s_message_home_question)
					.setTitle(R.string.s_warning)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton(android.R.string.no, null)
					.setPositiveButton(android.R.string.yes,
							new LinearGoToLoadPicListener(this));
			builder.create().show();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
