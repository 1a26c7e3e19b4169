package org.dordara.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Map;

import org.dordara.service.Background;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityEventTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Background.reset();
        // The throttle's last time outlives the application of an earlier test.
        times().clear();
    }

    /**
     * Static map from action to the time, in ms, that the action last passed the throttle.
     */
    private static Map<String, Long> times() {
        return ReflectionHelpers.getStaticField(OnEventReceiver.class, "lastConnectivityTimes");
    }

    private void connect(String bssid) {
        Background.setWifi("home", bssid);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wifiConnectionGivesOneLandmarkAndEventWithin20Seconds() {
        // The map was cleared, so this first event passes the throttle.
        connect("00:11:22:33:44:01");
        assertEquals(1, Background.count("landmark", "type = 'WIFI' and key = ?", "00:11:22:33:44:01"));
        assertEquals(1, Background.count("event_log", "event = ? and info = ?",
                ConnectivityManager.CONNECTIVITY_ACTION, "\"home\"-00:11:22:33:44:01"));

        // Within 20 s of the first connection: no landmark and no second event.
        connect("00:11:22:33:44:02");
        assertEquals(0, Background.count("landmark", "key = ?", "00:11:22:33:44:02"));
        assertEquals(1, Background.count("event_log", "event = ?", ConnectivityManager.CONNECTIVITY_ACTION));

        // The access point the throttle passed over is recorded by the next event after 20 s.
        times().put(ConnectivityManager.CONNECTIVITY_ACTION, System.currentTimeMillis() - 21000);
        connect("00:11:22:33:44:02");
        assertEquals(1, Background.count("landmark", "key = ?", "00:11:22:33:44:02"));
    }
}
