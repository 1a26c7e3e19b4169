package org.dordara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dordara.service.Background;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyDownloadTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // let the start's own background checks end before counting requests
        Background.awaitStartup();
        StandInServer.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private static long packageDownloads() {
        return StandInServer.REQUESTS.stream().filter(r -> r.equals("/survey/Survey.apk")).count();
    }

    @Test
    public void startDownloadsSurveyPackageOnlyWhenItChanged() throws Exception {
        File surveys = new File(context.getFilesDir(), "surveys");
        File layout = new File(surveys, "res/layout/morningafter.xml");
        // Removing the package and the unpacked layout forces the first initialize to download.
        new File(surveys, "Survey.apk").delete();
        layout.delete();

        App.initialize(context);
        assertTrue(layout.isFile());
        assertEquals(1, packageDownloads());

        // The server still has the same package, so there is no second download.
        App.initialize(context);
        assertEquals(1, packageDownloads());

        ByteArrayOutputStream changed = new ByteArrayOutputStream();
        // A package with one entry of new content, so the server now offers a changed package.
        try (ZipOutputStream zip = new ZipOutputStream(changed)) {
            zip.putNextEntry(new ZipEntry("res/layout/morningafter.xml"));
            zip.write("changed".getBytes("UTF-8"));
        }
        StandInServer.SURVEY_PACKAGE = changed.toByteArray();
        DordaraUtils.checkForSurveyUpdate(context);
        assertEquals(2, packageDownloads());
        // The layout on disk is replaced by the new entry.
        assertArrayEquals("changed".getBytes("UTF-8"), FileUtils.readBytes(layout));
    }

    @Test
    public void corruptPackageFailsTheDownload() throws Exception {
        // Keeping half the bytes gives a truncated zip. The download must throw and leave no
        // Survey.apk behind.
        StandInServer.SURVEY_PACKAGE = Arrays.copyOf(StandInServer.SURVEY_PACKAGE, StandInServer.SURVEY_PACKAGE.length / 2);
        try {
            DordaraUtils.downloadSurvey(context, true);
            fail("a corrupt package counted as downloaded");
        } catch (IOException expected) {
        }
        assertFalse(new File(context.getFilesDir(), "surveys/Survey.apk").exists());
    }
}
