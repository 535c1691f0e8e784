package bytes;

/** The time limits of a {@link Source} or a {@link Sink}. */
public class Timeout {
}
