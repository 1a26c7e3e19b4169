// Stand-in for the HTTP client library's response (shortened name ab): status code and body.
package com.b.a;

public final class ab {
    private final int code;
    private final ac body;

    ab(int code, ac body) {
        this.code = code;
        this.body = body;
    }

    public int c() {
        return code;
    }

    public ac g() {
        return body;
    }
}
