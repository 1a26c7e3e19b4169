// Stand-in for the network request library's JSON array request (shortened name m): a GET whose body
// is parsed as a JSONArray.
package com.a.a.a;

import com.a.a.aa;
import com.a.a.u;
import com.a.a.v;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class m {
    final v<JSONArray> listener;
    final u errorListener;
    private final String url;

    public m(String url, v<JSONArray> listener, u errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Runs the request on the calling thread: the parsed array, or the error. */
    Object perform() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = conn.getResponseCode();
                if (code >= 400) {
                    return new aa("HTTP status " + code, null);
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                return new JSONArray(body.toString("UTF-8"));
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return new aa(e.toString(), e);
        }
    }
}
