package com.pelsafen.androiduvci;

class MainRunnable implements Runnable {
	final MainActivity activity;
	MainRunnable(MainActivity a){activity = a;}

	/**
	 * Calls tick() on whatever thread runs this; it holds no state besides the activity.
	 */
	public void run() {
		activity.tick();
	}
}
