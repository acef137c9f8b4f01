package app.ref;

/**
 * A mutable int shared between the coach and its countdown tasks.
 */
public final class IntRef {
    public int value;
}
