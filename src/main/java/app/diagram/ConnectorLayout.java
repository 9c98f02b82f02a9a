package app.diagram;

import asset.Asset;
import asset.Slot;
import room.Point3D;
import room.SceneData;

/**
 * Maps slot positions of a placed asset to scene coordinates, taking the
 * shape's quarter-turn rotation (0..3) into account.
 *
 * Rotation 0 adds the slot position to the shape origin. Rotations 1..3
 * reflect the result across the diagonals x - y and/or x + y through the
 * rotated footprint's center lines.
 */
public abstract class ConnectorLayout {

  /**
   * Container for coordinates returned by the layout helper methods.
   */
  public static final class Point3 {
    /**
     * Mutable fields; every anchor method returns a new instance.
     */
    public double posX;
    public double posY;
    public double posZ;

    public Point3() {
    }

    public Point3(double x, double y, double z) {
      this.posX = x;
      this.posY = y;
      this.posZ = z;
    }
  }

  public static final class Shape {
    public double width;
    public double height;
    public double depth;
    public String label;
    public String kind;
  }


public static final class Offset2D {
  public double offsetX;
  public double offsetY;

  public Offset2D(double dx, double dy) {
    this.offsetX = dx;
    this.offsetY = dy;
  }
}

  /**
   * Center line value for x - y of the rotated footprint.
   */
  private static double diffAxis(SceneData.ShapeLayer shape, Asset asset) {
    // X axis uses width/depth depending on orientation.
    int cap = LayoutUtils.footprintY(asset.size.width, asset.size.height, shape.shapeType & 3);
    Point3D shapeOrigin = shape.origin;
    // (cap - 1) * 0.5 centres the line on cap unit cells, so cap 2 adds 0.5 to the origin
    // difference.
    return shapeOrigin.posX - shapeOrigin.posY + (cap - 1) * 0.5;
  }

  /**
   * Returns the same value as diffAxis.
   */
  private static double diffAxisAlt(SceneData.ShapeLayer shape, Asset asset) {
    int cap = LayoutUtils.footprintY(asset.size.width, asset.size.height, shape.shapeType & 3);
    Point3D shapeOrigin = shape.origin;
    return shapeOrigin.posX - shapeOrigin.posY + (cap - 1) * 0.5;
  }

  /** Center line value for x + y of the rotated footprint. */
  private static double sumAxis(SceneData.ShapeLayer shape, Asset asset) {
    int cap = LayoutUtils.footprintY(asset.size.width, asset.size.height, shape.shapeType & 3);
    Point3D shapeOrigin = shape.origin;
    return shapeOrigin.posX + shapeOrigin.posY - (cap - 1) * 0.5;
  }


  /**
   * Computes the anchor point for a slot of the placed asset.
   */
  public static Point3 routeAnchor(SceneData.ShapeLayer shape, Asset asset, Slot slot, double slotX, double slotY) {
    // Masking with 3 maps any int onto 0..3, including negatives, so -1 becomes 3. Rotation 0
    // falls through to the plain offset below.
    boolean turn1 = (shape.shapeType & 3) == 1, turn2 = (shape.shapeType & 3) == 2, turn3 = (shape.shapeType & 3) == 3;
    if (turn1) return anchorFirst(shape, asset, slot, slotX, slotY);
    if (turn2) return anchorSecond(shape, asset, slot, slotX, slotY);
    if (turn3) return anchorThird(shape, asset, slot, slotX, slotY);
    // Default simple anchor
    Point3 out = new Point3();
    // Slot offsets are added to the slot position before the origin, as in every rotated branch.
    out.posX = shape.origin.posX + (slot.position.posX + slotX);
    out.posY = shape.origin.posY + (slot.position.posY + slotY);
    out.posZ = shape.origin.posZ + slot.position.posZ;
    return out;
  }

