/*
 * Checks the result screens that follow the gel profile: the analysis choice, the density screen
 * with its linear fit and the molecular weight screen. setUp fills the shared UvciApplication with
 * a dark picture, two lanes and four peaks, so each screen can be built directly. Helpers find
 * views by their visible text, type values on the number pad dialog, answer the save dialog and
 * count red or green pixels. Saves go to CSV and JPEG files in the app's external files directory,
 * and overwriting a file always passes through a confirmation dialog.
 */
package com.pelsafen.androiduvci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GelResultsTest {
	/**
	 * The Robolectric application object, shared with every screen built here.
	 */
	private UvciApplication app;

	/** Two lanes of two bands each, as GelAnalysisActivity.buildSummary leaves them. */
	@Before
	public void setUp() {
		app = (UvciApplication) RuntimeEnvironment.getApplication();
		app.sourceBitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
		app.sourceBitmap.eraseColor(Color.rgb(40, 40, 40));
		app.laneRects.add(new Rect(100, 50, 200, 350));
		app.laneRects.add(new Rect(300, 50, 400, 350));
		// Areas 1000 to 4000 and positions 120, 220, 130 and 280 are the numbers the density and
		// molecular weight expectations are worked from.
		peak(1, 1, 1000, 100, 140, 120);
		peak(1, 2, 3000, 200, 240, 220);
		peak(2, 1, 2000, 110, 150, 130);
		peak(2, 2, 4000, 260, 300, 280);
	}

	private void peak(int lane, int number, int area, int top, int bottom, int position) {
		PeakResult r = new PeakResult();
		r.laneNumber = lane;
		r.peakNumber = number;
		r.area = area;
		// Lane numbers start at 1, and the peak rectangle spans the lane's full width between the
		// given rows.
		Rect l = app.laneRects.get(lane - 1);
		r.rect = new Rect(l.left, top, l.right, bottom);
		r.position = position;
		app.peakResults.add(r);
	}

	private static View byText(View v, String text) {
		// Buttons extend TextView, so this also finds buttons by their label.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// The search is depth first, so the first match in child order wins; null means no view
		// carries the text.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void click(Activity a, String text) {
		// A missing label gives null here, and the click then fails with a NullPointerException.
		byText(a.getWindow().getDecorView(), text).performClick();
		// Runs the work the click posted to the main looper before the test looks at the result.
		ShadowLooper.idleMainLooper();
	}

	/** Types the value on the number pad shown last and confirms it. */
	private static void type(String value) {
		Dialog pad = ShadowDialog.getLatestDialog();
		// Indexed by digit value, so '0' maps to button11 and '1' to '9' map to button1 to
		// button9.
		int[] digits = {R.id.button11, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
				R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
		for (char c : value.toCharArray())
			pad.findViewById(c == '.' ? R.id.button12 : digits[c - '0']).performClick();
		// Button10 confirms the typed value.
		pad.findViewById(R.id.button10).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Types a name into the open save dialog and presses OK. */
	private static void saveAs(String name) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(" " + name + " ");
		confirm();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static int count(Bitmap b, boolean green) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				// A pixel counts when the chosen channel exceeds the other by more than 50; blue
				// is ignored.
				int on = green ? Color.green(c) : Color.red(c), off = green ? Color.red(c) : Color.green(c);
				if (on - off > 50)
					n++;
			}
		return n;
	}

	private static Bitmap shown(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
	}

	private static String read(File f) throws Exception {
		// Decoded with the platform default charset, which is enough for the ASCII CSV.
		return new String(Files.readAllBytes(f.toPath()));
	}

	private static Bitmap decode(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	@Test
	public void analysisChoiceOpensDensityOrMolecularWeight() {
		AnalysisSelectActivity a = Robolectric.buildActivity(AnalysisSelectActivity.class).setup().get();
		click(a, "Density");
		assertEquals(GelLinearActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, "Molecular weight");
		assertEquals(GelMolecularActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "de")
	public void densityGroupsBandsFitsTwoConcentrationsTogglesLabelsAndSaves() throws Exception {
		// Export and save buttons show only in the full version, as the free version test checks.
		app.fullVersion = true;
		GelLinearActivity a = Robolectric.buildActivity(GelLinearActivity.class).setup().get();
		AdapterView<?> list = a.findViewById(R.id.expandableListView1);
		ExpandableListAdapter lanes = ((ExpandableListView) list).getExpandableListAdapter();
		assertEquals(2, lanes.getGroupCount());
		assertEquals(2, lanes.getChildrenCount(1));
		// Lane 2's second band carries the area of the 4000 peak.
		assertEquals(4000, ((GelBand) lanes.getChild(1, 1)).count);
		Bitmap preview = shown(a);
		assertEquals(320, preview.getWidth());
		// The preview shows both green and red markings.
		assertTrue(count(preview, true) > 0);
		assertTrue(count(preview, false) > 0);
		View saveImage = a.findViewById(R.id.button3);
		// Saving the image stays hidden until concentrations have been fitted.
		assertEquals(View.INVISIBLE, saveImage.getVisibility());

		a.findViewById(R.id.button1).performClick();
		// Flat positions count the header, then each lane group followed by its bands: 0 header, 1
		// Lane 1, 2 and 3 its bands, 4 Lane 2, 5 and 6 its bands.
		list.performItemClick(null, 2, 0); // header, Lane 1, its band 1
		type("2");
		assertEquals(a.getString(R.string.s_gel_linear_info_2), ((TextView) a.findViewById(R.id.textView1)).getText());
		list.performItemClick(null, 6, 0); // Lane 2, band 2
		type("8");
		// The points (1000, 2) and (4000, 8) give 0.002 per unit of area, so the 3000 band gets 6
		// and the 2000 band gets 4.
		assertEquals(6f, ((GelBand) lanes.getChild(0, 1)).value, 1e-4);
		assertEquals(4f, ((GelBand) lanes.getChild(1, 0)).value, 1e-4);
		assertEquals(View.VISIBLE, saveImage.getVisibility());

		a.findViewById(R.id.checkBox1).performClick();
		// Checking the box removes every green marking and keeps the red ones.
		assertEquals(0, count(shown(a), true));
		assertTrue(count(shown(a), false) > 0);

		File csv = new File(a.getExternalFilesDir(null), "gel.csv");
		a.findViewById(R.id.button2).performClick();
		saveAs("gel");
		String expected = "Segment,L1 Density,L1 Concentration,L2 Density,L2 Concentration\n"
				+ "1,1000,2.00,2000,4.00\n2,3000,6.00,4000,8.00\n";
		assertEquals(expected, read(csv));
		Files.write(csv.toPath(), "old".getBytes());
		a.findViewById(R.id.button2).performClick();
		saveAs("gel");
		// An existing name leaves the file as it was and asks first; only confirming writes over
		// it.
		assertEquals("old", read(csv));
		assertEquals(a.getString(R.string.s_message_file_exist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		assertEquals(expected, read(csv));

		File jpg = new File(a.getExternalFilesDir(null), "gel.jpg");
		saveImage.performClick();
		saveAs("gel");
		Bitmap saved = decode(jpg);
		// The saved image keeps the 200 px height of the preview.
		assertEquals(200, saved.getHeight());
		assertTrue(count(saved, false) > 0);
		Files.write(jpg.toPath(), "old".getBytes());
		saveImage.performClick();
		saveAs("gel");
		assertEquals("old", read(jpg));
		confirm();
		assertEquals(320, decode(jpg).getWidth());
	}

	@Test
	@Config(qualifiers = "de")
	public void molecularWeightFromReferenceLaneFillsOtherLanesAndSaves() throws Exception {
		app.fullVersion = true;
		GelMolecularActivity a = Robolectric.buildActivity(GelMolecularActivity.class).setup().get();
		AdapterView<?> list = a.findViewById(R.id.listView1);
		// The list holds the header plus the two bands of lane 1, the reference lane.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		type("100");
		list.performItemClick(null, 2, 0);
		type("50");
		// Item 2 holds the weight just typed.
		assertEquals(50f, ((GelBand) list.getAdapter().getItem(2)).weight, 1e-4);
		click(a, "Compute");

		File csv = new File(a.getExternalFilesDir(null), "mw.csv");
		click(a, "Export data");
		saveAs("mw");
		// lane 2: row 130 lies between 120 (100) and 220 (50); row 280 below the last, 120/180 of 50
		String expected = "Segment,L1 Weight,L2 Weight\n1,100.00,95.00\n2,50.00,33.33\n";
		assertEquals(expected, read(csv));
		Files.write(csv.toPath(), "old".getBytes());
		click(a, "Export data");
		saveAs("mw");
		// Confirming the overwrite writes the same content again.
		confirm();
		assertEquals(expected, read(csv));

		File jpg = new File(a.getExternalFilesDir(null), "mw.jpg");
		click(a, "Save image");
		saveAs("mw");
		Bitmap saved = decode(jpg);
		assertEquals(320, saved.getWidth());
		assertTrue(count(saved, false) > 0);
		assertTrue(count(saved, true) > 0);
		Files.write(jpg.toPath(), "old".getBytes());
		click(a, "Save image");
		saveAs("mw");
		confirm();
		assertEquals(200, decode(jpg).getHeight());
	}

	@Test
	public void computeWithNoBandsLeavesTheMolecularWeightScreenOpen() {
		app.peakResults.clear();
		GelMolecularActivity a = Robolectric.buildActivity(GelMolecularActivity.class).setup().get();
		click(a, "Compute");
		// With no bands the spinner stays empty, and the activity is left as built.
		assertEquals(0, ((AdapterView<?>) a.findViewById(R.id.spinner1)).getCount());
	}

	@Test
	public void aNameThatCannotBeWrittenWarnsOnEverySave() {
		app.fullVersion = true;
		GelLinearActivity linear = Robolectric.buildActivity(GelLinearActivity.class).setup().get();
		linear.findViewById(R.id.button2).performClick();
		// A name with path separators cannot be written here, and both screens answer with the
		// invalid name message.
		saveAs("no/such/dir");
		assertEquals(linear.getString(R.string.s_message_filename_invalid),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		GelMolecularActivity mw = Robolectric.buildActivity(GelMolecularActivity.class).setup().get();
		click(mw, "Save image");
		saveAs("no/such/dir");
		assertEquals(mw.getString(R.string.s_message_filename_invalid),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void freeVersionHidesExportSaveAndViewData() {
		// fullVersion is not set to true here, so only button1 stays visible.
		GelLinearActivity a = Robolectric.buildActivity(GelLinearActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.button1).getVisibility());
		for (int id : new int[] {R.id.button2, R.id.button3, R.id.button4})
			assertEquals(View.INVISIBLE, a.findViewById(id).getVisibility());
	}

	@Test
	public void homeFromEveryResultScreenReturnsToLoadPicAndReleasesThePicture() {
		Class<?>[] screens = {AnalysisSelectActivity.class, GelLinearActivity.class, GelMolecularActivity.class};
		for (Class<?> screen : screens) {
			// Home releases sourceBitmap, so setUp runs again to give the next screen a picture;
			// the first pass uses the one from @Before.
			if (app.sourceBitmap == null)
				setUp();
			// The cast is unchecked, but every class in the array is an activity.
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
			shadowOf(a).clickMenuItem(R.id.action_home);
			confirm();
			Intent home = shadowOf(a).getNextStartedActivity();
			assertEquals(LoadPicActivity.class.getName(), home.getComponent().getClassName());
			assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertNull(app.sourceBitmap);
			// Home also empties peakResults.
			assertEquals(0, app.peakResults.size());
		}
	}
}
