package org.dordara.web.nextbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.ZonedDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PredictionLookupTest {

    /** Seconds to the next departure of a route running all day every headway minutes from 0:00. */
    private static long nextDeparture(int headwayMinutes) {
        // Example: with a 10 minute headway at 08:03:20, 29,000,000 ms since midnight leave
        // 200,000 ms into the headway, giving 400 s. Exactly at a departure this gives the full
        // headway, not 0.
        ZonedDateTime now = ZonedDateTime.now();
        long sinceMidnight = now.toInstant().toEpochMilli()
                - now.toLocalDate().atStartOfDay(now.getZone()).toInstant().toEpochMilli();
        long headway = headwayMinutes * 60000L;
        return (headway - sinceMidnight % headway) / 1000;
    }

    /** Within 2 s of the next departure, modulo the headway: a call at a departure may see either bus. */
    private static void assertNextDeparture(int headwayMinutes, long seconds) {
        // Adding 2 before floorMod turns "within 2 s either side" into 0 to 4 and wraps whole
        // headways: expected 600 against 0 returned gives floorMod(-598, 600) = 2.
        long off = Math.floorMod(seconds - nextDeparture(headwayMinutes) + 2, headwayMinutes * 60L);
        assertTrue(seconds + " s", off <= 4);
    }

    @Test
    public void arrivalSecondsFromTheFeed() {
        StandInServer.start();
        // stop 8763 has one route (a single group, every 10 minutes); 14229 two (an array, the first every 6)
        assertNextDeparture(10, PredictionLookup.getArrivalSeconds(8763));
        assertNextDeparture(6, PredictionLookup.getArrivalSeconds(14229));
        // A stop the feed does not have gives -1.
        assertEquals(-1, PredictionLookup.getArrivalSeconds(999999));
    }
}
