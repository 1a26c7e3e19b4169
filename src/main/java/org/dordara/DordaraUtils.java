package org.dordara;

import app.device.DeviceInfo;
import app.util.FileUtils;
import app.util.StringUtils;
import app.util.UiUtils;
import app.util.WifiUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.regex.Pattern;

import org.dordara.crypto.Crypto;
import org.dordara.crypto.CryptoException;
import org.dordara.trip.StateCode;
import org.dordara.net.HttpClient;
import org.dordara.net.HttpException;
import org.dordara.net.HttpResponse;
import org.dordara.ui.SurveyActivity;
import org.dordara.util.DexClassFinder;
import org.dordara.util.GcmUtils;

/**
 * Helper methods for talking to the ONE-ITS server, managing surveys and accounts.
 */
public class DordaraUtils {

    /**
     * Encodes the string to Base64, which can be transferred through HTTP.
     */
    public static String encodeBase64(final String s) {
        // normal base64 would otherwise contain '/', '+' and '=' which may disrupt the original value
        return Base64.encodeToString(s.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Requests the ONE-ITS server with the specified path.
     * <p>
     * IMPORTANT: In most cases, this method is not safe if executed on a UI Thread.
     * 
     * @throws HttpException
     */
    public static HttpResponse requestServer(Context context, final String path, final boolean withHttps,
            final String... params) throws HttpException {
        // Every failure is wrapped in HttpException, and empty or null params are skipped, so "/x"
        // with ("a", "", "b") becomes "/x/a/b".
        try {
            final StringBuffer urlBuffer = new StringBuffer(path);
            if (params != null) {
                for (final String p : params) {
                    if (p != null && p.length() > 0) {
                        urlBuffer.append("/").append(p);
                    }
                }
            }
            return HttpClient.getInstance().open(Config.getHost(), urlBuffer.toString(), true, true, withHttps);
        } catch (final Exception e) {
            // With a context and a live network, any failure triggers a token re-login before
            // rethrowing. loginWithToken passes no context, so a failed re-login cannot recurse.
            if (context != null) {
                try {
                    if (WifiUtils.isConnectedOrConnecting(context)) {
                        loginWithToken(context);
                    }
                } catch (final Exception e1) {
                    Log.e("DordaraUtils", "", e1);
                }
            }
            throw new HttpException(e);
        }
    }

    /**
     * Requests the ONE-ITS server with the specified path.
     * <p>
     * IMPORTANT: In most cases, this method is not safe if executed on a UI Thread.
     * 
     * @throws HttpException
     */
    public static HttpResponse requestServer(final String path, final boolean withHttps, final String... params)
            throws HttpException {
        return requestServer(null, path, withHttps, params);
    }

    /**
     * Requests the ONE-ITS server with the specified path.
     * 
     * @throws HttpException
     */
    public static HttpResponse requestServer(final String path, final String... params)
            throws HttpException {
        return requestServer(null, path, false, params);
    }

    public static void showUpdateNotification(final Context context, final int versionNumber) {
        // The prompt shows only when the server's version code is strictly greater than the
        // installed one.
        if (versionNumber > getAppVersion(context)) {
            // show an prompt
            final Intent market = new Intent(Intent.ACTION_VIEW);
            market.setData(Uri.parse("market://details?id=edu.uoft.logaday"));
            market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UiUtils.showNotification(context, 0, "Update available", "Update available",
                    "Get the latest version of Log a Day",
                    PendingIntent.getActivity(context, 0, market, 0));
        }
    }

    public static void showSurveyNotification(final Context context, final String surveyApk,
            final String title,
            final String foreignTable, final long foreignId) {
        // The survey's request code is its name's hashCode, so FLAG_UPDATE_CURRENT replaces extras
        // only for the same survey. Notification id 1 keeps survey prompts apart from update
        // prompts (id 0).
        EventBus.post(new StateCode(0, surveyApk));

        final Intent intent = new Intent(context, SurveyActivity.class);
        intent.putExtra("foreign_table", foreignTable);
        intent.putExtra("foreign_id", foreignId);
        intent.putExtra(SurveyFiles.surveyFilePathsKey,
                DordaraUtils.getSurveyFilePaths(context, new String[] { surveyApk }));
        UiUtils.showNotification(context, 1, title, title,
                "Please answer this brief survey",
                PendingIntent.getActivity(context, surveyApk.hashCode(), intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT), true);
    }

    public static void updateLoginState(final Context context, final boolean loggedIn) {
        if (loggedIn) {
            // A failed GCM registration is only logged and the user is still recorded as logged
            // in. Logging out removes the cookie file before the flag is cleared.
            noop(context);
            try {
                GcmUtils.getInstance(context).register();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            deleteCookies(context);
        }
        Config.setLogged(loggedIn);
    }

    public static void runInBackground(final Runnable runnable) {
        new RunnableTask(runnable).execute();
    }

    /**
     * Sends a message to ONE-ITS server. If attachmentPath is not null it will automatically compress it
     * and sends to ONE-ITS server.
     * <p>
     * The method creates a new thread to do the work if the method is called on UI thread.
     * 
     * @param id the id
     * @param message the message
     * @param attachmentPath the attachment path, which should be absolute. Null value is allowed.
     */
    public static void sendMessageInBackground(final String id, final String message,
            final String attachmentPath) {
        // Off the main thread this sends on the caller's thread and blocks until the upload
        // finishes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new SendMessageThread(id, message, attachmentPath).start();
        } else {
            sendToServer(id, message, attachmentPath);
        }
    }

    public static boolean isEnabled() {
        return Config.isLogged();
    }

    public static boolean loginWithToken(final Context context) throws CryptoException, HttpException {
        final String email = Config.getEmail();
        final String idToken;
        // Any failure to obtain the token is rethrown as CryptoException.
        try {
            idToken = Crypto.getIdToken(context, email);
        } catch (final Exception e) {
            throw new CryptoException(e);
        }

        // Passing no context means a failure here does not start another re-login.
        final HttpResponse response = requestServer("/loginWithToken", true, idToken);
        // The first-survey flag clears only on HTTP 200, while the login state follows
        // isSuccess().
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            Config.clearFirstSurvey();
        }

        final boolean success = response.isSuccess();
        updateLoginState(context, success);
        return success;
    }

    public static boolean uploadDatabase(final Context context, final String name) {
        try {
            // The archive is named after the username, else the device id. If both are blank,
            // zipFile picks its own name.
            String filename = getUsername();
            if (StringUtils.isBlank(filename)) {
                filename = DeviceInfo.getInstance(context).getDeviceId();
            }

            String file;
            if (StringUtils.isBlank(filename)) {
                file = FileUtils.zipFile(context.getDatabasePath(name));
            } else {
                file = FileUtils.zipFile(context.getDatabasePath(name), filename);
            }

            // The remote path is "/message/<deviceId>_<name>_database/<name>". Any exception
            // yields false.
            return uploadFile("/message/" + DeviceInfo.getInstance(context).getDeviceId() + "_"
                    + filename + "_database/" + filename,
                    file);
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Logs in with the password encrypted by the server's public key.
     * 
     * @throws IOException
     * @throws CryptoException
     * @throws HttpException
     */
    public static boolean login(final Context context, final String username, final String password)
            throws IOException, CryptoException, HttpException {
        // The password is RSA-encrypted with the server key, which is fetched on first use by
        // getKeyBytes.
        boolean success = requestServer("/login", username, Crypto.encryptRsa(password, getKeyBytes(context)))
                .isSuccess();
        updateLoginState(context, success);
        return success;
    }

    /**
     * Registers with the password encrypted by the server's public key. A blank email falls back to the
     * username.
     * 
     * @throws IOException
     * @throws CryptoException
     * @throws HttpException
     */
    public static boolean register(final Context context, final String username, final String password,
            final String email)
            throws IOException, CryptoException, HttpException {
        // A blank email is replaced by the username before sending.
        return requestServer("/register", username, StringUtils.isBlank(email) ? username : email,
                Crypto.encryptRsa(password, getKeyBytes(context))).isSuccess();
    }

    /**
     * Sends a SQLite file to the ONE-ITS server.
     */
    public static boolean uploadSyncFile(final File db) {
        // This upload leaves the local file in place.
        return HttpClient.getInstance().postFile(Config.getHost(), "/sync", db).isSuccess();
    }

    /**
     * Sends the local file to the given path on the server.
     * <p>
     * <b>IMPORTANT:</b> The method deletes the local file on success.
     * 
     * @param remoteFile the path on the server (not the complete URL, but the path after the host and port)
     * @param localFile the local file, with absolute path.
     * @return whether the transfer succeeded
     */
    public static boolean uploadFile(final String remoteFile, final String localFile) {
        return uploadFile(remoteFile, localFile, false);
    }

    /**
     * Sends the local file to the given path on the server.
     * <p>
     * <b>IMPORTANT:</b> The method deletes the local file on success, whatever deleteAfterUpload is.
     * 
     * @param remoteFile the path on the server (not the complete URL, but the path after the host and port)
     * @param localFile the local file, with absolute path.
     * @return whether the transfer succeeded
     */
    public static boolean uploadFile(final String remoteFile, final String localFile,
            final boolean deleteAfterUpload) {
        final File file = new File(localFile);
        // The file is deleted only after a successful post and kept on failure, so it can be
        // retried.
        final boolean isSuccess = HttpClient.getInstance().postBinaryFile(Config.getHost(), remoteFile, file).isSuccess();
        if (isSuccess) {
            // delete the local file
            file.delete();
        }
        return isSuccess;
    }

    /**
     * Checks whether the specified String is a valid Canadian post code.
     * 
     * @param anySix whether to match one or two letter-digit-letter groups instead of three letter-digit
     *            pairs
     */
    public static boolean matchesPostalCode(final String s, final boolean anySix) {
        if (StringUtils.isBlank(s)) {
            return false;
        }

        // All whitespace is removed and letters uppercased, so "m5s 1a1" becomes "M5S1A1". That
        // matches three letter-digit pairs, but not the anySix form, which accepts only "M5S" or
        // "M5S" twice.
        final String postalCode = s.toUpperCase(Locale.getDefault()).trim().replaceAll("\\s*", "");
        return anySix ? Pattern.matches("([A-Z]\\d[A-Z]){1,2}", postalCode) : Pattern.matches(
                "([A-Z]\\d){3}", postalCode);
    }

    public static String[] getSurveyFilePaths(final Context context, final String... layouts) {
        // Null or empty input returns an empty array, never null. "x" maps to
        // <filesDir>/surveys/res/layout/x.
        if (layouts != null && layouts.length > 0) {
            final String res = "surveys/res/layout";
            final String[] paths = new String[layouts.length];
            for (int i = 0; i < layouts.length; i++) {
                paths[i] = new File(new File(context.getFilesDir(), res), layouts[i]).getAbsolutePath();
            }
            return paths;
        } else {
            return new String[0];
        }
    }

    public static String getUsername() {
        return Config.getUsername();
    }

    public static void showLocationSurvey(final Context context, final String surveyApk,
            final String title) {
        showSurveyNotification(context, surveyApk, title, "location", StateStore.getCurrentLocationId());
    }

    /**
     * Downloads the survey from the server.
     * 
     * @param force whether to force to download without checking for update
     * @throws IOException
     */
    public static void downloadSurvey(final Context context, final boolean force) throws IOException {
        final File parent = new File(context.getFilesDir(), "surveys");
        // A folder that cannot be created raises a RuntimeException, not an IOException.
        if (!parent.exists() && !parent.mkdirs()) {
            throw new RuntimeException("Failed creating folder " + parent.getPath());
        }
        final File file = new File(parent, "Survey.apk");
        if (force) {
            file.delete();
        }
        final String url = "https://" + Config.getHost() + "/survey/Survey.apk";
        boolean upToDate = false;
        try {
            // With change checks off, an existing file counts as current. Any failure fetching the
            // .md5 counts as outdated and forces a download.
            if (Config.shouldCheckSurveyChanges()) {
                upToDate = FileUtils.verifyMd5(file, HttpClient.getInstance().get(url + ".md5"));
            } else {
                upToDate = true;
            }
        } catch (final Exception e) {
            // treat the survey as outdated
        }
        if (!force && file.exists() && upToDate) {
            return;
        }

        // Any stale copy is removed before downloading again.
        file.delete();

        HttpClient.getInstance().download(url, file);
        // unzip the survey apk
        try {
            FileUtils.unzip(file);
        } catch (final Exception e) {
            // fail to unzip the survey apk
            file.delete();
            throw new IOException("Failed unzipping " + file.getPath(), e);
        }
        // Survey view ids come from the R$id class inside the downloaded archive. If it is not
        // found, no ids are loaded.
        final Class<?> resClazz = DexClassFinder.findClass(context, file, "R$id");
        if (resClazz != null) {
            SurveyActivity.loadResourceIds(context, resClazz, resClazz.getFields());
        }
    }

    public static void sendMessageInBackground(final String id, final String message) {
        sendMessageInBackground(id, message, null);
    }

    public static boolean isAvailable(final String name) throws HttpException {
        // This check always uses HTTPS, and any non-success status is thrown.
        final HttpResponse response = HttpClient.getInstance().open(Config.getHost(),
                String.format(Locale.US, "/exists/%s", name), true, true, true);
        if (!response.isSuccess()) {
            throw new HttpException("Server responded: " + response.getStatusCode());
        }
        // true when the server reports that it does not exist
        return !response.getBoolean();
    }

    public static boolean sendToServer(final String id, String message, final String file) {
        boolean success = false;
        // A blank message becomes "EMPTY" because encodeBase64("") is "", which requestServer
        // would drop, losing the message segment.
        if (message == null || message.trim().length() <= 0) {
            message = "EMPTY";
        }
        try {
            if (file != null) {
                // Id and message are URL-safe Base64, so a '/' in them cannot split the path. For
                // example, "hi" becomes "aGk".
                success = uploadFile("/message/" + encodeBase64(id) + "/" + encodeBase64(message),
                        FileUtils.zipFile(file), true);
            } else {
                success = requestServer("/message", encodeBase64(id), encodeBase64(message)).isSuccess();
            }
        } catch (final HttpException e) {
            Log.e("ONE-ITS", "sendToServer: Cannot send message to server", e);
        } catch (final IOException e) {
            Log.e("ONE-ITS", "sendToServer: Cannot send message with attachement to server", e);
        }
        return success;
    }

    public static byte[] getKeyBytes(final Context context) throws IOException {
        final File file = new File(context.getFilesDir(), Config.getPublicKeyFile());
        // The key is downloaded once and then reused from the files dir. A failed download is only
        // logged, and the read below decides the outcome.
        if (!file.exists()) {
            if (App.debugLogging) {
                Log.d("ONE-ITS", "Downloading Key file");
            }
            try {
                HttpClient.getInstance().download("https://" + Config.getHost() + "/" + Config.getPublicKeyPath(), file);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return FileUtils.readBytes(file);
    }

    public static void noop(final Context context) {
        // do nothing
    }

    public static boolean isAdminUser() {
        try {
            // Names are compared ignoring case. Any exception counts as not matching.
            if ("sampleadmin".equalsIgnoreCase(getUsername())
                    || "sampleadmin@mail.example".equalsIgnoreCase(getUsername())) {
                return true;
            }
        } catch (final Exception e) {
            // skip
        }
        return false;
    }

    public static boolean isValidPostalCode(final String postal) {
        return matchesPostalCode(postal, false);
    }

    public static void deleteCookies(final Context context) {
        new File(context.getFilesDir(), "cookies.ser").delete();
    }

    public static boolean isTestUser() {
        try {
            // Admins always count as test users.
            if (isAdminUser() || "sampleuser1".equalsIgnoreCase(getUsername()) 
                    || "sampleuser1@mail.example".equalsIgnoreCase(getUsername())
                    || "sampleuser2".equalsIgnoreCase(getUsername())
                    || "sampleuser2@mail.example".equalsIgnoreCase(getUsername()) 
                    || "sampleuser3".equalsIgnoreCase(getUsername())
                    || "sampleuser3@mail.example".equalsIgnoreCase(getUsername())) {
                return true;
            }
        } catch (final Exception e) {
            // skip
        }
        return false;
    }

    public static boolean uploadDordaraDatabase(final Context context) {
        return uploadDatabase(context, "dordara.sqlite");
    }

    /**
     * Fetches the latest app version from the server and shows an update notification if it is newer.
     */
    public static void reportAppVersion(final Context context) {
        try {
            // Catching Throwable means a bad response or a notification error never reaches the
            // caller.
            final HttpResponse response = requestServer("/info/app-version");
            showUpdateNotification(context, response.getInt());
        } catch (final Throwable e) { // consume any exceptions
            e.printStackTrace();
        }
    }

    /**
     * Returns the app version code.
     */
    public static int getAppVersion(final Context context) {
        return DeviceInfo.getInstance(context).getVersionCode();
    }

    /**
     * Returns the app version last saved in the config.
     * 
     * @see #saveAppVersion(Context)
     */
    public static int getSavedAppVersion(final Context context) {
        return Config.getLastVersion();
    }

    /**
     * Saves the current app version for later use
     * 
     * @see #getSavedAppVersion(Context)
     */
    public static void saveAppVersion(final Context context) {
        Config.setLastVersion(getAppVersion(context));
    }

    /**
     * Checks whether an update is available.
     */
    public static boolean isUpdateAvailable(final Context context) {
        // Any difference counts, including a downgrade or the first run after install.
        return getAppVersion(context) != getSavedAppVersion(context);
    }

    /**
     * Returns the first Google Account of the device, or null otherwise.
     */
    public static Account getGoogleAccount(final Context context) {
        final AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
        // Only the first account of type "com.google" is used. Returns null when there is none.
        final Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts != null && accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    /**
     * Returns the email of the first Google Account of the device, or "" if no Google Account.
     */
    public static String getGoogleAccountName(final Context context) {
        final Account account = getGoogleAccount(context);
        return account != null ? account.name : "";
    }

    @SuppressLint("NewApi")
    public static Intent createAccountPickerIntent(final Context context) {
        // Returns null below API 14. The runtime check covers the NewApi lint suppression.
        return DeviceInfo.isApiLevelAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) ?
                AccountManager.newChooseAccountIntent(getGoogleAccount(context), null,
                        new String[] { "com.google" }, false, "Which account you would like to sign in with?", null, null,
                        null)
                : null;
    }

    public static void promptAccountSignIn(final Context context) {
        if (!Config.hasEmail()) {
            final Intent accountIntent = createAccountPickerIntent(context);
            if (accountIntent != null) {
                // The picker result arrives with request code 0. A non-Activity context shows no
                // picker.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(accountIntent, 0);
                }
            } else {
                // directly use the email
                Config.setEmail(DordaraUtils.getGoogleAccountName(context));
            }
        }
        // After the picker is launched the email is not yet stored, so login waits for a later
        // call.
        if (Config.hasEmail() && !DordaraUtils.isEnabled()) {
            DordaraUtils.runInBackground(new LoginWithTokenRunnable(context));
        }
    }

    public static void checkForSurveyUpdate(final Context context) throws IOException {
        downloadSurvey(context, false);
    }

}
