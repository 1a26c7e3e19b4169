package org.dordara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.dordara.Config;
import org.dordara.DordaraUtils;
import org.dordara.StateStore;
import org.dordara.SurveyFiles;
import org.dordara.receiver.OnAlarm;
import org.dordara.service.Background;
import org.dordara.ui.fragment.SurveyFragment;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;
import standin.survey.R;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The order matters. The server starts, startup is awaited, and then the request log is
        // reset, so requests made during startup are not counted.
        StandInServer.start();
        Background.awaitStartup();
        StandInServer.reset();
        context = Background.reset();
        // Surveys are downloaded before each test. The first test deletes one file to force a
        // fresh download.
        DordaraUtils.downloadSurvey(context, true);
        // on a device the package's dex hands over this class; this runtime loads no dex
        SurveyActivity.loadResourceIds(context, R.id.class, R.id.class.getFields());
    }

    /** Passes connections on to the stand-in server's https side only once open (at most 10 s on). */
    private static void slowLink(ServerSocket link, CountDownLatch open) {
        daemon(() -> {
            // Each accepted connection is piped both ways by two threads, so one direction closing
            // does not end the other.
            while (true) {
                Socket in = link.accept();
                // The result of await is ignored, so after 10 s connections pass through even if
                // the latch is still closed.
                open.await(10, TimeUnit.SECONDS);
                Socket out = new Socket(InetAddress.getLoopbackAddress(), 443);
                daemon(() -> { pipe(in, out); return null; });
                daemon(() -> { pipe(out, in); return null; });
            }
        });
    }

    private static void pipe(Socket from, Socket to) throws Exception {
        from.getInputStream().transferTo(to.getOutputStream());
        // Shutting down output passes end-of-stream on to the peer while the reverse pipe keeps
        // running.
        to.shutdownOutput();
    }

    private static void daemon(Callable<Void> task) {
        Thread thread = new Thread(() -> {
            try {
                task.call();
            } catch (Exception e) {
                // the link or a side of it closed
            }
        });
        // Daemon threads keep a blocked accept or pipe from holding the JVM open after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void aMissingSurveyIsDownloadedWithoutHoldingTheScreenAndThenShown() throws Exception {
        CountDownLatch open = new CountDownLatch(1);
        // Port 0 picks a free port. The backlog is 10, and only loopback connections are accepted.
        try (ServerSocket link = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            slowLink(link, open);
            // The server host now points at the link's port, so every request stalls until the
            // latch opens.
            Config.getStore().putString("host", "server.example:" + link.getLocalPort());
            String[] files = DordaraUtils.getSurveyFilePaths(context, "morningafter.xml");
            new File(files[0]).delete();
            SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class,
                    new Intent(context, SurveyActivity.class).putExtra(SurveyFiles.surveyFilePathsKey, files)).setup().get();
            // The screen is already set up while the survey file is still on its way, so the
            // download does not block creation.
            assertNull(activity.findViewById(R.id.survey_time));
            open.countDown();
            Background.await(() -> activity.findViewById(R.id.survey_time) != null);
        }
    }

    @Test
    public void morningSurveyFromAlarmIsAnsweredSavedAndUploaded() throws Exception {
        Config.setUsername("alice");
        // With this set, submitted answers are written to a file.
        Config.getStore().putBoolean("should_save_survey", true);
        // The alarm with action "SurveyService" posts notification id 1.
        new OnAlarm().onReceive(context, new Intent("SurveyService"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Morning Survey", notification.extras.getString(Notification.EXTRA_TITLE));

        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TextView time = (TextView) activity.findViewById(R.id.survey_time);
        // The time field shows the stored survey time, trimmed.
        assertEquals(StateStore.getSurveyTime().trim(), time.getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());
        // no address is known for the survey location, so its field stays hidden
        assertEquals(View.GONE, activity.findViewById(R.id.survey_address).getVisibility());

        activity.findViewById(R.id.travelled_yes).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trip_details).getVisibility());
        activity.findViewById(R.id.trip_commute).performClick();
        // Choosing commute also ticks work.
        assertTrue(((CheckBox) activity.findViewById(R.id.trip_work)).isChecked());
        ((EditText) activity.findViewById(R.id.trip_count)).setText("2");
        activity.findViewById(R.id.more_activity).performClick();

        SurveyFragment page = (SurveyFragment) activity.getSupportFragmentManager()
                .findFragmentById(edu.uoft.logaday.R.id.survey_container);
        JSONObject answers = new JSONObject(page.getAnswers().toString());
        assertEquals("RadioButton", answers.getJSONObject("travelled_yes").getString("type"));
        assertEquals("true", answers.getJSONObject("trip_work").getString("value"));
        assertEquals("2", answers.getJSONObject("trip_count").getString("value"));
        // Only the chosen radio button is recorded, so travelled_no is absent.
        assertFalse(answers.has("travelled_no"));

        // The first submit moves on to the activity page instead of finishing. The second submit,
        // after that page is answered, finishes.
        shadowOf(activity).clickMenuItem(edu.uoft.logaday.R.id.item_submit_survey);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.activity_other).performClick();
        ((EditText) activity.findViewById(R.id.activity_other_text)).setText("Gym");
        shadowOf(activity).clickMenuItem(edu.uoft.logaday.R.id.item_submit_survey);
        assertTrue(activity.isFinishing());

        // One JSON file is written. Its name starts with the user name, and it holds answers keyed
        // by survey file name plus a foreign_table entry.
        File[] saved = new File(context.getFilesDir(), "surveys").listFiles((dir, name) -> name.endsWith(".json"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("alice"));
        JSONObject file = new JSONObject(FileUtils.readString(saved[0]));
        assertEquals("2", file.getJSONObject("morningafter.xml").getJSONObject("trip_count").getString("value"));
        assertEquals("Gym", file.getJSONObject("activity.xml").getJSONObject("activity_other_text").getString("value"));
        assertEquals("location", file.getString("foreign_table"));

        // The upload runs in the background, so this polls for up to 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (StandInServer.MESSAGES.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The message carries the file name first. The attachment is a zip whose first entry holds
        // the same JSON text.
        assertEquals(saved[0].getName(), StandInServer.MESSAGES.get(0)[0]);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(StandInServer.ATTACHMENTS.get(0)));
        assertNotNull(zip.getNextEntry());
        assertEquals(FileUtils.readString(saved[0]), new String(zip.readAllBytes(), "UTF-8"));

        // Answering is logged once in event_log, with the file name as the event.
        assertEquals(1, Background.count("event_log", "source = ? and event = ?", "surveyAnswered", saved[0].getName()));
    }
}
