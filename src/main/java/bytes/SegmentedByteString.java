/*
 * Presents bytes spread across a buffer's segment arrays as one ByteString without copying them.
 * The constructor takes the data arrays of the buffer's leading segments. It records in directory
 * where each segment's bytes end in the logical string and where they start in its array. getByte,
 * rangeEquals, toByteArray, writeTo and hashCode all find positions through that table, while most
 * other operations first flatten everything into a contiguous ByteString and delegate to it.
 */
package bytes;

import java.util.Arrays;

/** A ByteString backed by multiple byte[] segments. */
final class SegmentedByteString extends ByteString {
  /**
   * Data arrays of the source segments, in order, referenced rather than copied.
   */
  final transient byte[][] segments;
  /**
   * Two halves of segments.length entries each: the cumulative end offsets in this string, then
   * each segment's start position in its array. Segments holding 3 bytes at pos 10 and 5 bytes at
   * pos 0 give [3, 8, 10, 0].
   */
  final transient int[] directory;

  SegmentedByteString(Buffer buffer, int byteCount) {
    super(null); // The bytes stay in the segments; there is no single backing array.
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    // Stops after the first segment whose bytes reach byteCount, so later segments of the buffer
    // are left out; an empty segment is treated as impossible.
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos");
      }
      offset += (s.limit - s.pos);
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the directory.
    this.segments = new byte[segmentCount][];
    this.directory = new int[segmentCount * 2];
    offset = 0;
    segmentCount = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentCount] = s.data;
      offset += (s.limit - s.pos);
      // The last segment may hold more bytes than requested; clamping keeps the final end offset,
      // and so size(), equal to byteCount.
      if (offset > byteCount) offset = byteCount; // Prevent overflow!
      directory[segmentCount] = offset;
      directory[segments.length + segmentCount] = s.pos;
      // The segment's array is now also referenced from this string.
      s.shared = true;
      segmentCount++;
    }
  }

  /** Finds the segment containing {@code pos}. */
  private int segmentIndex(int pos) {
    // Searches the end offsets for pos + 1; the hit or the insertion point is the first segment
    // whose end exceeds pos. With ends [3, 8], pos 2 finds 3 at index 0, and pos 3 misses 4 with
    // insertion point 1.
    int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  /**
   * Flattens every segment into one array for the operations that need contiguous bytes.
   */
  private ByteString toByteStringCopy() {
    return new ByteString(toByteArray());
  }

  @Override public byte getByte(int pos) {
    Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    // Logical index where this segment's bytes begin.
    int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
    int segmentPos = directory[segments.length + segment];
    // With the example directory, pos 5 falls in segment 1 at offset 3 with start 0, so array
    // index 2 is read.
    return segments[segment][pos - segmentOffset + segmentPos];
  }

  @Override public String base64() {
    return toByteStringCopy().base64();
  }

  @Override public ByteString toAsciiLowercase() {
    return toByteStringCopy().toAsciiLowercase();
  }

  @Override public boolean rangeEquals(int offset, ByteString other, int otherOffset,
      int byteCount) {
    // Comparing against size() - byteCount avoids the overflow that offset + byteCount could
    // cause.
    if (offset < 0 || offset > size() - byteCount) return false;
    int segment = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
      int segmentLimit = directory[segment];
      // segmentLimit - offset is what remains of the current segment, so each pass stops at the
      // segment's end before moving to the next one.
      int byteCountOrEnd = Math.min(byteCount, segmentLimit - offset);
      int segmentPos = directory[segments.length + segment];
      // Each chunk goes to the other string's byte[] comparison, so both sides may be segmented.
      if (!other.rangeEquals(otherOffset, segments[segment],
          segmentPos + offset - segmentOffset, byteCountOrEnd)) {
        return false;
      }
      offset += byteCountOrEnd;
      otherOffset += byteCountOrEnd;
      byteCount -= byteCountOrEnd;
      segment++;
    }
    return true;
  }

  @Override public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }
    int segment = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
      int segmentLimit = directory[segment];
      int byteCountOrEnd = Math.min(byteCount, segmentLimit - offset);
      int segmentPos = directory[segments.length + segment];
      if (!Util.arrayRangeEquals(segments[segment], segmentPos + offset - segmentOffset,
          other, otherOffset, byteCountOrEnd)) {
        return false;
      }
      offset += byteCountOrEnd;
      otherOffset += byteCountOrEnd;
      byteCount -= byteCountOrEnd;
      segment++;
    }
    return true;
  }

  @Override public ByteString toAsciiUppercase() {
    return toByteStringCopy().toAsciiUppercase();
  }

  @Override public ByteString reverse() {
    return toByteStringCopy().reverse();
  }

  @Override public int size() {
    // The last cumulative end offset is the total length.
    return directory[segments.length - 1];
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return toByteStringCopy().substring(beginIndex, endIndex);
  }

  @Override public ByteString toImmutable() {
    return toByteStringCopy().toImmutable();
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[directory[segments.length - 1]];
    int segmentOffset = 0;
    int resultPos = 0;
    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      int start = directory[segmentCount + s];
      int end = directory[s];
      // end - segmentOffset is this segment's byte count, copied from its start position.
      System.arraycopy(segments[s], start, result, resultPos, end - segmentOffset);
      resultPos += end - segmentOffset;
      segmentOffset = end;
    }
    return result;
  }

  @Override public String utf8() {
    return toByteStringCopy().utf8();
  }

  @Override void writeTo(Buffer buffer) {
    int segmentOffset = 0;
    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      int start = directory[segmentCount + s];
      int end = directory[s];
      // The new segments reuse the arrays instead of copying bytes.
      Segment segment =
          new Segment(segments[s], start, start + end - segmentOffset, true, false);
      // The buffer's segments form a circular list; an empty buffer gets a self-linked head,
      // otherwise the segment is pushed after the tail, head.prev.
      if (buffer.head == null) {
        segment.prev = segment.next = segment;
        buffer.head = segment;
      } else {
        buffer.head.prev.push(segment);
      }
      segmentOffset = end;
    }
    // After the loop, segmentOffset holds the total byte count.
    buffer.size += segmentOffset;
  }

  @Override public String hex() {
    return toByteStringCopy().hex();
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof ByteString) {
      ByteString that = (ByteString) o;
      // Sizes are compared first, so rangeEquals only runs on equal lengths.
      if (that.size() == size() && rangeEquals(0, that, 0, size())) {
        return true;
      }
    }
    return false;
  }

  @Override public int hashCode() {
    int result = hash;
    // Zero means not yet computed, so a string whose hash really is zero recomputes it on each
    // call.
    if (result != 0) {
      return result;
    } else {
      result = 1;
      int segmentOffset = 0;
      for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
        byte[] segment = segments[s];
        int start = directory[segmentCount + s];
        int end = directory[s];
        for (int i = start, limit = start + (end - segmentOffset); i < limit; i++) {
          // Same formula as Arrays.hashCode applied to the flattened bytes in order.
          result = 31 * result + segment[i];
        }
        segmentOffset = end;
      }
      hash = result;
      return result;
    }
  }

  @Override public String toString() {
    return toByteStringCopy().toString();
  }
}
