// Stand-in for the typed JSON request library's request (shortened name a): the Uri to fetch, the
// class to parse its JSON into, and the handler told of the result.
package com.c.a.a;

import android.net.Uri;

public class a_2<T> {
    private final Uri uri;
    private final Class<T> type;
    private final b_2<T> handler;

    public a_2(Uri uri, Class<T> type, b_2<T> handler) {
        this.uri = uri;
        this.type = type;
        this.handler = handler;
    }

    public Uri getUri() {
        return uri;
    }

    public Class<T> getType() {
        return type;
    }

    public b_2<T> getHandler() {
        return handler;
    }
}
