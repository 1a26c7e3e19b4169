// Stand-in for the HTTP client library's request builder (shortened name y).
package com.b.a;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public final class y {
    private URL url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private z body;

    public y a(String url) {
        try {
            return a(new URL(url));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("unexpected url: " + url, e);
        }
    }

    public y a(URL url) {
        this.url = url;
        return this;
    }

    public y b(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Makes the request a POST carrying the body. */
    public y a(z body) {
        this.body = body;
        return this;
    }

    public w a() {
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        return new w(url, headers, body);
    }
}
