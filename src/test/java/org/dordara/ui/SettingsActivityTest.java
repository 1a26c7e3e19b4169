package org.dordara.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void gpsOnlyTickedOnTheScreenIsGpsOnlyMode() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(SettingsActivity.isGpsOnlyMode(settings));

        // Item 0 of the preference list is the GPS-only option. One click ticks it, and
        // isGpsOnlyMode reads the saved value.
        ListView list = settings.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertTrue(SettingsActivity.isGpsOnlyMode(settings));
    }
}
