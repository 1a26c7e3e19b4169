// Stand-in for the HTTP client library's client (shortened name r): redirect and cookie settings.
package com.b.a;

import java.net.CookieHandler;

public final class r {
    boolean followRedirects = true;
    CookieHandler cookieHandler;

    public r a(boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    public r a(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
        return this;
    }

    public e a(w request) {
        return new e(this, request);
    }
}
