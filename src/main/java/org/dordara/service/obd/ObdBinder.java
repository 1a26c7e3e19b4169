package org.dordara.service.obd;

import android.os.Binder;

/**
 * Binder exposing the OBD service to same-process clients; ServiceManager calls getService().
 */
public class ObdBinder extends Binder
{
	/**
	 * Holds the service so a bound client in this process can call it directly.
	 */
	private final ObdScanService service;

	ObdBinder(ObdScanService service)
		{
			super();
			this.service = service;
		}

	public ObdScanService getService()
		{
			return service;
		}
}
