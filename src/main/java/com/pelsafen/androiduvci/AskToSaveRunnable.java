/*
 * Runnable that calls askToSave on the given MainActivity when run; OnSave posts it from the name
 * dialog's dismiss listener.
 */
package com.pelsafen.androiduvci;

/**
 * Wraps askToSave in a Runnable so it can be posted or scheduled as a task.
 */
class AskToSaveRunnable implements Runnable {
    final MainActivity activity;
	
	AskToSaveRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.askToSave();
	}
}
