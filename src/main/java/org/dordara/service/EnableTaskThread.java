/*
 * A background thread whose run uploads surveys through SurveyFileManager with the flag true;
 * DisableTaskThread makes the same call with false.
 */
package org.dordara.service;

import android.content.Context;

import org.dordara.util.SurveyFileManager;

class EnableTaskThread extends Thread
{
	final GcmIntentService service;
	private final Context context;
	
	EnableTaskThread(GcmIntentService service, Context context)
	{
		super();
		this.service = service;
		this.context = context;
	}
	
	@Override
	public void run()
		{
			SurveyFileManager.uploadSurveys(context, true);
		}
}
