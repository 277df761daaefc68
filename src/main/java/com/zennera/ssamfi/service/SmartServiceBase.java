/*
 * Base service that owns a Handler and a list of every runnable posted through postDelayedTask, so
 * onDestroy can remove them all. lock guards that list. A runnable is recorded once but posted
 * each time it is passed in.
 */
package com.zennera.ssamfi.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zennera.ssamfi.SsamfiApplication;

import java.util.ArrayList;
import java.util.List;

public class SmartServiceBase extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected Handler handler;
	protected List<Runnable> pendingTasks;
	protected Object lock;

	public SmartServiceBase() {
		super();

		// A Handler created without arguments binds to the constructing thread's looper, which for
		// a service is the main thread.
		handler = new Handler();
		pendingTasks = new java.util.ArrayList<Runnable>();
		lock = new Object();
	}

	protected SsamfiApplication getSsamfiApplication() {
		return (SsamfiApplication)getApplication();
	}

	protected void postDelayedTask(Runnable run, long delayed) {
		synchronized (lock) {
			try {
				// The contains check avoids duplicate entries; the list is never trimmed after
				// tasks run.
				if (!pendingTasks.contains(run)) {
					pendingTasks.add(run);
				}
				handler.postDelayed(run, delayed);
			}
			catch (Exception ignored) {}
		}
	}

	@Override
	public void onDestroy() {
		synchronized (lock) {
			try {
				// removeCallbacks drops every pending post of a runnable, so a single entry covers
				// repeated posts of that runnable.
				for (Runnable run : pendingTasks) {
					handler.removeCallbacks(run);
				}
			}
			catch (Exception ignored) {}
		}
		super.onDestroy();
	}
}
