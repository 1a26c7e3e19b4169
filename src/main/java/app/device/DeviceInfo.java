/*
 * Gathers facts about the running app and device into one report: build constants, package version
 * data, storage sizes, display metrics, telephony and network state, location providers and screen
 * state. getInstance returns a single shared instance and also stores the application Context in a
 * static field. The instance methods fetch system services from that Context and cache each
 * manager in a static field on first use. toString calls most getters in turn and joins the
 * results into newline-separated key=value lines; only the four storage figures are wrapped in
 * try/catch.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

/**
 * Methods that read only Build fields work on any instance. Every method that uses context or a
 * system-service manager needs getInstance to have run first, because context starts out null.
 */
public class DeviceInfo {
    /*
     * Variables ---------------------------------------------------------------------------------
     */
    private static DeviceInfo instance;

    /**
     * Static and overwritten on every getInstance call with the application Context of the latest
     * Context handed in, so no activity is kept; it stays null until getInstance has run once.
     */
    private static Context context;
    /**
     * Each manager below is fetched once, from whatever context is stored at that moment. It is
     * then reused for the life of the process, even if a later getInstance call stores another
     * Context.
     */
    private static ConnectivityManager connectivityManager;
    private static TelephonyManager telephonyManager;
    private static WindowManager windowManager;
    private static PowerManager powerManager;
    private static LocationManager locationManager;

    /**
     * @return the powerManager
     */
    private PowerManager getPowerManager() {
        if (DeviceInfo.powerManager == null) {
            DeviceInfo.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }

        return DeviceInfo.powerManager;
    }

