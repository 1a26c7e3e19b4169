// Stand-in for the network request library's error listener (shortened name u).
package com.a.a;

public interface u {
    void a(aa error);
}
