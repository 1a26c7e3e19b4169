// Stand-in for the app's own backend (Config.getHost(), default server.example): accounts, messages, rows, sync, surveys and the postal-code geocoder.
package standin.server;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * The backend's paths, as the app calls them (see DordaraUtils): state lives in StandInServer's
 * public fields. Passwords arrive RSA-encrypted (PKCS#1) with the public key served at
 * /logaday-der.pub, Base64url without padding.
 */
final class Backend {
    /** Session cookie value -> user name, issued by the logins. */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    private static final KeyPair KEYS = newKeyPair();

    private Backend() {
    }

    static void handle(HttpExchange ex, String[] seg, byte[] body) throws IOException {
        String text = "text/plain; charset=UTF-8";
        switch (seg[0]) {
            case "logaday-der.pub":
                StandInServer.reply(ex, 200, "application/octet-stream", KEYS.getPublic().getEncoded());
                break;
            case "register": {
                args(seg, 4);
                String[] user = { decrypt(seg[3]), seg[2] };
                boolean added = StandInServer.USERS.putIfAbsent(seg[1], user) == null;
                StandInServer.reply(ex, added ? 200 : 409, text, added ? "registered" : "name taken");
                break;
            }
            case "login": {
                args(seg, 3);
                String name = userNamed(seg[1]);
                boolean ok = name != null && StandInServer.USERS.get(name)[0].equals(decryptOrNull(seg[2]));
                logIn(ex, ok ? name : null);
                break;
            }
            case "loginWithToken": {
                args(seg, 2);
                logIn(ex, userWithEmail(tokenAccount(seg[1])));
                break;
            }
            case "exists":
                args(seg, 2);
                StandInServer.reply(ex, 200, text, String.valueOf(StandInServer.USERS.containsKey(seg[1])));
                break;
            case "info":
                args(seg, 2);
                if (!"app-version".equals(seg[1])) {
                    notFound(ex);
                    break;
                }
                StandInServer.reply(ex, 200, text, String.valueOf(StandInServer.APP_VERSION));
                break;
            case "message":
                message(ex, seg, body);
                break;
            case "db":
                addRow(ex, seg);
                break;
            case "sync": {
                String json = new String(body, StandardCharsets.UTF_8);
                if (!JsonParser.parseString(json).isJsonObject()) {
                    throw new IllegalArgumentException("sync body is not a JSON object");
                }
                StandInServer.SYNCS.add(json);
                StandInServer.reply(ex, 200, text, "synced");
                break;
            }
            case "survey":
                survey(ex, seg);
                break;
            case "geocode":
                geocode(ex, seg);
                break;
            default:
                notFound(ex);
        }
    }

    /** /message/<b64 id>/<b64 text>, or /message/<device>_<user>_database/<user> in plain text; a body is the attachment. */
    private static void message(HttpExchange ex, String[] seg, byte[] body) throws IOException {
        if (seg.length != 2 && seg.length != 3) {
            throw new IllegalArgumentException("expected /message/<id>/<text>");
        }
        boolean plain = seg[1].endsWith("_database");
        String id = plain ? seg[1] : decodeBase64(seg[1]);
        String text = seg.length < 3 ? "" : plain ? seg[2] : decodeBase64(seg[2]);
        if (body.length > 0) {
            StandInServer.ATTACHMENTS.add(body);
            StandInServer.MESSAGES.add(new String[] { id, text, "attachment" });
        } else {
            StandInServer.MESSAGES.add(new String[] { id, text });
        }
        StandInServer.reply(ex, 200, "text/plain", "stored");
    }

    /** /db/add/<Table>/<column>/<value>/...: one row of column/value pairs. */
    private static void addRow(HttpExchange ex, String[] seg) throws IOException {
        if (seg.length < 5 || !"add".equals(seg[1]) || (seg.length - 3) % 2 != 0) {
            throw new IllegalArgumentException("expected /db/add/<Table>/<column>/<value>/...");
        }
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 3; i < seg.length; i += 2) {
            row.put(seg[i], seg[i + 1]);
        }
        StandInServer.ROWS.computeIfAbsent(seg[2], t -> new CopyOnWriteArrayList<>()).add(row);
        StandInServer.reply(ex, 200, "text/plain", "added");
    }

    private static void survey(HttpExchange ex, String[] seg) throws IOException {
        byte[] apk = StandInServer.SURVEY_PACKAGE;
        if (apk == null || seg.length != 2) {
            notFound(ex);
        } else if ("Survey.apk".equals(seg[1])) {
            StandInServer.reply(ex, 200, "application/vnd.android.package-archive", apk);
        } else if ("Survey.apk.md5".equals(seg[1])) {
            StringBuilder hex = new StringBuilder();
            try {
                for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
                    hex.append(String.format(Locale.US, "%02x", b));
                }
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            StandInServer.reply(ex, 200, "text/plain", hex.toString());
        } else {
            notFound(ex);
        }
    }

    /** /geocode/postal/<code>: the code's point from postal_codes.csv (code,lat,lng). */
    private static void geocode(HttpExchange ex, String[] seg) throws IOException {
        args(seg, 3);
        String code = seg[2].replaceAll("\\s", "").toUpperCase(Locale.US);
        for (String[] row : StandInServer.table("postal_codes.csv")) {
            if (row[0].equals(code) && "postal".equals(seg[1])) {
                StandInServer.reply(ex, 200, "application/json",
                        "[{\"lat\":" + Double.parseDouble(row[1]) + ",\"lng\":" + Double.parseDouble(row[2]) + "}]");
                return;
            }
        }
        StandInServer.reply(ex, 404, "application/json", "[]");
    }

    /** 200 with a new session cookie for the user, or 401 when there is none. */
    private static void logIn(HttpExchange ex, String user) throws IOException {
        if (user == null) {
            StandInServer.reply(ex, 401, "text/plain", "unauthorized");
            return;
        }
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, user);
        ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        StandInServer.reply(ex, 200, "text/plain", "welcome " + user);
    }

    /** A user is found by name or by email. */
    private static String userNamed(String nameOrEmail) {
        return StandInServer.USERS.containsKey(nameOrEmail) ? nameOrEmail : userWithEmail(nameOrEmail);
    }

    private static String userWithEmail(String email) {
        for (Map.Entry<String, String[]> user : StandInServer.USERS.entrySet()) {
            if (email != null && email.equalsIgnoreCase(user.getValue()[1])) {
                return user.getKey();
            }
        }
        return null;
    }

    /** The account named by a token of the auth-token stand-in: "standin." + Base64url(account). */
    private static String tokenAccount(String token) {
        try {
            return token.startsWith("standin.") ? decodeBase64(token.substring("standin.".length())) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String decodeBase64(String s) {
        return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
    }

    private static String decryptOrNull(String rsa) {
        try {
            return decrypt(rsa);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String decrypt(String rsa) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            cipher.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(rsa)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt the password", e);
        }
    }

    private static void args(String[] seg, int count) {
        if (seg.length != count) {
            throw new IllegalArgumentException("expected " + (count - 1) + " argument(s) after /" + seg[0]);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        StandInServer.reply(ex, 404, "text/plain", "not found");
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
    }
}
