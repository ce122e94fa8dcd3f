package com.solsatra.android.installer.utils;

import java.util.ArrayList;

/**
 * Holds an install's task and listener lists. Both stay null until set, and the getters return the
 * stored lists themselves.
 */
class TaskState {

	private ArrayList<InstallTask> tasks = null;
	private ArrayList<InstallListener> listeners = null;
	
	public ArrayList<InstallListener> getListeners() {
		return listeners;
	}
	public void setListeners(ArrayList<InstallListener> listeners) {
		this.listeners = listeners;
	}
	public ArrayList<InstallTask> getTasks() {
		return this.tasks;
	}
	public void setTasks(ArrayList<InstallTask> tasks) {
		this.tasks = tasks;
	}
}
