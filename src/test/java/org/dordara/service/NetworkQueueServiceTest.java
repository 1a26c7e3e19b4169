package org.dordara.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.util.WifiUtils;
import org.dordara.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkQueueServiceTest {

    /**
     * Clearing first makes getNextStartedService return the intent this call started. That intent
     * is then handled synchronously, so each call is one full pass of the queue service.
     */
    private static void queue(Application app, String url) {
        shadowOf(app).clearStartedServices();
        ServiceLauncher.queueRequest(app, url, true);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(NetworkQueueService.class, intent).create().handleIntent();
    }

    private static List<String> queued() {
        List<String> sent = new ArrayList<String>();
        // REQUESTS is copied before the loop because the server records requests on its own
        // threads.
        for (String r : new ArrayList<String>(StandInServer.REQUESTS)) {
            if (r.startsWith("/db/add/Queue/")) {
                sent.add(r);
            }
        }
        return sent;
    }

    @Test
    public void requestsMadeOfflineAreSentInOrderOnceConnected() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WifiUtils keeps the manager of the first context it saw
        Field cached = WifiUtils.class.getDeclaredField("connectivityManager");
        cached.setAccessible(true);
        // The field is static, so the target object is null. It must point at the manager whose
        // network state the test changes.
        cached.set(null, cm);

        // With no active network the first three requests are only queued.
        shadowOf(cm).setActiveNetworkInfo(null);
        queue(app, "/db/add/Queue/n/1");
        queue(app, "/db/add/Queue/n/2");
        queue(app, "/db/add/Queue/n/3");
        assertEquals(0, queued().size());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The first request made online sends the held ones ahead of itself, so the order stays 1
        // to 4.
        queue(app, "/db/add/Queue/n/4");
        List<String> sent = queued();
        assertEquals(4, sent.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("/db/add/Queue/n/" + (i + 1), sent.get(i));
        }

        // the queue is emptied once sent
        queue(app, "/db/add/Queue/n/5");
        assertEquals(5, queued().size());

        // a queued request that fails to send stays queued
        shadowOf(cm).setActiveNetworkInfo(null);
        queue(app, "/db/add/Queue/n/6");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // An unreachable host makes the send attempted for n/7 fail. Removing the key restores the
        // default host for n/8.
        Config.getStore().putString("host", "unreachable.example");
        queue(app, "/db/add/Queue/n/7");
        Config.getStore().getPrefs().edit().remove("host").commit();
        queue(app, "/db/add/Queue/n/8");
        sent = queued();
        // Positions 5 and 6 show that n/6 was kept through the failed attempt and went out before
        // n/8.
        assertEquals("/db/add/Queue/n/6", sent.get(5));
        assertEquals("/db/add/Queue/n/8", sent.get(6));
    }
}
