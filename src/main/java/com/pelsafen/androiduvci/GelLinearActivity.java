/*
 * Shows the band peaks of app.peakResults grouped by lane and calibrates them to concentrations
 * with a two-point line. initGroups collects consecutive peaks that share a laneNumber into an
 * expandable list, each band holding the peak area as its density. drawLabels outlines every peak
 * on the preview bitmap and labels it when the checkbox is set. After OnConcentration, the first
 * onValueEntered records firstPoint and the second records secondPoint. Then applyLinearFit fills
 * every other band from the line through those two bands. saveImage and exportData write a JPEG or
 * a CSV with one column pair per lane under getExternalFilesDir.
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
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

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

public class GelLinearActivity extends Activity implements NumberEntryCallback {

	/**
	 * Counts concentrations entered since OnConcentration reset it. 1 means the first reference is
	 * set; 2 or more runs the fit.
	 */
	private int clickCount;
	/**
	 * x is the group position and y the child position in the adapter, not the lane id or peak
	 * number.
	 */
	private Point firstPoint;
	private Point secondPoint;
	private boolean hasConcentrations = false;

	UvciApplication app;
	ImageView imageView;
	private TextView infoText;
	private Button concentrateButton;
	private Button exportDataButton;
	private Button saveImageButton;
	private Button viewDataButton;
	private Button cancelButton;
	private CheckBox showLabelsCheck;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new GelCheckedChangeListener(this);
	private ExpandableListView groupList;
	private GelExpandableAdapter adapter;
	private List groupIds;
	/**
	 * Maps each lane id (peak.laneNumber) to its list of GelBand children.
	 */
	private HashMap childrenByGroup;
	private ExpandableListView.OnChildClickListener childClickListener = new GelChildClickListener(this);
	/**
	 * Group and child position of the band the next onValueEntered writes to.
	 */
	int selectedGroup;
	int selectedChild;
	String fileName;

	/**
	 * Cached from app in initViews; only computeLabelTextSize reads these.
	 */
	private int imageWidth;
	private int imageHeight;

	Handler handler = new GelLinearHandler(this);

	/**
	 * showLabelsCheck must be set first, since drawLabels reads it. imageWidth and imageHeight
	 * are set before drawLabels because the label size depends on them.
	 */
	private void initViews() {
		app = (UvciApplication) getApplication();

		imageView = (ImageView) findViewById(R.id.imageView1);
		infoText = (TextView) findViewById(R.id.textView1);
		concentrateButton = (Button) findViewById(R.id.button1);
		exportDataButton = (Button) findViewById(R.id.button2);
		saveImageButton = (Button) findViewById(R.id.button3);
		viewDataButton = (Button) findViewById(R.id.button4);
		cancelButton = (Button) findViewById(R.id.button5);
		groupList = (ExpandableListView) findViewById(R.id.expandableListView1);
		View header = getLayoutInflater().inflate(R.layout.gel_linear_header,
				groupList, false);
		groupList.addHeaderView(header);
		initGroups();

		imageWidth = app.getImageWidth();
		imageHeight = app.getImageHeight();
		setButtonsVisible(true);

		firstPoint = new Point();
		secondPoint = new Point();

		// draw peak labels
		Bitmap bitmap = app.getPreviewBitmap();
		drawLabels(bitmap);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Picks a text size from the image size. A width of 2592 or a height of 1944 gives 9, a width
	 * of 2300 gives 10 and a width of 1000 gives 16. A width of 100 matches no branch and keeps
	 * the default of 10.
	 */
	private int computeLabelTextSize() {
		int textSize = 10;

		if (imageWidth == 2592 || imageHeight == 1944)
			textSize = 9;
		else if ((imageWidth < 2592 && imageWidth > 2079)
				|| (imageWidth < 1944 && imageWidth > 1110))
			textSize = 10;
		else if ((imageWidth < 2079 && imageWidth > 495)
				|| (imageWidth < 1110 && imageWidth > 370))
			textSize = 16;
		else if ((imageWidth < 495 && imageWidth > 198)
				|| (imageWidth < 370 && imageWidth > 296)
				|| (imageWidth >= 198 && imageWidth >= 296))
			textSize = 12;

		return textSize;
	}

	/**
	 * Draws onto the given bitmap in place. Peak bounds are in source pixels and are scaled by the
	 * width ratio on both axes. Each label is peak.laneNumber and peak.peakNumber, the same values initGroups
	 * uses as lane id and band index.
	 */
	void drawLabels(Bitmap bitmap) {
		Canvas canvas = new Canvas(bitmap);
		Paint textPaint = new Paint();
		Paint outlinePaint = new Paint();

		textPaint.setColor(Color.GREEN);
		textPaint.setTextSize(computeLabelTextSize());
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.RED);

		Rect dest = new Rect();
		float scaleRatio = (float) bitmap.getWidth() / app.getSourceBitmap().getWidth();

		for (PeakResult peak : app.peakResults) {
			float x = peak.rect.left * scaleRatio;
			float y = peak.rect.top * scaleRatio;
			String label = String.format(Locale.getDefault(),
					"%d-%d", peak.laneNumber, peak.peakNumber);

			// draw text label only if user wants to
			if (showLabelsCheck.isChecked())
				canvas.drawText(label, x, y, textPaint);

			// draw red border around the band
			dest.left = (int) x;
			dest.top = (int) y;
			dest.right = (int) (peak.rect.right * scaleRatio);
			dest.bottom = (int) (peak.rect.bottom * scaleRatio);
			canvas.drawRect(dest, outlinePaint);
		}
	}

	/**
	 * Writes one column pair per lane, numbered L1, L2 and so on by position rather than lane id.
	 * There is one row per band position, up to the longest lane. Shorter lanes get ",," so
	 * columns stay aligned: lanes of 3 and 5 bands give 5 rows, with rows 4 and 5 empty for L1.
	 * A write error shows the invalid-filename dialog.
	 */
	void writeCsv(FileOutputStream fout) {
		// Lanes are counted from the adapter, so the columns follow group order.
		int groupCount = adapter.getGroupCount();
		int rowCount = 0;
		OutputStreamWriter osw = new OutputStreamWriter(fout);

		// write CSV data
		String header = "Segment";
		for (int i = 1; i <= groupCount; i++) {
			String str = String.format(",L%d Density,L%d Concentration", i, i);

			header += str;

			// update row count
			int n = adapter.getChildrenCount(i - 1);

			if (n > rowCount)
				rowCount = n;
		}

		header += "\n";

		try {
			osw.write(header);

			for (int i = 0; i < rowCount; i++) {
				String line = String.format(Locale.getDefault(), "%d", i + 1);

				for (int j = 0; j < groupCount; j++)

					if (i < adapter.getChildrenCount(j)) {
						GelBand band = (GelBand) adapter.getChild(j, i);
						String linePart = String.format(Locale.US, ",%d,%.2f",
								band.count, band.value);

						line += linePart;
					} else
						line += ",,";

				line += "\n";
				osw.write(line);
			}

			osw.close();
		} catch (IOException e) {
			showInvalidFilenameDialog();
		}
	}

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
	 * Peaks must arrive with each lane's peaks consecutive, because a group closes whenever
	 * laneNumber changes. Each band keeps value 0 until concentrations are entered. The adapter is
	 * rebuilt and every group is expanded.
	 */
	final void initGroups() {
		groupIds = new LinkedList();
		childrenByGroup = new HashMap();

		int oldGroupId = -1;
		List children = null;

		// populate group information and associated children
		for (PeakResult peak : app.peakResults) {
			if (oldGroupId != peak.laneNumber) {
				// On the first peak oldGroupId is still −1, so no empty group is stored.
				if (oldGroupId >= 1)
					childrenByGroup.put(oldGroupId, children);

				oldGroupId = peak.laneNumber;
				groupIds.add(oldGroupId);
				children = new LinkedList();
			}

			// create a gel band and add to children
			GelBand band = new GelBand();

			// The band index comes from peak.peakNumber and the density from peak.area.
			band.index = peak.peakNumber;
			band.count = peak.area;
			band.value = 0;
			children.add(band);
		}

		// add the children for last received group
		childrenByGroup.put(oldGroupId, children);
		adapter = new GelExpandableAdapter(this, groupIds, childrenByGroup);
		groupList.setAdapter(adapter);

		// expand all groups
		int n = adapter.getGroupCount();

		for (int i = 0; i < n; i++)
			groupList.expandGroup(i);
	}

	/**
	 * Fits the line through the two reference bands (density as x, concentration as y) and gives
	 * every other band its value from that line. Example: references (100, 1.0) and (300, 5.0)
	 * give m = 0.02, so a band with density 200 gets (200 − 100) × 0.02 + 1.0 = 3.0.
	 */
	private void applyLinearFit() {
		// get 1st concentration and initialize parameters
		GelBand band = (GelBand) adapter.getChild(firstPoint.x, firstPoint.y);
		double xMin = band.count;
		double yMin = band.value;

		// get 2nd concentration and initialize parameters
		band = (GelBand) adapter.getChild(secondPoint.x, secondPoint.y);

		double xMax = band.count;
		double yMax = band.value;

		// perform linear fit through the two given points
		if (xMin != 0 && xMax != 0 && xMin != xMax && yMin != yMax) {
			// Swaps both coordinates together so each density stays paired with its own
			// concentration.
			if (xMax < xMin) {
				double t;

				t = xMax;
				xMax = xMin;
				xMin = t;
				t = yMax;
				yMax = yMin;
				yMin = t;
			}

			double m = (yMax - yMin) / (xMax - xMin);

			// update concentrations from linear fitting
			for (int i = 0; i < adapter.getGroupCount(); i++)
				for (int j = 0; j < adapter.getChildrenCount(i); j++) {
					band = (GelBand) adapter.getChild(i, j);

					// The two reference bands keep the values the user typed.
					if ((firstPoint.x == i && firstPoint.y == j)
							|| (secondPoint.x == i && secondPoint.y == j))
						continue;

					band.value = (float) ((band.count - xMin) * m + yMin);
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
	 * Draws on the bitmap returned by app.getPreviewBitmap and writes it as a JPEG at quality 100.
	 * An IOException shows the invalid-filename dialog.
	 */
	final void saveImage() {
		// save the image with the band labels drawn on it
		File dir = getExternalFilesDir(null);
		File file = new File(dir.getPath(), fileName);

		try {
			FileOutputStream fout = new FileOutputStream(file);
			Bitmap bitmap = app.getPreviewBitmap();

			drawLabels(bitmap);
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

	public void OnCancel(View view) {
		cancelButton.setVisibility(View.INVISIBLE);
		infoText.setText(R.string.s_gel_linear_info);
		groupList.setOnChildClickListener(null);
		setButtonsVisible(true);
	}

	/**
	 * Enters selection mode. The buttons are hidden and child taps go to childClickListener until
	 * the second value is entered or OnCancel runs.
	 */
	public void OnConcentration(View view) {
		setButtonsVisible(false);
		infoText.setText(R.string.s_gel_linear_info_1);
		groupList.setOnChildClickListener(childClickListener);
		cancelButton.setVisibility(View.VISIBLE);
		// Resetting the count makes the next entry the first reference point again.
		clickCount = 0;
	}

	public void OnExportData(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.savefile, null);
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HHmmss");
		String filename = dateFormatter.format(new Date());
		EditText editText = (EditText) dialogView.findViewById(R.id.editText1);

		editText.setText(filename);
		builder.setTitle(R.string.s_title_export_data).setView(dialogView)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
						new GelLinearSaveClickListener(this));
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
						new GelSaveImageClickListener(this));
		builder.create().show();
	}

	public void OnViewData(View view) {
		Intent intent = new Intent(this, ViewDataActivity.class);

		startActivity(intent);
	}

	/**
	 * The text must parse as a float. The first call records firstPoint and asks for the second
	 * band. Later calls record secondPoint, run the fit and leave selection mode. The list is
	 * redrawn after every call.
	 */
	@Override
	public void onValueEntered(String text) {
		GelBand band = (GelBand) adapter
				.getChild(selectedGroup, selectedChild);

		band.value = Float.valueOf(text);
		clickCount++;

		if (clickCount == 1) {
			// apply 1st concentration
			infoText.setText(R.string.s_gel_linear_info_2);
			firstPoint.set(selectedGroup, selectedChild);
		} else if (clickCount >= 2) {
			// apply 2nd concentration
			infoText.setText(R.string.s_gel_linear_info);
			// Set on the second entry whatever its value, unlike the positive-value test in the
			// spot screen.
			hasConcentrations = true;
			secondPoint.set(selectedGroup, selectedChild);
			setButtonsVisible(true);
			applyLinearFit();
			cancelButton.setVisibility(View.INVISIBLE);
			groupList.setOnChildClickListener(null);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gel_linear);

		ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		showLabelsCheck = (CheckBox) findViewById(R.id.checkBox1);
		showLabelsCheck.setOnCheckedChangeListener(checkedChangeListener);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_gel_linear, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts like back. action_home first asks for confirmation and passes a yes to
		// GelHomeClickListener.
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
							new GelHomeClickListener(this));
			builder.create().show();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
