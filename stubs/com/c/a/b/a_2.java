// Stand-in for the typed JSON request library's task (shortened name a): b() opens the request's Uri,
// a(conn) parses the body with gson, then the request's handler is told of the response.
package com.c.a.b;

import com.c.a.a.c;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class a_2<T> {
    private final com.c.a.a.a_2<T> request;
    private c<T> response;

    public a_2(com.c.a.a.a_2<T> request) {
        this.request = request;
    }

    /** Reads the connection's body and parses it into the request's type. */
    protected void a(HttpURLConnection conn) {
        try {
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new java.io.IOException("HTTP status " + code);
            }
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            try {
                T value = new Gson().fromJson(reader, request.getType());
                response = value == null ? null : new c<T>(value);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            response = null;
        }
    }

    /** The parsed response, or null before a(conn) ran or when it failed. */
    public c<T> a() {
        return response;
    }

    /** Runs the request on the calling thread and tells the handler. */
    public void b() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            try {
                a(conn);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            response = null;
        }
        if (request.getHandler() != null) {
            request.getHandler().a(response);
        }
    }
}
