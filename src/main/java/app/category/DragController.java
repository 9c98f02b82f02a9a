/*
 * Runs a press, move and release cycle that moves one selected block, small item, rug or hanger on
 * the board. onPress records the press point and a base pose, taken either from the pending drag
 * already in the shared FilterState or from the level's scene lists. Each onMove goes through
 * updateDrag, which turns the pointer movement into a rounded, clamped candidate pose. It stores
 * that pose and its validity in the shared Params, then tells the listener to repaint. Small items
 * may snap into slots of blocks under the pointer. onRelease copies a valid pending pose into the
 * scene node and clears the shared drag.
 */
package app.category;

import static app.diagram.ConnectorLayout.routeAnchor;
import static app.diagram.LayoutUtils.findElementByName;
import static app.diagram.LayoutUtils.heightOf;
import static app.diagram.LayoutUtils.overlaps;
import static app.diagram.LayoutUtils.footprintX;
import static app.diagram.LayoutUtils.footprintY;

import android.content.Context;

import app.category.FilterState.Kind;
import app.category.FilterState.Params;
import app.category.FilterState.Selection;
import app.diagram.ConnectorLayout.Point3;
import app.diagram.ConnectorLayout.Shape;
import app.diagram.IsometricProjector.TileMetrics;

import asset.Asset;
import asset.AssetIndex;
import asset.Slot;

import room.ItemWrapper;
import room.Point3D;
import room.SceneData.ImageLayer;
import room.SceneData.PathLayer;
import room.SceneData.SceneNode;
import room.SceneData.ShapeLayer;
import room.SceneData.TextLayer;

import java.util.ArrayList;
import java.util.List;

// Drag interaction on the isometric board.
//
// Tracks the grab anchors of the dragged item, resolves snapping into slots,
// checks collisions and, on release, writes the moved item back into the
// level's scene data in place.
public final class DragController {

    /**
     * Each kind lives in its own scene list: bigs holds blocks, smalls small items,
     * rugs the rugs and hangs the hangers.
     */
    private final ItemWrapper level;
    private final android.content.Context appContext;
    /**
     * Shared selection and pending drag Params. updateDrag writes the candidate pose here, the
     * commit methods read it back, and onRelease resets it after a successful commit.
     */
    private final FilterState shared;
    private final AssetIndex assets;
    /**
     * Screen-to-board scale factors. Both toLocalDelta and hangerOffset divide by them, so neither
     * may be zero.
     */
    private final double scaleX;
    private final double scaleY;
    /**
     * Receives repaint requests. redraw is used for rugs, hangers and rejected releases, settle
     * for blocks and small items, and finish only after a committed release.
     */
    private final DragListener listener;
    TileMetrics metrics;

    /**
     * Set by a successful onPress and cleared at the start of onRelease. While false, onMove and
     * onRelease do nothing.
     */
    private boolean armed = false;
    /**
     * Whether the dragged small item was in a slot at press time. If the item then leaves every
     * slot, updateDrag drops it to height 0 instead of keeping baseZ.
     */
    private boolean snapped = false;

    // Per-kind grab anchor: where the pointer pressed and the item's base pose.
    private double pressX;
    private double pressY;
    private double baseX;
    private double baseY;
    private double baseZ;

    /**
     * Rug pivot at press time. It is the rug's minimum corner, not its centre, and the total
     * pointer delta is added to it.
     */
    private double rugX;
    private double rugY;

    /**
     * Hanger wall side, either "left" or "right". It can flip during a drag when the hanger is
     * pushed past the near end of the wall.
     */
    private String side;
    private String startSide;
    private double startOffsetX;
    private double startOffsetY;
    /**
     * Last pointer position seen for a hanger. Hangers move by the step since the previous event,
     * not by the total since the press, so these are refreshed on every hanger update.
     */
    private double touchX;
    private double touchY;
    /**
     * Unrounded hanger position along the wall and up it. Small steps keep adding up here, while
     * the shared Params only ever get the half-rounded values.
     */
    private double offsetX;
    private double offsetY;

    /**
     * Callbacks into the view. The controller never draws anything itself.
     */
    public interface DragListener {
        void redraw();

        void settle();

        void finish();
    }

    /**
     * metrics is only stored. The scale factors must match the projection used to draw the board,
     * or pointer deltas map to the wrong board distance.
     */
    public DragController(Context context, ItemWrapper level, AssetIndex assets,
            FilterState shared, double scaleX, double scaleY, TileMetrics metrics,
            DragListener listener) {
        // Keeps the application context rather than the one passed in, so the controller does not
        // hold on to a shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.level = level;
        this.assets = assets;
        this.shared = shared;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.metrics = metrics;
        this.listener = listener;
    }

    /**
     * Anything other than "left", including null, maps to "left". Only the exact string "left"
     * maps to "right".
     */
    private static String oppositeSide(String value) {
        return "left".equals(value) ? "right" : "left";
    }

    /**
     * Strict comparisons, so rectangles that only share an edge do not overlap. Two hangers may
     * sit flush against each other.
     */
    private static boolean rectsOverlap(Bounds a, Bounds b) {
        return a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom;
    }

    /**
     * Open-interval test. For example, [0,2] and [2,4] give 0<4 true and 2<2 false, so there is no
     * overlap and stacked or adjacent boxes may touch.
     */
    private static boolean intervalsOverlap(double min1, double max1, double min2, double max2) {
        return min1 < max2 && min2 < max1;
    }

    /**
     * Builds a rectangle centred on x,y. With x 3, y 2, width 2 and height 1, it spans left 2,
     * right 4, top 1.5 and bottom 2.5.
     */
    private Bounds centeredBounds(double x, double y, int width, int height) {
        double halfWidth = width * 0.5;
        double halfHeight = height * 0.5;
        return new Bounds(x - halfWidth, x + halfWidth, y - halfHeight, y + halfHeight);
    }

