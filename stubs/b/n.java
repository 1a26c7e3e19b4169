// Stand-in for the I/O library's gzip sink (shortened name n): gzip-compresses into the given sink.
package b;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public final class n extends GZIPOutputStream {
    public n(OutputStream sink) throws IOException {
        super(sink);
    }
}
