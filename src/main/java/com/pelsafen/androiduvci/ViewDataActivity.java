/*
 * Browses the files in the app's external files folder: onCreate fills a sorted name list and
 * registers ItemSelectListener for taps, showSelectedFile shows the file at selectedPosition, and
 * updateButtons matches the delete buttons to the selection and the list size. Both deletions go
 * through confirm, which shows a yes/no dialog and hands the yes choice to the given listener.
 */
package com.pelsafen.androiduvci;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Lists the exported files (CSV and JPEG) in the app's external files folder, shows the selected
 * one and deletes one or all of them.
 */
public class ViewDataActivity extends Activity {

  UvciApplication app;
  ArrayAdapter<String> fileAdapter;
  /**
   * -1 means no file is selected; showSelectedFile needs a position of 0 or more.
   */
  int selectedPosition = -1;
  private ImageView imageView;
  private TextView textView;
  private Button deleteButton;
  private Button deleteAllButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_data);
    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    app = (UvciApplication) getApplication();
    imageView = (ImageView) findViewById(R.id.imageView1);
    textView = (TextView) findViewById(R.id.textView1);
    deleteButton = (Button) findViewById(R.id.button1);
    deleteAllButton = (Button) findViewById(R.id.button2);

    // list gives bare file names, which are sorted so the list is alphabetical rather than in the
    // file system's order.
    String[] names = getExternalFilesDir(null).list();
    Arrays.sort(names);
    fileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
    fileAdapter.addAll(names);
    ListView listView = (ListView) findViewById(R.id.listView1);
    listView.setAdapter(fileAdapter);
    listView.setOnItemClickListener(new ItemSelectListener(this));
    // Starts with nothing selected, so the delete button is hidden until a choice is made.
    clearSelection();
    updateButtons();
  }

  void clearSelection() {
    selectedPosition = -1;
    imageView.setImageBitmap(null);
    textView.setText("");
  }

  /** Delete needs a selected file, delete all a listed one. */
  void updateButtons() {
    deleteButton.setVisibility(selectedPosition >= 0 ? View.VISIBLE : View.GONE);
    // Delete all needs at least one listed name; an empty list hides it.
    deleteAllButton.setVisibility(fileAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
  }

  /** A JPEG is shown as the image, any other file (CSV) as its text. */
  void showSelectedFile() {
    // The path is rebuilt from the folder and the adapter's name, so the adapter must still match
    // the folder's contents.
    File file = new File(getExternalFilesDir(null), fileAdapter.getItem(selectedPosition));
    // The match ignores case, so name.JPG is shown as a picture too; other endings, such as .jpeg,
    // go to the text branch.
    if (file.getName().toLowerCase().endsWith(".jpg")) {
      textView.setText("");
      // decodeFile returns null for a file it cannot decode, which leaves the image view empty.
      imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    } else {
      imageView.setImageBitmap(null);
      try {
        // The whole file is read into memory and shown as UTF-8 text; a read error puts its
        // message in the text view instead.
        textView.setText(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
      } catch (IOException e) {
        textView.setText(e.getMessage());
      }
    }
  }

  public void OnDelete(View view) {
    confirm(R.string.s_message_delete_file, new DeleteFileClickListener(this));
  }

  public void OnDeleteAll(View view) {
    confirm(R.string.s_message_delete_all_files, new DeleteAllFilesClickListener(this));
  }

  /**
   * The no button has no listener and only closes the dialog; yes runs the given listener.
   */
  private void confirm(int message, android.content.DialogInterface.OnClickListener listener) {
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setTitle(R.string.s_title_confirm)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setNegativeButton(android.R.string.no, null)
        .setPositiveButton(android.R.string.yes, listener)
        .create().show();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_view_data, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:
      onBackPressed();
      break;
    case R.id.action_home:
      // Going home asks first, and the dialog cannot be dismissed without choosing.
      new AlertDialog.Builder(this)
          .setCancelable(false)
          .setMessage(R.string.s_message_home_question)
          .setTitle(R.string.s_warning)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setNegativeButton(android.R.string.no, null)
          .setPositiveButton(android.R.string.yes, new GoToLoadPicClickListener(this))
          .create().show();
      break;
    }
    // The superclass call runs for every item after the switch.
    return super.onOptionsItemSelected(item);
  }
}
