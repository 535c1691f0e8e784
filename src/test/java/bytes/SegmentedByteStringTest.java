/*
 * Checks that a SegmentedByteString built over a Buffer's segments acts like a ByteString with the
 * same bytes: accessors, encodings, case mapping, equality in both directions, ranges across
 * segment borders, writing back into a buffer and rejection of bad arguments. segmented() builds
 * the fixture by hand through writeTo, then moves the first segment's start past two leading bytes
 * so that offsets inside segments are exercised.
 */
package bytes;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SegmentedByteStringTest {
  /**
   * Mixes ASCII with non-ASCII characters, so byte counts differ from char counts and case mapping
   * has to leave the multi-byte characters alone.
   */
  private static final String TEXT = "Law-Library قانون";

  static ByteString of(String text) {
    return new ByteString(text.getBytes(StandardCharsets.UTF_8));
  }

  /** The text in three segments, the first starting past its array's beginning. */
  static SegmentedByteString segmented() {
    Buffer buffer = new Buffer();
    byte[] first = ("xx" + TEXT.substring(0, 4)).getBytes(StandardCharsets.UTF_8);
    new ByteString(first).writeTo(buffer);
    // Skips the two "xx" bytes; size drops by the same 2 so it still matches the bytes between pos
    // and limit.
    buffer.head.pos = 2;
    buffer.size -= 2;
    // Cutting the text at chars 4 and 11 gives segments "Law-", "Library" and the rest, so
    // substring(4, 11) equals exactly the middle segment.
    of(TEXT.substring(4, 11)).writeTo(buffer);
    of(TEXT.substring(11)).writeTo(buffer);
    return new SegmentedByteString(buffer, (int) buffer.size);
  }

  @Test public void actsAsTheSameBytes() {
    ByteString plain = of(TEXT);
    SegmentedByteString segmented = segmented();
    assertEquals(3, segmented.segments.length);
    assertArrayEquals(plain.toByteArray(), segmented.toByteArray());
    assertEquals(plain.size(), segmented.size());
    assertEquals(plain.getByte(5), segmented.getByte(5));
    assertEquals(plain.getByte(plain.size() - 1), segmented.getByte(plain.size() - 1));
    assertEquals(plain, segmented);
    assertEquals(segmented, plain);
    assertEquals(plain.hashCode(), segmented.hashCode());
    assertEquals(TEXT, segmented.utf8());
    assertEquals(plain.hex(), segmented.hex());
    assertEquals(plain.base64(), segmented.base64());
    assertEquals(plain.toString(), segmented.toString());
    assertEquals(of("law-library قانون"), segmented.toAsciiLowercase());
    assertEquals(of("LAW-LIBRARY قانون"), segmented.toAsciiUppercase());
    assertEquals(plain.reverse(), segmented.reverse());
    assertEquals(of("Library"), segmented.substring(4, 11));
    assertEquals(plain, segmented.toImmutable());
  }

  @Test public void comparesRangesAcrossSegments() {
    SegmentedByteString segmented = segmented();
    // Offset 2 with 9 bytes covers "w-" in the first segment and "Library" in the second.
    assertTrue(segmented.rangeEquals(2, of("w-Library"), 0, 9));
    // Compares "-Libr", from index 3 here and index 1 of the array, so the match crosses the first
    // segment border.
    assertTrue(segmented.rangeEquals(3, "x-Libr".getBytes(StandardCharsets.UTF_8), 1, 5));
    assertFalse(segmented.rangeEquals(2, of("w-Librar!"), 0, 9));
    // Three bytes from two before the end run past the end, giving false rather than an exception.
    assertFalse(segmented.rangeEquals(segmented.size() - 2, of("abc"), 0, 3));
    assertFalse(segmented.rangeEquals(-1, new byte[4], 0, 1));
    assertFalse(segmented.equals(of(TEXT + "!")));
    assertFalse(of(TEXT).equals(of("Law-Library قانوم")));
  }

  @Test public void writesItselfBackIntoABuffer() {
    Buffer buffer = new Buffer();
    of("> ").writeTo(buffer);
    segmented().writeTo(buffer);
    assertEquals(of("> " + TEXT), new SegmentedByteString(buffer, (int) buffer.size));
    // A byte count of 5 keeps only "> " plus "Law" from the longer buffer.
    assertEquals(of("> Law"), new SegmentedByteString(buffer, 5));
  }

  @Test public void rejectsOutOfRangeArguments() {
    SegmentedByteString segmented = segmented();
    try {
      segmented.getByte(segmented.size());
      fail();
    } catch (ArrayIndexOutOfBoundsException expected) {
    }
    try {
      new SegmentedByteString(new Buffer(), 1);
      fail();
    } catch (ArrayIndexOutOfBoundsException expected) {
    }
    try {
      of(TEXT).substring(3, 2);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
