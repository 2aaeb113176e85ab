/*
 * Shows the preview image with each detected band marked, groups the application's peak results by
 * lane into editable GelBand lists, and derives weights for every lane from the weights typed into
 * one reference lane. onCreate binds the checkbox before initViews, which builds the lane lists in
 * setupLanes and then draws the overlay. Each value entered through onValueEntered lands in the
 * band at selectedPosition, and OnCompute then fills the other lanes from the lane chosen in the
 * spinner. The lists can be exported as CSV, or the marked image saved as JPEG, into the app's
 * external files directory.
 */
package com.pelsafen.androiduvci;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class GelMolecularActivity extends Activity implements NumberEntryCallback {
	private ListView listView1;
	private Spinner spinner1;
	private CheckBox checkBox1;

	/**
	 * Lane numbers in the order they first appear in the peak results; the spinner entries are
	 * added in the same order, so a spinner position indexes this list.
	 */
	private List lanes;
	/**
	 * Maps each lane number to its bands in peak-result order; writeCsv, computeWeights and the
	 * list adapter all work on these same GelBand objects.
	 */
	private HashMap weightsByLane;
	ResultListAdapter adapter;
	
	UvciApplication application;
	ImageView imageView;
	private int imageWidth;
	private int imageHeight;
	
	/**
	 * This class only reads it, as the adapter row whose band receives the next value in
	 * onValueEntered.
	 */
	int selectedPosition;
	/**
	 * Name of the file written by saveImage and exportData; it must be set before either runs, and
	 * no extension is added to it here.
	 */
	String fileName;

	private CompoundButton.OnCheckedChangeListener checkedListener = new GelMolecularCheckedListener(this);
	
	Handler handler = new GelMolecularHandler(this);

	private AdapterView.OnItemSelectedListener itemSelectedListener = new GelMolecularSpinnerListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new GelMolecularItemClickListener(this);
	
	private void initViews() {
		application = (UvciApplication)getApplication();
		imageView = (ImageView)findViewById(R.id.imageView1);
		spinner1 = (Spinner)findViewById(R.id.spinner1);
		listView1 = (ListView)findViewById(R.id.listView1);
		
		View header = getLayoutInflater().inflate(R.layout.gel_molecular_header, listView1, false);
		listView1.addHeaderView(header);
		
		setupLanes();
		
		// Read before drawOverlay runs, because drawOverlay picks the label size through textSize,
		// which uses these values.
		imageWidth = application.getImageWidth();
		imageHeight = application.getImageHeight();
		
		Bitmap tempBitmap;
		// The overlay is painted straight onto the bitmap the application returns, and that same
		// bitmap is then shown.
		tempBitmap = application.getPreviewBitmap();
		drawOverlay(tempBitmap);
		imageView.setImageBitmap(tempBitmap);
	}
	
	/**
	 * Peak coordinates are in source-bitmap pixels, so both x and y are scaled by the width ratio.
	 * For example, a 2592-wide source drawn onto a 648-wide bitmap gives a ratio of 0.25, so position
	 * 400 lands on row 100.
	 */
	void drawOverlay(Bitmap tempBitmap) {
		Canvas canvas;
		Paint textPaint;
		Paint bandPaint;
		
		canvas = new Canvas(tempBitmap);
		textPaint = new Paint();
		bandPaint = new Paint();
		textPaint.setColor(Color.GREEN);
		textPaint.setTextSize(textSize());
		bandPaint.setStyle(Paint.Style.STROKE);
		bandPaint.setColor(Color.RED);
		
		float ratio = (float)tempBitmap.getWidth() / application.getSourceBitmap().getWidth();
		for (PeakResult pr : application.peakResults) {
			float xx = pr.rect.left * ratio;
			float yy = pr.position * ratio;
			// Labels read lane-peak, so lane 2, peak 3 gives "2-3"; the red line is drawn whether
			// or not the label is shown.
			String str = String.format(Locale.getDefault(), "%d-%d", pr.laneNumber, pr.peakNumber);
			if (checkBox1.isChecked())
				canvas.drawText(str, xx, yy, textPaint);
			canvas.drawLine(xx, yy, xx + pr.rect.width() * ratio, yy, bandPaint);
		}
	}
	
	void writeCsv(FileOutputStream file) {
		int i, j, maxRows;
		String tmpString;
		
		j = lanes.size();
		OutputStreamWriter writer = new OutputStreamWriter(file);
		String string = "Segment";
		// Columns are numbered by position (L1, L2, ...) rather than by lane number, and maxRows
		// ends as the length of the longest lane's band list.
		for (i = 0, maxRows = 0; i < j; i++) {			
			string += String.format(",L%d Weight", i + 1);
			int tmpInt = ((List) weightsByLane.get(lanes.get(i))).size();
			maxRows = tmpInt > maxRows ? tmpInt : maxRows;
		}
		string += "\n";
		
		try {
			writer.write(string);
			// One row per band index; a lane with fewer bands leaves an empty cell. With lanes of
			// 3 and 2 bands, row 3 reads "3,12.50,".
			for (i = 0; i < maxRows; i++) {
				tmpString = String.format(Locale.getDefault(), "%d", i + 1);
				for (int k = 0; k < j; k++) {
					if (i < ((List) weightsByLane.get(lanes.get(k))).size()) {
						GelBand tmpBand;
						tmpBand = (GelBand)((List)weightsByLane.get(lanes.get(k))).get(i);
						// Locale.US keeps the decimal point a period, so a locale using a comma as
						// decimal separator cannot split one weight across two CSV cells.
						tmpString += String.format(Locale.US, ",%.2f", tmpBand.weight);
					} else {
						tmpString += ",";
					}
				}
				tmpString += "\n";
				writer.write(tmpString);
			}
			// Closing the writer also closes the stream passed in. A write error shows the
			// filename warning.
			writer.close();
		} catch (IOException e) {
			showFilenameError();
		}
	}
	
	final void setupLanes() {
		ArrayAdapter<String> spinnerAdapter;
		List<GelBand> tmpList = null;
		int tmpLane = -1;
		
		spinnerAdapter = new ArrayAdapter<String>(this, R.layout.cust_spinner_format);
		spinnerAdapter.setDropDownViewResource(R.layout.cust_spinner_format);
		
		lanes = new LinkedList<Integer>();
		weightsByLane = new HashMap<Integer, List<GelBand>>();
		
		for (PeakResult pr : application.peakResults) {
			// A new group starts whenever laneNumber differs from the previous peak's, so the
			// peaks of one lane are expected to arrive next to each other.
			if (tmpLane != pr.laneNumber) {
				// The -1 starting value keeps the first lane change from storing a group before
				// any band has been collected.
				if (tmpLane >= 1) {
					weightsByLane.put(tmpLane, tmpList);
				}
				tmpLane = pr.laneNumber;
				spinnerAdapter.add(String.format("Lane %d", tmpLane));
				lanes.add(tmpLane);
				tmpList = new LinkedList<GelBand>();
			}
			GelBand tmpBand = new GelBand();
			// The band's position field holds its peak row, and computeWeights compares these rows as
			// vertical positions. The value starts at 0 until the user enters one.
			tmpBand.position = pr.position;
			tmpBand.weight = 0;
			tmpList.add(tmpBand);
		}
		// Stores the last open group. With no peak results this maps -1 to null while lanes stays
		// empty.
		weightsByLane.put(tmpLane, tmpList);
		
		spinner1.setAdapter(spinnerAdapter);
		spinner1.setOnItemSelectedListener(itemSelectedListener);
		
		adapter = new ResultListAdapter(this);
		adapter.setData(lanes, weightsByLane);
		adapter.setPosition(0);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(itemClickListener);
	}
	
	// Derives the weights of all other lanes from the lane selected in the spinner.
	private void computeWeights() {
		int referenceLane, imageHeight;
		
		// With no lanes the spinner has nothing selected, and there is nothing to compute.
		if (spinner1.getSelectedItemPosition() < 0)
			return;
		// Spinner positions match indexes into lanes because setupLanes filled both in the same
		// loop.
		referenceLane = (Integer)lanes.get(spinner1.getSelectedItemPosition());
		imageHeight = application.getSourceBitmap().getHeight();
		
		// The reference lane's own bands are never changed; every other lane is filled in three
		// passes over its bands.
		for (int i = 0; i < lanes.size(); i++) {
			int tmpLane;
			
			tmpLane = (Integer)lanes.get(i);
			if (tmpLane != referenceLane) {
				double head, tail;
				
				// First pass: bands at or above the reference lane's first band (same or smaller
				// row) take that band's weight. Lists built by setupLanes hold at least one band,
				// so get(0) has an element.
				head = ((GelBand)((List)weightsByLane.get(referenceLane)).get(0)).weight;
				tail = ((GelBand)((List)weightsByLane.get(referenceLane)).get(0)).position;
				
				for (GelBand tmpBand : (List<GelBand>)weightsByLane.get(tmpLane)) {
					if (tmpBand.position <= tail) {
						tmpBand.weight = (float)head;
					}
				}
				
				// Second pass: a band strictly between two neighbouring reference bands gets a
				// value on the straight line through them, and a band on the same row as the lower
				// band of a pair takes its weight exactly.
				if (((List)weightsByLane.get(referenceLane)).size() >= 2) {
					for (int j = 1; j < ((List)weightsByLane.get(referenceLane)).size(); j++) {
						GelBand head2, tail2;
						double weight2;
						
						head2 = (GelBand)((List)weightsByLane.get(referenceLane)).get(j - 1);
						tail2 = (GelBand)((List)weightsByLane.get(referenceLane)).get(j);
						
						for (GelBand tmpBand : (List<GelBand>)weightsByLane.get(tmpLane)) {
							if (tmpBand.position == tail2.position) {
								tmpBand.weight = tail2.weight;
							} else {
								if (tmpBand.position > head2.position && tmpBand.position < tail2.position) {
									// Equals head2.position - tail2.position. For rows 100 (value 200) and
									// 300 (value 100), the slope is -100 / -200 = 0.5, so a band
									// at row 200 gets 100 + 0.5 * 100 = 150.
									int delta = (imageHeight - tail2.position) - (imageHeight - head2.position);
									// When both reference bands share a row, no band can lie
									// strictly between them, so this value is never applied.
									if (delta == 0) {
										weight2 = tail2.weight - head2.weight;
									} else {										
										weight2 = ((double)(tail2.weight - head2.weight) / ((imageHeight - tail2.position) - (imageHeight - head2.position)));
									}
									tmpBand.weight = (float)(tail2.weight + weight2 * ((imageHeight - tmpBand.position) - (imageHeight - tail2.position)));
								}
							}
						}
					}
				}
				
				// Third pass: bands below the last reference band are scaled linearly toward zero
				// at the bottom edge of the source image. With height 1000 and the last band at
				// row 600 weighing 50, a band at row 800 gets 200 / 400 * 50 = 25.
				head = ((GelBand)((List)weightsByLane.get(referenceLane)).get(((List)weightsByLane.get(referenceLane)).size() - 1)).weight;
				tail = ((GelBand)((List)weightsByLane.get(referenceLane)).get(((List)weightsByLane.get(referenceLane)).size() - 1)).position;
				
				for (GelBand tmpBand : (List<GelBand>)weightsByLane.get(tmpLane)) {
					// A band on exactly the last reference row takes its weight unchanged.
					if (tmpBand.position == tail) {
						tmpBand.weight = (float)head;
					} else {
						if (tmpBand.position > tail) {
							double weight = ((double)(imageHeight - tmpBand.position) / (imageHeight - tail)) * head;
							tmpBand.weight = (float)weight;
						}
					}
				}
			}
		}
	}
	
	final void showFilenameError() {
		AlertDialog.Builder builder;
		
		builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must dismiss it with OK, which does nothing further.
		builder.setCancelable(false)
		.setMessage(R.string.s_message_filename_invalid)
		.setTitle(R.string.s_warning)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}
	
	final void saveImage() {
		File root;
		
		root = getExternalFilesDir(null);
		File file = new File(root.getPath(), fileName);
		
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The overlay uses the current checkbox state, so labels appear in the saved JPEG only
			// if they are on screen; quality 100 is the least lossy JPEG setting.
			Bitmap tmpBitmap = application.getPreviewBitmap();
			drawOverlay(tmpBitmap);
			tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			showFilenameError();
		}
	}
	
	/**
	 * Same location and error handling as saveImage; writeCsv shows the same warning for a write
	 * error.
	 */
	final void exportData() {
		File root;
		
		root = getExternalFilesDir(null);
		File file = new File(root.getPath(), fileName);
		
		try {
			FileOutputStream out = new FileOutputStream(file);
			writeCsv(out);
			out.close();
		} catch (IOException e) {
			showFilenameError();
		}
	}
	
	// Label text size depending on the image resolution.
	private int textSize() {
		// Starts at 10 and the first matching width branch wins. A 2592-wide or 1944-high image
		// gives 9, width 800 gives 16, width 300 gives 12, and width 100 matches no branch and
		// stays 10.
		int size = 10;
		
		if (imageWidth == 2592 || imageHeight == 1944) {
			size -= 1;
		} else if (imageWidth < 2592 && imageWidth > 2079) {
			// keeps the default size
		} else if (imageWidth < 1944 && imageWidth > 1110) {
			// keeps the default size
		} else if (imageWidth < 2079 && imageWidth > 495) {
			size += 6;
		} else if (imageWidth < 1110 && imageWidth > 370) {
			size += 6;
		} else if (imageWidth < 495 && imageWidth > 198) {
			size += 2;
		} else if (imageWidth < 370 && imageWidth > 296) {
			size += 2;
		} else if (imageWidth >= 198 && imageWidth >= 296) {
			size += 2;
		}
		
		return size;
	}
	
	public void OnCompute(View view) {
		computeWeights();
	}
	
	public void OnExportData(View view) {
		AlertDialog.Builder builder;
		View dialogView;
		String saveName;
		
		builder = new AlertDialog.Builder(this);
		dialogView = getLayoutInflater().inflate(R.layout.savefile, null);
		// The suggested name is the current time as yyyy-MM-dd HHmmss, with no extension; it holds
		// no colons or slashes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");
		saveName = sdf.format(new Date());
		((EditText)dialogView.findViewById(R.id.editText1)).setText(saveName);
		builder.setTitle(R.string.s_title_export_data)
		.setView(dialogView)
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(android.R.string.ok, new GelMolecularSaveCsvListener(this));
		builder.create().show();
	}
	
	public void OnSaveImage(View view) {
		AlertDialog.Builder builder;
		View dialogView;
		String saveName;
		
		builder = new AlertDialog.Builder(this);
		dialogView = getLayoutInflater().inflate(R.layout.savefile, null);
		// Same dialog as OnExportData, but OK goes to GelMolecularSaveJpgListener.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");
		saveName = sdf.format(new Date());
		((EditText)dialogView.findViewById(R.id.editText1)).setText(saveName);
		builder.setTitle(R.string.s_title_saveimage)
		.setView(dialogView)
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(android.R.string.ok, new GelMolecularSaveJpgListener(this));
		builder.create().show();
	}
	
	public void OnViewData(View view) {
		Intent intent = new Intent(this, ViewDataActivity.class);
		startActivity(intent);		
	}
	
	@Override
	public void onValueEntered(String text) {
		GelBand tmpBand;
		// Changes the same GelBand held in weightsByLane, so computeWeights and writeCsv see the
		// new value. Text that is not a number makes Float.valueOf throw NumberFormatException.
		tmpBand = (GelBand)adapter.getItem(selectedPosition);
		tmpBand.weight = Float.valueOf(text);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gel_molecular);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Bound before initViews because drawOverlay reads checkBox1 while the first overlay is
		// drawn.
		checkBox1 = (CheckBox)findViewById(R.id.checkBox1);
		checkBox1.setOnCheckedChangeListener(checkedListener);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_gel_molecular, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder builder;
		
		switch (item.getItemId())
		{
		// Asks for confirmation first; only Yes runs GelMolecularLoadPicListener.
		case R.id.action_home:
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false)
			.setMessage(R.string.s_message_home_question)
			.setTitle(R.string.s_warning)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setNegativeButton(android.R.string.no, null)
			.setPositiveButton(android.R.string.yes, new GelMolecularLoadPicListener(this));
			builder.create().show();
			break;
		// The action-bar Up arrow behaves like the Back key.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
