/*
 * Sync adapter that the framework runs on a background thread; each sync marks every unsynced row
 * in both sensor tables as synced by calling straight into the provider.
 */
package com.tortatec.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.tortatec.providers.SensorsContentProvider;

public final class SensorsSyncAdapter extends AbstractThreadedSyncAdapter {

    public SensorsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        // The cast only works when the provider runs in this process, because only then does the
        // client hand back the local provider object.
        SensorsContentProvider contentProvider =
                (SensorsContentProvider) contentProviderClient.getLocalContentProvider();

        contentProvider.syncRecords();
    }
}
