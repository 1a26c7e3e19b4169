// Stand-in for the HTTP client library's response body (shortened name ac).
package com.b.a;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ac {
    private final byte[] bytes;

    ac(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] d() throws IOException {
        return bytes;
    }

    public String e() throws IOException {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
