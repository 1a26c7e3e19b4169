// Stand-in for the I/O library's buffered sink (shortened name i).
package b;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class i extends BufferedOutputStream {
    i(OutputStream sink) {
        super(sink);
    }

    public i c(byte[] bytes) throws IOException {
        write(bytes);
        return this;
    }
}
