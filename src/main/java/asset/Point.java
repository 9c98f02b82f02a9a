package asset;

/**
 * A two-dimensional point, used as a slot's size.
 */
public final class Point {
    public double x;
    public double y;
}
