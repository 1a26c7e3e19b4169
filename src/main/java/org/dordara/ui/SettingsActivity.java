package org.dordara.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import edu.uoft.logaday.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen: GPS-only trip logging and the paired Bluetooth OBD adapter to read, kept in the
 * default shared preferences where ObdConnectTask and the OBD service read them.
 */
public class SettingsActivity extends SherlockPreferenceActivity {

    /**
     * These keys must match the keys in res/xml/settings, otherwise findPreference returns null.
     */
    static final String GPS_ONLY = "gps_only";
    static final String OBD_DEVICE = "obd_device";

    public static boolean isGpsOnlyMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GPS_ONLY, false);
    }

    /**
     * @return the Bluetooth address of the chosen OBD adapter, or null when none is chosen
     */
    public static String getObdDeviceAddress(Context context) {
        // The null default means no device is chosen, and MapActivity then asks for one unless
        // GPS-only mode is on.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(OBD_DEVICE, null);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // The choices are the paired devices; with none (or no Bluetooth) there is nothing to pick.
        List<String> names = new ArrayList<String>();
        List<String> addresses = new ArrayList<String>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Either null case leaves both lists empty.
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // Devices without a name are listed by their address.
                names.add(device.getName() != null ? device.getName() : device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        ListPreference devices = (ListPreference) findPreference(OBD_DEVICE);
        // Entries and values are filled in the same order, so index i of one matches index i of
        // the other.
        devices.setEntries(names.toArray(new CharSequence[names.size()]));
        devices.setEntryValues(addresses.toArray(new CharSequence[addresses.size()]));
        // With no choices the preference is disabled, but a saved address stays stored.
        devices.setEnabled(!addresses.isEmpty());
    }
}
