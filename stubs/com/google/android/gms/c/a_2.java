// Stand-in for Google Cloud Messaging's client (shortened name a_2): hands out a registration id.
package com.google.android.gms.c;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class a_2 {
	private String registrationId;

	public static a_2 a(Context context) {
		return new a_2();
	}

	/** Registers for the senders; this instance always returns the same id. */
	public synchronized String a(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		if (registrationId == null) {
			// Made locally; the real client gets the id from Google's servers.
			registrationId = "gcm-" + UUID.randomUUID();
		}
		return registrationId;
	}
}
