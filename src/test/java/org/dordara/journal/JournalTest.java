package org.dordara.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.dordara.EventBus;
import org.dordara.StateStore;
import org.dordara.cache.LocationDatabase;
import org.dordara.cache.RoutesDatabaseHelper;
import org.dordara.net.cookie.PersistentCookieStore;
import org.dordara.service.Background;
import org.dordara.stats.RunningStats;
import org.dordara.trip.LocationFix;
import org.dordara.trip.StateCode;
import org.dordara.trip.TripPhase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.util.NumberUtils;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {
    private Context app;
    private final List<TripPhase> phases = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Background.reset gives the application with fresh state; registering collects every
        // TripPhase posted.
        app = Background.reset();
        EventBus.register(this);
    }

    @com.squareup.otto.Subscribe
    public void onTrip(TripPhase phase) {
        phases.add(phase);
    }

    private static Location location(double lat, double lng) {
        // Accuracy is 8 m; the reload test expects it back as from_accuracy.
        return Background.fix(lat, lng, 8, System.currentTimeMillis());
    }

    /** A fix as the monitor posts it; the platform keeps it as its last known location too. */
    private void fix(double lat, double lng) {
        Location location = location(lat, lng);
        Background.simulate(location);
        EventBus.post(new LocationFix(location, "test"));
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idling it makes sure the broadcast is handled
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor query(String sql, Object... args) {
        // rawQuery takes only strings, so each argument is converted.
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = String.valueOf(args[i]);
        }
        Cursor cursor = LocationDatabase.getInstance(app).getDatabase().rawQuery(sql, params);
        // Fails the test on an empty result and leaves the cursor on the first row.
        assertTrue(sql, cursor.moveToFirst());
        return cursor;
    }

    @Test
    public void leavingAndReachingAPlaceRecordsTripPlaceAndVisit() {
        fix(43.6629, -79.3957);
        // CHANGING after a fix starts a trip from that fix.
        broadcast("edu.uoft.logaday.MYLOCATION_CHANGING");
        long tripId = StateStore.getCurrentTripId();
        assertTrue(tripId > 0);

        fix(43.6532, -79.3832);
        // FIXED at the second point ends the trip there and records a place and a visit.
        broadcast("edu.uoft.logaday.MYLOCATION_FIXED");

        Cursor trip = query("select from_latitude, to_latitude, distance, end_time, to_place_id from trip where id = ?", tripId);
        assertEquals(43.6629, trip.getDouble(0), 1e-4);
        assertEquals(43.6532, trip.getDouble(1), 1e-4);
        // The points are about 1.1 km apart in latitude and 1.0 km in longitude, about 1.5 km in
        // all.
        assertTrue(trip.getDouble(2) > 1000);
        assertFalse(trip.isNull(3));
        Cursor place = query("select id, latitude from place");
        long placeId = place.getLong(0);
        assertEquals(43.6532, place.getDouble(1), 1e-4);
        assertEquals(placeId, trip.getLong(4));
        Cursor visit = query("select place_id, trip_id from visit");
        assertEquals(placeId, visit.getLong(0));
        assertEquals(tripId, visit.getLong(1));

        assertEquals(-1, StateStore.getCurrentTripId());
        assertEquals(placeId, StateStore.getCurrentPlaceId());
        // Exactly two phases are posted: the start and the end.
        assertEquals(2, phases.size());
        assertTrue(phases.get(0).isStarting());
        assertTrue(phases.get(1).isEnded());
    }

    @Test
    public void locationFixBecomesLocationRowAndLastLocation() {
        EventBus.post(new LocationFix(location(43.66, -79.39), "test"));

        LocationStore last = LocationDatabase.getInstance(app).getLastLocation();
        assertEquals(43.66, last.getLocation().getLatitude(), 1e-9);
        // The stored row's local id becomes the current location id.
        assertEquals(last.getLocalId(), StateStore.getCurrentLocationId());
        assertEquals(-79.39, StateStore.getLastLocation().getLongitude(), 1e-9);
        assertTrue(StateStore.hasLastLocation());
    }

    @Test
    public void aTripReloadedAfterARestartKeepsItsStartAndTheFixedIdsMoveOn() {
        fix(43.6629, -79.3957);
        broadcast("edu.uoft.logaday.MYLOCATION_FIXED");
        long home = StateStore.getCurrentPlaceId();
        long firstFixed = StateStore.getLongPref("last_fixed_location", -1);
        broadcast("edu.uoft.logaday.MYLOCATION_CHANGING");
        long tripId = StateStore.getCurrentTripId();
        // Without the in-memory trip, the next FIXED must reload it from the database, keeping the
        // start's accuracy and place.
        ReflectionHelpers.setStaticField(Trip.class, "activeTrip", null); // the process restarts

        fix(43.6532, -79.3832);
        broadcast("edu.uoft.logaday.MYLOCATION_FIXED");
        Cursor trip = query("select from_accuracy, from_place_id from trip where id = ?", tripId);
        assertEquals(8, trip.getFloat(0), 0);
        assertEquals(home, trip.getLong(1));
        // The second FIXED moves the fixed ids on, so the first one becomes the previous one.
        assertEquals(firstFixed, StateStore.getPrevFixedLocationId());
    }

    @Test
    public void surveyShownIsLogged() {
        // Logged with source surveyShowing, the file name as event and "info" as info.
        EventBus.post(new StateCode(1, "activity.xml"));

        Cursor row = query("select event, info, created from event_log where source = ?", "surveyShowing");
        assertEquals("activity.xml", row.getString(0));
        assertEquals("info", row.getString(1));
        assertFalse(row.isNull(2));
    }

    @Test
    public void nearestPlaceIsTheClosestWithinTheRadius() {
        RoutesDatabaseHelper places = new RoutesDatabaseHelper(app);
        Place far = new Place(-1L, "far", "home", new LatLng(43.6636, -79.39));   // about 400 m north
        Place near = new Place(-1L, "near", "work", new LatLng(43.6609, -79.39)); // about 100 m north
        places.insertPlace(far);
        places.insertPlace(near);
        // With no recorded location there is nothing to measure from, so no place is found.
        assertNull("no location yet", Place.findNearest(app, 250));

        LocationStore.recordLocation(app, location(43.66, -79.39));
        // Within 500 m both places qualify; the nearer one wins and becomes the current place.
        assertEquals(near.getId(), Place.findNearest(app, 500).getId());
        assertEquals(near.getId(), StateStore.getCurrentPlaceId());
        // At 50 m neither place is in range.
        assertNull(Place.findNearest(app, 50));
    }

    @Test
    public void currentIdsMoveOnAndKeepThePreviousOnes() {
        LocationStore.recordLocation(app, location(43.66, -79.39));
        long firstLocation = StateStore.getCurrentLocationId();
        assertTrue(Place.saveCurrentPlace(app));
        long firstPlace = StateStore.getCurrentPlaceId();

        LocationStore.recordLocation(app, location(43.70, -79.40));
        assertTrue(Place.saveCurrentPlace(app));

        // Each recorded location gets the next id, and the one before is kept as prev_location_id.
        assertEquals(firstLocation + 1, StateStore.getCurrentLocationId());
        assertEquals(firstLocation, StateStore.getLongPref("prev_location_id", -1));
        // saveCurrentPlace stores a new place at the latest location, 43.70, and the first place
        // becomes prev_place_id.
        assertEquals(43.70, query("select latitude from place where id = ?", StateStore.getCurrentPlaceId()).getDouble(0), 1e-9);
        assertEquals(firstPlace, StateStore.getLongPref("prev_place_id", -1));
    }

    @Test
    public void serialisedValuesComeBack() {
        Location surveyed = location(43.1234567, -79.7654321);
        // Both the coordinates and the time must survive the round trip.
        StateStore.setSurveyLocation(surveyed);
        Location back = StateStore.getSurveyLocation();
        assertEquals(surveyed.getLatitude(), back.getLatitude(), 0);
        assertEquals(surveyed.getTime(), back.getTime());

        PersistentCookieStore store = new PersistentCookieStore(app);
        URI uri = URI.create("http://server.example/login");
        // The value holds a ',' and must come back whole from a new store that reads the saved
        // cookies.
        store.add(uri, new HttpCookie("session", "a,b"));
        store.add(uri, new HttpCookie("remember", "yes"));
        List<HttpCookie> cookies = new PersistentCookieStore(app).getCookies();
        assertEquals(2, cookies.size());
        // Cookies come back in the order they were added.
        assertEquals("a,b", cookies.get(0).getValue());
    }

    @Test
    public void statisticsAndRounding() {
        RunningStats stats = new RunningStats(3);
        // With no values added, the upper bound is 0.
        assertEquals(0, stats.getUpperBound(), 0);
        for (double v : new double[] {2, 4, 4, 4, 5, 5, 7, 9}) {
            stats.add(v);
        }
        // The squared differences from 5 sum to 9+1+1+1+0+0+4+16 = 32; dividing by n − 1 = 7 gives
        // the variance.
        assertEquals(5, stats.getMean(), 1e-12);
        assertEquals(Math.sqrt(32 / 7.0), stats.getStandardDeviation(), 1e-12);
        // The lower bound is the mean minus 3 standard deviations, 3 being the constructor
        // argument.
        assertEquals(5 - 3 * Math.sqrt(32 / 7.0), stats.getLowerBound(), 1e-12);
        stats.reset();
        stats.add(1);
        assertEquals(1, stats.getMean(), 0);
        // A single value gives a deviation of 0, not a division by zero.
        assertEquals(0, stats.getStandardDeviation(), 0);

        // 43.6629871 rounded to 6 places is 43.662987, and 123.44f rounded to 1 place is 123.4f.
        assertEquals(43.662987, NumberUtils.roundDouble(43.6629871, 6), 1e-12);
        assertEquals(123.4f, NumberUtils.roundFloat(123.44f, 1), 0);
    }
}
