package org.dordara.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;

import java.util.Arrays;
import java.util.Set;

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

    /**
     * Counts the rows ActivityReceiver logged under this activity name.
     */
    private int logged(String activity) {
        return Background.count("event_log", "source = 'ActivityReceiver' and event = ?", activity);
    }

    @Test
    public void recognisedActivityIsLoggedAndItsSensorSamplingLeavesNoThread() throws Exception {
        // Taken before the broadcast, so only threads it started are checked.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Activity type 0 is logged as CAR.
        app.sendBroadcast(new Intent(app, ActivityReceiver.class).putExtra(ActivityRecognitionResult.EXTRA_TYPE, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, logged("CAR"));
        // No executor of the six samplings waits for more work, and their handler threads end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "pool-" is the default thread name from Executors; a worker parked in
            // LinkedBlockingQueue.take is idle and still waiting for tasks.
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                assertFalse(Arrays.toString(thread.getStackTrace()).contains("LinkedBlockingQueue.take"));
            }
        }
        // Handler threads end asynchronously, so this polls for up to 20 s.
        Background.await(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().equals("SensorHandlerThread")) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void unlistedCodesAreUnknownAndIntentsWithoutAResultIgnored() {
        // Type 4 is logged as UNKNOWN. The intent without a result logs nothing, so only one row
        // is written.
        app.sendBroadcast(new Intent(app, ActivityReceiver.class).putExtra(ActivityRecognitionResult.EXTRA_TYPE, 4));
        app.sendBroadcast(new Intent(app, ActivityReceiver.class));
        ShadowLooper.idleMainLooper();
        assertEquals(1, logged("UNKNOWN"));
        assertEquals(1, Background.count("event_log", "source = 'ActivityReceiver'"));
    }
}
