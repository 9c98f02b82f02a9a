package asset;

import room.Point3D;

/**
 * For big-category assets, AssetIndex requires slotId, position and size.
 */
public final class Slot {
    public String slotId;
    public Point3D position;
    public Point size;
}
