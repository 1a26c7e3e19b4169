package org.dordara.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.SupportMapFragment;

import edu.uoft.logaday.R;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.dordara.obd.ObdListener;
import org.dordara.service.LoggerServiceConnection;
import org.dordara.service.obd.CannotInitializeObdException;
import org.dordara.service.obd.EngineOffException;
import org.dordara.service.obd.ObdConnectionException;
import org.dordara.service.obd.ObdServiceManager;
import org.dordara.ui.menu.MenuView;
import org.dordara.ui.menu.SlidingMenu;
import org.dordara.util.MapHelper;

/**
 * Main screen: the map at the current location, the connection status and a side menu to connect
 * (OBD, or GPS-only trip logging), and to open the history and the settings.
 */
public class MapActivity extends SherlockFragmentActivity implements ObdListener {

    /** Released each time a location tracker is bound, so ObdConnectTask can request updates. */
    static Semaphore locationSemaphore = new Semaphore(0);

    LoggerServiceConnection locationTracker;
    ObdServiceManager obdService;
    TextView statusText;
    SlidingMenu slidingMenu;
    /** Latest value of each monitorable PID, shown in the status text */
    final Map<String, Double> readings = new TreeMap<String, Double>();
    /**
     * This is counted down on the first OBD service binding, and connectObd waits on it.
     */
    private final CountDownLatch obdBound = new CountDownLatch(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_map);
        setProgressBarIndeterminateVisibility(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        statusText = (TextView) findViewById(R.id.main_status);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.main_map);
        MapHelper.moveToCurrentLocation(this, mapFragment.b());
        // Attach mode 0 wraps the activity content.
        slidingMenu = SlidingMenu.attach(this, 0, new MenuView(this, R.menu.menu_main), SlidingMenu.LEFT);

        // Permits left by an earlier screen's binding must not pass this screen's connect task.
        locationSemaphore.drainPermits();
        // Each call to onServiceConnected releases one permit, so every binding lets one waiting
        // connect task through.
        locationTracker = new LoggerServiceConnection(this) {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                super.onServiceConnected(className, service);
                // The permit is released only after the superclass has handled the binding.
                locationSemaphore.release();
            }
        };
        obdService = new ObdServiceManager(this, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                obdBound.countDown();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        });

        // GPS-only mode connects without an adapter. Otherwise an adapter address must be chosen
        // first.
        if (SettingsActivity.isGpsOnlyMode(this) || SettingsActivity.getObdDeviceAddress(this) != null) {
            connect();
        } else {
            statusText.setText("Select OBD device in Settings");
        }
    }

    final void connect() {
        statusText.setText("Connecting...");
        new ObdConnectTask(this).execute(new Boolean[] { Boolean.TRUE });
    }

    /**
     * Runs on ObdConnectTask's background thread: waits for the OBD service binding, then opens
     * the adapter connection unless it is open already. ObdConnectTask also handles the
     * initialisation and engine-off exceptions here; they come from the start that follows.
     */
    boolean connectObd() throws ObdConnectionException, CannotInitializeObdException, EngineOffException {
        try {
            // After 3 seconds without a binding this goes on anyway, because the result of the
            // wait is not checked.
            obdBound.await(3L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupted wait counts as a failed connection and does not throw.
            return false;
        }
        // An adapter that is already connected is reused, so tapping Connect again does not
        // reconnect.
        return obdService.isObdConnected() || obdService.connect();
    }

    /**
     * Closes the half-open connection so that the next attempt connects afresh.
     */
    void handleObdStartFailure() {
        obdService.disconnect();
        statusText.setText("Cannot start OBD scanner");
    }

    @Override
    public void onObdReading(final String pid, final double value) {
        // Readings arrive off the UI thread, so the map and the view are updated on it.
        runOnUiThread(new Runnable() {
            public void run() {
                readings.put(pid, value);
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, Double> reading : readings.entrySet()) {
                    // The TreeMap keeps the PIDs sorted, so the lines keep a stable order.
                    // Locale.US keeps the decimal point, e.g. "PID 0C: 812.5".
                    text.append(String.format(Locale.US, "PID %s: %.1f\n", reading.getKey(), reading.getValue()));
                }
                // trim drops the trailing newline.
                statusText.setText(text.toString().trim());
            }
        });
    }

    /**
     * Called by the action bar and, by reflection, by the side menu's MenuView.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button only toggles the menu, and every other item closes the menu first.
        if (id == android.R.id.home) {
            slidingMenu.toggleMenu();
            return true;
        }
        slidingMenu.hideMenu();
        if (id == R.id.menu_connect) {
            connect();
        } else if (id == R.id.menu_history) {
            HistoryActivity.launch(this);
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            // Unknown items go to the superclass and return its result.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared first so that readings stop reaching this activity once it is
        // destroyed.
        obdService.setObdListener(null);
        obdService.unbind();
        locationTracker.unbind();
        super.onDestroy();
    }
}
