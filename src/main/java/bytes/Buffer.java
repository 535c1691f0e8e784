package bytes;

/** Bytes held in a circular list of segments. */
public final class Buffer {
  Segment head;
  long size;
}
