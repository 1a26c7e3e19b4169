/*
 * Logs each geofence broadcast. The int that g.a returns for the intent is turned into a
 * transition name by GeofenceConstants and written to logcat and EventLogger.
 */
package org.dordara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.g;

import org.dordara.journal.EventLogger;
import org.dordara.util.GeofenceConstants;

public class OnGeofenceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context,Intent intent){
		int transitionType=g.a(intent);
		String info =  "Transition: "+ GeofenceConstants.getTransitionName(transitionType);
		Log.i("ONE-ITS","****************************"+info);
		EventLogger.writeLog(context,"OnGeofenceReceiver", info,"info");
	}
}
