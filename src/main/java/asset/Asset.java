/*
 * Mutable data for one asset; AssetIndex checks its fields when it loads the asset.
 */
package asset;

import java.util.List;

public final class Asset {
    public int id;
    public String drawable;
    public String label;

    public Frame frame;

    public List<Slot> slots;
    public Dimensions size;
}
