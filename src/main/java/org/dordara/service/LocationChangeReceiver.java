/*
 * A broadcast receiver that, on any intent, wakes every thread waiting on
 * LocationChangeService.scanLock. notifyAll must run while holding that lock, which is why the
 * call sits in the synchronized block.
 */
package org.dordara.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocationChangeReceiver extends BroadcastReceiver
{
	final LocationChangeService service;
	
	LocationChangeReceiver(LocationChangeService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
		{
			synchronized(LocationChangeService.scanLock) {
				LocationChangeService.scanLock.notifyAll();
			}
		}
}
