/*
 * Passes each Location given to a(Location) to service.getListener(service.provider), which
 * creates a ProviderLocationListener on first use. These locations are therefore recorded and
 * broadcast the same way as LocationManager updates.
 */
package org.dordara.service;

import android.location.Location;

class LocationCallbackAdapter implements com.google.android.gms.location.j
{
	final LocationLoggerService service; 
	
	LocationCallbackAdapter(LocationLoggerService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public void a(Location location)
		{
			service.getListener(service.provider).onLocationChanged(location);
		}
}
