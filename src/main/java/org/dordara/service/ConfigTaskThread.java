/*
 * A background thread whose run deletes the stored survey files through SurveyFileManager, using
 * the Context given at construction, off the caller's thread.
 */
package org.dordara.service;

import android.content.Context;

import org.dordara.util.SurveyFileManager;

class ConfigTaskThread extends Thread
{
	final GcmIntentService service;
	private final Context context;
	
	ConfigTaskThread(GcmIntentService service, Context context)
	{
		super();
		this.service = service;
		this.context = context;
	}
	
	@Override
	public void run()
		{
			SurveyFileManager.deleteSurveyFiles(context);
		}
}
