package bytes;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
  /** Reads up to {@code byteCount} bytes from this into {@code sink}. */
  long read(Buffer sink, long byteCount) ;

  /** Returns the timeout for this source. */
  Timeout timeout();

  @Override void close() throws IOException;
}
