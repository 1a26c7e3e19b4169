package org.dordara.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.dordara.EventBus;
import org.dordara.StateStore;
import org.dordara.SurveyFiles;
import org.dordara.service.Background;
import org.dordara.trip.LocationFix;
import org.dordara.ui.SurveyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SurveyNotificationTest {

    @Test
    public void fixAtNewPlaceShowsTripSurveyOnlyOnce() throws Exception {
        Context context = Background.reset();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A place the app has not seen before.
        Location here = new Location("gps");
        here.setLatitude(43.6629);
        here.setLongitude(-79.3957);
        here.setTime(System.currentTimeMillis());
        // The fix goes both to the platform's location manager and onto the app's bus.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        EventBus.post(new LocationFix(here, "gps"));

        // A fix at a place not seen before posts notification 1, which opens the survey.
        context.sendBroadcast(new Intent("edu.uoft.logaday.MYLOCATION_FIXED"));
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Trip Survey", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent survey = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
        // The survey layout is read from the surveys directory under the app's files.
        assertTrue(survey.getStringArrayExtra(SurveyFiles.surveyFilePathsKey)[0].endsWith("/surveys/res/layout/activity.xml"));

        // the place is known now
        manager.cancelAll();
        context.sendBroadcast(new Intent("edu.uoft.logaday.MYLOCATION_FIXED"));
        ShadowLooper.idleMainLooper();
        // The earlier notification was cancelled, so any notification here would have been posted
        // by this second broadcast.
        assertNull(shadowOf(manager).getNotification(1));

        // A trip to another new place, the first notification untapped: the survey is the trip's.
        context.sendBroadcast(new Intent("edu.uoft.logaday.MYLOCATION_CHANGING"));
        ShadowLooper.idleMainLooper();
        // CHANGING has just started a trip; this is its id.
        long tripId = StateStore.getCurrentTripId();
        Location there = new Location(here);
        // 0.0271 degrees north of the first place, about 3 km away.
        there.setLatitude(43.6900);
        EventBus.post(new LocationFix(there, "gps"));
        context.sendBroadcast(new Intent("edu.uoft.logaday.MYLOCATION_FIXED"));
        ShadowLooper.idleMainLooper();
        // Notification 1 is posted again and now links the survey to the trip row.
        survey = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("trip", survey.getStringExtra("foreign_table"));
        assertEquals(tripId, survey.getLongExtra("foreign_id", -1));
    }
}