    /**
     * @return the telephonyManager
     */
    private TelephonyManager getTelephonyManager() {
        if (DeviceInfo.telephonyManager == null) {
            DeviceInfo.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        return DeviceInfo.telephonyManager;
    }

    /**
     * @return the windowManager
     */
    private WindowManager getWindowManager() {
        if (DeviceInfo.windowManager == null) {
            DeviceInfo.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        return DeviceInfo.windowManager;
    }

    /**
     * @return the connectivityManager
     */
    private ConnectivityManager getConnectivityManager() {
        if (DeviceInfo.connectivityManager == null) {
            DeviceInfo.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return DeviceInfo.connectivityManager;
    }

    /**
     * @return the LocationManager
     */
    private LocationManager getLocationManager() {
        if (DeviceInfo.locationManager == null) {
            DeviceInfo.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        return DeviceInfo.locationManager;
    }

    private DeviceInfo() {
        DeviceInfo.instance = this;
    }

    /**
     * Creates the instance only on the first call but replaces the stored context on every call.
     * The argument must be non-null, since getApplicationContext is called on it each time.
     */
    public static DeviceInfo getInstance(Context context) {
        if (DeviceInfo.instance == null) {
            DeviceInfo.instance = new DeviceInfo();
        }

        DeviceInfo.context = context.getApplicationContext();

        return DeviceInfo.instance;
    }

    /**
     * Static, so it needs no instance or context. For example, with SDK_INT 17 and apiLevel 18 it
     * returns false.
     */
    public static boolean isApiLevelAtLeast(int apiLevel) {
        return getSdkInt() >= apiLevel;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    private StatFs getStatFs(File file) {
        return new StatFs(file.getPath());
    }

    @SuppressLint("NewApi")
    public long getBlockSize(File dir) {
        StatFs stats = getStatFs(dir);

        // JELLY_BEAN_MR2 is API level 18, where StatFs gained the long-returning getters. Below it
        // the int getters are used, and the return type widens their result to long.
        // getAvailableBlocks and getBlockCount use the same split.
        if (isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            return stats.getBlockSizeLong();
        }
        else {
            return stats.getBlockSize();
        }
    }

    @SuppressLint("NewApi")
    public long getAvailableBlocks(File dir) {
        StatFs stats = getStatFs(dir);

        if (isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            return stats.getAvailableBlocksLong();
        }
        else {
            return stats.getAvailableBlocks();
        }
    }

    @SuppressLint("NewApi")
    public long getBlockCount(File dir) {
        StatFs stats = getStatFs(dir);

        if (isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            return stats.getBlockCountLong();
        }
        else {
            return stats.getBlockCount();
        }
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Flags 0 asks for no extra package data. The checked exception arises only when the package
     * manager cannot find this package name.
     */
    public PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(this.getPackageName(), 0);
    }

    public String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public int getDisplayWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Falls back to "unknown" when the package lookup throws; getVersionCode below does the same
     * with -1.
     */
    public String getVersionName() {
        String version = "unknown";

        try {
            version = getPackageInfo().versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public int getVersionCode() {
        int version = -1;

        try {
            version = getPackageInfo().versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public String getBoard() {
        return Build.BOARD;
    }

    public String getDevice() {
        return Build.DEVICE;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getDisplay() {
        return Build.DISPLAY;
    }

    public String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // A new DisplayMetrics is filled on every call, so width and height describe the default
        // display at the moment of the call.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public String getDeviceId() {
        return getTelephonyManager().getDeviceId();
    }

    public String getLine1Number() {
        return getTelephonyManager().getLine1Number();
    }

    public int getPhoneType() {
        return getTelephonyManager().getPhoneType();
    }

    public int getSimState() {
        return getTelephonyManager().getSimState();
    }

    public String getNetworkOperator() {
        return getTelephonyManager().getNetworkOperator();
    }

    public String getNetworkOperatorName() {
        return getTelephonyManager().getNetworkOperatorName();
    }

    public int getDataState() {
        return getTelephonyManager().getDataState();
    }

    public String getNetworkCountryIso() {
        return getTelephonyManager().getNetworkCountryIso();
    }

    public int getNetworkType() {
        return getTelephonyManager().getNetworkType();
    }

    @SuppressWarnings("deprecation")
    public int getDataActivity() {
        return getTelephonyManager().getDataActivity();
    }

    public int getCellId() {
        int cell_id = -1;

        // The result stays -1 when the location is null or of neither type below. For GSM the cell
        // ID is returned, and for CDMA the base station ID.
        CellLocation cellLocation = getTelephonyManager().getCellLocation();

        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation location = (GsmCellLocation) cellLocation;
            cell_id = location.getCid();
        }
        else if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation location = (CdmaCellLocation) cellLocation;
            cell_id = location.getBaseStationId();
        }

        return cell_id;
    }

    public long getAvailableInternalMemory() {
        // Bytes free on the data partition, computed as block size times available blocks. Both
        // factors are long, so 4096 × 1,000,000 gives 4,096,000,000, a value beyond the int range.
        return getBlockSize(Environment.getDataDirectory()) * getAvailableBlocks(Environment.getDataDirectory());
    }

    public long getTotalInternalMemory() {
        return getBlockSize(Environment.getDataDirectory()) * getBlockCount(Environment.getDataDirectory());
    }

    public long getAvailableExternalMemory() {
        // The external figures are computed only when the storage state equals MEDIA_MOUNTED. Any
        // other state, including a read-only mount, returns -1.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return getBlockSize(Environment.getExternalStorageDirectory()) *
                    getAvailableBlocks(Environment.getExternalStorageDirectory());
        }

        return -1;
    }

    public long getTotalExternalMemory() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return getBlockSize(Environment.getExternalStorageDirectory()) *
                    getBlockCount(Environment.getExternalStorageDirectory());
        }

        return -1;
    }

    public int getDisplayHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public int getDisplayOrientation() {
        // The deprecated getOrientation gives the same rotation value as Display.getRotation for
        // the default display.
        return getWindowManager().getDefaultDisplay().getOrientation();
    }

    public String getActiveConnectionType() {
        String connectionType = "no active connection";

        // getActiveNetworkInfo is null when no network is active, and that case maps to the fixed
        // text "no active connection". Otherwise the network type name, such as "WIFI" or
        // "MOBILE", is returned.
        NetworkInfo activeConnection = getConnectivityManager().getActiveNetworkInfo();

        if (activeConnection != null) {
            connectionType = activeConnection.getTypeName();
        }

        return connectionType;
    }

    public String getLocationProviders() {
        StringBuilder providerList = new StringBuilder();

        // getProviders(false) also lists disabled providers, so each provider appears with its
        // enabled flag, e.g. "gps:true, network:false, " with the trailing separator kept. With no
        // providers the result is an empty string.
        for (String provider : getLocationManager().getProviders(false)) {
            providerList.append(
                    provider
                            + ":"
                            + getLocationManager().isProviderEnabled(provider)
                            + ", ");
        }

        return providerList.toString();
    }

    public boolean isScreenOn() {
        return this.getPowerManager().isScreenOn();
    }

    @Override
    public String toString() {
        // The first key is preceded by a newline, so the text begins with an empty line. The
        // telephony, location and display getters are not guarded, so an exception from any of
        // them ends the whole call.
        StringBuffer buffer = new StringBuffer();

        buffer.append("\npackage_name=" + this.getPackageName());
        buffer.append("\napp_version_name=" + this.getVersionName());
        buffer.append("\napp_version_code=" + this.getVersionCode());
        buffer.append("\ndevice_id=" + this.getDeviceId());
        buffer.append("\nphone_model=" + this.getModel());
        buffer.append("\nmanufacturer=" + this.getManufacturer());
        buffer.append("\nandroid_sdk_verion=" + getSdkInt());
        buffer.append("\nandroid_version_release=" + this.getReleaseVersion());
        buffer.append("\nbrand=" + this.getBrand());
        buffer.append("\ndevice=" + this.getDevice());

        try {
            long mem = this.getAvailableInternalMemory();
            // MB uses integer division, so 4,096,000,000 bytes / 1024 / 1024 gives 3906.
            buffer.append("\navailable_internal_mem=" + mem + " byte, " + mem / 1024 / 1024 + " MB");
        }
        catch (Exception e) {
            buffer.append("\navailable_internal_mem=unknown");
            e.printStackTrace();
        }

        try {
            long mem = this.getTotalInternalMemory();
            buffer.append("\ntotal_internal_mem=" + mem + " byte, " + mem / 1024 / 1024 + " MB");
        }
        catch (Exception e) {
            buffer.append("\ntotal_internal_mem=unknown");
            e.printStackTrace();
        }

        try {
            // For unmounted external storage the -1 from the getter is printed as "-1 byte, 0 MB",
            // since -1 / 1024 is 0 in integer division.
            long mem = this.getAvailableExternalMemory();
            buffer.append("\navailable_ext_mem=" + mem + " byte, " + mem / 1024 / 1024 + " MB");
        }
        catch (Exception e) {
            buffer.append("\navailable_ext_mem=unknown");
            e.printStackTrace();
        }

        try {
            long mem = this.getTotalExternalMemory();
            buffer.append("\ntotal_ext_mem=" + mem + " byte, " + mem / 1024 / 1024 + " MB");
        }
        catch (Exception e) {
            buffer.append("\ntotal_ext_mem=unknown");
            e.printStackTrace();
        }

        buffer.append("\nactive_connection=" + this.getActiveConnectionType());
        buffer.append("\nlocation_providers=" + this.getLocationProviders());
        buffer.append("\ndata_activity=" + this.getDataActivity());
        buffer.append("\ndata_state=" + this.getDataState());
        buffer.append("\nnetwork_country=" + this.getNetworkCountryIso());
        buffer.append("\nnetwork_operator=" + this.getNetworkOperator());
        buffer.append("\nnetwork_operator_name=" + this.getNetworkOperatorName());
        buffer.append("\nnetwork_type=" + this.getNetworkType());
        buffer.append("\nget_phone_type=" + this.getPhoneType());
        buffer.append("\nsim_state=" + this.getSimState());
        buffer.append("\ndisplay=" + this.getDisplay());
        buffer.append("\ndisplay_height=" + this.getDisplayHeight());
        buffer.append("\ndisplay_width=" + this.getDisplayWidth());
        buffer.append("\ndisplay_orientation=" + this.getDisplayOrientation());
        buffer.append("\nboard=" + this.getBoard());
        buffer.append("\nfile_dir=" + this.getFilesDirPath());

        return buffer.toString();
    }
}
