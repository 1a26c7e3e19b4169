// Stand-in for Google auth's token utility (shortened name b_2): an ID token the backend stand-in can check.
package com.google.android.gms.a;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class b_2 {
	/** "standin." and the account in Base64url without padding; an empty account is refused. */
	public static String a(Context context, String account, String scope) throws a_2, IOException {
		if (account == null || account.isEmpty()) {
			throw new a_2("No account");
		}
		// Built locally; the real utility fetches a token from Google.
		return "standin." + Base64.getUrlEncoder().withoutPadding()
				.encodeToString(account.getBytes(StandardCharsets.UTF_8));
	}
}
