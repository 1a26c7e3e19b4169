// Stand-in for the HTTP client library's request (shortened name w): URL, headers and an optional body.
package com.b.a;

import java.net.URL;
import java.util.Map;

public final class w {
    final URL url;
    final Map<String, String> headers;
    final z body;

    w(URL url, Map<String, String> headers, z body) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }
}
