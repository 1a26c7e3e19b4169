package org.dordara.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.JsonWriter;

import java.io.StringWriter;

import org.dordara.EventBus;
import org.dordara.cache.LocationDatabase;
import org.dordara.database.SchemaUtils;
import org.dordara.database.TableExporter;
import org.dordara.journal.EventLogger;
import org.dordara.trip.LocationFix;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataSyncServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        app = Background.reset();
        // On Wi-Fi, since the sync alarm starts nothing without it.
        Background.setWifi("home", "00:11:22:33:44:55");
    }

    /**
     * Clears earlier start requests, fires the alarm, then runs the started service until it stops
     * itself.
     */
    private void syncAlarm() throws Exception {
        shadowOf(app).clearStartedServices();
        Background.fireAlarm("DataSync");
        Background.run(DataSyncService.class, Background.started(DataSyncService.class));
    }

    @Test
    public void newRowsReachTheServerAndSentRowsOfCleanedTablesAreGone() throws Exception {
        EventLogger.writeLog(app, "SyncTest", "first-event", "info");
        // The fix reaches the location table through the bus.
        EventBus.post(new LocationFix(Background.fix(43.64, -79.38, 10, System.currentTimeMillis()), "test"));
        syncAlarm();
        assertEquals(1, StandInServer.SYNCS.size());
        assertTrue(StandInServer.SYNCS.get(0).contains("first-event"));
        assertTrue(StandInServer.SYNCS.get(0).contains("43.64"));
        // event_log is one of the tables to clean; location is not.
        assertEquals(0, Background.count("event_log", "event = ?", "first-event"));
        assertEquals(1, Background.count("location", "latitude = ?", "43.64"));

        // The next sync sends only the rows added since.
        EventLogger.writeLog(app, "SyncTest", "second-event", "info");
        syncAlarm();
        // One upload per sync.
        assertEquals(2, StandInServer.SYNCS.size());
        assertTrue(StandInServer.SYNCS.get(1).contains("second-event"));
        // Location rows sent earlier are not sent again.
        assertFalse(StandInServer.SYNCS.get(1).contains("43.64"));
    }

    @Test
    public void fieldListMarksNullableColumns() throws Exception {
        // Gives the table a row to export.
        EventLogger.writeLog(app, "SyncTest", "an-event", "info");
        TableExporter exporter = SchemaUtils.createExporter(app);
        StringWriter out = new StringWriter();
        JsonWriter writer = exporter.beginExport(out);
        exporter.writeTable("event_log", 0, LocationDatabase.getInstance(app).getDatabase(), writer, false, 0);
        exporter.endExport(writer);
        // event_log declares no NOT NULL column
        assertTrue(out.toString(), out.toString().contains("\"name\":\"source\",\"type\":\"TEXT\",\"null\":true"));
    }
}