    /**
     * A missing size field counts as zero, so a tile with no recorded width collapses to its
     * origin line in tileContains.
     */
    private int valueOrZero(Integer value) {
        return value != null ? value.intValue() : 0;
    }

    /**
     * Null-safe equality. Two nulls are equal, and one null is never equal to a non-null string.
     */
    private static boolean stringsEqual(String a, String b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Inverts the isometric projection for a screen delta. With scaleX 2 and scaleY 1, a move of
     * (4,0) gives ((1*4+0)/2, (-1*4+0)/2) = (2,-2). A move of (0,2) gives (2,2).
     */
    private double[] toLocalDelta(double dx, double dy) {
        double denom = scaleX * scaleY;
        return new double[] {
                (scaleY * dx + scaleX * dy) / denom,
                (-scaleY * dx + scaleX * dy) / denom
        };
    }

    /**
     * Reports whether a board floor point lies inside any block's footprint. It is the gate that
     * decides whether a small item may look for a slot at all. Blocks whose asset or size is
     * missing are skipped.
     */
    private boolean hitsAnyTile(float screenX, float screenY, double floorX, double floorY) {
        if (level == null || level.item == null || level.item.groups == null || level.item.groups.bigs == null) {
            return false;
        }
        for (int i = 0; i < level.item.groups.bigs.size(); i++) {
            var meta = level.item.groups.bigs.get(i);
            Asset asset = assets.getAsset(meta.type);
            if (asset == null || asset.size == null) {
                continue;
            }
            if (tileContains(meta, asset, floorX, floorY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether an in-slot position is already taken. It checks other small items whose
     * source is "slot" with the same host block name and slot id. Both rectangles here are centred
     * on the in-slot offset, unlike floor footprints, which hang back from their y.
     */
    private boolean slotBlocked(SceneNode level, AssetIndex assets, String current,
            String hostName, String slotId, double x, double y, int width, int height) {
        if (level.groups == null || level.groups.smalls == null) {
            return false;
        }
        double left = x - width * 0.5;
        double right = x + width * 0.5;
        double top = y - height * 0.5;
        double bottom = y + height * 0.5;
        for (int i = 0; i < level.groups.smalls.size(); i++) {
            var entry = level.groups.smalls.get(i);
            // Skipping the dragged item by name stops it from blocking its own current slot
            // position.
            if (entry.name.equals(current) || entry.source == null) {
                continue;
            }
            if (!"slot".equals(entry.source.url)) {
                continue;
            }
            if (!hostName.equals(entry.source.label) || !slotId.equals(entry.source.checksum)) {
                continue;
            }
            Asset asset = assets.getAsset(entry.assetId);
            // Occupied items use their own rotation, so a rotated neighbour takes a swapped width
            // and height.
            int occupiedWidth = footprintX(asset.size.width, asset.size.height, entry.rot);
            int occupiedHeight = footprintY(asset.size.width, asset.size.height, entry.rot);
            if (overlaps(left, right, entry.source.anchor.posX - occupiedWidth * 0.5,
                    entry.source.anchor.posX + occupiedWidth * 0.5)
                    && overlaps(top, bottom, entry.source.anchor.posY - occupiedHeight * 0.5,
                    entry.source.anchor.posY + occupiedHeight * 0.5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds to the nearest half. For example, 1.3 gives round(2.6)/2 = 1.5 and 1.2 gives 1.0.
     * Math.round rounds ties upward, so -0.25 gives 0.0.
     */
    private static double roundHalf(double value) {
        return Math.round(value * 2.0) / 2.0;
    }

    /**
     * Resumes a drag that is still pending in the shared Params, so a new press continues from the
     * unsaved pose instead of the scene data. It returns false when there is no active drag or no
     * target, and also when a snapped small item's host block or slot can no longer be found.
     * onPress then falls back to the scene.
     */
    private boolean startDrag(double x, double y) {
        Params active = shared.getActiveDrag();
        if (active == null || !active.active || active.target == null) {
            return false;
        }
        switch (active.kind) {
            // A snapped pending pose stores in-slot offsets, so it is mapped back to a board
            // position. That way the total pointer delta is added in board space like every other
            // kind.
            case SMALL -> {
                snapped = active.snapped;
                if (snapped) {
                    ShapeLayer owner = findBlock(active.anchor.blockId);
                    if (owner == null) {
                        return false;
                    }
                    Asset asset = assets.getAsset(owner.type);
                    Slot slot = findElementByName(asset, active.anchor.slotName);
                    if (slot == null) {
                        return false;
                    }
                    Point3 mapped = routeAnchor(owner, asset, slot, active.pose.posX, active.pose.posY);
                    baseX = mapped.posX;
                    baseY = mapped.posY;
                    baseZ = mapped.posZ;
                } else {
                    baseX = active.pose.posX;
                    baseY = active.pose.posY;
                    baseZ = active.pose.posZ;
                }
            }
            // Blocks resume from the pending block position. Its height becomes baseZ, which
            // updateDrag never changes.
            case BIG -> {
                baseX = active.bigX;
                baseY = active.bigY;
                baseZ = active.bigZ;
            }
            // Rugs need only the pivot corner. baseX, baseY and baseZ are left as they were.
            case RUG -> {
                rugX = active.rugX;
                rugY = active.rugY;
            }
            // Hangers resume with both the current and the press-time side and offsets set to the
            // pending values.
            case HANG -> {
                startSide = active.hangSide;
                startOffsetX = active.hangOffsetX;
                startOffsetY = active.hangOffsetY;
                side = startSide;
                offsetX = startOffsetX;
                offsetY = startOffsetY;
            }
        }
        return true;
    }

    /**
     * Point-in-footprint test for a block. The origin is the centre of the front edge: x spans
     * origin ± width/2 and y spans from origin − depth up to origin. For example, origin (4,5)
     * with width 2 and depth 3 covers x 3..5 and y 2..5.
     */
    private boolean tileContains(ShapeLayer tile, Asset asset, double x, double y) {
        // Odd rotations swap the footprint's width and depth.
        int rotation = tile.shapeType & 1;
        int footprintWidth = valueOrZero(rotation == 0 ? asset.size.width : asset.size.height);
        int footprintDepth = valueOrZero(rotation == 0 ? asset.size.height : asset.size.width);
        double originX = tile.origin.posX;
        double originY = tile.origin.posY;
        double leftX = originX - footprintWidth * 0.5;
        double rightX = originX + footprintWidth * 0.5;
        double topY = originY - footprintDepth;
        double bottomY = originY;
        // The 1e-6 slack makes points lying exactly on an edge count as inside, despite rounding
        // in the projected coordinates.
        return x >= leftX - 1.0e-6 && x <= rightX + 1.0e-6
                && y >= topY - 1.0e-6 && y <= bottomY + 1.0e-6;
    }

    /**
     * Absolute tolerance of 1e-9. The values compared are half-rounded board coordinates, so real
     * moves differ by at least 0.5.
     */
    private static boolean nearlyEqual(double a, double b) {
        double diff = a - b;
        return Math.abs(diff) < 1.0e-9;
    }

    /**
     * Recomputes the pending pose from the pointer and stores it in the shared Params. Returns
     * true when the pose or its validity changed, so callers can skip redraws. For any other kind,
     * it returns true only when the drag just became active. Kinds other than hangers add the
     * total delta since the press to the base pose.
     */
    private boolean updateDrag(double x, double y) {
        // selection says what is being dragged, and active is the pending result. The selection
        // must be set before any press or move does work.
        Selection drag = shared.getSelection();
        Params active = shared.getActiveDrag();
        if (drag == null || drag.value == null) {
            return false;
        }
        // Marks the drag active with the selection's kind and target before the switch. The shared
        // state then names the target even for kinds with no branch below.
        boolean wasInactive = !active.active;
        boolean changed = false;
        active.active = true;
        active.kind = drag.kind;
        active.target = drag.value;
        // The total delta since the press. Blocks, small items and rugs add it to their base pose,
        // so the pose does not drift over many move events.
        double dx = x - pressX;
        double dy = y - pressY;
        switch (drag.kind) {
            case BIG -> {
                var block = findBlock(drag.value);
                Asset asset;
                if (block == null) {
                    active.active = false;
                    return false;
                }
                asset = assets.getAsset(block.type);
                double[] screenDelta = toLocalDelta(dx, dy);
                // The candidate block centre is snapped to half units before clamping and the
                // collision test.
                double targetX = roundHalf(baseX + screenDelta[0]);
                double targetY = roundHalf(baseY + screenDelta[1]);
                int footprintWidth = footprintX(asset.size.width, asset.size.height, block.shapeType & 3);
                int footprintHeight = footprintY(asset.size.width, asset.size.height, block.shapeType & 3);
                // Keeps the whole rotated footprint on the square board of side level.item.depth.
                // For example, with depth 8, width 2 and height 3, x stays in [1,7] and y in
                // [3,8].
                double clampedTargetX = clampCentered(targetX, targetY, footprintWidth, footprintHeight, level.item.depth).x;
                double clampedTargetY = clampCentered(targetX, targetY, footprintWidth, footprintHeight, level.item.depth).y;
                var free = canPlaceBig(block, assets.getAsset(block.type), clampedTargetX, clampedTargetY, baseZ);
                // ok is true when the stored pose already equals the candidate, so changed stays
                // false for moves smaller than the rounding step.
                boolean ok = nearlyEqual(active.bigX, clampedTargetX)
                        && nearlyEqual(active.bigY, clampedTargetY)
                        && nearlyEqual(active.bigZ, block.origin.posZ);
                // A repaint is also needed when only the validity flips, for example when the
                // block slides into or out of a neighbour without its half-rounded position
                // changing.
                changed = !ok || free != active.valid;
                active.active = true;
                active.kind = Kind.BIG;
                active.target = block.name;
                active.bigX = clampedTargetX;
                active.bigY = clampedTargetY;
                // Dragging never changes a block's height. It stays at the base height taken on
                // press.
                active.bigZ = baseZ;
                active.valid = free;
            }
            case SMALL -> {
                ImageLayer slot = findSmall(drag.value);
                Asset asset = assets.getAsset(slot.assetId);
                double[] floorLocal = toLocalDelta(dx, dy);
                double localX = roundHalf(baseX + floorLocal[0]);
                double localY = roundHalf(baseY + floorLocal[1]);
                // Slots are searched only while the projected point lies over some block's
                // footprint. Over open floor, the item always gets a floor pose.
                boolean overTile = hitsAnyTile((float) x, (float) y, localX, localY);
                Shape anchor;
                if (overTile) {
                    anchor = findSnapTarget(slot, asset, localX, localY);
                }
                else {
                    anchor = null;
                }
                // A snap result carries the host block name in label and the slot id in kind. Its
                // width and height hold the in-slot offset and its depth the anchor height.
                if (anchor != null) {
                    boolean snapChanged = !active.snapped
                            || !stringsEqual(active.anchor.blockId, anchor.label)
                            || !stringsEqual(active.anchor.slotName, anchor.kind)
                            || !nearlyEqual(active.pose.posZ, anchor.depth)
                            || !nearlyEqual(active.pose.posX, anchor.width)
                            || !nearlyEqual(active.pose.posY, anchor.height);
                    changed |= snapChanged;
                    active.snapped = true;
                    active.anchor.blockId = anchor.label;
                    active.anchor.slotName = anchor.kind;
                    active.pose.posZ = anchor.depth;
                    active.pose.posX = anchor.width;
                    active.pose.posY = anchor.height;
                    // A snap is marked valid without a floor check, since findSnapTarget already
                    // skipped positions that slotBlocked reports as taken.
                    active.valid = true;
                } else {
                    // Leaving a slot drops the item to the floor at height 0. An item that started
                    // on the floor keeps its own height.
                    double posZ = snapped ? 0.0 : baseZ;
                    Point clamped = clampCentered(localX, localY,
                            footprintX(asset.size.width, asset.size.height, slot.rot & 3),
                            footprintY(asset.size.width, asset.size.height, slot.rot & 3),
                            level.item.depth);
                    double posX = clamped.x;
                    double posY = clamped.y;
                    boolean snapChanged = active.snapped
                            || !nearlyEqual(active.pose.posX, posX)
                            || !nearlyEqual(active.pose.posY, posY)
                            || !nearlyEqual(active.pose.posZ, posZ);
                    changed |= snapChanged;
                    active.snapped = false;
                    active.pose.posX = posX;
                    active.pose.posY = posY;
                    active.pose.posZ = posZ;
                    // The floor pose is checked against the board bounds, the height limit and the
                    // blocks and floor items collected by collectBlockers.
                    boolean valid = isFreeSmall(slot, asset, posX, posY, posZ);
                    changed |= active.valid != valid;
                    active.valid = valid;
                }
            }
            case RUG -> {
                var rug = findRugById(drag.value);
                Asset asset;
                if(rug == null) {
                    active.active = false;
                    return false;
                }
                asset = assets.getAsset(rug.type);
                if (asset == null || asset.size == null) {
                    active.active = false;
                    return false;
                }
                // For rugs, pointCount is used as the rotation for the footprint.
                int rot = rug.pointCount;
                int footW = footprintX(asset.size.width, asset.size.height, rot);
                int footH = footprintY(asset.size.width, asset.size.height, rot);
                double[] floorDelta = toLocalDelta(dx, dy);
                // Adds the total delta to the corner pivot saved at press, then rounds to half
                // units.
                double posX = roundHalf(rugX + floorDelta[0]);
                double posY = roundHalf(rugY + floorDelta[1]);
                // Corner-based clamp. For example, with depth 8 and footW 3, x stays in [0,5].
                double clampedX = clampToBoard(posX, posY, footW, footH, level.item.depth).x;
                posY = clampToBoard(posX, posY, footW, footH, level.item.depth).y;
                var free = isFreeRug(rug, asset, clampedX, posY, footW, footH);
                boolean ok = nearlyEqual(active.rugX, clampedX)
                        && nearlyEqual(active.rugY, posY)
                        && active.rugRot == rot;
                changed = !ok || free != active.valid;
                active.rugX = clampedX;
                active.rugY = posY;
                active.rugRot = rot;
                active.valid = free;
            }
            case HANG -> {
                // The previous pointer position minus the current one, so a move to the right
                // gives a negative screenDx.
                double screenDx = touchX - x;
                double screenDy = touchY - y;
                // Converts the screen step to a step along and up the wall of the current side.
                // See hangerOffset for a worked case.
                double[] delta = hangerOffset(side, screenDx, screenDy, scaleX, scaleY);
                double nextX = offsetX + delta[0];
                double nextY = offsetY + delta[1];
                var hangText = findHanger(drag.value);
                Asset asset = assets.getAsset(hangText.type);
                int width = asset.size != null && asset.size.width != null
                        ? asset.size.width.intValue()
                        : 1;
                int depth = asset.size != null && asset.size.depth != null
                        ? asset.size.depth.intValue()
                        : 1;
                // Hangers move along a wall as long as the board's depth and up to height 4. With
                // width 2 and depth 1, that gives minPos 1, maxPos 7, minZ 0.5 and maxZ 3.5.
                int maxDepth = level.item.depth;
                double minPos = width * 0.5;
                double maxPos = maxDepth - minPos;
                double minZ = depth * 0.5;
                double maxZ = 4.0 - minZ;
                // Past the near edge: switch to the other side and mirror the position.
                if (nextX < minPos) {
                    String nextSide = oppositeSide(side);
                    // Reflects the overshoot. With minPos 1 and nextX 0.25, the hanger lands at
                    // 1.75 on the other wall.
                    nextX = minPos + (minPos - nextX);
                    side = nextSide;
                }
                // The unrounded clamped values are kept for the next step. The rounded copies are
                // what get tested and published.
                double candidateX = clampValue(nextX, minPos, maxPos);
                double candidateY = clampValue(nextY, minZ, maxZ);
                // Rounding can push a value half a unit past a bound when the bound is not on the
                // half grid, so the result is clamped again.
                double freeX = clampValue(roundHalf(candidateX), minPos, maxPos);
                double freeY = clampValue(roundHalf(candidateY), minZ, maxZ);
                var ok = isFreeHanger(hangText, asset, side, freeX, freeY);
                boolean sameSide = nearlyEqual(active.hangOffsetX, freeX)
                        && nearlyEqual(active.hangOffsetY, freeY);
                // A change of side alone also counts as a change, even when the offsets come out
                // the same.
                changed = !sameSide
                        || ok != active.valid
                        || !active.hangSide.equals(side);
                active.hangSide = side;
                active.hangOffsetX = freeX;
                active.hangOffsetY = freeY;
                active.valid = ok;
                // Storing the unclamped-rounding values here, not freeX and freeY, lets slow drags
                // accumulate below the half-unit step.
                offsetX = candidateX;
                offsetY = candidateY;
                touchX = x;
                touchY = y;
                // A hanger update repaints even when nothing changed.
                listener.redraw();
            }
            // Kinds with no branch report only whether this call turned the drag on.
            default -> {
                return wasInactive;
            }
        }
        return changed;
    }

    /**
     * Tests a block pose on the square board. x is the footprint centre and y its front edge, as
     * in tileContains. The top must stay at or below height 4, with a 1e-6 slack. The block must
     * also not intersect any other block or floor item.
     */
    private boolean canPlaceBig(ShapeLayer block, Asset asset, double x, double y, double z) {
        int width;
        int height;
        SceneNode level = this.level.item;
        width = footprintX(asset.size.width, asset.size.height, block.shapeType);
        height = footprintY(asset.size.width, asset.size.height, block.shapeType);
        if (x - width * 0.5 < 0.0 || x + width * 0.5 > level.depth) {
            return false;
        }
        if (y - height < 0.0 || y > level.depth) {
            return false;
        }
        int depth = asset.size.depth;
        if (z + depth > 4.000001) {
            return false;
        }
        // Excludes the dragged block by name, so it never collides with its own old position.
        return !intersectsAny(
                makeBlockers(x, y, width, height, z, asset.size.depth),
                collectBlockers(block.name)
        );
    }

    /**
     * Hanger position is in wall coordinates: x along the wall within [0, level depth] and y as
     * height within [0,4]. Only hangers on the same side, whose text equals side, can collide.
     */
    private boolean isFreeHanger(TextLayer source, Asset asset, String side, double x, double y) {
        SceneNode level;
        int i;
        level = this.level.item;
        Bounds frame = centeredBounds(x, y, asset.size.width, asset.size.depth);
        if (frame.left < 0.0 || frame.right > level.depth || frame.top < 0.0
                || frame.bottom > 4.0) {
            return false;
        }
        if (level.groups == null || level.groups.hangs == null) {
            return true;
        }
        for (i = 0; i < level.groups.hangs.size(); i++) {
            var candidate = level.groups.hangs.get(i);
            // Skips the dragged hanger and any hanger on the other wall.
            if (candidate.name.equals(source.name) || !side.equals(candidate.text)) {
                continue;
            }
            Asset otherAsset = assets.getAsset(candidate.type);
            Bounds other = centeredBounds(
                    candidate.shadow.offsetX,
                    candidate.shadow.offsetY,
                    otherAsset.size.width,
                    otherAsset.size.depth
            );
            if (rectsOverlap(frame, other)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A rug occupies the rectangle from its pivot corner to pivot plus footprint. It is tested
     * only against other rugs, so blocks and items never stop a rug.
     */
    private boolean isFreeRug(PathLayer rug, Asset asset, double x, double y, int width, int height) {
        SceneNode level;
        int i;
        level = this.level.item;
        if (x < 0.0 || y < 0.0 || x + width > level.depth || y + height > level.depth) {
            return false;
        }
        for (i = 0; i < (level.groups != null && level.groups.rugs != null
                ? level.groups.rugs.size()
                : 0); i++) {
            var candidate = level.groups.rugs.get(i);
            if (candidate.name.equals(rug.name)) {
                continue;
            }
            Asset otherAsset = assets.getAsset(candidate.type);
            int otherWidth = footprintX(otherAsset.size.width, otherAsset.size.height, candidate.pointCount);
            int otherHeight = footprintY(otherAsset.size.width, otherAsset.size.height, candidate.pointCount);
            double otherX = candidate.pivot.posX;
            double otherY = candidate.pivot.posY;
            // Same strict overlap as rectsOverlap, so rugs whose edges touch are allowed.
            if (x < otherX + otherWidth && otherX < x + width
                    && y < otherY + otherHeight && otherY < y + height) {
                return false;
            }
        }
        return true;
    }

    /**
     * Floor placement test for a small item. It applies the same bounds, height limit and 3D
     * collision rules as canPlaceBig, using the item's rot as the rotation.
     */
    private boolean isFreeSmall(ImageLayer current, Asset slotAsset, double x, double y, double z) {
        SceneNode level;
        int width;
        int height;
        level = this.level.item;
        width = footprintX(slotAsset.size.width, slotAsset.size.height, current.rot);
        height = footprintY(slotAsset.size.width, slotAsset.size.height, current.rot);
        if (x - width * 0.5 < 0.0 || x + width * 0.5 > level.depth) {
            return false;
        }
        if (y - height < 0.0 || y > level.depth) {
            return false;
        }
        int depth = slotAsset.size.depth;
        if (z + depth > 4.000001) {
            return false;
        }
        return !intersectsAny(
                makeBlockers(x, y, width, height, z, slotAsset.size.depth),
                collectBlockers(current.name)
        );
    }

    /**
     * min is tested first, so if a footprint is wider than the board (min above max), values below
     * min return min and values above max return max.
     */
    private static double clampValue(double value, double min, double max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Clamp for corner-anchored footprints such as rugs.
     */
    private static Point clampToBoard(double x, double y, int width, int height, int depth) {
        return new Point(
                clampValue(x, 0.0, depth - width),
                clampValue(y, 0.0, depth - height)
        );
    }

    /**
     * Clamp for footprints centred in x with y as the front edge. For example, with width 2,
     * height 3 and depth 8, point (0.5,9) becomes (1,8).
     */
    private static Point clampCentered(double x, double y, int width, int height, int depth) {
        return new Point(
                clampValue(x, width * 0.5, depth - width * 0.5),
                clampValue(y, height, depth)
        );
    }

    /**
     * Gathers the 3D boxes that a block or floor item may not intersect. That means every block
     * and every small item whose source url is "floor", except the entry named currentId. Slotted
     * items, rugs and hangers are never included.
     */
    private List<Bounds3> collectBlockers(String currentId) {
        List<Bounds3> result = new ArrayList<>();
        SceneNode level = this.level.item;
        if (level.groups == null) {
            return result;
        }

        int i;
        if (level.groups.bigs != null) {
            for (i = 0; i < level.groups.bigs.size(); i++) {
                var block = level.groups.bigs.get(i);
                if (block.name.equals(currentId)) {
                    continue;
                }
                Asset blockAsset = assets.getAsset(block.type);
                int w = footprintX(blockAsset.size.width, blockAsset.size.height, block.shapeType);
                int h = footprintY(blockAsset.size.width, blockAsset.size.height, block.shapeType);
                result.add(makeBlockers(block.origin.posX, block.origin.posY, w, h,
                        block.origin.posZ, blockAsset.size.depth));
            }
        }

        if (level.groups.smalls != null) {
            for (i = 0; i < level.groups.smalls.size(); i++) {
                var floorItem = level.groups.smalls.get(i);
                if (floorItem.name.equals(currentId)) {
                    continue;
                }
                Asset floorAsset = assets.getAsset(floorItem.assetId);
                // Items in slots are left out because they move with their host block rather than
                // taking floor space.
                if (floorItem.source == null || !"floor".equals(floorItem.source.url)) {
                    continue;
                }
                int w = footprintX(floorAsset.size.width, floorAsset.size.height, floorItem.rot);
                int h = footprintY(floorAsset.size.width, floorAsset.size.height, floorItem.rot);
                result.add(makeBlockers(floorItem.position.posX, floorItem.position.posY, w, h,
                        floorItem.position.posZ, floorAsset.size.depth));
            }
        }
        return result;
    }

    /**
     * Boxes collide only when all three axis intervals overlap strictly, so an item resting
     * exactly on top of a block (its minZ equal to the block's maxZ) is allowed.
     */
    private boolean intersectsAny(Bounds3 candidate, List<Bounds3> others) {
        for (int i = 0; i < others.size(); i++) {
            Bounds3 other = others.get(i);
            boolean x = intervalsOverlap(candidate.minX, candidate.maxX, other.minX, other.maxX);
            boolean y = intervalsOverlap(candidate.minY, candidate.maxY, other.minY, other.maxY);
            boolean z = intervalsOverlap(candidate.minZ, candidate.maxZ, other.minZ, other.maxZ);
            if (x && y && z) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the pending block pose into the scene node in place. A missing target or an invalid
     * pose leaves the scene untouched and returns false.
     */
    private boolean commitBig(Params drag) {
        ShapeLayer block = findBlock(drag.target);
        if (block == null || !drag.valid) {
            return false;
        }
        block.origin.posX = drag.bigX;
        block.origin.posY = drag.bigY;
        block.origin.posZ = drag.bigZ;
        return true;
    }

    /**
     * A hanger keeps its side in text and its wall position in shadow offsets.
     */
    private boolean commitHanger(Params drag) {
        TextLayer text = findHanger(drag.target);
        if (text == null || !drag.valid) {
            return false;
        }
        text.text = drag.hangSide;
        text.shadow.offsetX = drag.hangOffsetX;
        text.shadow.offsetY = drag.hangOffsetY;
        return true;
    }

    /**
     * Only the pivot is written. The rotation recorded in Params is not copied back.
     */
    private boolean commitRug(Params drag) {
        var rug = findRugById(drag.target);
        if (rug == null || !drag.valid) {
            return false;
        }
        rug.pivot.posX = drag.rugX;
        rug.pivot.posY = drag.rugY;
        return true;
    }

    /**
     * Stores a small item in one of two forms. Slotted items get source url "slot" with the host
     * block name, slot id and in-slot offset, and their position is cleared. Floor items get url
     * "floor" with an absolute position. onPress reads these same fields back.
     */
    private boolean commitSmall(Params drag) {
        ImageLayer slot = findSmall(drag.target);
        if (slot == null || !drag.valid) {
            return false;
        }
        if (drag.snapped) {
            if (slot.source == null) {
                slot.source = new ImageLayer.ImageSource();
            }
            slot.source.url = "slot";
            slot.source.label = drag.anchor.blockId;
            slot.source.checksum = drag.anchor.slotName;
            if (slot.source.anchor == null) {
                slot.source.anchor = new room.Point(0.0, 0.0);
            }
            slot.source.anchor.posX = drag.pose.posX;
            slot.source.anchor.posY = drag.pose.posY;
            // A null position marks the item as slotted. Its board location is then derived
            // through routeAnchor.
            slot.position = null;
        } else {
            if (slot.source == null) {
                slot.source = new ImageLayer.ImageSource();
            }
            // Clearing the slot fields keeps slotBlocked and collectBlockers from treating the
            // item as both slotted and on the floor.
            slot.source.url = "floor";
            slot.source.label = null;
            slot.source.checksum = null;
            slot.source.anchor = null;
            if (slot.position == null) {
                slot.position = new Point3D(0.0, 0.0, 0.0);
            }
            slot.position.posX = drag.pose.posX;
            slot.position.posY = drag.pose.posY;
            slot.position.posZ = drag.pose.posZ;
        }
        return true;
    }

    /**
     * Maps a screen step to a wall step. With scaleX 2, scaleY 1 and step (2,0), the left side
     * gives (2*2/2, 2/2+0) = (2,1) and the right side gives (-2, 0-1) = (-2,-1). Any side other
     * than "left" uses the right-hand formula.
     */
    private static double[] hangerOffset(String side, double touchX, double touchY,
            double scaleX, double scaleY) {
        if ("left".equals(side)) {
            return new double[] {
                    (touchX * 2.0) / scaleX,
                    (touchX / scaleX) + (touchY / scaleY)
            };
        }
        return new double[] {
                -(2.0 * touchX) / scaleX,
                (touchY / scaleY) - (touchX / scaleX)
        };
    }

    /**
     * Linear lookup by name that returns the first match. It returns null when the list is missing
     * or no entry matches. The same pattern is used for hangers, rugs and small items.
     */
    private ShapeLayer findBlock(String targetId) {
        if (level.item.groups == null || level.item.groups.bigs == null) {
            return null;
        }
        for (int i = 0; i < level.item.groups.bigs.size(); i++) {
            if (targetId.equals(level.item.groups.bigs.get(i).name)) {
                return level.item.groups.bigs.get(i);
            }
        }
        return null;
    }

    private TextLayer findHanger(String targetId) {
        if (level.item.groups == null || level.item.groups.hangs == null) {
            return null;
        }
        for (int i = 0; i < level.item.groups.hangs.size(); i++) {
            if (targetId.equals(level.item.groups.hangs.get(i).name)) {
                return level.item.groups.hangs.get(i);
            }
        }
        return null;
    }

    private PathLayer findRugById(String targetId) {
        if (level.item.groups == null || level.item.groups.rugs == null) {
            return null;
        }
        for (int i = 0; i < level.item.groups.rugs.size(); i++) {
            if (targetId.equals(level.item.groups.rugs.get(i).name)) {
                return level.item.groups.rugs.get(i);
            }
        }
        return null;
    }

    /**
     * Picks the slot position whose board anchor is closest, by squared distance, to the item's
     * floor position. A slot qualifies only if its size fits the item's rotated footprint
     * and the item's top stays within height 4. Positions step by halves across the spare room:
     * with size.x 3 and a footprint of 2, x runs -0.5, 0, 0.5. Returns null when nothing fits.
     */
    private Shape findSnapTarget(ImageLayer slot, Asset slotAsset, double translateX, double translateY) {
        // Only blocks whose assets define slots can host the item.
        SceneNode level = this.level.item;
        if (level.groups == null || level.groups.bigs == null) {
            return null;
        }
        Shape best = null;
        // Rotated footprint of the item being placed. A slot must be at least this large in both
        // directions.
        double itemWidth = footprintX(slotAsset.size.width, slotAsset.size.height, slot.rot);
        double bestScore = Double.POSITIVE_INFINITY;
        double itemDepth = footprintY(slotAsset.size.width, slotAsset.size.height, slot.rot);
        for (int i = 0; i < level.groups.bigs.size(); i++) {
            ShapeLayer block = level.groups.bigs.get(i);
            Asset blockAsset = assets.getAsset(block.type);
            if (blockAsset == null || blockAsset.slots == null || blockAsset.slots.isEmpty()) {
                continue;
            }
            for (int j = 0; j < blockAsset.slots.size(); j++) {
                Slot candidate = blockAsset.slots.get(j);
                if (candidate == null || candidate.slotId == null || candidate.position == null
                        || candidate.size == null) {
                    continue;
                }
                if (candidate.size.x < itemWidth || candidate.size.y < itemDepth) {
                    continue;
                }

                // The slot height is the block's base height plus the slot's own height in the
                // asset.
                double anchorZ = block.origin.posZ + candidate.position.posZ;
                if (anchorZ + heightOf(slotAsset) > 4.000001) {
                    continue;
                }

                // Spare room on each side of the centred item. For example, slot size 4 with
                // footprint 1 gives xs 1.5, so x runs from -1.5 to 1.5 in seven half steps.
                double xs = (candidate.size.x - itemWidth) * 0.5;
                double ys = (candidate.size.y - itemDepth) * 0.5;
                // Floors the starting offset to the half grid. For example, -0.75 becomes -1.0 and
                // -0.5 stays -0.5.
                double minX = roundDownHalf(-xs);
                double minY = roundDownHalf(-ys);

                // The 1e-9 slack keeps the last step at exactly xs or ys inside the loop.
                for (double y = minY; y <= ys + 1.0e-9; y += 0.5) {
                    for (double x = minX; x <= xs + 1.0e-9; x += 0.5) {
                        if (slotBlocked(level, assets, slot.name, block.name, candidate.slotId, x, y,
                                (int) itemWidth, (int) itemDepth)) {
                            continue;
                        }
                        // Converts the in-slot offset to a board position, so that slots on
                        // different blocks can be ranked by their distance from the same floor
                        // point.
                        Point3 anchor = routeAnchor(block, blockAsset, candidate, x, y);
                        double score = (anchor.posX - translateX) * (anchor.posX - translateX)
                                + (anchor.posY - translateY) * (anchor.posY - translateY);
                        // Only a strictly smaller score replaces the best, so ties keep the slot
                        // found first. A NaN score is never chosen.
                        if (!(score < bestScore)) {
                            continue;
                        }
                        best = new Shape();
                        best.label = block.name;
                        best.kind = candidate.slotId;
                        best.width = x;
                        best.height = y;
                        best.depth = anchorZ;
                        bestScore = score;
                    }
                }
            }
        }
        return best;
    }

    private ImageLayer findSmall(String targetId) {
        if (level.item.groups == null || level.item.groups.smalls == null) {
            return null;
        }
        for (int i = 0; i < level.item.groups.smalls.size(); i++) {
            if (targetId.equals(level.item.groups.smalls.get(i).name)) {
                return level.item.groups.smalls.get(i);
            }
        }
        return null;
    }

    /**
     * Rounds down to the half grid. For example, 1.3 becomes 1.0 and -0.25 becomes -0.5.
     */
    private static double roundDownHalf(double value) {
        return Math.floor(value * 2.0) * 0.5;
    }

    /**
     * Builds a box with x centred, y running back from the front edge (y − height to y), and z
     * running from the base up by depth. For example, x 4, y 5, width 2, height 3, z 0 and depth 1
     * give [3,5] × [2,5] × [0,1].
     */
    private Bounds3 makeBlockers(double x, double y, int width, int height, double z, int depth) {
        return new Bounds3(
                x - width * 0.5,
                x + width * 0.5,
                y - height,
                y,
                z,
                z + depth
        );
    }

    /**
     * Starts a drag for the current selection. resetActive asks to resume the pending drag held in
     * the shared Params. When that is false, or nothing is pending, the base pose is read from the
     * scene. If the target is missing, the method returns early without arming.
     */
    public void onPress(double x, double y, boolean resetActive) {
        // The press point serves both as the origin of the total delta (pressX, pressY) and as the
        // first step point for hangers (touchX, touchY).
        pressX = x;
        pressY = y;
        touchX = x;
        touchY = y;
        if (!resetActive || !startDrag(x, y)) {
            Selection drag = shared.getSelection();
            if (drag == null || drag.value == null) {
                return;
            }
            switch (drag.kind) {
                case BIG -> {
                    ShapeLayer block = findBlock(drag.value);
                    if (block == null) {
                        return;
                    }
                    baseX = block.origin.posX;
                    baseY = block.origin.posY;
                    baseZ = block.origin.posZ;
                }
                case SMALL -> {
                    ImageLayer slot = findSmall(drag.value);
                    if (slot == null) {
                        return;
                    }
                    // The same "slot" marker that commitSmall writes decides whether the stored
                    // fields are in-slot offsets or a floor position.
                    snapped = slot.source != null && "slot".equals(slot.source.url);
                    if (snapped) {
                        ShapeLayer owner = findBlock(slot.source.label);
                        if (owner == null) {
                            return;
                        }
                        Asset asset = assets.getAsset(owner.type);
                        Slot slotDefinition = findElementByName(asset, slot.source.checksum);
                        if (slotDefinition == null) {
                            return;
                        }
                        // The slotted item's saved in-slot offset is mapped to board space, so
                        // later total deltas apply in board coordinates.
                        Point3 mapped = routeAnchor(owner, asset, slotDefinition, slot.source.anchor.posX,
                                slot.source.anchor.posY);
                        baseX = mapped.posX;
                        baseY = mapped.posY;
                        baseZ = mapped.posZ;
                    } else {
                        baseX = slot.position.posX;
                        baseY = slot.position.posY;
                        baseZ = slot.position.posZ;
                    }
                }
                case RUG -> {
                    PathLayer rug = findRugById(drag.value);
                    if (rug == null) {
                        return;
                    }
                    rugX = rug.pivot.posX;
                    rugY = rug.pivot.posY;
                }
                case HANG -> {
                    TextLayer hanger = findHanger(drag.value);
                    if (hanger == null) {
                        return;
                    }
                    side = hanger.text;
                    startSide = side;
                    offsetX = hanger.shadow.offsetX;
                    offsetY = hanger.shadow.offsetY;
                    startOffsetX = offsetX;
                    startOffsetY = offsetY;
                    // Seeds the Params with the hanger's current pose and marks it valid, so the
                    // first updateDrag has a side and offsets to compare against.
                    Params active = shared.getActiveDrag();
                    active.active = true;
                    active.kind = Kind.HANG;
                    active.target = drag.value;
                    active.hangSide = side;
                    active.hangOffsetX = offsetX;
                    active.hangOffsetY = offsetY;
                    active.valid = true;
                }
            }
        }
        // Arming comes after a successful setup. The zero-delta update then publishes the rounded,
        // clamped starting pose and its validity before the first repaint.
        armed = true;
        updateDrag(x, y);
        listener.redraw();
    }

    /**
     * Ignores moves until a press has armed the drag. No repaint happens when updateDrag reports
     * no change.
     */
    public void onMove(double x, double y) {
        if (!armed) {
            return;
        }
        if (!updateDrag(x, y)) {
            return;
        }
        // Blocks and small items ask the listener to settle, while rugs and hangers only redraw.
        Kind kind = shared.getSelection().kind;
        if (kind == Kind.SMALL || kind == Kind.BIG) {
            listener.settle();
        } else {
            listener.redraw();
        }
    }

    /**
     * Ends the drag. A committed pose is written into the scene, the shared drag is cleared, and
     * settle then finish are called in that order.
     */
    public void onRelease() {
        if (!armed) {
            return;
        }
        // Disarms before the commit, so moves after a release are ignored even if the commit is
        // rejected.
        armed = false;
        Params active = shared.getActiveDrag();
        if (!active.active) {
            return;
        }
        boolean committed = false;
        switch (active.kind) {
            case SMALL -> committed = commitSmall(active);
            case BIG -> committed = commitBig(active);
            case RUG -> committed = commitRug(active);
            case HANG -> committed = commitHanger(active);
        }
        // A rejected commit leaves the pending Params in place and only redraws, so a later press
        // with resetActive can resume from it.
        if (!committed) {
            listener.redraw();
            return;
        }
        shared.resetActiveDrag();
        listener.settle();
        listener.finish();
    }

    /**
     * Axis-aligned rectangle used for hanger placement. Here top and bottom are heights on the
     * wall.
     */
    private static final class Bounds {
        final double left;
        final double right;
        final double top;
        final double bottom;

        Bounds(double left, double right, double top, double bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * Axis-aligned 3D box that makeBlockers builds for the collision tests.
     */
    private static final class Bounds3 {
        final double minX;
        final double maxX;
        final double minY;
        final double maxY;
        final double minZ;
        final double maxZ;

        Bounds3(double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
            this.minZ = minZ;
            this.maxZ = maxZ;
        }
    }

    /**
     * Result of the board clamps. Its y is whatever anchor the clamp used, either the front edge
     * or the corner.
     */
    private static final class Point {
        final double x;
        final double y;

        Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
