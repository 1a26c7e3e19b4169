package org.dordara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import org.dordara.net.HttpResponse;
import org.dordara.net.cookie.PersistentCookieStore;
import org.dordara.service.Background;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    private Context context;

    @Before
    public void setUp() {
        StandInServer.start();
        // Clears what the server recorded, so each test sees only its own requests and messages.
        StandInServer.reset();
        context = RuntimeEnvironment.getApplication();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs work posted to the main looper, which Robolectric otherwise leaves
            // queued. The wait fails after 15 s.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void tokenLoginWithEmail() throws Exception {
        StandInServer.USERS.put("tokenuser", new String[] { "secret", "tokenuser@mail.example" });
        Config.setEmail("tokenuser@mail.example");
        // run() executes on this thread, so the login has finished by the next line.
        new LoginWithTokenRunnable(context).run();
        assertTrue(Config.isLogged());
        assertTrue(StandInServer.REQUESTS.stream().anyMatch(r -> r.startsWith("/loginWithToken/")));
    }

    @Test
    public void newerAppVersionShowsUpdateNotification() throws Exception {
        // Waits for start-up's own checks so their version report can't add a notification here.
        Background.awaitStartup();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // Version 1 equals the app's versionCode (see the report pattern below), so no
        // notification appears; 2 is newer and posts one.
        StandInServer.APP_VERSION = 1;
        DordaraUtils.reportAppVersion(context);
        assertEquals(0, shadowOf(manager).size());

        StandInServer.APP_VERSION = 2;
        DordaraUtils.reportAppVersion(context);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Update available", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void hostWithHttpSchemeAndNumberWithTrailingNewline() throws Exception {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("host", "http://server.example").commit();
        assertEquals(1, DordaraUtils.requestServer("/info/app-version").getInt());
        assertEquals(2, new HttpResponse("2\n".getBytes("UTF-8"), 200).getInt());
    }

    @Test
    public void cookieStoreAnswersRequestUrisAndTakesCookiesWithoutUri() {
        PersistentCookieStore store = new PersistentCookieStore(context);
        store.add(URI.create("https://server.example/login/alice"), new HttpCookie("session", "s1"));
        // A cookie set under /login/alice comes back for another path on the same host.
        assertEquals("s1", store.get(URI.create("https://server.example/survey/Survey.apk")).get(0).getValue());

        HttpCookie noUri = new HttpCookie("theme", "dark");
        noUri.setDomain("server.example");
        // With a null URI the cookie is still found through its domain, also over http.
        store.add(null, noUri);
        assertTrue(store.get(URI.create("http://server.example/")).contains(noUri));
        // removeAll returns true because the store held cookies.
        assertTrue(store.removeAll());
    }

    @Test
    public void messageWithAttachmentReachesServerAndZipIsGone() throws Exception {
        File log = new File(context.getFilesDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("hello attachment".getBytes("UTF-8"));
        }
        DordaraUtils.sendMessageInBackground("report-1", "see attached", log.getAbsolutePath());
        await(() -> !StandInServer.ATTACHMENTS.isEmpty());

        assertArrayEquals(new String[] { "report-1", "see attached", "attachment" }, StandInServer.MESSAGES.get(0));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(StandInServer.ATTACHMENTS.get(0)))) {
            zip.getNextEntry();
            assertArrayEquals("hello attachment".getBytes("UTF-8"), zip.readAllBytes());
        }
        // The temporary zip is named after the file with '.' turned into '_', so report.txt gives
        // report_txt.zip. It must be gone after the upload.
        await(() -> !new File(context.getFilesDir(), "report_txt.zip").exists());
    }

    @Test
    public void uncaughtExceptionOnMainThreadIsReportedOnce() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Anything passed on to the default handler is swallowed; the finally restores the
        // runner's handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        try {
            Thread main = Thread.currentThread();
            Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
            // Calls the main thread's handler directly, so a crash is reported without anything
            // being thrown.
            handler.uncaughtException(main, new IllegalStateException("boom"));
            await(() -> reports("boom").size() == 1);
            handler.uncaughtException(main, new IllegalStateException("boom"));
            // A second identical crash must not send a second report; 500 ms gives such a report
            // time to arrive.
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        List<String[]> reports = reports("boom");
        assertEquals(1, reports.size());
        // <user>-<the app's versionCode>-<message>
        assertTrue(reports.get(0)[0], reports.get(0)[0].matches("Exception: .*-1-boom"));
        assertTrue(reports.get(0)[1].contains("IllegalStateException: boom"));
    }

    private static List<String[]> reports(String message) {
        List<String[]> reports = new ArrayList<String[]>();
        for (String[] m : StandInServer.MESSAGES) {
            if (m[0].endsWith("-" + message)) {
                reports.add(m);
            }
        }
        return reports;
    }
}
