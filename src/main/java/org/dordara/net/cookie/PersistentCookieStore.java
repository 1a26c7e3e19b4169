/*
 * Implements java.net.CookieStore with an in-memory map of cookie lists that is mirrored to the
 * private SharedPreferences file "cookies". Each map key is a URI reduced by normalizeUri, and its
 * preference entry maps the URI string to the comma-joined serialized HttpCookieParcelable forms
 * of that key's list. The constructor loads every entry once. After that, add and remove rewrite
 * the whole list for one key through saveCookies, while get and getCookies drop expired cookies
 * from memory only. The public methods and saveCookies are synchronized on the store, so map
 * changes and preference writes happen under one lock.
 */
package org.dordara.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dordara.util.SerializeUtils;

public class PersistentCookieStore implements CookieStore {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final SharedPreferences prefs;

    /**
     * Keys are normalized to scheme "http" plus host only; a null key is possible when add is
     * called with a null URI, and its cookies are kept in memory only.
     */
    private final Map<URI, List<HttpCookie>> cookiesByUri;

    //~ Init -----------------------------------------------------------------------------------------------------------

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        cookiesByUri = new HashMap<URI, List<HttpCookie>>();

        Map<String, ?> prefsMap = prefs.getAll();
        if (prefsMap == null) {
            return;  // no cookies, never accessed the domain
        }

        for (String uriAsString : prefsMap.keySet()) {
            // Splitting on "," undoes the join in saveCookies, so an encoded cookie must not
            // contain a comma. An empty stored string, which saveCookies writes for an empty list,
            // splits to an empty array and adds nothing.
            String[] encodedCookies = TextUtils.split(prefs.getString(uriAsString, ""), ",");

            if (encodedCookies == null) {
                continue;
            }

            for (String encodedCookie : encodedCookies) {
                HttpCookie decodedCookie =
                        SerializeUtils.deserialize(encodedCookie, HttpCookieParcelable.CREATOR).getCookie();

                // Expired cookies are skipped on load but stay in preferences until their key is
                // saved again.
                if (decodedCookie != null && !decodedCookie.hasExpired()) {
                    // Stored keys were written from normalized URIs, so parsing them back gives
                    // keys equal to those that add, get and remove look up.
                    URI uri = URI.create(uriAsString);
                    List<HttpCookie> targetCookies = cookiesByUri.get(uri);
                    if (targetCookies == null) {
                        targetCookies = new ArrayList<HttpCookie>();
                    }
                    targetCookies.add(decodedCookie);
                    cookiesByUri.put(uri, targetCookies);
                }
            }
        }
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    private URI normalizeUri(URI uri) {
        // A null URI passes through unchanged and becomes the null key.
        if (uri == null) {
            return null;
        }

        // Cookie matching is always by host only. Simplify the Uri, to get rid of path and query.
        try {
            return new URI("http", uri.getHost(), null, null);
        } catch (URISyntaxException e) {
            // If the URI cannot be rebuilt, the original URI, with its scheme, path and query, is
            // used as the key.
            return uri;
        }
    }

    private synchronized void saveCookies(URI uri, List<HttpCookie> cookies) {
        if (uri == null) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();

        // The put below targets the same key in the same editor, so the stored value is replaced
        // by the current list.
        edit.remove(uri.toString());

        List<String> encodedCookies = new ArrayList<String>(cookies.size());
        for (HttpCookie cookie : cookies) {
            encodedCookies.add(SerializeUtils.serialize(new HttpCookieParcelable(cookie)));
        }

        edit.putString(uri.toString(), TextUtils.join(",", encodedCookies));
        // commit writes synchronously, so the preferences are updated before add or remove return.
        edit.commit();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie == null");
        }

        uri = normalizeUri(uri);

        List<HttpCookie> targetCookies = cookiesByUri.get(uri);
        if (targetCookies == null) {
            targetCookies = new ArrayList<HttpCookie>();
            cookiesByUri.put(uri, targetCookies);
        } else {
            // HttpCookie.equals compares name, domain and path. A cookie matching on all three
            // replaces the old one and moves to the end of the list instead of being duplicated.
            targetCookies.remove(cookie);
        }

        targetCookies.add(cookie);

        saveCookies(uri, targetCookies);
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri == null");
        }

        List<HttpCookie> cookies = new ArrayList<HttpCookie>();

        // The exact-key lookup uses the URI normalized as the keys are.
        uri = normalizeUri(uri);
        // Cookies stored under this exact host are returned whatever their domain attribute is.
        List<HttpCookie> targetCookies = cookiesByUri.get(uri);
        if (targetCookies != null) {
            for (Iterator<HttpCookie> i = targetCookies.iterator(); i.hasNext(); ) {
                HttpCookie cookie = i.next();
                // Expired cookies are removed from the in-memory list only; preferences are not
                // rewritten here.
                if (cookie.hasExpired()) {
                    i.remove();
                } else {
                    cookies.add(cookie);
                }
            }
        }

        // Other keys contribute only cookies whose domain attribute matches the requested host
        // under HttpCookie.domainMatches, and only if no equal cookie is already in the result. A
        // cookie with no domain attribute never matches here.
        for (Map.Entry<URI, List<HttpCookie>> entry : cookiesByUri.entrySet()) {
            if (uri.equals(entry.getKey())) {
                continue;
            }

            for (Iterator<HttpCookie> i = entry.getValue().iterator(); i.hasNext(); ) {
                HttpCookie cookie = i.next();
                if (!HttpCookie.domainMatches(cookie.getDomain(), uri.getHost())) {
                    continue;
                }

                if (cookie.hasExpired()) {
                    i.remove();
                } else if (!cookies.contains(cookie)) {
                    cookies.add(cookie);
                }
            }
        }

        // The list is read-only, but it holds the same HttpCookie objects that the store keeps.
        return Collections.unmodifiableList(cookies);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> allCookies = new ArrayList<HttpCookie>();

        for (List<HttpCookie> targetCookies : cookiesByUri.values()) {
            for (Iterator<HttpCookie> i = targetCookies.iterator(); i.hasNext(); ) {
                HttpCookie cookie = i.next();
                if (cookie.hasExpired()) {
                    i.remove();
                } else if (!allCookies.contains(cookie)) {
                    allCookies.add(cookie);
                }
            }
        }

        return Collections.unmodifiableList(allCookies);
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<URI>(cookiesByUri.keySet());
        // The null key left by URI-less adds is dropped. Keys whose lists have become empty still
        // appear.
        uris.remove(null);
        return Collections.unmodifiableList(uris);
    }

    @Override
    public synchronized boolean removeAll() {
        SharedPreferences.Editor edit = prefs.edit();
        for (URI uri : cookiesByUri.keySet()) {
            edit.remove(String.valueOf(uri));
        }
        // clear empties the whole "cookies" preference file, including keys this instance never
        // loaded.
        edit.clear();
        edit.commit();
        // Returns true whenever the map had any key, even one whose list is empty, for example
        // after the only cookie under a key was removed.
        final boolean result = !cookiesByUri.isEmpty();
        cookiesByUri.clear();
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie == null");
        }

        uri = normalizeUri(uri);

        boolean result = false;

        List<HttpCookie> targetCookies = cookiesByUri.get(uri);
        if (targetCookies != null) {
            // The list is saved even when nothing was removed. A list emptied here keeps its key
            // and is stored as an empty string.
            result = targetCookies.remove(cookie);

            saveCookies(uri, targetCookies);
        }

        return result;
    }
}
