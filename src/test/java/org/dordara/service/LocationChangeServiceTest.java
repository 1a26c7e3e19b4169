package org.dordara.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dordara.EventBus;
import org.dordara.StateStore;
import org.dordara.trip.LocationFix;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationChangeServiceTest {
    private static final String CHANGING = "edu.uoft.logaday.MYLOCATION_CHANGING";
    private static final String FIXED = "edu.uoft.logaday.MYLOCATION_FIXED";
    private Application app;
    /**
     * Fixed once per test, so every fix time is given relative to it.
     */
    private long now;

    @Before
    public void setUp() throws Exception {
        app = Background.reset();
        now = System.currentTimeMillis();
        // A scan with results broadcasts them, which ends the service's wait for the scan.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(new ScanResult()));
    }

    /** The device has been fixed at a place. */
    private void fixedAtAPlace() {
        // A fix a minute old, 10 m accurate.
        Location place = Background.fix(43.6600, -79.3900, 10, now - 60000);
        Background.simulate(place);
        EventBus.post(new LocationFix(place, "test"));
        app.sendBroadcast(new Intent(FIXED));
        ShadowLooper.idleMainLooper();
    }

    /** The monitor alarm fires with this fix the platform's newest; returns the broadcasts sent. */
    private List<String> check(Location fix) throws Exception {
        Background.simulate(fix);
        // Cleared first, so only this check's CHANGING and FIXED broadcasts are returned.
        shadowOf(app).clearBroadcastIntents();
        Background.fireAlarm("MonitorService");
        Background.run(LocationChangeService.class, Background.started(LocationChangeService.class));
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (CHANGING.equals(intent.getAction()) || FIXED.equals(intent.getAction())) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    @Test
    public void leavingTheFixedPlaceStartsATripAndStayingEndsIt() throws Exception {
        fixedAtAPlace();
        // 0.01 degrees of latitude north, about 1.1 km from the place, well beyond its 250 m
        // radius.
        assertEquals(Collections.singletonList(CHANGING), check(Background.fix(43.6700, -79.3900, 10, now)));
        long tripId = StateStore.getCurrentTripId();
        assertTrue(tripId > 0);

        // About 11 m from the previous check: the device stayed.
        assertEquals(Collections.singletonList(FIXED), check(Background.fix(43.6701, -79.3900, 10, now + 1000)));
        assertFalse(StateStore.hasCurrentTrip());
        // The trip ends at the stopping fix, latitude 43.6701.
        assertEquals(1, Background.count("trip", "id = ? and to_latitude > 43.67", String.valueOf(tripId)));
        // The visit that ends the trip is linked to it.
        assertEquals(1, Background.count("visit", "trip_id = ?", String.valueOf(tripId)));
        // Each check's Wi-Fi scan lock is released once the check is over.
        assertEquals(0, shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
    }

    @Test
    public void onlyFreshAccurateFixesBeyondThePlaceRadiusCount() throws Exception {
        fixedAtAPlace();
        // Far away, but older than the recent-location age (15 min), or coarser than the accuracy limit.
        assertEquals(Collections.emptyList(), check(Background.fix(43.6700, -79.3900, 10, now - 16 * 60000)));
        // Accuracy of 20 km.
        assertEquals(Collections.emptyList(), check(Background.fix(43.6700, -79.3900, 20000, now)));
        // About 110 m away: within the place radius (250 m).
        assertEquals(Collections.emptyList(), check(Background.fix(43.6610, -79.3900, 10, now + 1000)));
        assertFalse(StateStore.hasCurrentTrip());

        // Once a trip is under way, a device that keeps moving is not fixed.
        assertEquals(Collections.singletonList(CHANGING), check(Background.fix(43.6700, -79.3900, 10, now + 2000)));
        // 1.1 km on from the trip's start, so the device is still moving and no FIXED is sent.
        assertEquals(Collections.emptyList(), check(Background.fix(43.6800, -79.3900, 10, now + 3000)));
        assertTrue(StateStore.hasCurrentTrip());
    }

    @Test
    public void theFirstTripStartsAtThePlaceTheChecksFoundBeforeIt() throws Exception {
        // A fresh install: no place was ever fixed; two checks at home, then a move of about 1.1 km.
        assertEquals(Collections.emptyList(), check(Background.fix(43.6600, -79.3900, 10, now - 2000)));
        assertEquals(Collections.emptyList(), check(Background.fix(43.6600, -79.3900, 10, now - 1000)));
        assertEquals(Collections.singletonList(CHANGING), check(Background.fix(43.6700, -79.3900, 10, now)));
        long tripId = StateStore.getCurrentTripId();
        assertEquals(Collections.singletonList(FIXED), check(Background.fix(43.6701, -79.3900, 10, now + 1000)));
        // From the earlier checks' point, 0.01 degrees north, which is about 1112 m.
        assertEquals(1, Background.count("trip", "id = ? and abs(from_latitude - 43.66) < 1e-6"
                + " and abs(from_longitude + 79.39) < 1e-6 and distance between 1100 and 1150", String.valueOf(tripId)));
    }
}
