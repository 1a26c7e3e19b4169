/*
 * Bound service that exposes SensorsAuthenticator to the account framework; onCreate builds the
 * authenticator before any onBind call, and every bind returns that instance's binder.
 */
package com.tortatec.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tortatec.account.SensorsAuthenticator;

public final class AccountAuthenticatorService extends Service {

    private SensorsAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new SensorsAuthenticator(this);
    }
}
