/*
 * Places scene items under per-asset quotas: a floor keyframe, wall keyframes, and four grouped
 * kinds (bigs, smalls, rugs, hangs) kept in the lists of scene.groups. Each place method looks the
 * asset up in the AssetIndex and compares how often that asset is already in the scene with the
 * matching Quota limit. It then either sets a keyframe or scans a half-unit grid from the far
 * corner towards the origin, taking the first spot whose box or rectangle overlaps nothing already
 * collected. Smalls first try a free slot on a placed big. A new layer gets a name of the form
 * prefix-N, which PlaceResult returns; a quota or space refusal shows a toast and returns failure.
 */
package app.category;

import app.diagram.LayoutUtils;
import app.diagram.PlacementMath;
import app.puzzle.util.GameUtils;

import asset.Asset;
import asset.AssetIndex;
import asset.Slot;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import room.Point;
import room.Point3D;
import room.SceneData.ImageLayer;
import room.SceneData.ImageLayer.ImageSource;
import room.SceneData.Keyframe;
import room.SceneData.KeyframeSet;
import room.SceneData.Layer;
import room.SceneData.PathLayer;
import room.SceneData.SceneGroups;
import room.SceneData.SceneNode;
import room.SceneData.ShapeLayer;
import room.SceneData.TextLayer;
import room.SceneData.TextLayer.ShadowOffset;

/**
 * Every member is static, so callers use the class without creating instances.
 */
public abstract class PlacementRules {

    /**
     * Tolerance added before floor and subtracted before ceil in placeSlot, so grid bounds that
     * land a hair below or above a whole number still round to it.
     */
    private static final double COORD_EPS = 1e-6;
    /**
     * Half a unit: turns widths into half-extents around a centre, and grid indices into
     * coordinates on the half-unit grid.
     */
    private static final double HALF = 0.5;

    /**
     * Chooses which wall keyframe placeSide writes; BOTH sets the left and the right one to the
     * same asset.
     */
    public enum Side {
        LEFT,
        RIGHT,
        BOTH
    }

    /**
     * Outcome of a place call. value holds the name of the layer that a grid or slot placement
     * created; it is null on failure and for the keyframe placements.
     */
    public static final class PlaceResult {
        public final boolean success;
        public final String value;

        private PlaceResult(boolean success, String value) {
            this.success = success;
            this.value = value;
        }

        public static PlaceResult failure() {
            return new PlaceResult(false, null);
        }

        public static PlaceResult success() {
            return new PlaceResult(true, null);
        }

        public static PlaceResult successWith(String value) {
            return new PlaceResult(true, value);
        }
    }

    /**
     * Per-asset placement limits, one per kind. The place methods refuse when the count of that
     * asset already in the scene reaches the limit, so a limit of 0 or less refuses the asset,
     * except that placeSingle and placeSide still accept an asset their keyframes already hold.
     */
    public interface Quota {
        int getBigLimit(int assetId);
        int getSingleLimit(int assetId);
        int getSideLimit(int assetId);
        int getRugLimit(int assetId);
        int getHangLimit(int assetId);
        int getSmallLimit(int assetId);
    }

    /**
     * Axis-aligned rectangle given by its bounds on each axis; used for rugs on the floor and
     * hangs on a wall, and compared through intersects.
     */
    private static final class Rect2 {
        final double minX;
        final double maxX;
        final double minY;
        final double maxY;

