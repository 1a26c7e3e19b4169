package org.dordara.service;

import android.content.ComponentName;
import android.os.IBinder;

import app.service.ServiceManager;

/**
 * Binding helper for LocationLoggerService.
 */
public class LoggerServiceConnection extends ServiceManager<LocationLoggerService>
{	
	protected LoggerServiceConnection()
		{
			super(null, null, null);
		}
	
	/**
	 * Returns false instead of starting when the service is not bound.
	 */
	public boolean startLogging(String provider)
		{
			return isBoundOrFail() ? service.startProviderLogging(provider) : false;
		}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
			
		super.onServiceConnected(className, service);
	}
}
