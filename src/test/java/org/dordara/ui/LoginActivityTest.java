package org.dordara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;

import java.util.concurrent.Callable;

import org.dordara.Config;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * USERS maps a name to {password, e-mail}. "taken" exists before every test, so registering
     * can clash on the name and logging in has a valid account.
     */
    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        StandInServer.USERS.put("taken", new String[] { "secret1", "taken@mail.example" });
    }

    private static LoginActivity start(String mode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mode != null) {
            intent.setData(Uri.parse("edu.uoft.logaday://" + mode));
        }
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void fill(LoginActivity a, String user, String password, String confirm) {
        a.userNameField.setText(user);
        a.passwordField.setText(password);
        a.confirmPasswordField.setText(confirm);
    }

    /**
     * Polls for up to 15 s and idles the main looper each turn, so results posted from background
     * work get handled. The last idle flushes whatever the final check's work posted.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static Intent nextActivity(LoginActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void registerCreatesTheUserAndTurnsToLogin() throws Exception {
        final LoginActivity a = start("register");
        fill(a, "newbie", "pass1234", "pass1234");
        a.shuttleCodeField.setText("ab12");
        a.consentCheckBox.performClick();
        // The GO action on the last field submits the form just as the button does.
        a.shuttleCodeField.onEditorAction(EditorInfo.IME_ACTION_GO);

        await(() -> StandInServer.USERS.containsKey("newbie") && a.isLoginMode());
        assertEquals("pass1234", StandInServer.USERS.get("newbie")[0]);
        // After registering, the button shows the login label, the name is kept and the password
        // is cleared.
        assertEquals(a.getString(edu.uoft.logaday.R.string.login), a.registerButton.getText().toString());
        assertEquals("newbie", Config.getUsername());
        assertEquals("", a.passwordField.getText().toString());
        // The code entered as "ab12" is stored upper-cased.
        assertEquals("AB12", Config.getStore().getString("project_code", ""));
    }

    @Test
    public void registerRules() throws Exception {
        final LoginActivity a = start("register");
        // consent gates the button
        assertFalse(a.registerButton.isEnabled());
        a.consentCheckBox.performClick();
        assertTrue(a.registerButton.isEnabled());
        a.consentCheckBox.performClick();
        assertFalse(a.registerButton.isEnabled());
        a.consentCheckBox.performClick();

        // a taken name and mismatched passwords fail with their messages, nothing is registered
        fill(a, "taken", "pass1234", "pass9999");
        a.registerButton.performClick();
        // The name clash and the password mismatch are both reported after one click.
        await(() -> a.userNameField.getError() != null && a.confirmPasswordField.getError() != null);
        assertEquals("Username is not available, please try a different one", a.userNameField.getError().toString());
        assertEquals("Password does not match", a.confirmPasswordField.getError().toString());
        // The existing user's password is untouched.
        assertEquals("secret1", StandInServer.USERS.get("taken")[0]);
        assertTrue(a.isRegisterMode());
    }

    @Test
    public void loginSavesThePasswordOpensTheMapAndLogsInNextTime() throws Exception {
        Config.setUsername("taken");
        final LoginActivity a = start(null);
        assertTrue(a.isLoginMode());

        a.passwordField.setText("wrong");
        a.registerButton.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Login failed, please check your username and password", ShadowToast.getTextOfLatestToast());
        assertFalse(Config.isLogged());
        // A failed login opens no other screen.
        assertNull(nextActivity(a));

        a.passwordField.setText("secret1");
        a.registerButton.performClick();
        await(() -> a.isFinishing());
        assertEquals(MapActivity.class.getName(), nextActivity(a).getComponent().getClassName());
        assertTrue(Config.isLogged());
        // The stored preference differs from the plain password, yet Config.getPassword returns
        // the plain one. The password is kept in a transformed form.
        assertNotEquals("secret1", Config.getStore().getString("password", ""));
        assertEquals("secret1", Config.getPassword());

        // the next start logs in again with the saved password
        Config.setLogged(false);
        // Clearing REQUESTS lets the check below see only the login made by the second start.
        StandInServer.REQUESTS.clear();
        final LoginActivity b = start(null);
        await(() -> b.isFinishing());
        assertEquals(MapActivity.class.getName(), nextActivity(b).getComponent().getClassName());
        assertTrue(StandInServer.REQUESTS.stream().anyMatch(r -> r.startsWith("/login/taken/")));
    }
}
