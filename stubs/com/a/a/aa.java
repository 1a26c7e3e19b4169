// Stand-in for the network request library's error (shortened name aa).
package com.a.a;

public class aa extends Exception {
    public aa(String message, Throwable cause) {
        super(message, cause);
    }
}
