package org.dordara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.dordara.Config;
import org.dordara.service.Background;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.DeviceInfo;
import standin.server.StandInServer;

/**
 * Registers through the GCM client and checks the id reaches the server and is kept with the app
 * version.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmUtilsTest {

    @Test
    public void registrationIdIsSentAndStoredUnderTheAppVersion() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        Context context = RuntimeEnvironment.getApplication();
        GcmUtils gcm = GcmUtils.getInstance(context);

        gcm.register();
        // The registration runs on the AsyncTask executor, where a start-up registration may follow it.
        Background.awaitStartup();

        String id = gcm.getRegistrationId();
        // Ids from the GCM client here start with "gcm-".
        assertTrue(id.startsWith("gcm-"));
        List<Map<String, String>> rows = StandInServer.ROWS.get("GCM");
        // Compared with the newest GCM row.
        assertEquals(id, rows.get(rows.size() - 1).get("registration_id"));
        // The stored version is the device's version code; -1 would mean nothing was stored.
        assertEquals(DeviceInfo.getInstance(context).getVersionCode(), Config.getStore().getInt("gcm.app.version", -1));

        // an id stored under another app version is not used
        Config.getStore().putInt("gcm.app.version", 0);
        // A mismatched version gives an empty id, not null.
        assertEquals("", gcm.getRegistrationId());
    }
}
