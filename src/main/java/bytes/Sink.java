package bytes;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
  /** Writes {@code byteCount} bytes from {@code source} to this. */
  void write(Buffer source, long byteCount) ;

  @Override void flush() ;

  /** Returns the timeout for this sink. */
  Timeout timeout();

  @Override void close() ;
}
