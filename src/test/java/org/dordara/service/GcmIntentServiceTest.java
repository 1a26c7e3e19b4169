package org.dordara.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;

import org.dordara.Config;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private Application app;
    private File surveys;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        app = Background.reset();
        // The answer files below are named after this user.
        Config.setUsername("gcmuser");
        surveys = new File(app.getFilesDir(), "surveys");
        surveys.mkdirs();
    }

    /**
     * Writes a minimal answers file into the surveys directory.
     */
    private File answers(String name) throws Exception {
        File file = new File(surveys, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("<answers/>".getBytes("UTF-8"));
        }
        return file;
    }

    private void push(String command) throws Exception {
        // As a push arrives: a broadcast to the app's package that only holders of its C2D_MESSAGE receive.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("command", command), app.getPackageName() + ".permission.C2D_MESSAGE");
        ShadowLooper.idleMainLooper();
        // The broadcast started GcmIntentService; it is run until it stops itself.
        Background.run(GcmIntentService.class, Background.started(GcmIntentService.class));
    }

    @Test
    public void eachCommandRunsItsWork() throws Exception {
        File first = answers("gcmuser_1.xml");
        // disable uploads the pending answers as one message but keeps the file.
        push("disable");
        assertEquals(1, StandInServer.MESSAGES.size());
        assertEquals("gcmuser_1.xml", StandInServer.MESSAGES.get(0)[0]);
        assertTrue(first.exists());

        // enable sends a further message and deletes the file.
        push("enable");
        assertEquals(2, StandInServer.MESSAGES.size());
        assertFalse(first.exists());

        File second = answers("gcmuser_2.xml");
        // config deletes the new file without sending anything.
        push("config");
        assertFalse(second.exists());
        assertEquals(2, StandInServer.MESSAGES.size());

        // sync downloads Survey.apk into the surveys directory.
        push("sync");
        assertTrue(StandInServer.REQUESTS.contains("/survey/Survey.apk"));
        assertTrue(new File(surveys, "Survey.apk").exists());
    }
}
