package org.dordara.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

import edu.uoft.logaday.R;
import org.dordara.Config;
import org.dordara.adapter.TripAdapter;
import org.dordara.cache.RoutesDatabaseHelper;
import org.dordara.journal.DirectionsLoader;
import org.dordara.service.Background;
import org.dordara.ui.GenericFragmentActivity;
import org.dordara.ui.HistoryActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * Drives the history activity's trips page over two trips inserted straight into the trip table.
 */
@RunWith(RobolectricTestRunner.class)
public class TripHistoryTest {
    private HistoryActivity activity;

    /**
     * Inserts one trip row; created is used for both the start time and the creation time. The
     * fixed values show in each row as 1234.9 m to "1234m" (cut, not rounded), 25 to "25min" and
     * 0.125 to litres with four decimals.
     */
    private static void trip(SQLiteDatabase db, String created, double fromLat, double toLat) {
        ContentValues values = new ContentValues();
        values.put("distance", 1234.9);
        values.put("duration", 25);
        values.put("fuel_consumption", 0.125);
        values.put("start_time", created);
        values.put("from_latitude", fromLat);
        values.put("from_longitude", -79.39);
        values.put("to_latitude", toLat);
        values.put("to_longitude", -79.38);
        values.put("created_at", created);
        db.insert("trip", null, values);
    }

    @Before
    public void setUp() throws Exception {
        // Started before the activity so the route lookups it starts can be answered.
        StandInServer.start();
        SQLiteDatabase db = new RoutesDatabaseHelper(Background.reset()).getWritableDatabase();
        trip(db, "2024-05-01 08:30:00", 43.66, 43.70);
        // This later trip is expected as row 0, so the list runs newest first.
        trip(db, "2024-05-02 17:10:00", 43.64, 43.62);
        db.close();
        Config.setUsername("sampleuser1");
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
    }

    @Test
    public void tripsShowWithTheirRoutes() throws Exception {
        c map = ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.trip_history_map)).b();
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        TripAdapter adapter = (TripAdapter) list.getAdapter();
        assertEquals(2, adapter.getCount());
        // Routes load in the background; rows are read only once both trips have one.
        Background.await(() -> adapter.getTrip(0).getRoute() != null && adapter.getTrip(1).getRoute() != null);

        android.view.View row = adapter.getView(0, null, list);
        assertEquals("1234m", text(row, R.id.trip_distance));
        assertEquals("25min", text(row, R.id.trip_duration));
        // String.format uses the default locale, so the expected decimal separator follows it too.
        assertEquals(String.format("%.4fL", 0.125), text(row, R.id.trip_fuel_consumption));
        assertEquals("2024-05-02 17:10:00", text(row, R.id.trip_start_time));
        assertEquals("OK", text(row, R.id.trip_route_status));
        assertEquals(adapter.getTrip(0).getRoute().getCopyright(), text(row, R.id.trip_summary));
        TripAdapter unrouted = new TripAdapter();
        unrouted.setTrips(Arrays.asList(new DirectionsLoader(10, 1, 0, "2024-05-03 09:00:00", -79.39, 43.6, -79.38, 43.7)));
        assertEquals("", text(unrouted.getView(0, row, list), R.id.trip_summary));

        // Row 0 (the later trip) draws one polyline from its from latitude 43.64 to its to
        // latitude 43.62.
        list.performItemClick(null, 0, 0);
        assertEquals(1, map.getPolylines().size());
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        assertEquals(43.64, points.get(0).latitude, 1e-5);
        assertEquals(43.62, points.get(points.size() - 1).latitude, 1e-5);
        assertEquals(adapter.getTrip(0).getRoute().getSummary(),
                ((TextView) activity.findViewById(R.id.main_summary)).getText().toString());

        // A long press on row 1 adds its route beside the selected one; a second long press takes
        // it off again.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(2, map.getPolylines().size());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(1, map.getPolylines().size());
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addItemOnTripsTabOpensAddTripScreenAndTabsSelectPages() {
        // On the trips tab the add item opens GenericFragmentActivity; its intent is replayed to
        // build that screen.
        shadowOf(activity).clickMenuItem(R.id.item_add_to_history);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenericFragmentActivity.class.getName(), intent.getComponent().getClassName());
        GenericFragmentActivity screen = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().get();
        assertEquals("Summary of add trip", ((TextView) screen.findViewById(R.id.add_trip_summary)).getText().toString());
        assertNotNull(screen.getSupportFragmentManager().findFragmentById(R.id.add_trip_map));

        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("places");
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
