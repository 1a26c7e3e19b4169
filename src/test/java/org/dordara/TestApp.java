package org.dordara;

import java.lang.reflect.Method;

import org.dordara.service.Background;
import org.robolectric.TestLifecycleApplication;

/**
 * The app as Robolectric runs it in the tests (it picks "Test" + the manifest's application).
 * App.onCreate starts a chain of background tasks (start-up checks, device and GCM registration)
 * on the AsyncTask executor; one still writing preferences while Robolectric resets them between
 * tests waits for ever and holds the executor for every later test. So each test ends only once
 * that executor is idle.
 */
public class TestApp extends App implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Rethrown as an AssertionError so the test that left work running fails, instead of a
        // later test hanging.
        try {
            Background.awaitStartup();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
