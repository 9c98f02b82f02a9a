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
  private static double centerAxisX(SceneData.ShapeLayer shape, Asset asset) {
    // X axis uses width/depth depending on orientation.
    int cap = LayoutUtils.quarterPickLow(asset.size.width, asset.size.height, shape.shapeType & 3);
    Point3D shapeOrigin = shape.origin;
    // (cap - 1) * 0.5 centres the line on cap unit cells, so cap 2 adds 0.5 to the origin
    // difference.
    return shapeOrigin.posX - shapeOrigin.posY + (cap - 1) * 0.5;
  }

  /**
   * Returns the same value as centerAxisX.
   */
  private static double centerAxisXAlt(SceneData.ShapeLayer shape, Asset asset) {
    int cap = LayoutUtils.quarterPickLow(asset.size.width, asset.size.height, shape.shapeType & 3);
    Point3D shapeOrigin = shape.origin;
    return shapeOrigin.posX - shapeOrigin.posY + (cap - 1) * 0.5;
  }

  /** Center line value for x + y of the rotated footprint. */
  private static double centerAxisXEdge(SceneData.ShapeLayer shape, Asset asset) {
    int cap = LayoutUtils.quarterPickLow(asset.size.width, asset.size.height, shape.shapeType & 3);
    Point3D shapeOrigin = shape.origin;
    return shapeOrigin.posX + shapeOrigin.posY - (cap - 1) * 0.5;
  }


  /**
   * Computes the anchor point for a slot of the placed asset.
   */
  public static Point3 routeAnchor(SceneData.ShapeLayer shape, Asset asset, Slot el, double ghostA, double ghostB) {
    // Masking with 3 maps any int onto 0..3, including negatives, so -1 becomes 3. Rotation 0
    // falls through to the plain offset below.
    boolean rect = (shape.shapeType & 3) == 1, alt = (shape.shapeType & 3) == 2, edge = (shape.shapeType & 3) == 3;
    if (rect) return anchorFirst(shape, asset, el, ghostA, ghostB);
    if (alt)  return anchorSecond(shape, asset, el, ghostA, ghostB);
    if (edge) return anchorThird(shape, asset, el, ghostA, ghostB);
    // Default simple anchor
    Point3 out = new Point3();
    // Ghost offsets are added to the slot position before the origin, as in every rotated branch.
    out.posX = shape.origin.posX + (el.position.posX + ghostA);
    out.posY = shape.origin.posY + (el.position.posY + ghostB);
    out.posZ = shape.origin.posZ + el.position.posZ;
    return out;
  }

  // Rotation 1: reflect x - y across the center line.
  public static Point3 anchorFirst(SceneData.ShapeLayer shape, Asset asset, Slot el, double gA, double gB) {
    int w = asset.size.width, d = asset.size.height;
    int cap = LayoutUtils.quarterPickLow(w, d, shape.shapeType & 3);
    int base = LayoutUtils.quarterPickLow(w, d, 0);
    double u0 = shape.origin.posX, u1 = shape.origin.posY;
    // Moves y by half the difference between the unrotated and rotated extents. With w 2 and d 4
    // at rotation 1 that is -1 + 2, a shift of +1.
    double spvTi = u1 - cap * 0.5 + base * 0.5;
    Point3D e = el.position;
    double[] xy = pairSpread(u0 + (e.posX + gA), spvTi + (e.posY + gB), shape, asset);
    double Zb = shape.origin.posZ + el.position.posZ;
    return new Point3(xy[0], xy[1], Zb);
  }

  // Rotation 2: reflect both x - y and x + y.
  public static Point3 anchorSecond(SceneData.ShapeLayer shape, Asset asset, Slot el, double gA, double gB) {
    double[] b = basePoint(shape, asset);
    double X_left = b[0], Y_left = b[1];
    Point3D e = el.position;
    double Xv = X_left + (e.posX + gA), Yv = Y_left + (e.posY + gB);
    double[] xy = pairSpreadB(Xv, Yv, shape, asset);
    double Zb = shape.origin.posZ + (el.position != null ? el.position.posZ : 0);
    return new Point3(xy[0], xy[1], Zb);
  }

  // Rotation 3: reflect x + y across the center line.
  public static Point3 anchorThird(SceneData.ShapeLayer shape, Asset asset, Slot el, double gA, double gB) {
    double[] b = basePoint(shape, asset);
    double X_left = b[0], Y_left = b[1];
    Point3D e = el.position;
    double Xv = X_left + (e.posX + gA), Yv = Y_left + (e.posY + gB);
    double[] xy = pairSpreadC(Xv, Yv, shape, asset);
    double Zb = shape.origin.posZ + (el.position != null ? el.position.posZ : 0);
    return new Point3(xy[0], xy[1], Zb);
  }

  // Reflects x - y, keeps x + y.
  private static double[] pairSpread(double Xv, double Yv, SceneData.ShapeLayer shape, Asset asset) {
    double Tm = Xv + Yv;
    double Dv = Xv - Yv;
    double nLeftX = centerAxisX(shape, asset);
    // Mirrors D = x - y as 2c - D, keeps T = x + y, then recovers X = (D + T) / 2 and Y = (T - D)
    // / 2. With origin 0, w 2, d 4 and slot (1, 0), Xv and Yv are 1, c is 0.5, and the result is
    // (1.5, 0.5).
    double sx = nLeftX * 2 - Dv;
    double ex = Tm;
    double X = (sx + ex) * 0.5;
    double Y = (ex - sx) * 0.5;
    return new double[]{X, Y};
  }

  // Reflects both x - y and x + y.
  private static double[] pairSpreadB(double Xv, double Yv, SceneData.ShapeLayer shape, Asset asset) {
    double ti_base = centerAxisXAlt(shape, asset);
    double ti_alt = centerAxisXEdge(shape, asset);
    // Mirroring both the difference and the sum is a half-turn about the footprint centre.
    double sx = ti_base * 2 - (Xv - Yv);
    double ex = ti_alt * 2 - (Xv + Yv);
    double X = (sx + ex) * 0.5;
    double Y = (ex - sx) * 0.5;
    return new double[]{X, Y};
  }

  // Keeps x - y, reflects x + y.
  private static double[] pairSpreadC(double Xv, double Yv, SceneData.ShapeLayer shape, Asset asset) {
    double Dv = Xv - Yv;
    double Tm = Xv + Yv;
    double ti_alt = centerAxisXEdge(shape, asset);
    double sx = Dv;
    // Only the sum is mirrored; the difference passes through unchanged.
    double ex = ti_alt * 2 - Tm;
    double X = (sx + ex) * 0.5;
    double Y = (ex - sx) * 0.5;
    return new double[]{X, Y};
  }

  // Origin with y shifted by the difference between rotated and unrotated extents.
  private static double[] basePoint(SceneData.ShapeLayer shape, Asset asset) {
    int s = shape.shapeType & 3;
    int cap = LayoutUtils.quarterPickLow(asset.size.width, asset.size.height, s);
    int base = LayoutUtils.quarterPickLow(asset.size.width, asset.size.height, 0);
    double u0 = shape.origin.posX, u1 = shape.origin.posY;
    double spvTi = u1 - cap * 0.5 + base * 0.5;
    return new double[]{u0, spvTi};
  }


}
