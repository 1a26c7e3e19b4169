/*
 * Manages the device's push registration ID. It is kept in Config.getStore() under
 * "registration_id" together with the app version code it was saved for. getRegistrationId treats
 * an ID as absent when it is empty or was saved under another version. register starts a
 * RegisterTask only in that case. checkRegistration either resends a valid ID or starts
 * registration.
 */
package org.dordara.util;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.device.DeviceInfo;
import org.dordara.Config;
import org.dordara.DordaraUtils;
import org.dordara.net.HttpException;

public class GcmUtils {
	Context context;

	private GcmUtils(Context context) {
		this.context = context;
	}

	public static GcmUtils getInstance(Context context) {
		return new GcmUtils(context);
	}

	/**
	 * These are shared by every instance and by RegisterTask, which creates gcmInstance on first
	 * use and writes regId on each run. getInstance itself returns a new object on every call.
	 */
	static com.google.android.gms.c.a_2 gcmInstance;
	static String regId;

	final void storeRegistrationId(final String regId) {
		final int appVersion = DeviceInfo.getInstance(context).getVersionCode();
		Log.i("GCMUtils", "Saving regId on app version " + appVersion);
		Config.getStore().putString("registration_id", regId);
		Config.getStore().putInt("gcm.app.version", appVersion);
	}

	/**
	 * Sends the registration ID to the server over HTTP.
	 */
	final boolean sendRegistrationToServer(final String regId) throws UnsupportedEncodingException, HttpException {
		return DordaraUtils.requestServer("/db/add/GCM/registration_id/" + URLEncoder.encode(regId, "UTF-8"))
				.isSuccess();
	}
	
	private boolean hasRegistrationId() {
		return getRegistrationId().length() > 0; 
	}

	public String getRegistrationId() {
		String registrationId = Config.getStore().getString("registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i("GCMUtils", "Registration not found.");
			return "";
		}
		// A registration ID saved under another app version is not used.
		int registeredVersion = Config.getStore().getInt("gcm.app.version", Integer.MIN_VALUE);
		int currentVersion = DeviceInfo.getInstance(context).getVersionCode();
		if (registeredVersion != currentVersion) {
			Log.i("GCMUtils", "App version changed.");
			return "";
		}
		return registrationId;
	}

	public void register() {
		if (!hasRegistrationId()) {
			new RegisterTask(this).execute(null, null, null);
		}
	}
	
	public boolean checkRegistration() throws UnsupportedEncodingException, HttpException {
		boolean success;
		if (hasRegistrationId()) {
			success = sendRegistrationToServer(getRegistrationId());
		} else {
			register();
			// The task runs in the background, so this check reads the store without waiting for
			// it and sees only an ID already present.
			success = hasRegistrationId();
		}		
		return success;
	}

}
