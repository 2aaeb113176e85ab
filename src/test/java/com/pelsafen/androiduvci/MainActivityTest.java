/*
 * Tests MainActivity, the control screen, using Robolectric against an ImagerStandIn started on
 * the port from R.integer.device_port before every test and stopped after it. The activity
 * exchanges messages with the device off the main thread. Every check therefore goes through
 * await, which keeps idling the main looper until a condition on the activity's fields or on
 * device.state holds. Helpers launch and connect the screen, open the settings dialog, turn on
 * live view and run the save questions. A connected screen shows a green lamp, an enabled pump
 * switch and a filled exposure field.
 */
package com.pelsafen.androiduvci;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import imager.ImagerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The imager's control screen, against the stand-in of stubs/imager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * The device the activity connects to; a test may stop it and start a new one on the same
	 * port.
	 */
	ImagerStandIn device;
	/**
	 * Kept so that stop can end the activity's lifecycle; it stays null when a test failed before
	 * launching.
	 */
	ActivityController<MainActivity> controller;
	MainActivity a;

	static int port() {
		return RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.device_port);
	}

	@Before
	public void startDevice() throws Exception {
		device = new ImagerStandIn(port());
		device.start();
	}

	@After
	public void stop() throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		device.stop();
	}

	/** lets the main looper run until cond holds */
	static void await(BooleanSupplier cond) throws InterruptedException {
		// Each turn idles the looper, checks the condition and sleeps 5 ms, which lets background
		// threads answer meanwhile. After 10000 ms the assertion fails with "timed out" instead of
		// hanging.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		a = controller.get();
	}

	/** starts the screen and waits until it is connected and shows the device's exposure */
	void connect() throws InterruptedException {
		launch();
		// All three hold only after the connection is made and the device's state has come back,
		// because the exposure field is filled from that state.
		await(() -> a.pumpSwitch.isEnabled() && lamp() == R.drawable.greenlamp && a.exposureText.length() > 0);
	}

	int lamp() {
		// The lamp is compared by the resource id its drawable was created from,
		// R.drawable.greenlamp or R.drawable.redlamp.
		return shadowOf(a.statusLamp.getDrawable()).getCreatedFromResId();
	}

	String status() {
		return ((TextView) a.findViewById(R.id.textView1)).getText().toString();
	}

	void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling after the click runs what the button posted before the caller checks anything.
		shadowOf(getMainLooper()).idle();
	}

	AlertDialog openSettings() {
		shadowOf(a).clickMenuItem(R.id.action_settings);
		shadowOf(getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** live view (and overlay) on, manual exposure 0.20 s, through the settings dialog */
	void liveView() throws InterruptedException {
		AlertDialog d = openSettings();
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(true);
		((CheckBox) d.findViewById(R.id.checkBox2)).setChecked(true);
		((RadioButton) d.findViewById(R.id.radio3)).setChecked(true);
		((EditText) d.findViewById(R.id.editText1)).setText("0.2");
		// The await passes only once a frame has arrived in liveBitmap and the overlay shows.
		click(d, DialogInterface.BUTTON_POSITIVE);
		await(() -> a.liveBitmap != null && a.overlayView.getVisibility() == View.VISIBLE);
	}

	@Test
	public void connectGreenLampOrRedLampAfterTheTries() throws Exception {
		// With nothing listening on the port, launching must give up after its connection tries.
		device.stop();
		launch();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.s_connect_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.redlamp, lamp());
		assertEquals("Not connected", status());
		assertFalse(a.pumpSwitch.isEnabled());

		// the idle timer tries again; now the device answers
		device = new ImagerStandIn(port());
		device.start();
		// Advancing the clock by IDLE_MS fires the idle timer, which tries to connect again and
		// now reaches the new device.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(MainActivity.IDLE_MS));
		await(() -> lamp() == R.drawable.greenlamp && a.pumpSwitch.isEnabled());
		// The status line names the host, the port and the model the device reported.
		assertEquals("Connected to localhost:" + port() + ", model 3", status());
	}

	@Test
	public void switchesSendAndFollowTheDevice() throws Exception {
		connect();
		CompoundButton[] switches = { a.pumpSwitch, a.backLightSwitch, a.autoFocusSwitch, a.nightVisionSwitch,
				a.laserSwitch };
		// Each switch is paired by index with the state key the device must set to "1" after a
		// click, for example pumpSwitch with 2 and laserSwitch with 8. Each click is awaited
		// before the next, so every command is checked on its own.
		int[] functions = { 2, 9, 1, 5, 8 };
		for (int i = 0; i < switches.length; i++) {
			int f = functions[i];
			switches[i].performClick();
			await(() -> "1".equals(device.state(f)));
		}
		// The activity's own flags follow only once the device has confirmed each change.
		await(() -> a.pumpOn && a.backLightOn && a.autoFocusOn && a.nightVisionOn && a.laserOn);
		a.visibleLightOnRadio.performClick();
		await(() -> "1".equals(device.state(3)) && a.visibleLightOn);
		a.visibleLightOffRadio.performClick();
		await(() -> "0".equals(device.state(3)) && !a.visibleLightOn);

		// the device's answer sets the switch
		a.command = "0:2:0\n";
		// sendCommand sends whatever string is in a.command. The await below passes only when the
		// device's reply has been applied to the switch.
		a.sendCommand();
		await(() -> !a.pumpSwitch.isChecked());
		a.command = "0:3:1\n";
		a.sendCommand();
		await(() -> a.visibleLightOnRadio.isChecked());

		// laser off on a model above 2 resends the exposure field
		a.exposureText.setText("2.50");
		a.laserSwitch.performClick();
		await(() -> "2.50".equals(device.state(6)) && a.exposureTime == 2.5f);
		assertFalse(a.laserSwitch.isChecked());
	}

	/**
	 * Under the German locale, whose default decimal separator is a comma, the field and the value
	 * sent must still read "30.00" with a dot.
	 */
	@Test
	@Config(qualifiers = "de")
	public void exposureClampedSentAndShown() throws Exception {
		connect();
		// 45 lies above the allowed range and is cut to 30, then shown with two decimals and sent.
		a.exposureText.setText("45");
		a.exposureText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("30.00", a.exposureText.getText().toString());
		await(() -> "30.00".equals(device.state(6)) && a.exposureTime == 30f);

		// An empty field and a lone "." are not numbers: the field is left empty, nothing is sent
		// and the device keeps 30.00.
		a.exposureText.setText("");
		a.exposureText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("", a.exposureText.getText().toString());
		a.exposureText.setText(".");
		a.exposureText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("", a.exposureText.getText().toString());

		// idle: tick() asks the device for its whole state, and its exposure is shown
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(MainActivity.IDLE_MS));
		await(() -> a.exposureText.getText().toString().equals("30.00"));
		// The exposure read back during the idle tick is also stored in settings.exposure.
		assertEquals("30.00", a.settings.exposure);

		// automatic exposure: the device sets it when the light changes
		a.visibleLightOnRadio.performClick();
		// The field is compared with whatever the device holds in state 6, because in automatic
		// mode the device picks the value; here 0.32 is expected.
		await(() -> a.exposureText.getText().toString().equals(device.state(6)) && a.visibleLightOn);
		assertEquals("0.32", a.settings.exposure);
	}

	/**
	 * The green channel of one pixel serves as a brightness measure for a live frame.
	 */
	static int grey(Bitmap b) {
		return Color.green(b.getPixel(20, 20));
	}

	@Test
	public void liveViewFramesWhileOnStoppedWhenOffOrDisconnected() throws Exception {
		connect();
		liveView();
		// The image view shows the very bitmap held in liveBitmap, not a copy of it.
		assertSame(a.liveBitmap, ((BitmapDrawable) a.liveImageView.getDrawable()).getBitmap());
		int dim = grey(a.liveBitmap);
		a.visibleLightOnRadio.performClick();
		// Frames keep arriving while live view is on: after the light is switched on, the sampled
		// value must rise by more than 30.
		await(() -> grey(a.liveBitmap) > dim + 30);

		AlertDialog d = openSettings();
		((CheckBox) d.findViewById(R.id.checkBox2)).setChecked(false);
		click(d, DialogInterface.BUTTON_POSITIVE);
		// Clearing checkBox2 and confirming makes device state 4 drop to "0" and hides the
		// overlay.
		await(() -> "0".equals(device.state(4)));
		assertEquals(View.INVISIBLE, a.overlayView.getVisibility());

		// Live view is turned on again, then the device is dropped. The red lamp shows the loss,
		// and the overlay hides just as when live view is turned off.
		liveView();
		device.stop();
		await(() -> lamp() == R.drawable.redlamp);
		assertEquals(View.INVISIBLE, a.overlayView.getVisibility());
	}

	@Test
	public void settingsAppliedAndKept() throws Exception {
		connect();
		AlertDialog d = openSettings();
		for (int id : new int[] { R.id.checkBox3, R.id.checkBox5, R.id.checkBox6, R.id.radio1, R.id.radio3 }) {
			((CompoundButton) d.findViewById(id)).setChecked(true);
		}
		((SeekBar) d.findViewById(R.id.seekBar1)).setProgress(49);
		// The label shows the progress plus one, so 49 reads "50%"; 50 is also what the device
		// receives in state 7.
		assertEquals("50%", ((TextView) d.findViewById(R.id.textView4)).getText().toString());
		((EditText) d.findViewById(R.id.editText1)).setText("45");
		click(d, DialogInterface.BUTTON_POSITIVE);
		// The 45 typed into the dialog is clamped to 30.00 as soon as OK is pressed, before the
		// device answers.
		assertEquals("30.00", a.settings.exposure);
		// the optical mist follows DeleteOldDataTask (103)
		await(() -> "1".equals(device.state(10)));
		assertEquals("30.00", device.state(6));
		assertEquals("50", device.state(7));
		assertEquals("0", device.state(11));
		assertEquals("1", device.state(12));
		assertEquals("1", device.state(14));

		// The screen is destroyed and built again, so the ticks, the bar and the exposure checked
		// below must come from what was stored. checkBox2 was never set here and stays off.
		controller.pause().stop().destroy();
		connect();
		d = openSettings();
		for (int id : new int[] { R.id.checkBox3, R.id.checkBox5, R.id.checkBox6, R.id.radio1, R.id.radio3 }) {
			assertTrue(((CompoundButton) d.findViewById(id)).isChecked());
		}
		assertFalse(((CheckBox) d.findViewById(R.id.checkBox2)).isChecked());
		assertEquals("50%", ((TextView) d.findViewById(R.id.textView4)).getText().toString());
		assertEquals("30.00", ((EditText) d.findViewById(R.id.editText1)).getText().toString());
		((EditText) d.findViewById(R.id.editText1)).setText(".");
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals("30.00", a.settings.exposure);
	}

	/** Save button, name, and yes to the question; returns the question dialog */
	AlertDialog saveAs(String name) {
		// The pump switch is disabled while the name dialog is open and enabled again once the
		// name is confirmed.
		a.findViewById(R.id.button1).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(a.pumpSwitch.isEnabled());
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(name);
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.pumpSwitch.isEnabled());
		// After the name is confirmed, the dialog on top is the question, or the overwrite warning
		// when the file already exists.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void saveCapture() throws Exception {
		connect();
		liveView();
		// The capture is stored under the upper-cased name, so "gel1" becomes GEL1.jpg in the
		// public Pictures directory; the toast uses the same name.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GEL1.jpg");
		click(saveAs("gel1"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(file.exists());
		assertEquals("GEL1 save.", ShadowToast.getTextOfLatestToast());

		// the old capture goes only after confirming
		file.setLastModified(0);
		AlertDialog overwrite = saveAs("gel1");
		assertEquals(a.getString(R.string.s_message_file_exist), shadowOf(overwrite).getMessage().toString());
		// The overwrite warning is the latest dialog, and the question is the one shown just
		// before it.
		AlertDialog question = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(ShadowAlertDialog.getShownDialogs().size() - 2);
		click(overwrite, DialogInterface.BUTTON_NEGATIVE);
		click(question, DialogInterface.BUTTON_POSITIVE);
		// Declining the overwrite and then answering yes keeps the old file, whose time is still
		// 0.
		assertEquals(0, file.lastModified());
		// the kept capture is no old data for the Settings OK that follows (DeleteOldDataTask, 103)
		AlertDialog settings = openSettings();
		((CheckBox) settings.findViewById(R.id.checkBox3)).setChecked(true);
		// Confirming settings with checkBox3 runs DeleteOldDataTask, and the capture with time 0
		// must survive it.
		click(settings, DialogInterface.BUTTON_POSITIVE);
		await(() -> "1".equals(device.state(10)));
		assertTrue(file.exists());

		overwrite = saveAs("gel1");
		question = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(ShadowAlertDialog.getShownDialogs().size() - 2);
		click(overwrite, DialogInterface.BUTTON_POSITIVE);
		// Accepting the overwrite deletes the old file at once. Answering the question afterwards
		// writes a new capture with a current time.
		assertFalse(file.exists());
		click(question, DialogInterface.BUTTON_POSITIVE);
		assertTrue(file.lastModified() > 0);
	}

	@Test
	public void actionBarOpensPictureLoadingAndSettings() throws Exception {
		connect();
		shadowOf(a).clickMenuItem(R.id.action_load_pic);
		assertEquals(LoadPicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		AlertDialog d = openSettings();
		assertTrue(d.isShowing());
		assertNotNull(d.findViewById(R.id.seekBar1));
	}
}
