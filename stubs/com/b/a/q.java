// Stand-in for the HTTP client library's media type (shortened name q), as HttpClient calls it.
package com.b.a;

public final class q {
    final String value;

    private q(String value) {
        this.value = value;
    }

    public static q a(String value) {
        return new q(value);
    }
}
