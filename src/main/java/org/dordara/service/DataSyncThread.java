/*
 * A background thread whose run downloads the survey through DordaraUtils with the flag true. An
 * IOException is printed, and the thread ends without retrying.
 */
package org.dordara.service;

import android.content.Context;

import java.io.IOException;

import org.dordara.DordaraUtils;

class DataSyncThread extends Thread
{
	final GcmIntentService service;
	private final Context context;
	
	DataSyncThread(GcmIntentService service, Context context)
	{
		super();
		this.service = service;
		this.context = context;
	}
	
	@Override
	public void run()
		{
			try {
				DordaraUtils.downloadSurvey(context, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
}
