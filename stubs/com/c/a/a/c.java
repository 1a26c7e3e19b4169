// Stand-in for the typed JSON request library's response (shortened name c): the parsed value.
package com.c.a.a;

public final class c<T> {
    private final T value;

    public c(T value) {
        this.value = value;
    }

    public T a() {
        return value;
    }
}
