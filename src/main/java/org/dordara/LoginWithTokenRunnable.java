package org.dordara;

import android.content.Context;

import org.dordara.crypto.CryptoException;
import org.dordara.net.HttpException;

/**
 * Logs in with the stored email's token off the caller's thread. Failures are only printed.
 */
class LoginWithTokenRunnable implements Runnable {

    private final Context context;

    LoginWithTokenRunnable(final Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // The success result is discarded here; updateLoginState already recorded it.
            DordaraUtils.loginWithToken(context);
        } catch (final HttpException e) {
            e.printStackTrace();
        } catch (final CryptoException e) {
            e.printStackTrace();
        }
    }

}
