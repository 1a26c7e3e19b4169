// Stand-in for the I/O library's entry point (shortened name q): wraps a sink in a buffered sink.
package b;

import java.io.OutputStream;

public final class q {
    private q() {
    }

    public static i a(OutputStream sink) {
        return new i(sink);
    }
}
