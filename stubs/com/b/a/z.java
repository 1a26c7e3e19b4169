// Stand-in for the HTTP client library's request body (shortened name z): content bytes and their type.
package com.b.a;

public final class z {
    final q type;
    final byte[] content;

    private z(q type, byte[] content) {
        this.type = type;
        this.content = content;
    }

    public static z a(q type, byte[] content) {
        return new z(type, content);
    }
}
