/*
 * Takes the Location carried in the broadcast's extra and posts it on the EventBus as a
 * LocationFix tagged with this class name. AppEventSubscriber.locationChanged then stores and
 * records it. Broadcasts without that extra are ignored.
 */
package org.dordara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import org.dordara.EventBus;
import org.dordara.trip.LocationFix;

public class LocationChangedReceiver extends BroadcastReceiver {

    private static final String TAG = LocationChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("com.google.android.location.LOCATION")) {
            Location loc = (Location) intent.getExtras().get("com.google.android.location.LOCATION");
            EventBus.post(new LocationFix(loc,TAG));
        }
    }
}
