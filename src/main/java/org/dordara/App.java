package org.dordara;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import edu.uoft.logaday.R;

import java.util.HashMap;

import org.dordara.service.AlarmScheduler;
import org.dordara.util.ExceptionLogger;

/**
 * Application subclass that keeps the static instance and runs startup setup in a fixed order.
 */
public class App extends Application {
    private static App instance;
    private static HashMap<String, Object> values = new HashMap<String, Object>();
    public static boolean debugLogging = false;

    /**
     * Creates a new account instance in the system.
     *
     * @param accountManager Android account manager
     */
    private void createAccount(AccountManager accountManager) {
        // Name and type come from resources, so ensureAccount must look up accounts by the same
        // type string.
        Account account = new Account(this.getString(R.string.account_name), this.getString(R.string.account_type));
        accountManager.addAccountExplicitly(account, null, null);

        String authority = this.getString(R.string.content_provider_authority);
        // A value of 1 marks the account as syncable for this content authority.
        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.setSyncAutomatically(account, authority, true);
    }

    /**
     * Initialization code performed on the app startup.
     *
     * @param context Application context.
     */
    public static void initialize(Context context) {
        // Each step has its own catch, so a failed sign-in prompt does not skip the survey check
        // or the version report.
        try {
            DordaraUtils.promptAccountSignIn(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DordaraUtils.checkForSurveyUpdate(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DordaraUtils.reportAppVersion(context);
        // The saved version is only updated inside handleAppUpdate, so this branch repeats on each
        // start until that save succeeds.
        if (DordaraUtils.isUpdateAvailable(context)) {
            int current = DordaraUtils.getAppVersion(context);
            int last = DordaraUtils.getSavedAppVersion(context);
            handleAppUpdate(context, current, last);
        }
    }

    /**
     * Handle app update.
     *
     * @param ctx          Context.
     * @param version      New version of the app.
     * @param lastVersion Last version of the app.
     */
    public static void handleAppUpdate(Context ctx, int version, int lastVersion) {
        if (debugLogging) {
            Log.d("ONE-ITS", "onAppUpdate: new=" + version + ", old=" + lastVersion);
        }

        // Errors are logged with both version numbers rather than thrown, because this runs on a
        // background thread.
        try {
            // Check the device registration.
            DordaraUtils.runInBackground(new ContextRunnable(ctx));

            // Save current app version.
            DordaraUtils.saveAppVersion(ctx);
        } catch (Exception e) {
            String msg = String.format("Error while updating the app from v%s to v%s", lastVersion, version);
            Log.e("ONE-ITS", msg, e);
        }
    }

    /**
     * Getter
     *
     * @return current instance context
     */
    public static Context getContext() {
        // Returns null until onCreate has run.
        return instance;
    }

    /**
     * Ensures account existence.
     */
    public void ensureAccount() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType(this.getString(R.string.account_type));

        // Create if the account does not exist.
        if (accounts.length == 0) {
            // Only created when no account of this type exists, so repeated starts never add
            // duplicates.
            this.createAccount(accountManager);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getContext works for everything started below.
        instance = this;

        org.dordara.net.HttpClient.initialize(this);

        // Config and StateStore must be ready before the background runnables below read them.
        Config.init(this);
        StateStore.init(this);

        // Intercept errors in the current thread.
        Thread.currentThread().setUncaughtExceptionHandler(new CrashHandler(this));

        // Register for events.
        new org.dordara.receiver.AppEventSubscriber(this);

        // Schedule alarms.
        try {
            // A failure to schedule alarms is saved and does not stop startup.
            AlarmScheduler.scheduleAllAlarms(this);
        } catch (Exception e) {
            ExceptionLogger.saveException(this, e);
        }

        // Initialization.
        DordaraUtils.runInBackground(new InitRunnable(this));
        DordaraUtils.runInBackground(new AccountRunnable(this));
    }
}
