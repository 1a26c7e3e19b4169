/*
 * A background thread whose run uploads surveys through SurveyFileManager with the flag false;
 * EnableTaskThread makes the same call with true.
 */
package org.dordara.service;

import android.content.Context;

import org.dordara.util.SurveyFileManager;

class DisableTaskThread extends Thread
{
	final GcmIntentService service;
	private final Context context;
	
	DisableTaskThread(GcmIntentService service, Context context)
	{
		super();
		this.service = service;
		this.context = context;
	}
	
	@Override
	public void run()
		{
			SurveyFileManager.uploadSurveys(context, false);			
		}
}
