package app.diagram;

import asset.Asset;
import asset.Slot;

/**
 * Small helpers for asset sizes, orientation, and slot lookup.
 *
 * <h2>Orientation</h2>
 * - rotations 0/2: width/depth kept (s.w, s.d)
 * - rotations 1/3: width/depth swapped
 */
public abstract class LayoutUtils {

  // Pick width vs depth depending on shape rotation (0/2 keep w/d, 1/3 swap)
  public static int footprintY(int w, int d, int s) {
    // The mask keeps negative rotations in 0..3. Returns d for 0/2 and w for 1/3; footprintX
    // returns the other.
    int t = s & 3;
    return (t == 1 || t == 3) ? w : d;
  }
  public static int footprintX(int w, int d, int s) {
    int t = s & 3;
    return (t == 1 || t == 3) ? d : w;
  }

  /**
   * Returns the first slot whose id matches, so later duplicates are never reached. A null name
   * throws once any slot is checked.
   */
  public static Slot findElementByName(Asset a, String name) {
    if (a == null || a.slots == null) return null;
    for (int i = 0; i < a.slots.size(); i++) {
      if (name.equals(a.slots.get(i).slotId)) return a.slots.get(i);
    }
    return null;
  }

  public static boolean hasRoot(Asset a) { return a != null && a.label != null; }

  /** Overlap test for ranges with exclusive ends. */
  public static boolean overlaps(double a0, double a1, double b0, double b1) {
    // Strict comparisons mean ranges that only touch, like [0,1) and [1,2), do not cross.
    return a0 < b1 && b0 < a1;
  }

  // Returns s.h of the asset; 0 if the asset, its dimensions or the value is missing.
  public static int heightOf(Asset a) {
    return (a == null || a.size == null || a.size.depth == null) ? 0 : a.size.depth;
  }
}
