/*
 * Account authenticator that backs the app's account type without managing any credentials. Adding
 * an account continues the request and then reports an error through the response. Every other
 * operation returns null without touching the response. The framework reaches it through the
 * binder that AccountAuthenticatorService returns.
 */
package com.tortatec.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

public final class SensorsAuthenticator extends AbstractAccountAuthenticator {

    public SensorsAuthenticator(Context context) {
        super(context);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // Marks the request as still in progress before the error is delivered through the same
        // response object.
        accountAuthenticatorResponse.onRequestContinued();
        accountAuthenticatorResponse.onError(10, "blah");

        // The outcome travels through the response, so no result bundle is returned here.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle options) {
        return null;
    }
}
