/*
 * A LocationManager listener held in LocationLoggerService's per-provider map. Each fix is rounded
 * in place, stored as its provider's last location, timestamped on the service, saved through
 * LocationStore and broadcast as location_changed. Provider enable, disable and status events are
 * written to EventLogger and broadcast with the provider name. Every broadcast goes through the
 * service's broadcastIntent.
 */
package org.dordara.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import app.util.NumberUtils;
import org.dordara.journal.EventLogger;
import org.dordara.journal.LocationStore;

class ProviderLocationListener implements LocationListener
{
	final LocationLoggerService service;
	/**
	 * Built on the first fix and then reused; each fix replaces its location and provider extras.
	 */
	private Intent intent;
	
	ProviderLocationListener(LocationLoggerService service)
	{
		super();
		this.service = service;
	}
	
	private Context getContext()
	{
		return service;
	}
	
	@Override
	public void onLocationChanged(Location location) 
		{
			// Null fixes are dropped before any state changes.
			if(location == null)
				return;
			
			try
			{
				// Accuracy and altitude are rounded to 1 decimal, and latitude and longitude to 5,
				// one place coarser than LocationMonitorService's 6. Speed is left as reported. A
				// rounding failure is logged, and the fix continues through storing and
				// broadcasting.
				if(location.hasAccuracy())
					location.setAccuracy(NumberUtils.roundFloat(location.getAccuracy(), 1));
				if(location.hasAltitude())
					location.setAltitude(NumberUtils.roundDouble(location.getAltitude(), 1));
				location.setLatitude(NumberUtils.roundDouble(location.getLatitude(), 5));
				location.setLongitude(NumberUtils.roundDouble(location.getLongitude(), 5));
			} 
			catch (Exception ex) 
			{
				Log.e("ONE-ITS", ex.getMessage(), ex);
			}				
			
			// Keyed by the fix's own provider, not by the key this listener is stored under.
			LocationLoggerService.lastLocations.put(location.getProvider(), location);
			
			// Uses the monotonic elapsedRealtime, so wall-clock changes do not affect it.
			service.lastFixTime = SystemClock.elapsedRealtime();
			LocationStore.recordLocation(getContext(), location);
			
			if(intent == null)
				intent = new Intent("location_changed");			
			
			intent.setAction("location_changed");
			intent.putExtra("location", location);
			intent.putExtra("provider", location.getProvider());
			
			service.broadcastIntent(intent);
		}

	@Override
	public void onProviderDisabled(String provider) 
		{
			EventLogger.writeLog(getContext(), getContext().getClass().getName(), "onProviderDisabled", provider);
			
			Intent intent = new Intent("provider_disabled");
			intent.putExtra("provider", provider);
			
			service.broadcastIntent(intent);
		}

	@Override
	public void onProviderEnabled(String provider) 
		{
			EventLogger.writeLog(getContext(), getContext().getClass().getName(), "onProviderEnabled", provider);
			
			Intent intent = new Intent("provider_enabled");
			intent.putExtra("provider", provider);
			
			service.broadcastIntent(intent);
		}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
		{
			EventLogger.writeLog(getContext(), getContext().getClass().getName(), "onStatusChanged", String.format("provider: %s,  status: %d", provider, status));
			
			Intent intent = new Intent("status_changed");
			intent.putExtra("provider", provider);
			intent.putExtra("status", status);
			// putExtras merges the status extras after provider and status, so a key with either
			// name in extras replaces that value.
			if(extras != null)
				intent.putExtras(extras);
			
			service.broadcastIntent(intent);
		}
}
