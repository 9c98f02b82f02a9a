/*
 * Validates the first room of a SceneData against size and asset rules, throwing
 * IllegalArgumentException at the first rule broken. validateRoom is the only public method: it
 * checks the floor and wall styles, indexes every instance by a prefixed unique name, then checks
 * rugs, bigs, smalls and hangs in that order. Rugs become corner-anchored flat boxes compared only
 * among themselves, while bigs and floor-attached smalls are gathered as 3D boxes and tested
 * pairwise for solid collision at the end. Slot-attached smalls are resolved through the name map
 * to a parent big and checked against that big's slot and against siblings on the same slot. Hangs
 * are boxed on their wall side and checked per wall, positions sit on a half-unit grid, rotations
 * are codes 0 to 3 and the wall height is 4.
 */
package room;

import asset.Asset;
import asset.AssetCategory;
import asset.AssetIndex;
import asset.Dimensions;
import asset.Slot;

import app.diagram.LayoutUtils;
import app.diagram.PlacementMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so no instance is needed; being abstract, the class cannot be created
 * directly.
 */
public abstract class RoomValidator {

    /**
     * Axis-aligned box in room units: x and y span the floor plane and z spans height. Rugs use z
     * 0..0, while bigs and floor smalls run from their base z to base z plus the asset depth.
     */
    private static final class Footprint {
        final double minX, maxX, minY, maxY, minZ, maxZ;

