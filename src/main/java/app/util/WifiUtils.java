package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.device.DeviceInfo;

import java.util.List;

public class WifiUtils {
	private static ConnectivityManager connectivityManager;
	private static WifiManager wifiManager;
	private static WifiManager.WifiLock wifiLock;

	public static boolean startWifiScan(Context ctx) {
		// Only one scan lock is kept; a held one is released before a new one replaces it, and the
		// new lock stays held after the scan starts, until releaseWifiLock once the scan is over.
		releaseWifiLock();
		// Scan-only mode keeps the radio scanning without holding a connection.
		wifiLock = getWifiManager(ctx).createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "WIFI-SCAN-LOCK");
		wifiLock.acquire();
		return getWifiManager(ctx).startScan();
	}

	public static void releaseWifiLock() {
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
	}

	public static boolean setWifiEnabled(Context ctx, boolean enabled) {
		return getWifiManager(ctx).setWifiEnabled(enabled);
	}

	/**
	 * Returns true if scanning in background is available even with WIFI turned off
	 * 
	 * From API 18
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean isScanAlwaysAvailable(Context ctx) {
		try {
			if (DeviceInfo.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
				return getWifiManager(ctx).isScanAlwaysAvailable();
			}
		}
		catch (NoSuchMethodError e) {
		}
		catch (Throwable t) {
		}
		return false;
	}

	/**
	 * Returns the wifi spots available. {@link #startWifiScan} starts a scan
	 */
	public static List<ScanResult> getScanResults(Context ctx) {
		return getWifiManager(ctx).getScanResults();
	}

	/**
	 * Returns info about wifi spot the device is connected to
	 */
	public static WifiInfo getConnectionInfo(Context ctx) {
		return getWifiManager(ctx).getConnectionInfo();
	}

	/**
	 * Is WIFI available? (enabled or in scan always mode)
	 */
	public static boolean isWifiAvailable(Context ctx) {
		try {
			if (DeviceInfo.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
				return getWifiManager(ctx).isWifiEnabled() || isScanAlwaysAvailable(ctx);
			}
		}
		catch (NoSuchMethodError e) {
		}
		catch (Throwable t) {
		}
		return getWifiManager(ctx).isWifiEnabled();
	}

	/**
	 * Is WIFI enabled?
	 */
	public static boolean isWifiEnabled(Context ctx) {
		return getWifiManager(ctx).isWifiEnabled();
	}

	public static boolean isConnectedOrConnecting(Context ctx) {
		NetworkInfo activeNetwork = getConnectivityManager(ctx).getActiveNetworkInfo();
		if (activeNetwork != null) {
			return activeNetwork.isConnectedOrConnecting();
		}
		return false;
	}

	public static boolean isConnected(Context ctx) {
		NetworkInfo activeNetwork = getConnectivityManager(ctx).getActiveNetworkInfo();
		if (activeNetwork != null) {
			return activeNetwork.isConnected();
		}
		return false;
	}

	public static boolean isWifiConnected(Context ctx) {
		boolean connected = true;
		// The initial true is always overwritten; the result is true only when the active network
		// is connected and is of WIFI type.
		NetworkInfo activeNetwork = getConnectivityManager(ctx).getActiveNetworkInfo();
		if (activeNetwork != null) {
			connected = activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
		}
		else {
			connected = false;
		}
		return connected;
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		// The system service is looked up once and then reused for every later Context.
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return connectivityManager;
	}

	private static WifiManager getWifiManager(Context context) {
		if (wifiManager == null) {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		return wifiManager;
	}
}
