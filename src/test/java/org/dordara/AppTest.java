package org.dordara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import edu.uoft.logaday.R;

import org.dordara.ui.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsFromTheManifestAndShowsTheRegisterForm() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), App.getContext());

        // The activity comes from the manifest's launcher entry, so the test follows whatever the
        // manifest names.
        Intent launch = App.getContext().getPackageManager()
                .getLaunchIntentForPackage(App.getContext().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        // The launcher opens in register mode, shown by the title, the confirm-password field, the
        // consent box and the button text.
        assertTrue(activity instanceof LoginActivity);
        assertEquals(activity.getString(R.string.register), activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtConfirmPassword).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chkConsent).getVisibility());
        assertEquals(activity.getString(R.string.register),
                ((Button) activity.findViewById(R.id.btnRegister)).getText().toString());

        // Config and StateStore values must read back as written.
        Config.setUsername("alice");
        assertEquals("alice", Config.getUsername());
        StateStore.setCurrentTripId(7);
        assertEquals(7, StateStore.getCurrentTripId());
    }
}
