package org.dordara.journal;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.device.DeviceInfo;
import org.dordara.Config;
import org.dordara.service.ServiceLauncher;

/**
 * Sends the device's description to the server as a Device row, through the upload queue.
 */
public class DeviceSync {

    /**
     * Returns what the queue answers, and throws only when Config's encoding name is unsupported.
     */
    public static boolean uploadDevice(Context context) throws UnsupportedEncodingException {
        DeviceInfo info = DeviceInfo.getInstance(context);
        StringBuilder url = new StringBuilder("/db/add/Device");
        append(url, "username", Config.getUsername());
        append(url, "device_id", info.getDeviceId());
        append(url, "manufacturer", info.getManufacturer());
        append(url, "brand", info.getBrand());
        append(url, "model", info.getModel());
        // sdk and app_version come from ints, so they are never empty and always appear in the
        // path.
        append(url, "sdk", String.valueOf(DeviceInfo.getSdkInt()));
        append(url, "release", info.getReleaseVersion());
        append(url, "app_version", String.valueOf(info.getVersionCode()));
        // Queued whatever the upload setting, as the GCM registration is sent.
        return ServiceLauncher.queueRequest(context, url.toString(), true);
    }

    // Empty values are left out, since they would break the name/value path.
    private static void append(StringBuilder url, String name, String value) throws UnsupportedEncodingException {
        if (value != null && value.length() > 0) {
            // URLEncoder turns a space into '+' and '/' into %2F, so a value cannot add path
            // segments. For example, sdk 19 appends /sdk/19.
            url.append('/').append(name).append('/').append(URLEncoder.encode(value, Config.getEncoding()));
        }
    }
}
