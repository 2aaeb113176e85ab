package com.pelsafen.androiduvci;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Screen from which the user picks density or molecular weight analysis. It keeps no state except
 * the application reference.
 */
public class AnalysisSelectActivity extends Activity {

    UvciApplication app;

    /**
     * initialise the application
     */
    private void initApplication() {
        // set application variables
        app = (UvciApplication) AnalysisSelectActivity.this.getApplication();
    }


    /**
     * analyse gel with density method
     *
     * @param view dummy
     */
    public void OnDensity(View  view) {
        // Keep the public void (View) signature, since that is the form android:onClick handlers
        // require. The view argument is not used.
        Intent intent = new Intent(AnalysisSelectActivity.this, GelLinearActivity.class);
        startActivity(intent);
    }


    /**
     * analyse gel with molecular weight method
     *
     * @param view dummy
     */
    public void OnMolecular(View  view) {
        Intent intent = new Intent(AnalysisSelectActivity.this, GelMolecularActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // display layout for analysis selection
        setContentView(R.layout.analysis_select);

        // action bar and back button
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // initialise application
        this.initApplication();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu;
        getMenuInflater().inflate(R.menu.menu_analysis_select, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Back Action
            case android.R.id.home:
                this.onBackPressed();
                break;


            // Home Action
            case R.id.action_home: {
                // ask whether to return to the home screen
                AlertDialog.Builder build = new AlertDialog.Builder(AnalysisSelectActivity.this);
                // The dialog is not cancelable, so it closes only through Yes or No. No has a null
                // listener and only dismisses the dialog.
                build.setCancelable(false)
                        .setMessage(R.string.s_message_home_question)
                        .setTitle(R.string.s_warning)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new AnalysisHomeListener(AnalysisSelectActivity.this));
                AlertDialog dialog = build.create();
                dialog.show();

                break;
            }
        }

        // Both handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
