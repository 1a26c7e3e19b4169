/*
 * Binds to LocationLoggerService through the ServiceManager base, passing null as the third
 * argument. requestLocationUpdates returns false when isBoundOrFail is false; otherwise it returns
 * startProviderLogging's result, which uses Config's time and distance.
 */
package org.dordara.service;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import app.service.ServiceManager;

public class LoggerServiceConnection extends ServiceManager<LocationLoggerService>
{	
	protected LoggerServiceConnection(Context context)
		{
			super(context, LocationLoggerService.class, null);
		}
	
	public boolean requestLocationUpdates(String provider)
		{
			return isBoundOrFail() ? service.startProviderLogging(provider) : false;
		}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
			
		super.onServiceConnected(className, service);
	}
}
