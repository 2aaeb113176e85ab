/*
 * Background task that deletes the capture under the pending save name, if one exists, and then
 * posts message 103 to MainActivity's handler. applySettings starts it when settings come from the
 * dialog rather than from a new connection.
 */
package com.pelsafen.androiduvci;

import android.os.AsyncTask;

class DeleteOldDataTask extends AsyncTask<Void, Integer, Void> {
    final MainActivity activity;
	
	DeleteOldDataTask(MainActivity activity)
	{
		this.activity = activity;
	}

    @Override
    protected Void doInBackground(Void... params) {
    	// Old data is deleted on the background thread, and the 1000 ms pause happens only when
    	// old data existed.
    	if (this.activity.hasOldData()) {
    		this.activity.deleteOldData();
        	try {
        		// sleep is static, so this pauses the worker thread itself; an interrupt only
        		// prints the trace and the task still finishes and posts 103.
        		Thread.currentThread().sleep(1000);
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	}
    	}
    	
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    	// Runs on the UI thread after doInBackground, so message 103 always follows any deletion.
    	this.activity.handler.sendEmptyMessage(103);
        super.onPostExecute(result);
    }
	
}
