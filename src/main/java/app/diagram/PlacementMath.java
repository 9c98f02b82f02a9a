/*
 * Converts between center and origin coordinates along one axis, snapping origins to half units,
 * and picks the footprint extent for a quarter-turn rotation.
 */
package app.diagram;

import asset.Asset;

/** Small numeric helpers shared by placement code. */
public abstract class PlacementMath {

  /**
   * Subtracts half the extent, then snaps to the nearest 0.5; value 3.3 with extent 3 gives 1.8,
   * which becomes 2.0.
   */
  public static double toOrigin(double value, int extent) {
    return roundHalf(value - extent * 0.5);
  }

  public static double ghostPosA(double value, int extent) {
    return toOrigin(value, extent);
  }

  /**
   * No snapping here, so centering a snapped origin may not return the original value.
   */
  public static double toCenter(double base, int extent) {
    return base + extent * 0.5;
  }

  public static double ghostPosB(double base, int extent) {
    return toCenter(base, extent);
  }

  /** Picks width for 90/270 deg rotations, height otherwise. */
  public static int footprintY(int width, int height, int shapeRot) {
    // The mask maps negative rotations into 0..3, so -1 counts as 3.
    int rot = shapeRot & 3;
    return (rot == 1 || rot == 3) ? width : height;
  }

  /** Picks h for 90/270 deg rotations, w otherwise. */
  public static int footprintX(int w, int h, int s) {
    int t = s & 3;
    return (t == 1 || t == 3) ? h : w;
  }

  public static void ensureRugAsset(Asset rug) {
    if (rug == null || rug.size == null || rug.size.width == null || rug.size.height == null) {
      throw new IllegalArgumentException("rug asset missing s.w/d");
    }
  }

  public static double roundHalf(double value) {
    // Math.round rounds ties upward, so 0.25 becomes 0.5 but -0.25 becomes 0.0.
    return Math.round(value * 2.0) / 2.0;
  }

}
