package org.dordara.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.i;

import java.util.List;

import edu.uoft.logaday.R;
import org.dordara.cache.RoutesDatabaseHelper;
import org.dordara.journal.Place;
import org.dordara.service.Background;
import org.dordara.ui.HistoryActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Drives the history activity's places page with two stored places and a GPS last known location
 * set up here.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceHistoryTest {
    private HistoryActivity activity;
    private c map;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Application app = Background.reset();
        // The location is set before the activity is built; the map is expected to start centred
        // on its latitude 43.65, not on a place.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.65);
        fix.setLongitude(-79.38);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        RoutesDatabaseHelper db = new RoutesDatabaseHelper(app);
        db.insertPlace(new Place(-1L, "Home", "home", new LatLng(43.66, -79.39)));
        // A place with empty name and address is expected to be listed as "Unknown Place".
        db.insertPlace(new Place(-1L, "", "", new LatLng(43.70, -79.40)));
        // Built after the inserts so the list, the summary and the markers come from these two
        // rows.
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        map = ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.place_history_map)).b();
        list = (ListView) activity.findViewById(R.id.place_list);
    }

    /**
     * A fresh helper reads the database, not the adapter; the tests rely on rows coming back in
     * insertion order.
     */
    private List<Place> stored() {
        return new RoutesDatabaseHelper(activity).queryPlaces(null);
    }

    /**
     * Inflates a new row view for the position, so it shows the adapter's current data rather than
     * the row on screen.
     */
    private String rowText(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void storedPlacesShowAsRowsAndMarkersAtTheCurrentLocation() {
        assertEquals(43.65, map.b().a.latitude, 1e-9);
        assertEquals("2 Places", ((TextView) activity.findViewById(R.id.place_summary)).getText().toString());
        assertEquals("Home", rowText(0, R.id.place_name));
        assertEquals("Unknown Place", rowText(1, R.id.place_name));
        assertEquals(2, map.getMarkers().size());
        assertEquals("Home", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void longPressAndPickRenamesClassifiesOrDeletes() {
        // Item 4 of the long-press list is expected to rename the place to "Shopping" with address
        // "shopping"; item 10 deletes it.
        list.performItemClick(null, 1, 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // The dialog shows only after the main looper runs, so getLatestAlertDialog needs this
        // idle first.
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ShadowLooper.idleMainLooper();
        Place place = stored().get(1);
        assertEquals("Shopping", place.getName());
        assertEquals("shopping", place.getAddress());
        assertEquals("Shopping", rowText(1, R.id.place_name));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
        ShadowLooper.idleMainLooper();
        assertEquals(1, stored().size());
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void draggedMarkerMovesPlaceOnlyWhenConfirmed() {
        // Markers follow insertion order: 0 is Home, 1 the unnamed place.
        i home = map.getMarkers().get(0);
        i other = map.getMarkers().get(1);
        home.setPosition(new LatLng(43.5, -79.5));
        // Confirming keeps the dragged position (43.5); cancelling leaves the stored latitude at
        // 43.70.
        map.getDragListener().c(home);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        other.setPosition(new LatLng(44.0, -80.0));
        map.getDragListener().c(other);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(43.5, stored().get(0).getLatLng().latitude, 1e-9);
        assertEquals(43.70, stored().get(1).getLatLng().latitude, 1e-9);
    }

    /**
     * Opens the add dialog from the menu and returns it from PlaceHistoryFragment's child
     * fragments under tag "Dialog", or null. Pending transactions run first because a shown dialog
     * is committed later.
     */
    private AddPlaceDialogFragment openAddDialog() {
        shadowOf(activity).clickMenuItem(R.id.item_add_to_history);
        ShadowLooper.idleMainLooper();
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaceHistoryFragment) {
                f.getChildFragmentManager().executePendingTransactions();
                return (AddPlaceDialogFragment) f.getChildFragmentManager().findFragmentByTag("Dialog");
            }
        }
        return null;
    }

    @Test
    public void addPlaceAtMapCentre() {
        // Clicking row 1 first is expected to centre the map on the second place, so the new place
        // gets its latitude 43.70.
        list.performItemClick(null, 1, 1);
        openAddDialog().getView().findViewById(R.id.btnAddToMapCentre).performClick();
        assertEquals(3, stored().size());
        assertEquals(43.70, stored().get(2).getLatLng().latitude, 1e-9);
        assertEquals(3, map.getMarkers().size());
    }

    @Test
    public void addPlaceByPostalCode() throws Exception {
        StandInServer.start();
        AddPlaceDialogFragment dialog = openAddDialog();
        ((EditText) dialog.getView().findViewById(R.id.txtAddPlacePostal)).setText("m5s 1a1");
        ((Button) dialog.getView().findViewById(R.id.btnAddToPostalCode)).performClick();
        // The postal lookup finishes off the test thread, so the check polls the database.
        Background.await(() -> stored().size() == 3);
        assertEquals(43.6629, stored().get(2).getLatLng().latitude, 1e-9);
        assertEquals(-79.3957, stored().get(2).getLatLng().longitude, 1e-9);

        // For this second code the expected outcome is the network-error toast, with nothing
        // stored.
        dialog = openAddDialog();
        ((EditText) dialog.getView().findViewById(R.id.txtAddPlacePostal)).setText("A1A 1A1");
        ((Button) dialog.getView().findViewById(R.id.btnAddToPostalCode)).performClick();
        Background.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("NetworkError: connect to Internet and try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(3, stored().size());
    }
}
