package org.dordara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.util.ContextUtils;
import app.util.LocationUtils;
import edu.uoft.logaday.R;
import org.dordara.Config;
import org.dordara.service.Background;
import org.dordara.service.LocationLoggerService;
import org.dordara.service.obd.ObdScanService;
import org.dordara.ui.menu.SlidingMenu;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.elm327.Elm327;
import standin.elm327.Engine;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private static final String ADAPTER = "00:1D:A5:68:98:8B";
    private Application app;
    private MapActivity map;

    @Before
    public void setUp() throws Exception {
        app = Background.reset();
        // LocationUtils and LocationLoggerService keep static state. It is reset so one test's
        // location manager and listeners don't reach the next.
        ReflectionHelpers.setStaticField(LocationUtils.class, "locationManager", null);
        ReflectionHelpers.setStaticField(LocationLoggerService.class, "locationListeners",
                new HashMap<String, LocationListener>());
        bindable(LocationLoggerService.class);
        bindable(ObdScanService.class);
    }

    @After
    public void tearDown() {
        if (map != null) {
            // Disconnecting keeps the OBD connection of one test from running on into the next.
            map.obdService.disconnect();
        }
    }

    /** Android creates a service when it is bound; here it is made and handed to bindService. */
    private void bindable(Class<? extends Service> type) {
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(null));
    }

    private MapActivity start(Intent intent) {
        map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        return map;
    }

    private static void clickSideMenu(MapActivity activity, int position) {
        // The list is the first child of the menu view.
        ListView list = (ListView) ((ViewGroup) activity.slidingMenu.getCurrentMenuView()).getChildAt(0);
        // performItemClick needs the row view, its position and its id, all taken from the
        // adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    private static void awaitToast(final String text) throws Exception {
        Background.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The device stand-in behind the Bluetooth socket that the OBD service will open. */
    private Elm327 plugAdapter(Engine engine) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("obd_device", ADAPTER).commit();
        BluetoothSocket socket = adapter.getRemoteDevice(ADAPTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket shadow = shadowOf(socket);
        Elm327 elm = new Elm327(engine, shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        elm.start();
        return elm;
    }

    @Test
    public void afterLoginTheMainScreenShowsMapStatusAndAMenuToHistoryAndSettings() {
        Config.setUsername("driver");
        Config.setPassword("secret1");
        Config.setLogged(true);
        // With a saved login the login screen goes straight to MapActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());

        MapActivity activity = start(next);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_map).getView());
        assertEquals(View.VISIBLE, activity.statusText.getVisibility());
        // No OBD device is chosen here, so the status text asks for one.
        assertEquals("Select OBD device in Settings", activity.statusText.getText().toString());

        // Position 1 opens History and 2 opens Settings. The tests below use 0 to retry the start.
        clickSideMenu(activity, 1);
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickSideMenu(activity, 2);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSideMenuLaysItsContentOutWithinTheMarginsInsetsGiveIt() {
        SlidingMenu menu = start(new Intent(app, MapActivity.class)).slidingMenu;
        ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).setMargins(24, 48, 0, 0);
        View parent = (View) menu.getParent();
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);
        // The content is the menu's last child.
        View content = menu.getChildAt(menu.getChildCount() - 1);
        assertEquals(new Rect(0, 0, 456, 752),
                new Rect(content.getLeft(), content.getTop(), content.getRight(), content.getBottom()));
    }

    @Test
    public void gpsOnlyModeLogsLocationsOrAsksForGps() throws Exception {
        // A screen opened before GPS-only was ticked: its logger binding is left behind.
        start(new Intent(app, MapActivity.class));
        // Waiting for startup before ticking GPS-only makes the first screen bind in the ordinary
        // mode.
        Background.awaitStartup();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("gps_only", true).commit();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        MapActivity activity = start(new Intent(app, MapActivity.class));
        awaitToast("Trip will be logged");
        Background.simulate(Background.fix(43.66123, -79.39542, 8, System.currentTimeMillis()));
        Background.await(() -> Background.count("location", "latitude = ?", "43.66123") > 0);

        // With GPS turned off, retrying from position 0 must ask for GPS.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        clickSideMenu(activity, 0);
        awaitToast("Please enable your GPS and try again");
    }

    /**
     * Every logger command in these tests names the GPS provider.
     */
    private Intent logger(String command) {
        return new Intent(app, LocationLoggerService.class).putExtra("edu.uoft.const.command", command)
                .putExtra("provider", LocationManager.GPS_PROVIDER);
    }

    @Test
    public void theLoggerStopsTheProviderNamedAndLetsGoOfItsWakeLock() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // wakeLocks is a static map keyed by lock tag. START puts "logger_lock" there.
        Map<String, PowerManager.WakeLock> locks = ReflectionHelpers.getStaticField(ContextUtils.class, "wakeLocks");
        ServiceController<LocationLoggerService> logger =
                Robolectric.buildService(LocationLoggerService.class, logger("START")).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        PowerManager.WakeLock lock = locks.get("logger_lock");
        assertTrue(lock.isHeld());
        // START registers exactly one passive-provider request, even though the intent names GPS.
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.PASSIVE_PROVIDER).size());
        // A status change without extras is still broadcast.
        ((LocationListener) ReflectionHelpers.callInstanceMethod(logger.get(), "getListener",
                ReflectionHelpers.ClassParameter.from(String.class, LocationManager.GPS_PROVIDER)))
                .onStatusChanged(LocationManager.GPS_PROVIDER, 2, null);

        logger.withIntent(logger("STOP")).startCommand(0, 2);
        // STOP removes that request and releases the lock without destroying the service.
        assertEquals(0, shadowOf(locations).getLocationRequests(LocationManager.PASSIVE_PROVIDER).size());
        assertFalse(lock.isHeld());

        logger.withIntent(logger("START")).startCommand(0, 3);
        ShadowLooper.idleMainLooper();
        // The lock is fetched again because the second START may have stored a new one.
        lock = locks.get("logger_lock");
        // Destroying without STOP must also release the lock.
        logger.destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void theObdServiceBindsAgainAfterAnUnbind() throws Exception {
        final MapActivity activity = start(new Intent(app, MapActivity.class));
        Background.await(() -> activity.obdService.isBound());
        activity.obdService.unbind();
        // After bind() the connection reports binding until the service connects, then bound and
        // no longer binding.
        activity.obdService.bind();
        assertTrue(activity.obdService.isBinding());
        Background.await(() -> activity.obdService.isBound());
        assertFalse(activity.obdService.isBinding());
        // obdService is itself the registered service connection.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(activity.obdService));
    }

    @Test
    public void obdReadingsAreDecodedAndHandedToTheMainScreen() throws Exception {
        Engine engine = new Engine();
        // Readings are keyed by OBD-II PID in hex: 0C is engine RPM and 0D is vehicle speed. They
        // arrive as doubles, 1726.0 and 40.0.
        engine.rpm = 1726;
        engine.speed = 40;
        plugAdapter(engine);

        final MapActivity activity = start(new Intent(app, MapActivity.class));
        Background.await(() -> activity.readings.containsKey("0C") && activity.readings.containsKey("0D"));
        assertTrue(ShadowToast.showedToast("Connected to OBD"));
        assertEquals(1726.0, activity.readings.get("0C"), 1e-9);
        assertEquals(40.0, activity.readings.get("0D"), 1e-9);
        assertTrue(activity.statusText.getText().toString().contains("PID 0C: 1726.0"));
        // The VIN read from the adapter while connecting is saved in Config.
        assertEquals("1D4GP00R55B123456", Config.getVin());
        // Each reading is also stored in the obd table, with the value as text ("1726.0").
        assertTrue(Background.count("obd", "pid = ? and value = ?", "0C", "1726.0") > 0);
    }

    @Test
    public void aFailingAdapterAndAStoppedEngineGiveTheirMessages() throws Exception {
        Engine engine = new Engine();
        Elm327 elm = plugAdapter(engine);
        // A broken adapter gives the scanner message. Once the adapter works again, a stopped
        // engine gives the engine message and status on retry.
        elm.broken = true;

        MapActivity activity = start(new Intent(app, MapActivity.class));
        awaitToast("Error, please ensure that scanner is mounted properly");

        elm.broken = false;
        engine.running = false;
        clickSideMenu(activity, 0);
        awaitToast("Error, please ensure that car engine is started");
        assertEquals("Is car engine started?", activity.statusText.getText().toString());
    }
}
