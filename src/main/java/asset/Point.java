package asset;

/**
 * A two-dimensional point, used as a slot's offset.
 */
public final class Point {
    public double x;
    public double y;
}
