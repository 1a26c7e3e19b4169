// Stand-in for the event bus library's thread rule (shortened name m); a allows posting from any thread.
package com.b.b;

public final class m {
    public static final m a = new m();

    private m() {
    }
}
