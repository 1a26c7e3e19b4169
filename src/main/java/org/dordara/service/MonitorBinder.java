/*
 * The Binder that LocationMonitorService.onBind returns. Callers in the same process use
 * getService to reach the service object directly.
 */
package org.dordara.service;

import android.os.Binder;

public class MonitorBinder extends Binder 
{
	final LocationMonitorService service;

	public MonitorBinder(LocationMonitorService service) {

		super();
		this.service = service;
	}

	public LocationMonitorService getService() {
		return service;
	}
}
