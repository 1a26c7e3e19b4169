// Stand-in for the typed JSON request library's handler (shortened name b): told of the finished
// request, with null when it failed.
package com.c.a.a;

public interface b_2<T> {
    void a(c<T> response);
}
