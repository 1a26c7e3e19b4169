package org.dordara.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Runs the work a push message names in its "command" extra: "config" deletes the survey files,
 * "enable" uploads the survey answers and deletes them, "disable" uploads them and keeps them,
 * "sync" downloads the survey again. Other commands do nothing.
 */
public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super(GcmIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Commands match case-insensitively, and a missing intent or command matches none of them.
		String command = intent == null ? null : intent.getStringExtra("command");
		Thread task = null;
		if ("config".equalsIgnoreCase(command)) {
			task = new ConfigTaskThread(this, getApplicationContext());
		} else if ("enable".equalsIgnoreCase(command)) {
			task = new EnableTaskThread(this, getApplicationContext());
		} else if ("disable".equalsIgnoreCase(command)) {
			task = new DisableTaskThread(this, getApplicationContext());
		} else if ("sync".equalsIgnoreCase(command)) {
			task = new DataSyncThread(this, getApplicationContext());
		}
		if (task != null) {
			task.start();
			// The service lives until the work is done.
			try {
				// IntentService stops once this returns and handles intents one at a time, so
				// joining also keeps commands from overlapping.
				task.join();
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the service stops waiting, while the task
				// thread may still be running.
				Thread.currentThread().interrupt();
			}
		}
	}
}
