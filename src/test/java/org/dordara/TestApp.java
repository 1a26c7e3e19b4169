package org.dordara;

import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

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
        try {
            Object executor = AsyncTask.SERIAL_EXECUTOR;
            Field tasks = executor.getClass().getDeclaredField("mTasks");
            Field active = executor.getClass().getDeclaredField("mActive");
            tasks.setAccessible(true);
            active.setAccessible(true);
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                synchronized (executor) {
                    if (((Collection<?>) tasks.get(executor)).isEmpty() && active.get(executor) == null) {
                        return;
                    }
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
