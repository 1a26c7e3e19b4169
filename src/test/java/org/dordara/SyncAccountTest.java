package org.dordara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import edu.uoft.logaday.R;

@RunWith(RobolectricTestRunner.class)
public class SyncAccountTest {

    @Test
    public void ensureAccountCreatesOneSyncableAccount() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Called twice: the second call must not add another account.
        app.ensureAccount();
        app.ensureAccount();

        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
        assertEquals(1, accounts.length);
        // 1 means syncable for this authority; 0 would mean not syncable, and a negative value
        // means not yet known.
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], app.getString(R.string.content_provider_authority)));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], app.getString(R.string.content_provider_authority)));
    }
}
