package org.dordara.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dordara.Config;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Background.reset();
    }

    /**
     * Sorted so the comparison does not depend on the order in which alarms were set.
     */
    private static List<String> scheduled() {
        List<String> actions = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : Background.alarms().getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        Collections.sort(actions);
        return actions;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appStartSchedulesTheAlarmsAndEachStartsItsTarget() {
        // Starting the app sets these three alarms; the OBD alarm is absent by default.
        assertEquals(Arrays.asList("DataSync", "MonitorService", "SurveyService"), scheduled());

        // The sync alarm starts its service only on Wi-Fi.
        Background.setWifi("home", "00:11:22:33:44:55");
        // Cleared so that started() sees only the requests made by these alarms.
        shadowOf(app).clearStartedServices();
        Background.fireAlarm("MonitorService");
        // The monitor alarm starts LocationChangeService with the START command.
        assertEquals("START", Background.started(LocationChangeService.class).getStringExtra("edu.uoft.const.command"));
        Background.fireAlarm("DataSync");
        assertNotNull(Background.started(DataSyncService.class));
        Background.fireAlarm("SurveyService");
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(titles.contains("Morning Survey"));
    }

    @Test
    public void batteryAndBootEventsCancelAndSetTheAlarms() {
        // A low battery cancels every alarm, and an okay battery sets them again.
        broadcast(Intent.ACTION_BATTERY_LOW);
        assertEquals(Collections.emptyList(), scheduled());
        broadcast(Intent.ACTION_BATTERY_OKAY);
        assertEquals(Arrays.asList("DataSync", "MonitorService", "SurveyService"), scheduled());
        // Cancelled again so that the later list comes only from the boot event.
        broadcast(Intent.ACTION_BATTERY_LOW);
        // The OBD alarm is set only when the config asks to connect automatically.
        Config.getStore().putBoolean("connect_automatically", true);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(Arrays.asList("DataSync", "MonitorService", "OBDService", "SurveyService"), scheduled());

        shadowOf(app).clearStartedServices();
        Background.fireAlarm("OBDService");
        // The class is compared by name.
        assertEquals("org.dordara.service.obd.ObdScanService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Off Wi-Fi the sync alarm starts nothing.
        Background.fireAlarm("DataSync");
        assertNull(Background.started(DataSyncService.class));
    }
}
