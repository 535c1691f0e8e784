/*
 * Wraps a byte array as an immutable value: hex, Base64 and UTF-8 encodings, ASCII case mapping,
 * reversal and substrings all build new objects. Both rangeEquals methods and equals pass the
 * comparison to the other object, so a subclass with a different byte layout runs its own
 * comparison. writeTo links the array into a Buffer's circular segment list without copying it.
 */
package bytes;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** An immutable sequence of bytes. */
public class ByteString {
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  final byte[] data;
  /** Cached hash code; 0 until computed. */
  transient int hash;

  public ByteString(byte[] data) {
    this.data = data;
  }

  public byte getByte(int pos) {
    return data[pos];
  }

  public int size() {
    return data.length;
  }

  public byte[] toByteArray() {
    return data.clone();
  }

  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    // Swaps the roles so that the other object's own rangeEquals runs against this flat array.
    return other.rangeEquals(otherOffset, data, offset, byteCount);
  }

  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    return offset >= 0 && offset <= data.length - byteCount
        && otherOffset >= 0 && otherOffset <= other.length - byteCount
        && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  public String base64() {
    return Base64.getEncoder().encodeToString(data);
  }

  public String hex() {
    char[] result = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      // The shift sign-extends negative bytes, so the mask keeps only the high nibble: byte 0xAB
      // gives indexes 10 and 11, written as "ab".
      result[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0xf];
      result[2 * i + 1] = HEX_DIGITS[data[i] & 0xf];
    }
    return new String(result);
  }

  public String utf8() {
    return new String(data, StandardCharsets.UTF_8);
  }

  public ByteString toAsciiLowercase() {
    return mapAscii('A', 'Z', 'a' - 'A');
  }

  public ByteString toAsciiUppercase() {
    return mapAscii('a', 'z', 'A' - 'a');
  }

  private ByteString mapAscii(char first, char last, int shift) {
    byte[] result = data.clone();
    for (int i = 0; i < result.length; i++) {
      // Bytes are signed, so any byte of 0x80 or above is negative and never falls in the range,
      // and multi-byte UTF-8 characters pass unchanged; 'A' (65) plus 32 gives 'a' (97).
      if (result[i] >= first && result[i] <= last) result[i] += shift;
    }
    return new ByteString(result);
  }

  public ByteString reverse() {
    byte[] result = new byte[data.length];
    for (int i = 0; i < data.length; i++) {
      result[i] = data[data.length - 1 - i];
    }
    return new ByteString(result);
  }

  public ByteString substring(int beginIndex, int endIndex) {
    if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
      throw new IllegalArgumentException(
          "substring(" + beginIndex + ", " + endIndex + ") of " + data.length + " bytes");
    }
    return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
  }

  /** Returns a byte string that no buffer shares. */
  public ByteString toImmutable() {
    return this;
  }

  /** Appends these bytes to {@code buffer} as one shared segment. */
  void writeTo(Buffer buffer) {
    // The segment is marked shared because it points at this array, not at a copy; it is not the
    // owner.
    Segment segment = new Segment(data, 0, data.length, true, false);
    // An empty buffer gets a one-segment circle linked to itself; otherwise the segment is pushed
    // after head.prev, the tail, so it lands at the end.
    if (buffer.head == null) {
      segment.prev = segment.next = segment;
      buffer.head = segment;
    } else {
      buffer.head.prev.push(segment);
    }
    buffer.size += data.length;
  }

  @Override public boolean equals(Object o) {
    return o == this || o instanceof ByteString && ((ByteString) o).size() == data.length
        && ((ByteString) o).rangeEquals(0, data, 0, data.length);
  }

  @Override public int hashCode() {
    int result = hash;
    if (result == 0) {
      // If the array's hash is 0, the cache stays at 0 and the hash is computed again on each
      // call.
      result = hash = Arrays.hashCode(data);
    }
    return result;
  }

  @Override public String toString() {
    return "[size=" + size() + " hex=" + hex() + "]";
  }
}
