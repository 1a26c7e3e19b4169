package org.dordara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.g;

import org.dordara.EventBus;
import org.dordara.StateStore;
import org.dordara.receiver.OnGeofenceReceiver;
import org.dordara.service.Background;
import org.dordara.trip.LocationFix;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Checks geofences added and removed on the location broadcasts, and the logging of geofence
 * transitions.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceStarterTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Background.reset();
    }

    /**
     * Receivers run on the main looper, so it is idled before any assertion.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fixedPlaceAddsAGeofenceMovingRemovesItAndTransitionsAreLogged() {
        // Before any fix, entering adds no geofence.
        GeofenceStarter.addAtCurrentPlace(app);
        ShadowLooper.idleMainLooper();
        // g keeps geofences in a static map shared by every client instance.
        assertFalse(g.activeGeofences().containsKey("place-" + StateStore.getCurrentPlaceId()));

        Location place = Background.fix(43.6600, -79.3900, 10, System.currentTimeMillis());
        Background.simulate(place);
        EventBus.post(new LocationFix(place, "test"));
        // Sent after the new location is posted, so a geofence is added around it under "place-"
        // and the current place id.
        broadcast(new Intent("edu.uoft.logaday.MYLOCATION_FIXED"));
        String id = "place-" + StateStore.getCurrentPlaceId();
        assertTrue(g.activeGeofences().containsKey(id));

        // The changing broadcast removes that same geofence.
        broadcast(new Intent("edu.uoft.logaday.MYLOCATION_CHANGING"));
        assertFalse(g.activeGeofences().containsKey(id));

        // Transition 2 is exit; exactly one event_log row from OnGeofenceReceiver is expected.
        broadcast(new Intent(app, OnGeofenceReceiver.class).putExtra(g.EXTRA_TRANSITION, 2));
        assertEquals(1, Background.count("event_log", "source = 'OnGeofenceReceiver' and event = ?", "Transition: Exit"));
    }
}
