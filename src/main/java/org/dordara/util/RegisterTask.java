/*
 * doInBackground creates the shared GcmUtils.gcmInstance on first use, fetches an ID into
 * GcmUtils.regId and sends it to the server. It stores the ID only if sending succeeded, and
 * returns a status message. onPostExecute hands that message to onRegistered, an empty hook.
 */
package org.dordara.util;

import android.os.AsyncTask;

import java.io.IOException;

import org.dordara.net.HttpException;

class RegisterTask extends AsyncTask<Void, Void, String> {
	final GcmUtils gcmUtils;

	RegisterTask(GcmUtils gcmUtils) {
		this.gcmUtils = gcmUtils;
	}

	@Override
	protected String doInBackground(final Void... params) {
		String msg;
		try {
			if (GcmUtils.gcmInstance == null) {
				GcmUtils.gcmInstance = com.google.android.gms.c.a_2.a(gcmUtils.context);
			}
			GcmUtils.regId = GcmUtils.gcmInstance.a("YOUR_GCM_SENDER_ID");
			if (gcmUtils.sendRegistrationToServer(GcmUtils.regId)) {
				gcmUtils.storeRegistrationId(GcmUtils.regId);
				msg = "Device registered";
			} else {
				msg = "Error: cannot send the registration code";
			}
		} catch (final IOException ex) {
			msg = "Error :" + ex.getMessage();
		} catch (final HttpException ex) {
			msg = "Error :" + ex.getMessage();
		}
		return msg;
	}

	@Override
	protected void onPostExecute(String msg) {
		onRegistered(msg);
	}
	
	protected void onRegistered(String result) {
		
	}

}
