// Stand-in for the network request library's success listener (shortened name v).
package com.a.a;

public interface v<T> {
    void a(T response);
}
