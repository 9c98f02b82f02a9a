package app.diagram;

/**
 * Projects room coordinates onto the screen. x runs down to the right, y down to the left and z
 * straight up; the origin is the back corner of the floor, where the two walls meet.
 */
public abstract class IsometricProjector {

    /**
     * Screen size of one floor unit (tileWidth across, tileHeight down), pixels per unit of height,
     * and the screen point of the back corner.
     */
    public static final class TileMetrics {
        public int tileWidth;
        public int tileHeight;
        public int heightScale;
        public int originX;
        public int originY;

        public TileMetrics(int tileWidth, int tileHeight, int heightScale, int originX, int originY) {
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
            this.heightScale = heightScale;
            this.originX = originX;
            this.originY = originY;
        }
    }

    public static final class ScreenPoint {
        public final int screenX;
        public final int screenY;

        ScreenPoint(int screenX, int screenY) {
            this.screenX = screenX;
            this.screenY = screenY;
        }
    }

    /** Example: tiles 234 by 135, origin (0, 0): the point (1, 0, 0) lands at (117, 68). */
    public static ScreenPoint projectIsometric(double x, double y, double z, TileMetrics m) {
        return new ScreenPoint(
                m.originX + (int) Math.round((x - y) * m.tileWidth / 2.0),
                m.originY + (int) Math.round((x + y) * m.tileHeight / 2.0 - z * m.heightScale));
    }

    /** A point on the right wall (y = 0): along runs from the back corner, up from the floor. */
    public static ScreenPoint projectXAt(double along, double up, TileMetrics m) {
        return projectIsometric(along, 0.0, up, m);
    }

    /** A point on the left wall (x = 0). */
    public static ScreenPoint projectYAt(double along, double up, TileMetrics m) {
        return projectIsometric(0.0, along, up, m);
    }
}
