/*
 * Lists the demo picture and the JPEG and PNG files of the public Pictures folder, refreshed on
 * every resume. A tap decodes the chosen picture, swaps it into UvciApplication and opens
 * ProcessActivity. The files list and the adapter are filled in the same order, which is what lets
 * a list position find its file.
 */
package com.pelsafen.androiduvci;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the picture to work on: the bundled demo picture or a JPEG or PNG file in the public
 * Pictures folder, where the editor and the device screen save them. The chosen picture goes into
 * UvciApplication and the editor opens. Every "home" button returns here.
 */
public class LoadPicActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Same order as the adapter entries after the demo entry: list position p > 0 is files.get(p -
	 * 1).
	 */
	private List<File> files = new ArrayList<File>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_pic);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/** The list is read again each time, so pictures saved meanwhile appear. */
	@Override
	protected void onResume() {
		super.onResume();
		files.clear();
		// listFiles returns null when the folder is missing or cannot be read; the list then holds
		// only the demo entry.
		File[] found = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		if (found != null) {
			for (File f : found) {
				// Lower-cased first, so IMG_1.JPG and a.PNG match as well.
				String name = f.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					files.add(f);
				}
			}
		}
		// File ordering compares paths, and all entries share one folder, so the list comes out
		// sorted by file name.
		Collections.sort(files);
		adapter.clear();
		// Added first, which makes position 0 the demo picture.
		adapter.add(getString(R.string.s_demo_picture));
		for (File f : files) {
			adapter.add(f.getName());
		}
	}

	/** Position 0 is the demo picture, the others the files in list order. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UvciApplication app = (UvciApplication) getApplication();
		Bitmap bitmap;
		String path = null;
		if (position == 0) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.demopic);
		} else {
			// Example: files [a.jpg, b.png] and a tap at position 2 load files.get(1), b.png.
			path = files.get(position - 1).getPath();
			bitmap = BitmapFactory.decodeFile(path);
		}
		// null for unreadable or non-image files; the current picture stays, because release runs
		// only after a good decode.
		if (bitmap == null) {
			Toast.makeText(this, R.string.s_message_load_fail, Toast.LENGTH_LONG).show();
			return;
		}
		// The old picture is released before the new one is stored.
		app.release();
		app.sourceBitmap = bitmap;
		// The demo picture gives fromFile false and filePath null.
		app.fromFile = path != null;
		app.filePath = path;
		startActivity(new Intent(this, ProcessActivity.class));
	}
}
