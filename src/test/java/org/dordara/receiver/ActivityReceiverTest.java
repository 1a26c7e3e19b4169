package org.dordara.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;

import org.dordara.service.Background;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityReceiverTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Background.reset();
    }

    private int logged(String activity) {
        return Background.count("event_log", "source = 'ActivityReceiver' and event = ?", activity);
    }

    @Test
    public void recognisedActivityIsLogged() {
        app.sendBroadcast(new Intent(app, ActivityReceiver.class).putExtra(ActivityRecognitionResult.EXTRA_TYPE, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, logged("CAR"));
    }

    @Test
    public void unlistedCodesAreUnknownAndIntentsWithoutAResultIgnored() {
        app.sendBroadcast(new Intent(app, ActivityReceiver.class).putExtra(ActivityRecognitionResult.EXTRA_TYPE, 4));
        app.sendBroadcast(new Intent(app, ActivityReceiver.class));
        ShadowLooper.idleMainLooper();
        assertEquals(1, logged("UNKNOWN"));
        assertEquals(1, Background.count("event_log", "source = 'ActivityReceiver'"));
    }
}
