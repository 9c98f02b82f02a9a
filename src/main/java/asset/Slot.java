package asset;

import room.Point3D;

/**
 * For big-category assets, AssetIndex requires slotId, position and offset.
 */
public final class Slot {
    public String slotId;
    public Point3D position;
    public Point offset;
}