  // Rotation 1: reflect x - y across the center line.
  public static Point3 anchorFirst(SceneData.ShapeLayer shape, Asset asset, Slot slot, double slotX, double slotY) {
    int w = asset.size.width, d = asset.size.height;
    int cap = LayoutUtils.footprintY(w, d, shape.shapeType & 3);
    int base = LayoutUtils.footprintY(w, d, 0);
    double originX = shape.origin.posX, originY = shape.origin.posY;
    // Moves y by half the difference between the unrotated and rotated extents. With w 2 and d 4
    // at rotation 1 that is -1 + 2, a shift of +1.
    double shiftedY = originY - cap * 0.5 + base * 0.5;
    Point3D e = slot.position;
    double[] xy = reflectDiff(originX + (e.posX + slotX), shiftedY + (e.posY + slotY), shape, asset);
    double z = shape.origin.posZ + slot.position.posZ;
    return new Point3(xy[0], xy[1], z);
  }

  // Rotation 2: reflect both x - y and x + y.
  public static Point3 anchorSecond(SceneData.ShapeLayer shape, Asset asset, Slot slot, double slotX, double slotY) {
    double[] b = basePoint(shape, asset);
    double baseX = b[0], baseY = b[1];
    Point3D e = slot.position;
    double x = baseX + (e.posX + slotX), y = baseY + (e.posY + slotY);
    double[] xy = reflectBoth(x, y, shape, asset);
    double z = shape.origin.posZ + (slot.position != null ? slot.position.posZ : 0);
    return new Point3(xy[0], xy[1], z);
  }

  // Rotation 3: reflect x + y across the center line.
  public static Point3 anchorThird(SceneData.ShapeLayer shape, Asset asset, Slot slot, double slotX, double slotY) {
    double[] b = basePoint(shape, asset);
    double baseX = b[0], baseY = b[1];
    Point3D e = slot.position;
    double x = baseX + (e.posX + slotX), y = baseY + (e.posY + slotY);
    double[] xy = reflectSum(x, y, shape, asset);
    double z = shape.origin.posZ + (slot.position != null ? slot.position.posZ : 0);
    return new Point3(xy[0], xy[1], z);
  }

  // Reflects x - y, keeps x + y.
  private static double[] reflectDiff(double x, double y, SceneData.ShapeLayer shape, Asset asset) {
    double sum = x + y;
    double diff = x - y;
    double diffCenter = diffAxis(shape, asset);
    // Mirrors D = x - y as 2c - D, keeps T = x + y, then recovers X = (D + T) / 2 and Y = (T - D)
    // / 2. With origin 0, w 2, d 4 and slot (1, 0), x and y are 1, c is 0.5, and the result is
    // (1.5, 0.5).
    double newDiff = diffCenter * 2 - diff;
    double newSum = sum;
    double newX = (newDiff + newSum) * 0.5;
    double newY = (newSum - newDiff) * 0.5;
    return new double[]{newX, newY};
  }

  // Reflects both x - y and x + y.
  private static double[] reflectBoth(double x, double y, SceneData.ShapeLayer shape, Asset asset) {
    double diffCenter = diffAxisAlt(shape, asset);
    double sumCenter = sumAxis(shape, asset);
    // Mirroring both the difference and the sum is a half-turn about the footprint centre.
    double newDiff = diffCenter * 2 - (x - y);
    double newSum = sumCenter * 2 - (x + y);
    double newX = (newDiff + newSum) * 0.5;
    double newY = (newSum - newDiff) * 0.5;
    return new double[]{newX, newY};
  }

  // Keeps x - y, reflects x + y.
  private static double[] reflectSum(double x, double y, SceneData.ShapeLayer shape, Asset asset) {
    double diff = x - y;
    double sum = x + y;
    double sumCenter = sumAxis(shape, asset);
    double newDiff = diff;
    // Only the sum is mirrored; the difference passes through unchanged.
    double newSum = sumCenter * 2 - sum;
    double newX = (newDiff + newSum) * 0.5;
    double newY = (newSum - newDiff) * 0.5;
    return new double[]{newX, newY};
  }

  // Origin with y shifted by the difference between rotated and unrotated extents.
  private static double[] basePoint(SceneData.ShapeLayer shape, Asset asset) {
    int s = shape.shapeType & 3;
    int cap = LayoutUtils.footprintY(asset.size.width, asset.size.height, s);
    int base = LayoutUtils.footprintY(asset.size.width, asset.size.height, 0);
    double originX = shape.origin.posX, originY = shape.origin.posY;
    double shiftedY = originY - cap * 0.5 + base * 0.5;
    return new double[]{originX, shiftedY};
  }


}
