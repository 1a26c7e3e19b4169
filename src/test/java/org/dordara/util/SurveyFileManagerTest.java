package org.dordara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.dordara.Config;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Checks that survey upload and delete touch only the configured user's files in the surveys
 * folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyFileManagerTest {
    private Context context;
    private File folder;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        folder = new File(context.getFilesDir(), "surveys");
        folder.mkdirs();
        // With user "bob", only files named bob_ followed by a number count as his; carol's must
        // be left alone.
        Config.setUsername("bob");
    }

    /**
     * Writes a one-line JSON answer into the surveys folder and returns the file.
     */
    private File answers(String name) throws Exception {
        File file = new File(folder, name);
        FileUtils.appendLine("{\"q\":{\"type\":\"CheckBox\",\"value\":\"true\"}}", file);
        return file;
    }

    @Test
    public void uploadSendsTheUsersAnswerFilesAndDeletesThem() throws Exception {
        File first = answers("bob_1.json");
        File second = answers("bob_2.json");
        File other = answers("carol_3.json");
        StandInServer.reset();

        SurveyFileManager.uploadSurveys(context, true);
        // Compared as sets because the upload order is not fixed; element 0 of each message is the
        // file name, element 1 its type.
        assertEquals(new HashSet<>(Arrays.asList("bob_1.json", "bob_2.json")),
                StandInServer.MESSAGES.stream().map(m -> m[0]).collect(Collectors.toSet()));
        assertEquals("survey", StandInServer.MESSAGES.get(0)[1]);
        // One attachment per uploaded file.
        assertEquals(2, StandInServer.ATTACHMENTS.size());
        // Sent files are deleted; the other user's file stays.
        assertFalse(first.exists() || second.exists());
        assertTrue(other.exists());
    }

    @Test
    public void deleteRemovesOnlyTheUsersAnswerFiles() throws Exception {
        File mine = answers("bob_4.json");
        File other = answers("carol_5.json");
        SurveyFileManager.deleteSurveyFiles(context);
        assertFalse(mine.exists());
        assertTrue(other.exists());
    }
}
