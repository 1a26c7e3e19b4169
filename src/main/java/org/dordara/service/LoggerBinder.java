/*
 * The Binder that LocationLoggerService.onBind returns. Callers in the same process use getService
 * to reach the service object directly.
 */
package org.dordara.service;

import android.os.Binder;

public class LoggerBinder extends Binder
{
	final LocationLoggerService service;
	
	public LoggerBinder(LocationLoggerService service)
		{
			super();
			this.service = service;
		}

	public LocationLoggerService getService()
		{
			return service;
		}
}
