package com.pelsafen.androiduvci;

/**
 * Wraps runPendingUpdate in a Runnable so it can be posted or scheduled as a task.
 */
class MainRunnable2 implements Runnable {
    final MainActivity activity;
	
	MainRunnable2(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.runPendingUpdate();
	}
}