        Footprint(double minX, double maxX, double minY, double maxY,
                  double minZ, double maxZ) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
            this.minZ = minZ;
            this.maxZ = maxZ;
        }
    }

    /**
     * Rectangle on one wall plane: x runs along the wall, bounded by N, and y runs up the wall,
     * bounded by 4.
     */
    private static final class HangBox {
        final double minX, maxX, minY, maxY;

        HangBox(double minX, double maxX, double minY, double maxY) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }
    }

    // registerInstances - Collect instances and enforce unique ids - Insert into out map
    private static void registerInstances(List<?> list,
                                   Map<String, SceneData.Layer> out,
                                   String expectedPrefix) {
        // A null group is allowed and adds nothing, but a null element, an empty name, a wrong
        // prefix or a repeated name each throw. The map is shared across all four groups, so a
        // name reused in two groups is also caught, and the same map later resolves slot parents.
        // Example: prefix "big" accepts "big-3" but rejects "big3" and "small-1".
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj == null) {
                throw new IllegalArgumentException(expectedPrefix + "[" + i + "] is null");
            }
            // Elements are expected to be SceneData.Layer; an element of another type would make
            // this cast throw ClassCastException.
            SceneData.Layer core = (SceneData.Layer) obj;
            String id = core.name;
            if (id == null || id.isEmpty()) {
                throw new IllegalArgumentException("instance id missing in " + expectedPrefix);
            }
            if (!id.startsWith(expectedPrefix + "-")) {
                throw new IllegalArgumentException("id must start with "
                        + "'" + expectedPrefix + "-': " + id);
            }
            // put returns the value previously stored under the key, so a non-null result means
            // the name was already registered.
            if (out.put(id, core) != null) {
                throw new IllegalArgumentException("duplicate instance id: " + id);
            }
        }
    }

    private static void validateFloorStyle(SceneData.Keyframe floor,
                                            AssetIndex assetIndex,
                                            int sizeN) {
        if (floor == null)
            throw new IllegalArgumentException("floor style missing");

        // The category is derived from the asset's own id, so the asset is fetched first through
        // the keyframe's assetId.
        Asset floorAsset = assetIndex.getAsset(floor.assetId);
        if (AssetCategory.fromAssetId(floorAsset.id)
                != AssetCategory.floor)
            throw new IllegalArgumentException(
                    "floor style not floor: " + floorAsset.id);

        Dimensions tileSize = floorAsset.size;
        // width and height are compared with null, so they are boxed values; testing them first
        // keeps the modulo below from unboxing a null.
        if (tileSize.width == null || tileSize.height == null)
            throw new IllegalArgumentException(
                    "floor asset missing s.w/d: " + floorAsset.id);

        // Both tile sides must divide N so the floor tiles evenly. Example: N = 8 accepts a 2 by 4
        // tile, but a width of 3 leaves 8 % 3 = 2 and throws.
        if ((sizeN % tileSize.width != 0)
                || (sizeN % tileSize.height != 0))
            throw new IllegalArgumentException(
                    "floor style " + floorAsset.id
                    + " not divisible by N=" + sizeN);
    }

    private static void checkSlotOverlaps(List<SceneData.ImageLayer> smalls,
                                           AssetIndex assetIndex,
                                           SceneData.ImageLayer small,
                                           String slotParentId,
                                           String slotId) {
        // Only slot smalls reach this method. Boxes are gathered from every other small in the
        // whole list, including ones not yet visited by validateRoom, so each pair on a slot is
        // tested once from each side.
        if (smalls == null) return;

        // Rectangle in slot coordinates, centred on a small's anchor offset.
        final class SlotBounds {
            double minX, maxX, minY, maxY;

            SlotBounds(double minX, double maxX,
                        double minY, double maxY) {
                this.minX = minX;
                this.maxX = maxX;
                this.minY = minY;
                this.maxY = maxY;
            }
        }

        List<SlotBounds> used = new ArrayList<>();
        for (SceneData.ImageLayer other : smalls) {
            // Identity comparison skips the candidate itself; a distinct layer with equal fields
            // would still be compared.
            if (other == small) continue;

            SceneData.ImageLayer.ImageSource otherSource = other.source;
            if (otherSource == null) continue;
            // Only siblings attached by slot to the same parent name and the same slot id share
            // space with the candidate; floor smalls and smalls on other slots are ignored.
            if (!"slot".equals(otherSource.url)) continue;
            if (!slotParentId.equals(otherSource.label)) continue;
            if (!slotId.equals(otherSource.checksum)) continue;

            Asset otherAsset = assetIndex.getAsset(other.assetId);
            int w = LayoutUtils.footprintX(
                otherAsset.size.width,
                otherAsset.size.height,
                other.rot
            );
            int d = LayoutUtils.footprintY(
                otherAsset.size.width,
                otherAsset.size.height,
                other.rot
            );

            // The anchor offsets are taken as the centre of the sibling's rotated footprint,
            // matching how the candidate box is built below.
            double ox = other.source.anchor.posX;
            double oy = other.source.anchor.posY;

            used.add(new SlotBounds(
                ox - w * 0.5,
                ox + w * 0.5,
                oy - d * 0.5,
                oy + d * 0.5
            ));
        }

        Asset asset = assetIndex.getAsset(small.assetId);
        int w = LayoutUtils.footprintX(
            asset.size.width,
            asset.size.height,
            small.rot
        );
        int d = LayoutUtils.footprintY(
            asset.size.width,
            asset.size.height,
            small.rot
        );

        double x = small.source.anchor.posX;
        double y = small.source.anchor.posY;
        SlotBounds candidate = new SlotBounds(
            x - w * 0.5,
            x + w * 0.5,
            y - d * 0.5,
            y + d * 0.5
        );

        // Strict comparisons let boxes that only touch at an edge sit side by side. Example: a
        // candidate spanning x -1..0 and a sibling spanning 0..1 give 0 < 0, which is false, so
        // there is no overlap.
        for (SlotBounds b : used) {
            boolean xOverlap = candidate.minX < b.maxX
                    && b.minX < candidate.maxX;
            boolean yOverlap = candidate.minY < b.maxY
                    && b.minY < candidate.maxY;
            if (xOverlap && yOverlap) {
                throw new IllegalArgumentException("small slot overlap");
            }
        }
    }

    private static void checkHangOverlaps(List<SceneData.TextLayer> hangs,
                                        AssetIndex assetIndex,
                                        int sizeN) {
        // With fewer than two hangs there is no pair to compare.
        if (hangs == null || hangs.size() <= 1) return;

        List<HangBox> left = new ArrayList<>();
        List<HangBox> right = new ArrayList<>();

        for (SceneData.TextLayer hang : hangs) {
            Asset asset = assetIndex.getAsset(hang.type);
            HangBox box = makeHangBox(
                hang.shadow.offsetX,
                hang.shadow.offsetY,
                asset.size.width,
                asset.size.depth
            );
            // Any side other than "left" goes to the right list; validateRoom rejects sides other
            // than left and right before calling this method.
            if ("left".equals(hang.text)) {
                left.add(box);
            } else {
                right.add(box);
            }
        }

        // Each wall is checked on its own, so a left hang and a right hang at the same offsets do
        // not conflict.
        checkBoxesDisjoint(left, "left wall hangs overlap");
        checkBoxesDisjoint(right, "right wall hangs overlap");
    }

    private static void validateWallStyle(SceneData.Keyframe wall,
                                   AssetIndex assetIndex,
                                   int sizeN) {
        if (wall == null)
            throw new IllegalArgumentException("wall style missing");

        Asset wallAsset = assetIndex.getAsset(wall.assetId);
        if (AssetCategory.fromAssetId(wallAsset.id)
                != AssetCategory.wall)
            throw new IllegalArgumentException(
                    "wall style not wall: " + wallAsset.id);

        Dimensions wallSize = wallAsset.size;
        if (wallSize.width == null || wallSize.depth == null)
            throw new IllegalArgumentException(
                    "wall asset missing s.w/h: " + wallAsset.id);

        // Wall tiles repeat along the wall's length N and stack up its fixed height of 4. Example:
        // a depth of 2 fits into 4 twice, while a depth of 3 leaves 4 % 3 = 1 and throws.
        if (sizeN % wallSize.width != 0)
            throw new IllegalArgumentException(
                    "wall style " + wallAsset.id
                    + " width not divisible by N=" + sizeN);

        if (4 % wallSize.depth != 0)
            throw new IllegalArgumentException(
                    "wall style " + wallAsset.id
                    + " height not divisible by 4");
    }

    private static void checkCategory(int assetId,
                                      AssetIndex assetIndex,
                                      AssetCategory expected,
                                      String instanceId) {
        // The category test uses only the numeric id and runs before the index lookup below.
        AssetCategory cat = AssetCategory.fromAssetId(assetId);
        if (cat != expected) {
            throw new IllegalArgumentException(
                    instanceId + " uses wrong category asset: "
                    + assetId + " (" + cat + ")");
        }

        assetIndex.getAsset(assetId); // Verify existence
    }

    private static void checkFootprintInBounds(Footprint footprint,
                                                int sizeN,
                                                String name) {
        // Only the floor plane is tested, and edges equal to 0 or N count as inside; callers limit
        // height separately against the wall top of 4.
        if (footprint.minX < 0.0 || footprint.maxX > sizeN
                || footprint.minY < 0.0
                || footprint.maxY > sizeN) {
            throw new IllegalArgumentException(
                    name + " footprint out of room bounds");
        }
    }

    private static void checkBoxesDisjoint(List<HangBox> boxes, String label) {
        // Each box is paired with every later one, so n boxes take n(n-1)/2 tests. The indices in
        // the message are positions within one wall's list, not within the room's hang group.
        for (int i = 0; i < boxes.size(); i++) {
            for (int j = i + 1; j < boxes.size(); j++) {
                boolean xOverlap = rangesOverlap(
                    boxes.get(i).minX,
                    boxes.get(i).maxX,
                    boxes.get(j).minX,
                    boxes.get(j).maxX
                );
                boolean yOverlap = rangesOverlap(
                    boxes.get(i).minY,
                    boxes.get(i).maxY,
                    boxes.get(j).minY,
                    boxes.get(j).maxY
                );
                if (xOverlap && yOverlap) {
                    throw new IllegalArgumentException(
                            label + " between " + i + " & " + j);
                }
            }
        }
    }

    private static void checkRotation(int code, String label) {
        // Codes 0 through 3 inclusive pass; negatives and values of 4 or more throw.
        if (code < 0 || code > 3) {
            throw new IllegalArgumentException(label + " rot must be 0..3");
        }
    }

    private static Footprint makeFootprint(double centerX,
                                           double centerY,
                                           int sx,
                                           int sy,
                                           double baseZ,
                                           int height) {
        // x is centred on centerX, y runs back from centerY by the full sy so that centerY is the
        // front edge, and z rises from baseZ by height. Example: centre (3, 5), sx 2, sy 3, baseZ
        // 1 and height 2 give x 2..4, y 2..5 and z 1..3.
        return new Footprint(
            centerX - sx * 0.5, centerX + sx * 0.5,
            centerY - sy, centerY,
            baseZ, baseZ + height
        );
    }

    private static boolean footprintsOverlap(Footprint a, Footprint b) {
        // z is ignored here; callers that need solid collision add a separate z test.
        return rangesOverlap(a.minX, a.maxX, b.minX, b.maxX)
            && rangesOverlap(a.minY, a.maxY, b.minY, b.maxY);
    }

    private static boolean rangesOverlap(double a0,
                                         double a1,
                                         double b0,
                                         double b1) {
        // Open-interval test, so ranges that only share an end point do not overlap. Example: 0..2
        // and 2..4 give 2 < 2, which is false.
        return a0 < b1 && b0 < a1;
    }

    private static HangBox makeHangBox(double centerX,
                                       double centerY,
                                       int width,
                                       int height) {
        // Unlike makeFootprint, both axes are centred. Example: centre (2, 1.5) with width 2 and
        // height 1 gives x 1..3 and y 1..2.
        return new HangBox(
            centerX - width * 0.5, centerX + width * 0.5,
            centerY - height * 0.5, centerY + height * 0.5
        );
    }

    private static void checkHalfUnit(double value, String label) {
        // Doubling turns half-unit values into whole numbers, and the 1e-6 tolerance absorbs
        // floating-point error. Example: 1.5 doubles to 3 and passes, while 1.25 doubles to 2.5,
        // sits 0.5 from the nearest integer and throws.
        double scaled = value * 2.0;
        if (Math.abs(scaled - Math.round(scaled)) > 1e-6) {
            throw new IllegalArgumentException(label
                    + " must be multiple of 0.5");
        }
    }

    // validateRoom - throws IllegalArgumentException when room rules are violated
    public static void validateRoom(SceneData scene, AssetIndex assetIndex) {
        // Only the first room is validated, and its depth is the room size N.
        SceneData.SceneNode room = scene.rooms.get(0);
        // Floor bounds, floor tile sizes and wall widths are all measured against this N.
        int sizeN = room.depth;
        if (sizeN <= 0) {
            throw new IllegalArgumentException("sizeN must be > 0");
        }

        // Styles
        validateFloorStyle(room.keyframes.floor, assetIndex, sizeN);
        // Both walls follow the same rules, and each keyframe is checked on its own.
        validateWallStyle(room.keyframes.leftWall, assetIndex, sizeN);
        validateWallStyle(room.keyframes.rightWall, assetIndex, sizeN);

        // id & reference Index
        Map<String, SceneData.Layer> instancesById = new HashMap<>();
        // Registration runs before any group check, so a slot small can find its parent big by
        // name wherever that big sits in its list.
        registerInstances(room.groups.rugs, instancesById, "rug");
        registerInstances(room.groups.bigs, instancesById, "big");
        registerInstances(room.groups.smalls, instancesById, "small");
        registerInstances(room.groups.hangs, instancesById, "hang");

        // Rugs - categories, in-bounds, non-overlap
        List<Footprint> rugBoxes = new ArrayList<>();
        // Rug boxes and ground boxes are kept apart and never compared with each other, so a big
        // or a small may stand on a rug.
        List<Footprint> groundBoxes = new ArrayList<>();

        if (room.groups.rugs != null) {
            for (int i = 0; i < room.groups.rugs.size(); i++) {
                SceneData.PathLayer r = room.groups.rugs.get(i);
                checkCategory(r.type, assetIndex, AssetCategory.rug, r.name);

                Asset asset = assetIndex.getAsset(r.type);
                PlacementMath.ensureRugAsset(asset);

                // Align to 0.5 grid
                double ix = r.pivot.posX; // anchorX
                double iy = r.pivot.posY; // anchorY
                checkHalfUnit(ix, "rug pos.x " + r.name);
                checkHalfUnit(iy, "rug pos.y " + r.name);
                // For rugs, the rotation code is read from r.pointCount and passed unchanged to
                // the footprint helpers.
                checkRotation(r.pointCount, "rug " + r.name);

                // Footprint size
                int ax = PlacementMath.footprintX(
                    asset.size.width,
                    asset.size.height,
                    r.pointCount
                );
                int ay = PlacementMath.footprintY(
                    asset.size.width,
                    asset.size.height,
                    r.pointCount
                );

                // In-bounds
                if (ix < 0.0 || iy < 0.0
                        || (ix + ax) > sizeN
                        || (iy + ay) > sizeN) {
                    throw new IllegalArgumentException(
                            "rug " + r.name + " footprint out of room bounds");
                }

                // A rug's pivot is its minimum corner rather than its centre, both here and in the
                // bounds test above: it spans ix..ix+ax and iy..iy+ay. Example: pivot (1, 2) with
                // ax 3 and ay 2 covers x 1..4 and y 2..4, which fits any N of 4 or more.
                Footprint candidate = new Footprint(
                    ix, ix + ax,
                    iy, iy + ay,
                    0, 0 // Rugs have no vertical extent
                );
                rugBoxes.add(candidate);
            }

            // No overlap between rugs
            for (int i = 0; i < rugBoxes.size(); i++) {
                for (int j = i + 1; j < rugBoxes.size(); j++) {
                    if (footprintsOverlap(
                            rugBoxes.get(i),
                            rugBoxes.get(j)
                    )) {
                        throw new IllegalArgumentException(
                                "rugs overlap at indices " + i + " & " + j);
                    }
                }
            }
        }

        // Bigs - categories, in-bounds, non-overlap
        if (room.groups.bigs != null) {
            for (SceneData.ShapeLayer b : room.groups.bigs) {
                checkCategory(b.type, assetIndex, AssetCategory.big, b.name);

                Asset asset = assetIndex.getAsset(b.type);
                // The asset's depth serves as its vertical height; without it, neither the
                // wall-height limit nor the z range can be computed.
                if (asset.size.depth == null)
                    throw new IllegalArgumentException(
                            "big asset missing s.h: " + asset.id);

                checkHalfUnit(b.origin.posX, "big pos.x " + b.name);
                checkHalfUnit(b.origin.posY, "big pos.y " + b.name);
                checkHalfUnit(b.origin.posZ, "big pos.z " + b.name);
                // b.shapeType carries the rotation code. The top of a big is posZ plus depth and
                // may reach the wall top of 4, with 0.000001 of slack for rounding. Example: posZ
                // 1.5 with depth 2.5 gives exactly 4.0 and passes, while depth 3 gives 4.5 and
                // throws.
                checkRotation(b.shapeType, "big " + b.name);

                // Not beyond the wall top
                if (b.origin.posZ + asset.size.depth > 4.000001) {
                    throw new IllegalArgumentException(
                            "big " + b.name + " exceeds wall height");
                }

                // Occupy (x-w/2..x+w/2, y-h..y, z..z+depth), with w and h swapped by a quarter turn
                Footprint big = makeFootprint(
                    b.origin.posX, b.origin.posY,
                    LayoutUtils.footprintX(asset.size.width, asset.size.height, b.shapeType),
                    LayoutUtils.footprintY(asset.size.width, asset.size.height, b.shapeType),
                    b.origin.posZ, asset.size.depth
                );
                // Only x and y are bounded here; z was already limited by the wall-height test
                // above.
                checkFootprintInBounds(big, sizeN, "big " + b.name);

                // Boxes are added in list order, so the indices in a collision message count bigs
                // first and then floor smalls.
                groundBoxes.add(big);
            }
        }

        // Smalls - Case for attach=floor: Same as big | Case for attach=slot: slot bounds + avoid slot overlap
        if (room.groups.smalls != null) {
            for (SceneData.ImageLayer s : room.groups.smalls) {
                checkCategory(s.assetId, assetIndex, AssetCategory.small, s.name);

                Asset smallAsset = assetIndex.getAsset(s.assetId);
                if (smallAsset.size.depth == null)
                    throw new IllegalArgumentException(
                            "small asset missing s.h: " + smallAsset.id);

                checkRotation(s.rot, "small " + s.name);
                // source.url carries the attach type, either "floor" or "slot"; a missing source
                // or type is rejected before either branch runs.
                if (s.source == null || s.source.url == null)
                    throw new IllegalArgumentException(
                            "small " + s.name + " missing attach");

                // Case A: On Floor - Same as big | Case B: On a slot of a big
                if ("floor".equals(s.source.url)) {
                    // Floor smalls follow the big rules. Their footprint comes from the
                    // quarterPick sizes under rotation s.rot.
                    checkHalfUnit(s.position.posX, "small pos.x " + s.name);
                    checkHalfUnit(s.position.posY, "small pos.y " + s.name);
                    checkHalfUnit(s.position.posZ, "small pos.z " + s.name);

                    int widthOnFloor = LayoutUtils.footprintX(
                        smallAsset.size.width, 
                        smallAsset.size.height, 
                        s.rot
                    );
                    int footOnFloor = LayoutUtils.footprintY(
                        smallAsset.size.width, 
                        smallAsset.size.height, 
                        s.rot
                    );
                    // This is the same wall-top limit as for bigs, with the asset's depth used as
                    // its height.
                    if (s.position.posZ + smallAsset.size.depth > 4.000001) {
                        throw new IllegalArgumentException(
                                "small " + s.name + " exceeds wall height");
                    }

                    Footprint small = makeFootprint(
                        s.position.posX, s.position.posY,
                        widthOnFloor, footOnFloor,
                        s.position.posZ, smallAsset.size.depth
                    );
                    checkFootprintInBounds(small, sizeN, "small " + s.name);
                    // Floor smalls share the ground list with bigs, so the final pass catches a
                    // small placed inside a big's volume; continue skips the slot branch.
                    groundBoxes.add(small);
                    continue;
                }

                if (!"slot".equals(s.source.url))
                    throw new IllegalArgumentException("small " + s.name
                        + " invalid attach.type: " + s.source.url);

                // Parent must be big + slotId must be found in big asset slot list
                String parentId = s.source.label;
                String slotId = s.source.checksum;
                // For slot attachment, label names the parent instance, checksum gives the slot id
                // and anchor holds the uv offset from the slot centre.
                if (parentId == null || slotId == null || s.source.anchor == null) {
                    throw new IllegalArgumentException("small " + s.name
                            + " slot attach needs parentId/slotId/uv");
                }
                // An unknown parent name gives null, which fails instanceof in the same way as a
                // parent that is not a ShapeLayer; the bigs group holds ShapeLayer elements.
                SceneData.Layer parentLayer = instancesById.get(parentId);
                if (!(parentLayer instanceof SceneData.ShapeLayer))
                    throw new IllegalArgumentException("small " + s.name
                        + " parent must be big: " + s.source.label);
                SceneData.ShapeLayer parent = (SceneData.ShapeLayer) parentLayer;

                Asset parentAsset = assetIndex.getAsset(parent.type);
                // The slot is looked up by its id in the parent's asset, so every instance of that
                // asset offers the same slots.
                Slot slot = LayoutUtils.findElementByName(
                    parentAsset, 
                    s.source.checksum
                );
                if (slot == null)
                    throw new IllegalArgumentException("slotId not in big asset: " + s.source.checksum);

                // Bounds in slot
                double uvU = s.source.anchor.posX;
                double uvV = s.source.anchor.posY;
                checkHalfUnit(uvU, "small slot uv.x " + s.name);
                checkHalfUnit(uvV, "small slot uv.y " + s.name);

                // Size w,h(on slot)
                int width = LayoutUtils.footprintX(
                    smallAsset.size.width,
                    smallAsset.size.height,
                    s.rot
                );
                int depth = LayoutUtils.footprintY(
                    smallAsset.size.width,
                    smallAsset.size.height,
                    s.rot
                );

                // Slot half size minus small half size, with a small epsilon
                double maxX = (slot.size.x - width) * 0.5 + 1e-06;
                double maxY = (slot.size.y - depth) * 0.5 + 1e-06;
                // uv is measured from the slot centre, so each offset may move by half of the
                // slot's free space. Example: a slot size x of 4 and a small width of 2 give maxX
                // 1.000001, allowing u from -1 to 1; a small wider than the slot gives a negative
                // limit and always fails.
                if (Math.abs(uvU) > maxX || Math.abs(uvV) > maxY)
                    throw new IllegalArgumentException("small " + s.name + " outside slot bounds");

                // Height allow
                double topZ = parent.origin.posZ
                                + slot.position.posZ
                                + LayoutUtils.heightOf(smallAsset);
                // The small's top is the parent's base z, plus the slot's height within the
                // parent, plus the small's own height from LayoutUtils.heightOf. Slot smalls never
                // join groundBoxes, so they are checked only against siblings on the same slot,
                // not against bigs or floor smalls.
                if (topZ > 4.000001) {
                    throw new IllegalArgumentException("small " + s.name + " on slot exceeds wall height");
                }

                // Overlap on slot
                checkSlotOverlaps(
                    room.groups.smalls,
                    assetIndex,
                    s,
                    s.source.label,
                    s.source.checksum
                );
            }
        }

        // Hangs - wall side, in-bounds, non-overlap
        if (room.groups.hangs != null) {
            // h.text names the wall side, and the h.shadow offsets give the hang's centre on that
            // wall.
            for (SceneData.TextLayer h : room.groups.hangs) {
                if (!"left".equals(h.text) && !"right".equals(h.text))
                    throw new IllegalArgumentException("hang " + h.name + " wall must be left|right");

                // Allow Hang center at 0.5 multiples
                checkHalfUnit(h.shadow.offsetX, "hang uv.u " + h.name);
                checkHalfUnit(h.shadow.offsetY, "hang uv.v " + h.name);
                checkCategory(h.type, assetIndex, AssetCategory.hang, h.name);

                Asset asset = assetIndex.getAsset(h.type);
                if (asset.size.depth == null)
                    throw new IllegalArgumentException(
                            "hang asset missing s.h: " + asset.id);
                // Box centered on (u, v), wall height is 4
                HangBox hang = makeHangBox(
                    h.shadow.offsetX,
                    h.shadow.offsetY,
                    asset.size.width,
                    asset.size.depth
                );
                // u is bounded by N along the wall and v by the wall height of 4, with the asset's
                // width and depth as the box size. Example: centre (1, 3.5) with width 2 and depth
                // 1 gives x 0..2 and y 3..4, which fits.
                if (hang.minX < 0.0 || hang.maxX > sizeN
                        || hang.minY < 0.0 || hang.maxY > 4) {
                    throw new IllegalArgumentException("hang " + h.name + " out of wall bounds");
                }
            }

            // No overlap between hangs on the same wall
            checkHangOverlaps(room.groups.hangs, assetIndex, sizeN);
        }

        // Cross group AABB overlap
        for (int i = 0; i < rugBoxes.size(); i++) {
            // This runs the same rug-to-rug test as the rug block, on the same boxes and with the
            // same message; rugs are still not compared with ground boxes.
            for (int j = i + 1; j < rugBoxes.size(); j++) {
                if (footprintsOverlap(
                        rugBoxes.get(i),
                        rugBoxes.get(j)
                )) {
                    throw new IllegalArgumentException("rugs overlap at indices " + i + " & " + j);
                }
            }
        }

        // Ground boxes collide only when they overlap on all three axes, so items may stack.
        // Example: a big spanning z 0..2 and a floor small at z 2..3 over the same area give 2 < 2
        // on z, which is false, so they pass.
        for (int i = 0; i < groundBoxes.size(); i++) {
            for (int j = i + 1; j < groundBoxes.size(); j++) {
                if (footprintsOverlap(groundBoxes.get(i), groundBoxes.get(j))
                        && rangesOverlap(
                            groundBoxes.get(i).minZ, groundBoxes.get(i).maxZ,
                            groundBoxes.get(j).minZ, groundBoxes.get(j).maxZ
                        )) {
                    throw new IllegalArgumentException("solid collision between " + i + " & " + j);
                }
            }
        }
    }
}
