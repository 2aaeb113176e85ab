/*
 * Drives the imager over one TCP connection. A thread named imager connects, reads the device's
 * key:value lines into the state fields and posts numbered messages to handler, which updates the
 * screen. UI events build lines of the form 0:function:value in the shared command field, and
 * sendCommand queues each one on a single writer thread. Settings are kept in the preferences file
 * main and sent after every connection and after the settings dialog. Saving runs OnSave, the name
 * dialog, askToSave and save, with hasOldData guarding an existing capture; startIdleTimer and
 * tick poll the device or reconnect.
 */
package com.pelsafen.androiduvci;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The imager's control screen: connects to the device (address and port in res/values/device.xml),
 * switches its functions, shows its state and live view, and saves the current picture. The wire
 * format is described in stubs/imager/ImagerStandIn.java.
 */
public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	/** connection tries, and the pause between them */
	static final int CONNECT_TRIES = 3;
	/**
	 * Every failed try sleeps this long, the last one too, so three refused connections cost 3 ×
	 * 300 = 900 ms plus connect time before message 80.
	 */
	static final int RETRY_PAUSE_MS = 300;
	/** when the device has said nothing for this long, tick() runs */
	static final int IDLE_MS = 5000;

	/** the settings dialog's choices, kept across restarts (saveSettings / load) */
	static class Settings {
		boolean checkBox1On;
		/**
		 * When false, talk still reads each frame's bytes but decodes none, and applySettings
		 * posts 70.
		 */
		boolean liveView;
		boolean opticalMist;
		boolean secondPrintMode;
		boolean checkBox5On;
		boolean checkBox6On;
		boolean manualExposure;
		/**
		 * Shown as a seek bar progress one lower, so 100 appears as 99; load falls back to this
		 * same 100.
		 */
		int excitationLevel = 100;
		/**
		 * Empty means no value: applySettings then sends no function 6, even in manual mode.
		 */
		String exposure = "";
	}

	/** the name the current picture is saved under */
	static class FileInfo {
		/**
		 * null or empty means no name was given; while it is null, hasOldData is false. save and
		 * askToSave's dismiss set it back to null.
		 */
		String name;
	}

	Handler handler = new MainHandler(this);
	Settings settings = new Settings();
	FileInfo fileInfo = new FileInfo();
	/** the next command line for sendCommand() */
	String command;

	/** the device's state, as it last reported it */
	int deviceModel;
	/**
	 * Written by talk() on the imager thread; the message posted right after has the function's
	 * number, so each handler case reads the field it needs.
	 */
	boolean pumpOn, visibleLightOn, backLightOn, autoFocusOn, nightVisionOn, laserOn;
	float exposureTime;
	/**
	 * The newest decoded frame; save() compresses it, so nothing is saved before a frame has
	 * arrived with live view on.
	 */
	Bitmap liveBitmap;
	boolean overlayVisible;
	/**
	 * Keeps the last written name after save() clears fileInfo.name, for message 100 to show.
	 */
	String savedName;

	ImageView statusLamp, liveImageView;
	View overlayView;
	EditText exposureText;
	CompoundButton pumpSwitch, visibleLightOnRadio, visibleLightOffRadio, backLightSwitch, autoFocusSwitch,
			nightVisionSwitch, laserSwitch;
	private TextView statusText;
	private View saveButton;

	private String host;
	private int port;
	/**
	 * True from connect() on; tick reads it so a second connection is not opened while one is
	 * being made.
	 */
	private boolean connecting;
	/**
	 * volatile because the imager thread sets these while the UI and writer threads read them; out
	 * null means no connection.
	 */
	private volatile Socket socket;
	private volatile OutputStream out;
	/**
	 * One thread, so commands reach the socket in the order sendCommand queued them and never
	 * interleave.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	/**
	 * Always the same Runnable object, so removeCallbacks in startIdleTimer and onDestroy finds
	 * the pending tick.
	 */
	private final Runnable idleTimer = new TickRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		statusLamp = (ImageView) findViewById(R.id.imageView1);
		statusText = (TextView) findViewById(R.id.textView1);
		saveButton = findViewById(R.id.button1);
		liveImageView = (ImageView) findViewById(R.id.imageView2);
		overlayView = findViewById(R.id.view1);
		pumpSwitch = (CompoundButton) findViewById(R.id.switch1);
		backLightSwitch = (CompoundButton) findViewById(R.id.switch2);
		autoFocusSwitch = (CompoundButton) findViewById(R.id.switch3);
		nightVisionSwitch = (CompoundButton) findViewById(R.id.switch4);
		laserSwitch = (CompoundButton) findViewById(R.id.switch5);
		visibleLightOnRadio = (CompoundButton) findViewById(R.id.radio4);
		visibleLightOffRadio = (CompoundButton) findViewById(R.id.radio5);
		exposureText = (EditText) findViewById(R.id.editText2);

		// These five buttons carry their function number in android:tag, which onCheckedChanged
		// puts into the command; the two visible-light radios have listeners of their own.
		for (CompoundButton b : new CompoundButton[] { pumpSwitch, backLightSwitch, autoFocusSwitch,
				nightVisionSwitch, laserSwitch }) {
			b.setOnCheckedChangeListener(this);
		}
		visibleLightOnRadio.setOnCheckedChangeListener(new VisibleLightOnListener(this));
		visibleLightOffRadio.setOnCheckedChangeListener(new VisibleLightOffListener(this));
		final ValueEditorActionListener valueListener = new ValueEditorActionListener(this);
		exposureText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// the field clamps the typed exposure, then it goes to the device
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean done = valueListener.onEditorAction(v, actionId, event);
				// ValueEditorActionListener has already run, so the sent text is what it left in
				// the field; example 2.5 sends 0:6:2.5, and an empty field sends nothing.
				if (v.length() > 0) {
					command = "0:6:" + v.getText() + "\n";
					sendCommand();
				}
				return done;
			}
		});

		host = getString(R.string.device_host);
		port = getResources().getInteger(R.integer.device_port);
		// Queued before connect(), so load runs before the applySettings that talk posts later
		// through the same queue.
		handler.sendEmptyMessage(96);
		connect();
	}

	@Override
	protected void onDestroy() {
		// The pending tick goes first, or it could reconnect after the screen is gone.
		handler.removeCallbacks(idleTimer);
		// Closing the socket ends talk's read loop; socket is already null by then, so talk posts
		// no 70 or 81.
		disconnect();
		// shutdown still lets queued writes run; one that hits the closed stream calls disconnect
		// again, which finds socket null.
		writer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_load_pic:
			startActivity(new Intent(this, LoadPicActivity.class));
			return true;
		case R.id.action_settings:
			showSettingsDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** A switch of the screen sends its function (android:tag) as on or off. */
	@Override
	public void onCheckedChanged(CompoundButton b, boolean isChecked) {
		// Example: a button tagged 2 turned on gives 0:2:1. setChecked from code also lands here
		// whenever the state changes, and then sends as well.
		command = "0:" + b.getTag() + ":" + (isChecked ? 1 : 0) + "\n";
		sendCommand();
	}

	/** Save button: asks the name, then whether to save (see askToSave). */
	public void OnSave(View v) {
		// Cleared first, so a name left from an earlier dialog cannot reach askToSave; then 95 is
		// sent, as connect() also does.
		fileInfo.name = null;
		handler.sendEmptyMessage(95);
		View view = getLayoutInflater().inflate(R.layout.savefile, null);
		new AlertDialog.Builder(this).setTitle(R.string.s_main_file_name).setView(view)
				.setPositiveButton(android.R.string.ok, new FileNameInputListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					// Dismiss follows both OK and Cancel, after OK's listener has run; the post
					// moves askToSave to a later handler turn.
					public void onDismiss(DialogInterface dialog) {
						handler.post(new AskToSaveRunnable(MainActivity.this));
					}
				}).show();
	}

	/**
	 * Runs after the name dialog closed: without a name the switches come back (97); with one, the
	 * screen asks whether to save (98), and first, when a capture of that name exists, whether to
	 * delete it. The name belongs to this save only: it is dropped once the question closes and a
	 * Yes has run save, so nothing later takes a capture the user kept for old data.
	 */
	void askToSave() {
		// Cancel, or OK with an empty name, ends here.
		if (fileInfo.name == null || fileInfo.name.isEmpty()) {
			handler.sendEmptyMessage(97);
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.s_title_saveimage)
				.setMessage(getString(R.string.s_main_save_question, fileInfo.name))
				.setPositiveButton(android.R.string.yes, new SaveCaptureClickListener(this))
				.setNegativeButton(android.R.string.no, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Posted, so work the Yes listener queued on the handler before the dialog
						// closed still sees the name.
						handler.post(new Runnable() {
							public void run() {
								fileInfo.name = null;
							}
						});
					}
				}).show();
		// Shown after the save question, so this prompt lies on top and is answered first.
		if (hasOldData()) {
			new AlertDialog.Builder(this).setTitle(R.string.s_title_overwrite).setMessage(R.string.s_message_file_exist)
					.setPositiveButton(android.R.string.yes, new ConfirmClickListener(this))
					.setNegativeButton(android.R.string.no, null).show();
		}
	}

	private File captureFile() {
		// The public Pictures folder that LoadPicActivity lists; example: name gel1 gives
		// Pictures/gel1.jpg.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				fileInfo.name + ".jpg");
	}

	/** true when a capture under the chosen name exists */
	boolean hasOldData() {
		return fileInfo.name != null && captureFile().exists();
	}

	void deleteOldData() {
		// delete's result is not checked; if the file stays, hasOldData stays true and save()
		// writes nothing.
		captureFile().delete();
	}

	/**
	 * Writes the current picture as NAME.jpg in the public Pictures folder and shows "NAME save."
	 * (100). An old capture the user chose to keep is not overwritten.
	 */
	void save() {
		// No frame yet, or a capture the user kept, means nothing is written and no message is
		// sent.
		if (liveBitmap == null || hasOldData()) {
			return;
		}
		File file = captureFile();
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			liveBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On failure fileInfo.name is kept and message 100 is not sent.
			return;
		}
		savedName = fileInfo.name;
		fileInfo.name = null;
		handler.sendEmptyMessage(100);
	}

	private void showSettingsDialog() {
		// Nothing here writes settings, and Cancel has no listener, so Cancel leaves them as they
		// were.
		View v = getLayoutInflater().inflate(R.layout.main_settings, null);
		((CheckBox) v.findViewById(R.id.checkBox1)).setChecked(settings.checkBox1On);
		((CheckBox) v.findViewById(R.id.checkBox2)).setChecked(settings.liveView);
		((CheckBox) v.findViewById(R.id.checkBox3)).setChecked(settings.opticalMist);
		((CheckBox) v.findViewById(R.id.checkBox5)).setChecked(settings.checkBox5On);
		((CheckBox) v.findViewById(R.id.checkBox6)).setChecked(settings.checkBox6On);
		((RadioGroup) v.findViewById(R.id.radioGroup1)).check(settings.secondPrintMode ? R.id.radio1 : R.id.radio0);
		((RadioGroup) v.findViewById(R.id.radioGroup2)).check(settings.manualExposure ? R.id.radio3 : R.id.radio2);
		((EditText) v.findViewById(R.id.editText1)).setText(settings.exposure);
		SeekBar s = (SeekBar) v.findViewById(R.id.seekBar1);
		MainSeekBarListener l = new MainSeekBarListener(this, v);
		s.setOnSeekBarChangeListener(l);
		// Progress is level minus one: level 100 gives 99, level 1 gives 0.
		s.setProgress(settings.excitationLevel - 1);
		// Called by hand because setProgress raises no change when the value equals the current
		// progress, as with progress 0; this way the listener always sees the starting value.
		l.onProgressChanged(s, s.getProgress(), false);
		new AlertDialog.Builder(this).setTitle(R.string.s_main_settings).setView(v)
				.setPositiveButton(android.R.string.ok, new MainSettingsDialogListener(this, v))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Sends the settings to the device. Straight after connecting the optical mist goes at once;
	 * from the dialog it follows DeleteOldDataTask (103).
	 */
	void applySettings(boolean connected) {
		if (!settings.liveView) {
			handler.sendEmptyMessage(70);
		}
		// Functions sent here: 4 live view, 7 excitation level, 12 print mode, 13 and 14 the two
		// check boxes, 11 exposure mode, 6 exposure value.
		send(4, settings.liveView ? "1" : "0");
		send(7, Integer.toString(settings.excitationLevel));
		send(12, settings.secondPrintMode ? "1" : "0");
		send(13, settings.checkBox5On ? "1" : "0");
		send(14, settings.checkBox6On ? "1" : "0");
		// Inverted: manual exposure sends 0 and automatic sends 1, so manual gives 0:11:0.
		send(11, settings.manualExposure ? "0" : "1");
		if (settings.manualExposure && !settings.exposure.isEmpty()) {
			send(6, settings.exposure);
		}
		// talk() passes true; the dialog path passes false, and the task then posts 103 after any
		// deletion, at once when no capture exists under a pending name.
		if (connected) {
			updateOpticalMist();
		} else {
			new DeleteOldDataTask(this).execute();
		}
	}

	private void send(int function, String value) {
		// Each call overwrites command, so send and sendCommand must run on one thread, one after
		// the other.
		command = "0:" + function + ":" + value + "\n";
		sendCommand();
	}

	/** message 103: the optical mist setting goes to the device */
	void updateOpticalMist() {
		send(10, settings.opticalMist ? "1" : "0");
	}

	private SharedPreferences prefs() {
		return getSharedPreferences("main", MODE_PRIVATE);
	}

	void saveSettings() {
		prefs().edit().putBoolean("checkBox1", settings.checkBox1On).putBoolean("liveView", settings.liveView)
				.putBoolean("opticalMist", settings.opticalMist).putBoolean("secondPrintMode", settings.secondPrintMode)
				.putBoolean("checkBox5", settings.checkBox5On).putBoolean("checkBox6", settings.checkBox6On)
				.putBoolean("manualExposure", settings.manualExposure)
				.putInt("excitationLevel", settings.excitationLevel).putString("exposure", settings.exposure).apply();
	}

	/** message 96: the settings saved last time, and the exposure among them on the screen */
	void load() {
		SharedPreferences p = prefs();
		// The defaults match a fresh Settings, so a first start sends the same values as the field
		// initializers.
		settings.checkBox1On = p.getBoolean("checkBox1", false);
		settings.liveView = p.getBoolean("liveView", false);
		settings.opticalMist = p.getBoolean("opticalMist", false);
		settings.secondPrintMode = p.getBoolean("secondPrintMode", false);
		settings.checkBox5On = p.getBoolean("checkBox5", false);
		settings.checkBox6On = p.getBoolean("checkBox6", false);
		settings.manualExposure = p.getBoolean("manualExposure", false);
		settings.excitationLevel = p.getInt("excitationLevel", 100);
		settings.exposure = p.getString("exposure", "");
		exposureText.setText(settings.exposure);
	}

	/** Writes command to the device on the writer thread; without a connection it is dropped. */
	void sendCommand() {
		// Both are copied at once: a later send can overwrite command, and disconnect can clear
		// out, before the queued write runs.
		final String c = command;
		final OutputStream o = out;
		if (o == null) {
			return;
		}
		writer.execute(new Runnable() {
			public void run() {
				try {
					// Encoded as US-ASCII, so characters outside it are written as ?.
					o.write(c.getBytes("US-ASCII"));
					o.flush();
				} catch (IOException e) {
					// A failed write closes the socket, which also ends the read loop in talk().
					disconnect();
				}
			}
		});
	}

	/** Starts connecting on a thread of its own; the switches wait (95) until it is done. */
	private void connect() {
		// Set before the thread starts, so a tick during connecting does not start another
		// connection.
		setConnecting(true);
		handler.sendEmptyMessage(95);
		new Thread(new Runnable() {
			public void run() {
				talk();
			}
		}, "imager").start();
	}

	private void disconnect() {
		// Fields are cleared before closing, so sendCommand stops queueing and talk's final check
		// sees that this connection was taken down; a second call finds socket null.
		Socket s = socket;
		out = null;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A few tries (80 after the last failed one), then 99 and the settings (applySettings on the
	 * UI thread, 97); then it reads the device's lines, stores each value and posts the message
	 * that shows it, until the connection ends (70, 81).
	 */
	private void talk() {
		Socket s = null;
		for (int i = 0; i < CONNECT_TRIES && s == null; i++) {
			try {
				s = new Socket(host, port);
			} catch (IOException e) {
				try {
					Thread.sleep(RETRY_PAUSE_MS);
				} catch (InterruptedException e1) {
					// An interrupt during the pause ends the thread without message 80.
					return;
				}
			}
		}
		if (s == null) {
			handler.sendEmptyMessage(80);
			return;
		}
		try {
			// socket and out are set before 99 and before the posted applySettings, so the
			// commands it sends find out ready.
			socket = s;
			out = s.getOutputStream();
			handler.sendEmptyMessage(99);
			// applySettings uses the shared command field, so it runs on the handler's thread
			// rather than here.
			handler.post(new Runnable() {
				public void run() {
					applySettings(true);
					handler.sendEmptyMessage(97);
				}
			});
			DataInputStream in = new DataInputStream(s.getInputStream());
			String line;
			while ((line = in.readLine()) != null) {
				// Limit 2 keeps further colons in the value: frame:20480 gives frame and 20480.
				String[] p = line.split(":", 2);
				if (p[0].equals("end")) {
					handler.sendEmptyMessage(7);
				} else if (p[0].equals("model")) {
					deviceModel = Integer.parseInt(p[1]);
					handler.sendEmptyMessage(102);
				} else if (p[0].equals("frame")) {
					// The line gives the byte count of a JPEG that follows; readFully takes
					// exactly that many even with live view off, so the next line starts in the
					// right place.
					byte[] jpeg = new byte[Integer.parseInt(p[1])];
					in.readFully(jpeg);
					if (settings.liveView) {
						liveBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
						overlayVisible = settings.checkBox1On;
						handler.sendEmptyMessage(0);
					}
				} else {
					// Any other key is a function number; example 2:1 sets pumpOn and posts
					// message 2.
					int function = Integer.parseInt(p[0]);
					boolean on = p[1].equals("1");
					switch (function) {
					case 1: autoFocusOn = on; break;
					case 2: pumpOn = on; break;
					case 3: visibleLightOn = on; break;
					case 5: nightVisionOn = on; break;
					case 6: exposureTime = Float.parseFloat(p[1]); break;
					case 8: laserOn = on; break;
					case 9: backLightOn = on; break;
					// continue skips the message, so unknown functions change nothing on screen.
					default: continue; // the screen shows no other function
					}
					handler.sendEmptyMessage(function);
				}
			}
		} catch (IOException e) {
			// connection ended
		}
		// Only the thread whose socket is still current cleans up and posts; after onDestroy or a
		// failed write socket is already null and nothing is posted.
		if (socket == s) {
			disconnect();
			handler.sendEmptyMessage(70);
			handler.sendEmptyMessage(81);
		}
	}

	void setConnecting(boolean b) {
		connecting = b;
		updateWifiStatus();
	}

	/** the connection state in words */
	void updateWifiStatus() {
		// connecting comes first, so the text says connecting until connecting is set false.
		if (connecting) {
			statusText.setText(getString(R.string.s_main_connecting, host, port));
		} else if (socket != null) {
			statusText.setText(getString(R.string.s_main_connected, host, port, deviceModel));
		} else {
			statusText.setText(R.string.s_main_not_connected);
		}
	}

	void setSwitchesEnabled(boolean b) {
		for (View v : new View[] { pumpSwitch, visibleLightOnRadio, visibleLightOffRadio, backLightSwitch,
				autoFocusSwitch, nightVisionSwitch, laserSwitch, exposureText, saveButton }) {
			v.setEnabled(b);
		}
	}

	/** Live view stops showing: the overlay goes; the last picture stays as the current one. */
	void stopLiveView() {
		// liveBitmap is left alone, so save() can still write the last frame.
		overlayVisible = false;
		overlayView.setVisibility(View.INVISIBLE);
	}

	/** (Re)starts the idle timer: tick() runs when the device has been quiet for IDLE_MS. */
	void startIdleTimer() {
		// Removing first keeps at most one tick pending; each call moves the deadline to 5000 ms
		// from now.
		handler.removeCallbacks(idleTimer);
		handler.postDelayed(idleTimer, IDLE_MS);
	}

	/** Idle: asks a connected device for its whole state; without a connection, connects again. */
	void tick() {
		// Sends 0:0:0; tick does not restart the timer itself.
		if (socket != null) {
			send(0, "0");
		} else if (!connecting) {
			connect();
		}
	}
}
