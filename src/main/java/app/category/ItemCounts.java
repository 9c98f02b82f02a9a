/*
 * Builds the item list for one decor section by pairing owned counts per asset id with how many of
 * that id a scene has placed. Owned counts come from a caller-supplied SectionSource. countItems
 * tallies placed counts from the scene's groups, or from its keyframes for walls and floor.
 */
package app.category;

import android.content.Context;
import android.util.SparseIntArray;

import asset.Asset;
import asset.AssetIndex;
import room.SceneData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ItemCounts {

    public enum Section {
        SMALL,
        BIG,
        HANG,
        RUG,
        WALL,
        FLOOR
    }

    public interface SectionSource {
        Map<Integer, Integer> load(Context ctx, Section s);
    }

    /**
     * Produces one DecorItem per owned-map entry, in that map's iteration order. Ids placed in the
     * scene but absent from the owned map produce no item. A null owned value counts as 0, a
     * missing asset gives an empty drawable name, and every label is "ID " followed by the id.
     */
    public static List<DecorItem> buildCounts(
            Context ctx,
            Section section,
            SectionSource source,
            SceneData.SceneNode stats,
            AssetIndex names) {

        Map<Integer, Integer> owned = source.load(ctx, section);
        SparseIntArray placed = countItems(stats, section);

        List<DecorItem> out = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : owned.entrySet()) {
            int id = e.getKey();
            int ownedCount = (e.getValue() != null) ? e.getValue() : 0;
            int placedCount = placed.get(id, 0);

            Asset asset = names.getAsset(id);
            String drawable = (asset != null ? asset.drawable : "");
            String label = "ID " + id;

            out.add(new DecorItem(id, label, drawable, ownedCount, placedCount));
        }
        return out;
    }

    /**
     * Returns an empty array when the scene or its groups are null, even for FLOOR and WALL, which
     * read keyframes rather than groups.
     */
    public static SparseIntArray countItems(SceneData.SceneNode stats, Section section) {
        SparseIntArray counts = new SparseIntArray();
        if (stats == null || stats.groups == null) return counts;

        switch (section) {
            case BIG:
                if (stats.groups.bigs != null) {
                    for (SceneData.ShapeLayer sh : stats.groups.bigs) {
                        increment(counts, sh.type);
                    }
                }
                break;

            case SMALL:
                if (stats.groups.smalls != null) {
                    for (SceneData.ImageLayer im : stats.groups.smalls) {
                        increment(counts, im.assetId);
                    }
                }
                break;

            case RUG:
                if (stats.groups.rugs != null) {
                    for (SceneData.PathLayer pl : stats.groups.rugs) {
                        increment(counts, pl.type);
                    }
                }
                break;

            case HANG:
                if (stats.groups.hangs != null) {
                    for (SceneData.TextLayer tx : stats.groups.hangs) {
                        increment(counts, tx.type);
                    }
                }
                break;

            // At most one floor asset is counted. -1 marks its absence, and ids of 0 or below are
            // skipped.
            case FLOOR: {
                int t = -1;
                if (stats.keyframes != null && stats.keyframes.floor != null) {
                    t = stats.keyframes.floor.assetId;
                }
                if (t > 0) increment(counts, t);
                break;
            }

            // The left and right walls are tallied separately, so if both use id 7, the count for
            // 7 is 2.
            case WALL: {
                int mid = -1, end = -1;
                if (stats.keyframes != null) {
                    if (stats.keyframes.leftWall != null) mid = stats.keyframes.leftWall.assetId;
                    if (stats.keyframes.rightWall != null) end = stats.keyframes.rightWall.assetId;
                }
                if (mid > 0) increment(counts, mid);
                if (end > 0) increment(counts, end);
                break;
            }
        }
        return counts;
    }

    private static void increment(SparseIntArray map, int key) {
        map.put(key, map.get(key, 0) + 1);
    }
}