        Rect2(double minX, double maxX, double minY, double maxY) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }
    }

    /**
     * Axis-aligned 3D box for floor items (bigs and floor smalls); makeBox builds it with X
     * centred, Y ending at the centre value and Z starting at the base height.
     */
    private static final class Box3 {
        final double minX;
        final double maxX;
        final double minY;
        final double maxY;
        final double minZ;
        final double maxZ;

        Box3(double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
            this.minZ = minZ;
            this.maxZ = maxZ;
        }
    }

    /**
     * Sets the floor keyframe to the asset. Only the asset's existence is checked; no position is
     * searched.
     */
    public static PlaceResult placeSingle(Context context, SceneNode scene, AssetIndex idx, Quota quota, int id) {
        Asset asset = idx.getAsset(id);
        if (asset == null) {
            return PlaceResult.failure();
        }

        KeyframeSet kf = scene.keyframes;
        // dup means the floor already holds this asset. countSingle returns 1 exactly in that
        // case, so when dup is false used is 0 and the check below refuses only a limit of 0 or
        // less. Example: limit 0 with the floor holding asset 7 gives a toast and failure for id
        // 9, but success for id 7.
        boolean dup =
                kf != null &&
                kf.floor != null &&
                kf.floor.assetId == id;

        int used = countSingle(scene, id);
        int limit = quota.getSingleLimit(id);

        if (!dup && used >= limit) {
            GameUtils.showToast(context, "沒有可用數量");
            return PlaceResult.failure();
        }

        // A missing keyframe set is created before writing, so the first placement in a new scene
        // works.
        if (scene.keyframes == null) {
            scene.keyframes = new KeyframeSet();
        }

        // A fresh Keyframe replaces the old floor, so any other fields of the previous floor
        // keyframe are dropped.
        Keyframe k = new Keyframe();
        k.assetId = id;
        scene.keyframes.floor = k;

        return PlaceResult.success();
    }

    /**
     * Sets the left wall, the right wall or both to the asset, reusing existing keyframes and
     * changing only assetId.
     */
    public static PlaceResult placeSide(Context context, SceneNode scene, AssetIndex idx, Quota quota, int id, Side side) {
        Asset asset = idx.getAsset(id);
        if (asset == null) {
            return PlaceResult.failure();
        }

        KeyframeSet kf = scene.keyframes;
        // dup holds when either wall already shows the asset. countSide returns 1 in that same
        // case, so a non-duplicate is refused only when the limit is 0 or less.
        boolean dup =
                (kf != null && kf.leftWall != null && kf.leftWall.assetId == id) ||
                (kf != null && kf.rightWall != null && kf.rightWall.assetId == id);

        int used = countSide(scene, id);
        int limit = quota.getSideLimit(id);

        if (!dup && used >= limit) {
            GameUtils.showToast(context, "沒有可用數量");
            return PlaceResult.failure();
        }

        if (scene.keyframes == null) {
            scene.keyframes = new KeyframeSet();
        }

        // A null side matches neither branch, so the call succeeds without changing a wall.
        if (side == Side.LEFT || side == Side.BOTH) {
            if (scene.keyframes.leftWall == null) {
                scene.keyframes.leftWall = new Keyframe();
            }
            scene.keyframes.leftWall.assetId = id;
        }

        if (side == Side.RIGHT || side == Side.BOTH) {
            if (scene.keyframes.rightWall == null) {
                scene.keyframes.rightWall = new Keyframe();
            }
            scene.keyframes.rightWall.assetId = id;
        }

        return PlaceResult.success();
    }

    /**
     * Returns 1 when the floor keyframe holds the asset, else 0, including when keyframes or floor
     * are null.
     */
    public static int countSingle(SceneNode scene, int id) {
        KeyframeSet kf = scene.keyframes;
        return kf != null && kf.floor != null && kf.floor.assetId == id ? 1 : 0;
    }

    // Returns 1 when either side already uses the asset, 0 otherwise.
    public static int countSide(SceneNode scene, int id) {
        // Null keyframes count as no use. Both walls holding the asset still count 1, not 2.
        KeyframeSet kf = scene.keyframes;
        if (kf == null) {
            return 0;
        }

        if (kf.leftWall != null && kf.leftWall.assetId == id) {
            return 1;
        }
        if (kf.rightWall != null && kf.rightWall.assetId == id) {
            return 1;
        }
        return 0;
    }

    /**
     * ShapeLayer, TextLayer and PathLayer items match on type, ImageLayer items on assetId. A
     * matching class whose list is null falls past every branch and returns 0.
     */
    public static int countItems(SceneNode scene, Class<?> type, int id) {
        SceneGroups g = scene.groups;
        if (g == null) {
            return 0;
        }

        int count = 0;

        // Each type reads a list with a different name: ShapeLayer items live in bigs,
        // ImageLayer in smalls, TextLayer in hangs and PathLayer in rugs. The
        // place and collect methods use the same pairing, so change them together. Any other type
        // counts 0.
        if (type == ShapeLayer.class && g.bigs != null) {
            for (int i = 0; i < scene.groups.bigs.size(); i++) {
                ShapeLayer big = scene.groups.bigs.get(i);
                if (big.type == id) {
                    count++;
                }
            }
            return count;
        }

        if (type == ImageLayer.class && g.smalls != null) {
            for (int i = 0; i < scene.groups.smalls.size(); i++) {
                ImageLayer small = scene.groups.smalls.get(i);
                if (small.assetId == id) {
                    count++;
                }
            }
            return count;
        }

        if (type == TextLayer.class && g.hangs != null) {
            for (int i = 0; i < scene.groups.hangs.size(); i++) {
                TextLayer hang = scene.groups.hangs.get(i);
                if (hang.type == id) {
                    count++;
                }
            }
            return count;
        }

        if (type == PathLayer.class && g.rugs != null) {
            for (int i = 0; i < scene.groups.rugs.size(); i++) {
                PathLayer rug = scene.groups.rugs.get(i);
                if (rug.type == id) {
                    count++;
                }
            }
            return count;
        }

        return count;
    }

    /**
     * Places a big on the floor at the first free spot and names it; width, height and depth must
     * all be set.
     */
    public static PlaceResult placeBig(Context context, SceneNode scene, AssetIndex idx, Quota quota, int id) {
        Asset asset = idx.getAsset(id);
        if (asset == null || asset.size == null || asset.size.width == null || asset.size.height == null || asset.size.depth == null) {
            return PlaceResult.failure();
        }

        int used = countItems(scene, ShapeLayer.class, id);
        int limit = quota.getBigLimit(id);

        // The difference test also refuses when the count is already above the limit.
        if (limit - used <= 0) {
            GameUtils.showToast(context, "沒有可用數量");
            return PlaceResult.failure();
        }

        // Grid values are in half-units. X runs from scene.depth*2 - width down to width, keeping
        // the box between 0 and scene.depth; Y runs from scene.depth*2 down to height*2, keeping
        // the Y range cy - height..cy inside 0..scene.depth. Example: scene.depth 5, width 2,
        // height 1 gives a first candidate at cx 4, cy 5 with box X 3..5, Y 4..5.
        int minX = asset.size.width;
        int startY = scene.depth * 2;
        int startX = startY - asset.size.width;
        int endY = asset.size.height * 2;
        // Bigs and floor smalls are collected once per call; only one item is added per call, so
        // the list needs no update during the scan.
        List<Box3> occupied = collectOccupiedBoxes(scene, idx);

        // Scan a half-unit grid from the far corner back towards the origin.
        for (int r = 0; r <= 1; r++) {
            for (int y = startY; y >= endY; y--) {
                double cy = y / 2.0;
                for (int x = startX; x >= minX; x--) {
                    double cx = x / 2.0;
                    // makeBox takes size.height as the Y extent and size.depth as the Z extent,
                    // with the base at Z 0.
                    Box3 box = makeBox(cx, cy, asset.size.width, asset.size.height, 0.0, asset.size.depth);

                    // exceedsLimit depends only on the asset here, so an asset with size.depth
                    // above 4 never fits and the method ends with the no-position toast. Example:
                    // depth 5 gives 0 + 5 > 4.000001.
                    if (!overlapsAny(box, occupied) && !exceedsLimit(0.0, asset.size.depth)) {
                        ShapeLayer big = new ShapeLayer();
                        big.name = nextBigName(scene);
                        big.type = id;
                        big.origin = new Point3D(cx, cy, 0.0);
                        // The pass index r is stored in shapeType.
                        big.shapeType = r;

                        // ensureLists runs only here, after nextBigName, which copes with missing
                        // groups itself.
                        ensureLists(scene).bigs.add(big);
                        return PlaceResult.successWith(big.name);
                    }
                }
            }

        }

        GameUtils.showToast(context, "沒有有效位置");
        return PlaceResult.failure();
    }

    /**
     * Places a small, first into a free slot of a placed big (skipping the big named filterGroup),
     * then on the floor using the same grid as placeBig.
     */
    public static PlaceResult placeSmall(Context context, SceneNode scene, AssetIndex idx, Quota quota, int id, String filterGroup) {
        Asset asset = idx.getAsset(id);
        if (asset == null || asset.size == null || asset.size.width == null || asset.size.height == null || asset.size.depth == null) {
            return PlaceResult.failure();
        }

        int used = countItems(scene, ImageLayer.class, id);
        int limit = quota.getSmallLimit(id);

        if (limit - used <= 0) {
            GameUtils.showToast(context, "沒有可用數量");
            return PlaceResult.failure();
        }

        // A slot placement returns before the floor scan, so a small with a free slot never goes
        // on the floor. The quota check above is the only one, since placeSlot checks none.
        String slotName = placeSlot(scene, idx, id, filterGroup);
        if (slotName != null) {
            return PlaceResult.successWith(slotName);
        }

        int minX = asset.size.width;
        int startY = scene.depth * 2;
        int startX = startY - asset.size.width;
        int endY = asset.size.height * 2;
        // The occupied set includes bigs, so floor smalls avoid them as well as each other; slot
        // smalls are not in it.
        List<Box3> occupied = collectOccupiedBoxes(scene, idx);

        for (int r = 0; r <= 1; r++) {
            for (int y = startY; y >= endY; y--) {
                double cy = y / 2.0;
                for (int x = startX; x >= minX; x--) {
                    double cx = x / 2.0;
                    Box3 box = makeBox(cx, cy, asset.size.width, asset.size.height, 0.0, asset.size.depth);

                    if (!overlapsAny(box, occupied) && !exceedsLimit(0.0, asset.size.depth)) {
                        ImageLayer small = new ImageLayer();
                        small.name = nextSmallName(scene);
                        small.assetId = id;
                        // Orientation r is stored in rot. The source url "floor" is what makes
                        // collectOccupiedBoxes include this item.
                        small.rot = r;
                        ImageSource src = new ImageSource();
                        src.url = "floor";
                        small.source = src;
                        small.position = new Point3D(cx, cy, 0.0);

                        ensureLists(scene).smalls.add(small);
                        return PlaceResult.successWith(small.name);
                    }
                }
            }

        }

        GameUtils.showToast(context, "沒有有效位置");
        return PlaceResult.failure();
    }

    /**
     * Places a rug on the floor, testing only other rugs, not bigs or smalls. The asset goes to
     * PlacementMath.ensureRugAsset rather than being null-checked here.
     */
    public static PlaceResult placeRug(Context context, SceneNode scene, AssetIndex idx, Quota quota, int id) {
        Asset asset = idx.getAsset(id);
        PlacementMath.ensureRugAsset(asset);

        int used = countItems(scene, PathLayer.class, id);
        int limit = quota.getRugLimit(id);

        if (limit - used <= 0) {
            GameUtils.showToast(context, "沒有可用數量");
            return PlaceResult.failure();
        }

        // The scene is treated as square: scene.depth bounds both X and Y.
        int ox = scene.depth;
        List<Rect2> occupied = collectRugRects(scene, idx);

        // Each pass uses the footprint for orientation r, so the second pass can fit a rug where
        // the first footprint did not. The pivot is the low corner: startX = (ox - rw) * 2 keeps
        // pivot + rw <= ox. Example: ox 5, rw 3 gives startX 4, so pivot X runs from 2 down to 0
        // in steps of 0.5.
        for (int r = 0; r <= 1; r++) {
            int rw = PlacementMath.footprintX(asset.size.width, asset.size.height, r);
            int rh = PlacementMath.footprintY(asset.size.width, asset.size.height, r);
            int startX = (ox - rw) * 2;
            int startY = (ox - rh) * 2;

            for (int y = startY; y >= 0; y--) {
                double cy = y / 2.0;
                for (int x = startX; x >= 0; x--) {
                    double cx = x / 2.0;
                    if (!overlapsAnyRect(cx, cy, rw, rh, occupied)) {
                        PathLayer rug = new PathLayer();
                        rug.name = nextRugName(scene);
                        rug.type = id;
                        rug.pivot = new Point(cx, cy);
                        // Orientation r is stored in pointCount; collectRugRects reads it back to
                        // rebuild the footprint.
                        rug.pointCount = r;

                        ensureLists(scene).rugs.add(rug);
                        return PlaceResult.successWith(rug.name);
                    }
                }
            }

        }

        GameUtils.showToast(context, "沒有有效位置");
        return PlaceResult.failure();
    }

    /**
     * Places a wall item, trying the whole left wall before the right; only width and depth must
     * be set.
     */
    public static PlaceResult placeHang(Context context, SceneNode scene, AssetIndex idx, Quota quota, int id) {
        Asset asset = idx.getAsset(id);
        if (asset == null || asset.size == null || asset.size.width == null || asset.size.depth == null) {
            return PlaceResult.failure();
        }

        int used = countItems(scene, TextLayer.class, id);
        int limit = quota.getHangLimit(id);

        if (limit - used <= 0) {
            GameUtils.showToast(context, "沒有可用數量");
            return PlaceResult.failure();
        }

        // findHangSpot adds the layer itself and returns its name, or null when that wall has no
        // room.
        String left = findHangSpot(scene, idx, asset, id, "left");
        if (left != null) {
            return PlaceResult.successWith(left);
        }

        String right = findHangSpot(scene, idx, asset, id, "right");
        if (right != null) {
            return PlaceResult.successWith(right);
        }

        GameUtils.showToast(context, "沒有有效位置");
        return PlaceResult.failure();
    }

    // Tries to put a small item into a free slot of an already placed big item.
    public static String placeSlot(SceneNode scene, AssetIndex idx, int id, String filterGroup) {
        // Returns the new layer's name, or null when the asset or its size is missing, there are
        // no bigs, or no slot has a free position.
        Asset small = idx.getAsset(id);
        if (small == null || small.size == null) {
            return null;
        }

        // The footprint uses orientation 0; a null depth counts as 0 in the height check below.
        int w = LayoutUtils.footprintX(small.size.width, small.size.height, 0);
        int h = LayoutUtils.footprintY(small.size.width, small.size.height, 0);
        int d = small.size.depth != null ? small.size.depth : 0;

        if (scene.groups == null || scene.groups.bigs == null) {
            return null;
        }

        // Bigs are tried in list order and slots in asset order; the first free position wins.
        for (int i = 0; i < scene.groups.bigs.size(); i++) {
            ShapeLayer big = scene.groups.bigs.get(i);
            Asset bigAsset = idx.getAsset(big.type);
            if (bigAsset == null || bigAsset.slots == null || bigAsset.slots.isEmpty()) {
                continue;
            }

            // The big named filterGroup is skipped, so a caller can keep the item off that one
            // big.
            if (filterGroup != null && filterGroup.equals(big.name)) {
                continue;
            }

            for (int s = 0; s < bigAsset.slots.size(); s++) {
                Slot slot = bigAsset.slots.get(s);
                if (slot == null || slot.slotId == null || slot.position == null || slot.size == null) {
                    continue;
                }

                // The big's base plus the slot height plus the item depth must not exceed 4, with
                // the same small tolerance as exceedsLimit. Example: base 0, slot 3, depth 2 gives
                // 5, so the slot is skipped.
                if (big.origin.posZ + slot.position.posZ + d > 4.000001) {
                    continue;
                }

                double sx = slot.size.x - w;
                double sy = slot.size.y - h;
                // HALF * 2.0 is 1, so x2 covers ±(size.x - w) and px stays within ±(size.x -
                // w)/2, keeping the item inside ±size.x/2. Example: size.x 4 and w 2 give x2
                // from 2 to -2 and px 1, 0.5, 0, -0.5, -1. If the item is wider than the slot,
                // the range is empty and the slot is skipped. COORD_EPS stops a value such as
                // 1.9999999 from flooring to 1.
                int startX = (int) Math.floor(sx * HALF * 2.0 + COORD_EPS);
                int endX = (int) Math.ceil(-sx * HALF * 2.0 - COORD_EPS);
                int startY = (int) Math.floor(sy * HALF * 2.0 + COORD_EPS);
                int endY = (int) Math.ceil(-sy * HALF * 2.0 - COORD_EPS);

                // Candidates run from the largest x offset down, and for each x from the largest y
                // down; offsets are relative to the slot, not scene coordinates.
                for (int x2 = startX; x2 >= endX; x2--) {
                    double px = x2 * HALF;
                    for (int y2 = startY; y2 >= endY; y2--) {
                        double py = y2 * HALF;

                        // Only smalls already in this same slot of this same big block a position.
                        if (slotOverlaps(scene, idx, big.name, slot.slotId, px, py, w, h)) {
                            continue;
                        }

                        ImageLayer res = new ImageLayer();
                        res.name = nextSmallName(scene);
                        res.assetId = id;
                        // Slot items always use orientation 0, matching the 0 passed to the picks
                        // above; slotOverlaps reads this rot back as the orientation.
                        res.rot = 0;
                        // Slot items have no floor position; they are located through source,
                        // where checksum holds the slot id, anchor the offset and label the big's
                        // name, all of which slotOverlaps matches on.
                        res.position = null;

                        ImageSource src = new ImageSource();
                        src.url = "slot";
                        src.checksum = slot.slotId;
                        src.anchor = new Point(px, py);
                        src.label = big.name;
                        res.source = src;

                        // scene.groups is known to be non-null here, but smalls may still be
                        // missing.
                        if (scene.groups.smalls == null) {
                            scene.groups.smalls = new ArrayList<>();
                        }
                        scene.groups.smalls.add(res);
                        return res.name;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Tests a width by depth rectangle centred at (cx, cy) against every small in the same slot of
     * the same big; the parameter named depth is the Y footprint.
     */
    private static boolean slotOverlaps(SceneNode scene, AssetIndex idx, String groupName, String slotId, double cx, double cy, int width, int depth) {
        // With no smalls at all, nothing can overlap.
        if (scene.groups == null || scene.groups.smalls == null) {
            return false;
        }

        double minA = cx - width * HALF;
        double maxA = cx + width * HALF;
        double minB = cy - depth * HALF;
        double maxB = cy + depth * HALF;

        for (int i = 0; i < scene.groups.smalls.size(); i++) {
            ImageLayer other = scene.groups.smalls.get(i);
            if (other.source == null || !"slot".equals(other.source.url)) {
                continue;
            }

            if (!groupName.equals(other.source.label) || !slotId.equals(other.source.checksum)) {
                continue;
            }

            // The other item's footprint uses its stored rot, so it is measured in the orientation
            // it was placed with.
            Asset small = idx.getAsset(other.assetId);
            int selectedWidth = LayoutUtils.footprintX(small.size.width, small.size.height, other.rot);
            int selectedHeight = LayoutUtils.footprintY(small.size.width, small.size.height, other.rot);

            Point anchor = other.source.anchor;
            double otherMinA = anchor.posX - selectedWidth * HALF;
            double otherMaxA = anchor.posX + selectedWidth * HALF;
            double otherMinB = anchor.posY - selectedHeight * HALF;
            double otherMaxB = anchor.posY + selectedHeight * HALF;

            // Both axes must overlap for a collision; LayoutUtils.overlaps decides how touching
            // edges count.
            if (LayoutUtils.overlaps(minA, maxA, otherMinA, otherMaxA)
                    && LayoutUtils.overlaps(minB, maxB, otherMinB, otherMaxB)) {
                return true;
            }
        }

        return false;
    }

    // Searches a wall (half-unit grid, height up to 4) for a free spot on the given side.
    private static String findHangSpot(SceneNode scene, AssetIndex idx, Asset asset, int id, String group) {
        // On the wall, X runs from 0 to scene.depth and Y from 0 to 4; width spans X and depth
        // spans Y, centred on (cx, cy). startX puts the right edge at ox and startY (8 is 4 in
        // half-units) puts the top edge at 4. Example: ox 6, width 2, depth 2 gives a first rect
        // of X 4..6, Y 2..4.
        int ox = scene.depth;
        int itemWidth = asset.size.width;
        int depth = asset.size.depth;
        int startX = ox * 2 - itemWidth;
        int startY = 8 - depth;
        List<Rect2> occupied = new ArrayList<Rect2>();

        // Only hangs on the same wall (text equal to group) take up space; each one's centre is
        // read from its shadow offsets.
        if (scene.groups != null && scene.groups.hangs != null) {
            for (int i = 0; i < scene.groups.hangs.size(); i++) {
                TextLayer hang = scene.groups.hangs.get(i);
                if (!group.equals(hang.text)) {
                    continue;
                }

                Asset other = idx.getAsset(hang.type);
                if (other == null || other.size == null || other.size.width == null || other.size.depth == null) {
                    continue;
                }

                occupied.add(makeRect(hang.shadow.offsetX, hang.shadow.offsetY, other.size.width, other.size.depth));
            }
        }

        // Scans from the top of the wall down and, in each row, from the far end towards 0; the
        // first free rect is used.
        for (int y = startY; y >= depth; y--) {
            double cy = y / 2.0;
            for (int x = startX; x >= itemWidth; x--) {
                double cx = x / 2.0;
                Rect2 rect = makeRect(cx, cy, itemWidth, depth);

                // Rects outside the wall bounds are skipped before the collision test.
                if (rect.minX < 0.0 || rect.maxX > ox || rect.minY < 0.0 || rect.maxY > 4.0) {
                    continue;
                }

                boolean collision = false;
                for (int i = 0; i < occupied.size(); i++) {
                    if (intersects(rect, occupied.get(i))) {
                        collision = true;
                        break;
                    }
                }

                if (collision) {
                    continue;
                }

                TextLayer hang = new TextLayer();
                hang.name = nextHangName(scene);
                hang.type = id;
                // The wall name goes in text and the centre in the shadow offsets; the occupied
                // scan above reads both back.
                hang.text = group;

                ShadowOffset off = new ShadowOffset();
                off.offsetX = cx;
                off.offsetY = cy;
                hang.shadow = off;

                ensureLists(scene).hangs.add(hang);
                return hang.name;
            }
        }

        return null;
    }

    /**
     * Creates the groups object and any missing list, so every list of the returned groups is
     * non-null; existing lists are kept.
     */
    private static SceneGroups ensureLists(SceneNode scene) {
        if (scene.groups == null) {
            scene.groups = new SceneGroups();
        }
        if (scene.groups.bigs == null) {
            scene.groups.bigs = new ArrayList<>();
        }
        if (scene.groups.smalls == null) {
            scene.groups.smalls = new ArrayList<>();
        }
        if (scene.groups.hangs == null) {
            scene.groups.hangs = new ArrayList<>();
        }
        if (scene.groups.rugs == null) {
            scene.groups.rugs = new ArrayList<>();
        }
        return scene.groups;
    }

    /**
     * Builds boxes for all bigs and for smalls whose source url is floor; slot smalls are left
     * out. Items whose asset or size is missing are skipped.
     */
    private static List<Box3> collectOccupiedBoxes(SceneNode scene, AssetIndex idx) {
        List<Box3> occupied = new ArrayList<Box3>();

        if (scene.groups == null) {
            return occupied;
        }

        if (scene.groups.bigs != null) {
            for (int i = 0; i < scene.groups.bigs.size(); i++) {
                ShapeLayer big = scene.groups.bigs.get(i);
                Asset bigAsset = idx.getAsset(big.type);
                if (bigAsset == null || bigAsset.size == null) {
                    continue;
                }

                // Bigs use their own origin Z as the box base, so a big blocks only its own height
                // band.
                occupied.add(makeBox(
                        big.origin.posX,
                        big.origin.posY,
                        bigAsset.size.width.intValue(),
                        bigAsset.size.height.intValue(),
                        big.origin.posZ,
                        bigAsset.size.depth.intValue()));
            }
        }

        if (scene.groups.smalls != null) {
            for (int i = 0; i < scene.groups.smalls.size(); i++) {
                ImageLayer small = scene.groups.smalls.get(i);
                if (small.source == null || !"floor".equals(small.source.url)) {
                    continue;
                }

                Asset smallAsset = idx.getAsset(small.assetId);
                if (smallAsset == null || smallAsset.size == null) {
                    continue;
                }

                occupied.add(makeBox(
                        small.position.posX,
                        small.position.posY,
                        smallAsset.size.width.intValue(),
                        smallAsset.size.height.intValue(),
                        small.position.posZ,
                        smallAsset.size.depth.intValue()));
            }
        }

        return occupied;
    }

    /**
     * Rebuilds each rug's rectangle with the pivot as low corner and the footprint for its stored
     * orientation, matching overlapsAnyRect.
     */
    private static List<Rect2> collectRugRects(SceneNode scene, AssetIndex idx) {
        List<Rect2> rects = new ArrayList<Rect2>();

        if (scene.groups == null || scene.groups.rugs == null) {
            return rects;
        }

        for (int i = 0; i < scene.groups.rugs.size(); i++) {
            PathLayer rug = scene.groups.rugs.get(i);
            Asset rugAsset = idx.getAsset(rug.type);
            if (rugAsset == null || rugAsset.size == null) {
                continue;
            }

            int w = PlacementMath.footprintX(rugAsset.size.width, rugAsset.size.height, rug.pointCount);
            int h = PlacementMath.footprintY(rugAsset.size.width, rugAsset.size.height, rug.pointCount);
            rects.add(new Rect2(rug.pivot.posX, w + rug.pivot.posX, rug.pivot.posY, rug.pivot.posY + h));
        }

        return rects;
    }

    /**
     * X is centred on cx, Y runs from cy - depth up to cy, and Z from startZ up by height.
     * Example: cx 4, cy 5, width 2, depth 1, startZ 0, height 3 gives X 3..5, Y 4..5, Z 0..3.
     */
    private static Box3 makeBox(double cx, double cy, int width, int depth, double startZ, int height) {
        return new Box3(cx - width * HALF, cx + width * HALF, cy - depth, cy, startZ, startZ + height);
    }

    /**
     * Centred on both axes. Example: cx 5, cy 3, width 2, depth 2 gives X 4..6, Y 2..4.
     */
    private static Rect2 makeRect(double cx, double cy, int width, int depth) {
        return new Rect2(cx - width * HALF, cx + width * HALF, cy - depth * HALF, cy + depth * HALF);
    }

    private static boolean intersects(Rect2 a, Rect2 b) {
        return overlapsRange(a.minX, a.maxX, b.minX, b.maxX)
                && overlapsRange(a.minY, a.maxY, b.minY, b.maxY);
    }

    /**
     * Strict comparisons mean ranges that only touch do not overlap: 0..2 and 2..4 give 2 < 2,
     * false, so two items can sit edge to edge.
     */
    private static boolean overlapsRange(double minA, double maxA, double minB, double maxB) {
        return minA < maxB && minB < maxA;
    }

    /**
     * A box collides only when its ranges overlap on all three axes, so a box wholly above another
     * in Z passes.
     */
    private static boolean overlapsAny(Box3 b, List<Box3> occupied) {
        for (int i = 0; i < occupied.size(); i++) {
            Box3 c = occupied.get(i);
            if (overlapsRange(b.minX, b.maxX, c.minX, c.maxX)
                    && overlapsRange(b.minY, b.maxY, c.minY, c.maxY)
                    && overlapsRange(b.minZ, b.maxZ, c.minZ, c.maxZ)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Here (cx, cy) is the low corner, not the centre as in makeRect.
     */
    private static boolean overlapsAnyRect(double cx, double cy, int width, int depth, List<Rect2> occupied) {
        Rect2 rect = new Rect2(cx, cx + width, cy, cy + depth);
        for (int i = 0; i < occupied.size(); i++) {
            if (intersects(rect, occupied.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cap is a height of 4; the 0.000001 margin lets a top of exactly 4 pass despite rounding.
     */
    private static boolean exceedsLimit(double startZ, int height) {
        return startZ + height > 4.000001;
    }

    /**
     * Each next*Name reads its own list, so numbering is per kind; a null groups is passed on as a
     * null list.
     */
    private static String nextBigName(SceneNode scene) {
        return nextSequenceId(scene.groups != null ? scene.groups.bigs : null, "big");
    }

    private static String nextSmallName(SceneNode scene) {
        return nextSequenceId(scene.groups != null ? scene.groups.smalls : null, "small");
    }

    private static String nextRugName(SceneNode scene) {
        return nextSequenceId(scene.groups != null ? scene.groups.rugs : null, "rug");
    }

    private static String nextHangName(SceneNode scene) {
        return nextSequenceId(scene.groups != null ? scene.groups.hangs : null, "hang");
    }

    /**
     * Returns prefix-(largest numeric suffix + 1). Names without the prefix and dash, or whose
     * rest is not an integer, are ignored, with the parse failure swallowed by the catch. Example:
     * big-1, big-3 and big-x give big-4, and an empty or null list gives prefix-1. Gaps are not
     * reused.
     */
    private static String nextSequenceId(List<?> layers, String prefix) {
        int max = 0;
        if (layers != null) {
            for (int i = 0; i < layers.size(); i++) {
                // Elements are cast to Layer, so every list passed in must hold Layer subtypes.
                Layer item = (Layer) layers.get(i);
                if (item == null) {
                    continue;
                }
                String name = item.name;
                if (name == null || !name.startsWith(prefix + "-")) {
                    continue;
                }
                try {
                    int value = Integer.parseInt(item.name.substring((prefix + "-").length()));
                    if (value > max) {
                        max = value;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return prefix + "-" + (max + 1);
    }
}
