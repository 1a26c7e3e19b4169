// Stand-in for the statistics library's rolling window (shortened name c): keeps the last values added.
package org.a.a.a.b.a;

import java.util.ArrayDeque;

public class c_2 {
    private final int window;
    private final ArrayDeque<Double> values = new ArrayDeque<Double>();

    public c_2(int window) {
        this.window = window;
    }

    public void a(double value) {
        if (values.size() == window) {
            values.removeFirst();
        }
        values.addLast(value);
    }
}
