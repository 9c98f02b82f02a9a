/*
 * Builds an id lookup from a list of assets, throwing IllegalArgumentException at the first
 * invalid entry. Each asset needs a unique id, a non-empty drawable, a size with a width, and an
 * id in a known category. Big assets also need every slot to have an id, a position and a size.
 * Lookups go through getAsset, which throws for unknown ids.
 */
package asset;

import app.diagram.LayoutUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AssetIndex {

    private final Map<Integer, Asset> assetsById = new HashMap<>();

    public AssetIndex(List<Asset> assets) {
        for (Asset asset : assets) {

            // put returns any earlier asset with the same id, so a second asset with id 10001
            // throws. Because the constructor throws, the partly filled map never becomes
            // reachable.
            if (assetsById.put(asset.id, asset) != null) {
                throw new IllegalArgumentException("Duplicate asset id: " + asset.id);
            }

            if (asset.drawable == null || asset.drawable.isEmpty()) {
                throw new IllegalArgumentException(
                        "Asset " + asset.id + " missing drawable 'd'"
                );
            }

            // Only the width is checked; height and depth may still be null.
            if (asset.size == null || asset.size.width == null) {
                throw new IllegalArgumentException(
                        "Asset " + asset.id + " missing size 's'"
                );
            }

            // Throws for an id outside every category
            AssetCategory.fromAssetId(asset.id);

            // Only validate big-item slots (1xxxx)
            if (AssetCategory.fromAssetId(asset.id) == AssetCategory.big) {

                if (asset.slots != null) {
                    // A null slot list passes without checks.
                    for (int i = 0; i < asset.slots.size(); i++) {
                        Slot slot = asset.slots.get(i);

                        if (slot.slotId == null || slot.slotId.length() == 0) {
                            throw new IllegalArgumentException(
                                    "Asset " + asset.id + " slot missing id"
                            );
                        }

                        if (slot.position == null) {
                            throw new IllegalArgumentException(
                                    "Asset " + asset.id + " slot " + slot.slotId + " missing p"
                            );
                        }

                        if (slot.size == null) {
                            throw new IllegalArgumentException(
                                    "Asset " + asset.id + " slot " + slot.slotId + " missing s"
                            );
                        }
                    }
                }
            }
        }
    }

    public String getDrawable(int assetId) {
        return getAsset(assetId).drawable;
    }

    /**
     * The result comes from the indexed asset for item.id, not from item's own fields. When
     * LayoutUtils.hasRoot(item) is true and indexInside is above 1, the label is returned; in
     * every other case the drawable is returned. For example, indexInside 2 gives the label, while
     * 1 gives the drawable.
     */
    public String getDrawableFor(int indexInside, asset.Asset item) {

        if (LayoutUtils.hasRoot(item)) {

            if (indexInside > 1) {
                return getAsset(item.id).label;
            }

            return getAsset(item.id).drawable;
        }

        return getAsset(item.id).drawable;
    }

    /** Throws for an unknown asset id. */
    public asset.Asset getAsset(int assetId) {
        asset.Asset a = assetsById.get(assetId);
        if (a == null) {
            throw new IllegalArgumentException("Unknown assetId: " + assetId);
        }
        return a;
    }
}
