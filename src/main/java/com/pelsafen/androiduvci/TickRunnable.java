/*
 * Adapts MainActivity.tick to Runnable, so it can be posted or scheduled wherever a Runnable is
 * taken.
 */
package com.pelsafen.androiduvci;

class TickRunnable implements Runnable {
	final MainActivity activity;
	TickRunnable(MainActivity a){activity = a;}

	/**
	 * Calls tick() on whatever thread runs this; it holds no state besides the activity.
	 */
	public void run() {
		activity.tick();
	}
}
