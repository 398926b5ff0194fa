/*
 * Declares a two-method contract: take a Runnable through runWhenReady and report a boolean
 * through isReady.
 */
package com.rentadex.android.medhelper.taskmanager;

public interface TaskManager {
	public void runWhenReady(Runnable r);
	public boolean isReady();
}// class TaskManager
