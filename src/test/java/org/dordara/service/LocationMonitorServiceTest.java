package org.dordara.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.dordara.StateStore;
import org.dordara.receiver.LocationChangedReceiver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts from Background.reset(); the application it returns is the context every intent
 * below is built against.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationMonitorServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Background.reset();
    }

    /**
     * The service takes its command from this extra; the tests send START, STOP and UPDATE.
     */
    private Intent command(String command) {
        return new Intent(app, LocationMonitorService.class).putExtra("edu.uoft.const.command", command);
    }

    /**
     * The query compares latitude as text, so each fix in a test uses its own latitude and counts
     * only its own row.
     */
    private static int rowsAt(String latitude) {
        return Background.count("location", "latitude = ?", latitude);
    }

    @Test
    public void startLogsFixesStopEndsItAndUpdateAsksForOneFix() throws Exception {
        long now = System.currentTimeMillis();
        ServiceController<LocationMonitorService> monitor =
                Robolectric.buildService(LocationMonitorService.class, command("START")).create().startCommand(0, 1);
        // Idling runs the work the start posted before logging state is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(StateStore.isLocationLogging());
        Background.simulate(Background.fix(43.65, -79.38, 10, now));
        Background.await(() -> rowsAt("43.65") == 1);
        assertEquals(43.65, StateStore.getLastLocation().getLatitude(), 1e-9);

        // STOP reuses the running service with a new start id. The service must stop itself, and a
        // fix that comes after it must add no row.
        monitor.withIntent(command("STOP")).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertFalse(StateStore.isLocationLogging());
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
        Background.simulate(Background.fix(43.66, -79.38, 10, now + 1000));
        ShadowLooper.idleMainLooper();
        // Nothing should arrive, so the test idles once and checks instead of waiting.
        assertEquals(0, rowsAt("43.66"));

        // UPDATE runs on a fresh service. It logs exactly one fix and broadcasts explicitly to
        // LocationChangedReceiver.
        Robolectric.buildService(LocationMonitorService.class, command("UPDATE")).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        Background.simulate(Background.fix(43.67, -79.38, 10, now + 2000));
        Background.await(() -> rowsAt("43.67") == 1);
        boolean toReceiver = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Implicit broadcasts have no component, hence the null check before comparing class
            // names.
            toReceiver |= intent.getComponent() != null
                    && LocationChangedReceiver.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(toReceiver);
        // One fix only.
        Background.simulate(Background.fix(43.68, -79.38, 10, now + 3000));
        ShadowLooper.idleMainLooper();
        assertEquals(0, rowsAt("43.68"));
    }

    @Test
    public void loggingResumesAfterAStickyRestartAndAfterTheClientReconnects() throws Exception {
        long now = System.currentTimeMillis();
        // The flag is set before the service exists, as it would be when the system restarts a
        // sticky service with a null intent.
        StateStore.setLocationLogging(true);
        LocationMonitorService monitor = Robolectric.buildService(LocationMonitorService.class).create().get();
        monitor.onStartCommand(null, 0, 1); // restarted sticky while the client is connecting
        ShadowLooper.idleMainLooper();
        Background.simulate(Background.fix(43.71, -79.38, 10, now));
        Background.await(() -> rowsAt("43.71") == 1);

        ((com.google.android.gms.location.g) ReflectionHelpers.getStaticField(LocationMonitorService.class,
                "locationClient")).c();
        monitor.a(); // the client reports the lost connection and connects again
        ShadowLooper.idleMainLooper();
        Background.simulate(Background.fix(43.72, -79.38, 10, now + 60000));
        Background.await(() -> rowsAt("43.72") == 1);
    }
}
