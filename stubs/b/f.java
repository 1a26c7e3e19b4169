// Stand-in for the I/O library's buffer (shortened name f): an in-memory sink whose bytes q() returns.
package b;

import java.io.ByteArrayOutputStream;

public final class f extends ByteArrayOutputStream {
    public byte[] q() {
        return toByteArray();
    }
}
