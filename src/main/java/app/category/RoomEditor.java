/*
 * Edits the room scene held in layout.item in place: removing small, big, rug and hang entries and
 * rotating smalls, bigs and rugs, driven by the selection and drag state in FilterState. Fit
 * checks use three models: axis-aligned boxes from makeBounds for bigs and free-standing smalls,
 * corner-based rectangles for rugs, and slot-local rectangles for smalls attached to a big's slot.
 * When a rotated pose does not fit, the pose is recorded in the active drag as an invalid pending
 * change, which applyPendingChange later turns into removal of that item. Edits are reported
 * through notifyListener.
 */
package app.category;

import app.diagram.ConnectorLayout;
import app.diagram.LayoutUtils;
import app.diagram.PlacementMath;
import asset.Asset;
import asset.AssetIndex;
import asset.Slot;
import room.ItemWrapper;
import room.Point;
import room.Point3D;
import room.SceneData.ImageLayer;
import room.SceneData.PathLayer;
import room.SceneData.SceneNode;
import room.SceneData.ShapeLayer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the room layout: removes and rotates items and checks whether an
 * item fits at a position. Positions are snapped to a half-tile grid.
 */
public final class RoomEditor {

    /** Notified whenever the layout changes. */
    public interface EditorCallback {
        /**
         * notifyListener calls this first and then onLayoutSaved, so both fire together for each
         * reported edit.
         */
        void onLayoutChanged();

        void onLayoutSaved();
    }

    /**
     * Box of one item: X and Y are floor coordinates and Z is height, with each min below its max
     * when width, depth and height are positive.
     */
    private static final class Bounds {
        final double minX;
        final double maxX;
        final double minY;
        final double maxY;
        final double minZ;
        final double maxZ;

        Bounds(double minX, double maxX, double minY, double maxY,
               double minZ, double maxZ) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
            this.minZ = minZ;
            this.maxZ = maxZ;
        }
    }

    private final Context appContext;
    /**
     * Its item is the room scene that every method reads and mutates directly.
     */
    private final ItemWrapper layout;
    private final AssetIndex catalog;
    /**
     * Supplies the selection used by the public actions, and the active drag parameters that
     * rotations fill when the new pose collides.
     */
    private final FilterState editState;
    /**
     * May be null; notifyListener checks it before calling.
     */
    private final EditorCallback listener;

    public RoomEditor(Context context, ItemWrapper layout, AssetIndex catalog,
                      FilterState editState, EditorCallback listener) {
        // Stores the application-wide context instead of the caller's context.
        this.appContext = context.getApplicationContext();
        this.layout = layout;
        this.catalog = catalog;
        this.editState = editState;
        this.listener = listener;
    }

    // ------------------------------------------------------------------ //
    // Placement validation helpers
    // ------------------------------------------------------------------ //

    private static boolean overlaps1D(double aMin, double aMax,
                                      double bMin, double bMax) {
        // Open intervals: ranges that only touch, such as 0..2 and 2..3, return false, so items
        // may sit flush against each other.
        return aMin < bMax && bMin < aMax;
    }

    /** The Y range runs from centerY - depth up to centerY. */
    private Bounds makeBounds(double centerX, double centerY, int width,
                              int depth, double baseZ, int height) {
        // X is centred on centerX, Y runs back from centerY, and Z rises from baseZ; centre (3, 5)
        // with width 2, depth 3, baseZ 0 and height 1 gives x 2..4, y 2..5, z 0..1.
        double halfWidth = width * 0.5;
        return new Bounds(centerX - halfWidth, centerX + halfWidth,
                centerY - depth, centerY,
                baseZ, baseZ + height);
    }

    /**
     * A candidate collides only when it overlaps one occupied box on all three axes at once, so an
     * item above another in Z may share its floor area; an empty list gives false.
     */
    private boolean overlapsAny(Bounds candidate, List<Bounds> occupied) {
        for (int i = 0; i < occupied.size(); i++) {
            Bounds b = occupied.get(i);
            boolean x = overlaps1D(candidate.minX, candidate.maxX, b.minX, b.maxX);
            boolean y = overlaps1D(candidate.minY, candidate.maxY, b.minY, b.maxY);
            boolean z = overlaps1D(candidate.minZ, candidate.maxZ, b.minZ, b.maxZ);
            if (x && y && z) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds boxes for every big and every free-standing small except entries named excludeName,
     * so a moved or rotated item is not tested against its own entry. Rugs and hangs are not
     * included, so they never block bigs or smalls.
     */
    private List<Bounds> collectOccupied(SceneNode room, String excludeName) {
        List<Bounds> occupied = new ArrayList<>();
        if (room.groups == null) {
            return occupied;
        }
        if (room.groups.bigs != null) {
            for (int i = 0; i < room.groups.bigs.size(); i++) {
                ShapeLayer small = room.groups.bigs.get(i);
                if (small.name.equals(excludeName)) {
                    continue;
                }
                Asset asset = catalog.getAsset(small.type);
                // The footprint depends on the facing stored in shapeType as well as the asset's
                // width and height.
                int xLen = LayoutUtils.footprintX(asset.size.width, asset.size.height, small.shapeType);
                int yLen = LayoutUtils.footprintY(asset.size.width, asset.size.height, small.shapeType);
                Point3D pos = small.origin;
                occupied.add(makeBounds(pos.posX, pos.posY, xLen, yLen,
                        pos.posZ, LayoutUtils.heightOf(asset)));
            }
        }
        if (room.groups.smalls != null) {
            for (int i = 0; i < room.groups.smalls.size(); i++) {
                ImageLayer big = room.groups.smalls.get(i);
                if (big.name.equals(excludeName)) {
                    continue;
                }
                // Smalls attached to a slot are left out here; their space is checked against
                // their slot by hasSlotConflict.
                if (big.source != null && "slot".equals(big.source.url)) {
                    continue;
                }
                Asset asset = catalog.getAsset(big.assetId);
                int xLen = LayoutUtils.footprintX(asset.size.width, asset.size.height, big.rot);
                int yLen = LayoutUtils.footprintY(asset.size.width, asset.size.height, big.rot);
                Point3D pos = big.position;
                occupied.add(makeBounds(pos.posX, pos.posY, xLen, yLen,
                        pos.posZ, LayoutUtils.heightOf(asset)));
            }
        }
        return occupied;
    }

    /**
     * Rejects a pose that leaves the room or rises above the height limit, then tests it against
     * the occupied boxes of the other items. For example, with xLen 2 a centre X of 1 gives a left
     * edge of 0 and passes, while 0.5 gives -0.5 and is rejected.
     */
    private boolean isPlacementFree(SceneNode room, Asset asset, String selfName,
                                    int xLen, int yLen, double cx, double cy,
                                    double baseZ) {
        double halfX = xLen * 0.5;
        if (cx - halfX < 0.0 || cx + halfX > room.depth) {
            return false;
        }
        // Y follows the makeBounds convention: the item spans cy - yLen up to cy.
        if (cy - yLen < 0.0 || cy > room.depth) {
            return false;
        }
        // The top of the item must stay below height 4.
        if (baseZ + LayoutUtils.heightOf(asset) > 4.000001) {
            return false;
        }
        // Excluding selfName keeps the item from colliding with its own current entry.
        List<Bounds> occupied = collectOccupied(room, selfName);
        return !overlapsAny(makeBounds(cx, cy, xLen, yLen, baseZ,
                LayoutUtils.heightOf(asset)), occupied);
    }

    /**
     * Here x and y are the corner origin, not a centre, and the rectangles are half-open. Only rug
     * entries in rugs are compared, with no height.
     */
    private boolean isFloorFree(String selfName, double x, double y,
                                int xLen, int yLen) {
        // Rugs are tested only against other rugs, and a rug whose asset or size cannot be found
        // is skipped rather than blocking. With strict comparisons, a 2 by 2 rug at (0, 0) and one
        // at (2, 0) touch but do not collide.
        SceneNode room = layout.item;
        if (x < 0.0 || y < 0.0 || x + xLen > room.depth
                || y + yLen > room.depth) {
            return false;
        }
        if (room.groups == null || room.groups.rugs == null) {
            return true;
        }
        for (int i = 0; i < room.groups.rugs.size(); i++) {
            PathLayer existing = room.groups.rugs.get(i);
            if (selfName.equals(existing.name)) {
                continue;
            }
            Asset asset = catalog.getAsset(existing.type);
            if (asset == null || asset.size == null) {
                continue;
            }
            int otherXLen = PlacementMath.footprintX(asset.size.width, asset.size.height, existing.pointCount);
            int otherYLen = PlacementMath.footprintY(asset.size.width, asset.size.height, existing.pointCount);
            double ox = existing.pivot.posX;
            double oy = existing.pivot.posY;
            if (x < ox + otherXLen && ox < x + xLen
                    && y < oy + otherYLen && oy < y + yLen) {
                return false;
            }
        }
        return true;
    }

    /**
     * Searches only bigs, the hosts that slots belong to. Returns null when no entry has
     * that name.
     */
    private ShapeLayer findItemById(String id) {
        // Matches by name, the same key that attached smalls store in source.label to refer to
        // their host.
        if (layout.item.groups != null && layout.item.groups.bigs != null) {
            for (int i = 0; i < layout.item.groups.bigs.size(); i++) {
                if (id.equals(layout.item.groups.bigs.get(i).name)) {
                    return layout.item.groups.bigs.get(i);
                }
            }
        }
        return null;
    }

    private static double snapToHalf(double value) {
        // Rounds down to a multiple of 0.5: 1.3 gives 1.0, 1.7 gives 1.5, and -0.3 gives -0.5
        // because floor rounds toward negative infinity.
        return Math.floor(value * 2.0) * 0.5;
    }

    private boolean hasSlotConflict(SceneNode room, AssetIndex assets,
                                    String itemKey, String hostKey,
                                    String slotKey,
                                    double centerX, double centerY,
                                    int xLen, int yLen) {
        // Looks for another small attached to the same host, matched by source.label, and the same
        // slot, matched by source.checksum, whose rectangle overlaps the candidate's. Both
        // rectangles are centred, the candidate on the given centre and each other item on its
        // source.anchor, in slot-local units; height is not compared.
        if (room.groups == null || room.groups.smalls == null) {
            return false;
        }
        double left = centerX - xLen * 0.5;
        double right = centerX + xLen * 0.5;
        double top = centerY - yLen * 0.5;
        double bottom = centerY + yLen * 0.5;
        for (int i = 0; i < room.groups.smalls.size(); i++) {
            ImageLayer other = room.groups.smalls.get(i);
            // Skips the item itself and any small without a source, which cannot be attached to a
            // slot.
            if (other.name.equals(itemKey) || other.source == null) {
                continue;
            }
            if (!"slot".equals(other.source.url)) {
                continue;
            }
            if (!hostKey.equals(other.source.label)
                    || !slotKey.equals(other.source.checksum)) {
                continue;
            }
            Asset asset = assets.getAsset(other.assetId);
            int aXLen = LayoutUtils.footprintX(asset.size.width, asset.size.height, other.rot);
            int aYLen = LayoutUtils.footprintY(asset.size.width, asset.size.height, other.rot);
            double ox = other.source.anchor.posX;
            double oy = other.source.anchor.posY;
            if (LayoutUtils.overlaps(left, right, ox - aXLen * 0.5, ox + aXLen * 0.5)
                    && LayoutUtils.overlaps(top, bottom, oy - aYLen * 0.5,
                    oy + aYLen * 0.5)) {
                return true;
            }
        }
        return false;
    }

    private boolean canPlaceSmall(SceneNode room, Asset asset, String selfName,
                                  int xLen, int yLen, double cx, double cy,
                                  double baseZ) {
        // Applies the room-extent, height and occupied-box tests of isPlacementFree to a
        // free-standing small.
        double halfX = xLen * 0.5;
        if (cx - halfX < 0.0 || cx + halfX > room.depth) {
            return false;
        }
        if (cy - yLen < 0.0 || cy > room.depth) {
            return false;
        }
        // The margin above 4 lets an item whose top lands on 4 pass even after floating-point
        // rounding.
        if (baseZ + LayoutUtils.heightOf(asset) > 4.000001) {
            return false;
        }
        List<Bounds> occupied = collectOccupied(room, selfName);
        Bounds mine = makeBounds(cx, cy, xLen, yLen, baseZ,
                LayoutUtils.heightOf(asset));
        for (int i = 0; i < occupied.size(); i++) {
            Bounds b = occupied.get(i);
            boolean x = LayoutUtils.overlaps(mine.minX, mine.maxX, b.minX, b.maxX);
            boolean y = LayoutUtils.overlaps(mine.minY, mine.maxY, b.minY, b.maxY);
            boolean z = LayoutUtils.overlaps(mine.minZ, mine.maxZ, b.minZ, b.maxZ);
            if (x && y && z) {
                return false;
            }
        }
        return !overlapsAny(mine, occupied);
    }

    // ------------------------------------------------------------------ //
    // Slot / connector geometry helpers
    // ------------------------------------------------------------------ //

    /** Converts a scene position into the slot's local coordinates. */
    private static ConnectorLayout.Offset2D computeSlotOffset(
            ShapeLayer host, Asset hostAsset, Slot slot,
            double ax, double ay) {
        // Samples the slot mapping at local (0, 0), (1, 0) and (0, 1) to get the slot origin and
        // the scene vectors of its two local axes; the solve below treats the mapping as linear
        // along those axes.
        ConnectorLayout.Point3 q = ConnectorLayout.routeAnchor(host, hostAsset, slot, 0.0, 0.0);
        ConnectorLayout.Point3 rx = ConnectorLayout.routeAnchor(host, hostAsset, slot, 1.0, 0.0);
        ConnectorLayout.Point3 ry = ConnectorLayout.routeAnchor(host, hostAsset, slot, 0.0, 1.0);
        double qx = q.posX;
        double qy = q.posY;
        double xdx = rx.posX - qx;
        double xdy = rx.posY - qy;
        double ydx = ry.posX - qx;
        double ydy = ry.posY - qy;
        double px = ax - qx;
        double py = ay - qy;
        // Inverting the 2 by 2 matrix of axis vectors solves px = u*xdx + v*ydx and py = u*xdy +
        // v*ydy. Axes (1, 0) and (0, 1) give det 1 and (u, v) = (px, py); a quarter turn with axes
        // (0, 1) and (-1, 0) also gives det 1, and (u, v) = (py, -px).
        double det = xdx * ydy - ydx * xdy;
        // Collinear or zero-length axes make the determinant near zero, so the slot origin is
        // returned instead of dividing by it.
        if (Math.abs(det) < 1e-9) {
            return new ConnectorLayout.Offset2D(0, 0);
        }
        double u = ydy / det * px + -ydx / det * py;
        double v = -xdy / det * px + xdx / det * py;
        return new ConnectorLayout.Offset2D(u, v);
    }

    private ConnectorLayout.Shape findBestSnap(String itemKey, Asset asset,
                                               ShapeLayer host, Asset hostAsset,
                                               Slot slot, int xLen, int yLen,
                                               double targetX, double targetY,
                                               double baseZ) {
        // Walks a 0.5-step grid of slot-local offsets that keep the item inside the slot and
        // returns the free point whose scene anchor lies closest to the target, or null when no
        // point qualifies. Offsets range over plus or minus (slot size - length) / 2: a slot width
        // of 3 with xLen 1 gives gx -1.0, -0.5, 0, 0.5 and 1.0. An item larger than the slot makes
        // the range empty, so null is returned.
        SceneNode room = layout.item;
        double minX = snapToHalf((-(slot.size.x - xLen)) * 0.5);
        double maxX = (slot.size.x - xLen) * 0.5;
        double minY = snapToHalf((-(slot.size.y - yLen)) * 0.5);
        double maxY = (slot.size.y - yLen) * 0.5;
        double bestDist2 = Double.POSITIVE_INFINITY;
        ConnectorLayout.Shape best = null;
        // The 1e-9 slack keeps maxY and maxX themselves in the grid when a step lands on them.
        for (double gy = minY; gy <= maxY + 1e-9; gy += 0.5) {
            for (double gx = snapToHalf(minX); gx <= maxX + 1e-9; gx += 0.5) {
                // candZ does not depend on gx or gy, so the height test rejects either every grid
                // point or none.
                double candZ = host.origin.posZ + slot.position.posZ;
                if (candZ + LayoutUtils.heightOf(asset) > 4.000001) {
                    continue;
                }
                if (hasSlotConflict(room, catalog, itemKey, host.name,
                        slot.slotId, gx, gy, xLen, yLen)) {
                    continue;
                }
                ConnectorLayout.Point3 anchor = ConnectorLayout.routeAnchor(host, hostAsset, slot, gx, gy);
                double dx = anchor.posX - targetX;
                double dy = anchor.posY - targetY;
                double d2 = dx * dx + dy * dy;
                // The strict comparison keeps the first of equally close points, scanning rows
                // from minY and, within a row, from the lowest gx.
                if (d2 < bestDist2) {
                    bestDist2 = d2;
                    // The Shape fields carry the result: label the host name, kind the slot id,
                    // width and height the offsets gx and gy, and depth the height candZ.
                    best = new ConnectorLayout.Shape();
                    best.label = host.name;
                    best.kind = slot.slotId;
                    best.width = gx;
                    best.height = gy;
                    best.depth = candZ;
                }
            }
        }
        return best;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onLayoutChanged();
            listener.onLayoutSaved();
        }
    }

    // ------------------------------------------------------------------ //
    // Remove / rotate actions for each item category
    // ------------------------------------------------------------------ //

    private void removeItem(FilterState.Kind kind, String itemKey) {
        // Removes the first entry with a matching name from the list for kind; an unknown name or
        // a missing list leaves the room unchanged.
        SceneNode room = layout.item;
        if (room.groups == null) {
            return;
        }
        switch (kind) {
            case SMALL:
                if (room.groups.smalls == null) {
                    return;
                }
                for (int i = 0; i < room.groups.smalls.size(); i++) {
                    if (itemKey.equals(room.groups.smalls.get(i).name)) {
                        room.groups.smalls.remove(i);
                        return;
                    }
                }
                break;
            case BIG:
                if (room.groups.bigs == null) {
                    return;
                }
                // Removing a big also removes every small attached to one of its slots, found by
                // source url slot and a source.label equal to the big's name; the names are
                // gathered before the big is taken out.
                List<String> attached = new ArrayList<>();
                if (room.groups.smalls != null) {
                    for (int i = 0; i < room.groups.smalls.size(); i++) {
                        ImageLayer decor = room.groups.smalls.get(i);
                        if (decor.source != null && "slot".equals(decor.source.url)
                                && itemKey.equals(decor.source.label)) {
                            attached.add(decor.name);
                        }
                    }
                }
                int index = -1;
                for (int i = 0; i < room.groups.bigs.size(); i++) {
                    if (itemKey.equals(room.groups.bigs.get(i).name)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    room.groups.bigs.remove(index);
                }
                if (room.groups.smalls != null && !attached.isEmpty()) {
                    // Iterates backwards so that removing an entry does not shift the indices
                    // still to be visited.
                    for (int i = room.groups.smalls.size() - 1; i >= 0; i--) {
                        if (attached.contains(room.groups.smalls.get(i).name)) {
                            room.groups.smalls.remove(i);
                        }
                    }
                }
                break;
            case RUG:
                if (room.groups.rugs == null) {
                    return;
                }
                for (int i = 0; i < room.groups.rugs.size(); i++) {
                    if (itemKey.equals(room.groups.rugs.get(i).name)) {
                        room.groups.rugs.remove(i);
                        return;
                    }
                }
                break;
            case HANG:
                if (room.groups.hangs == null) {
                    return;
                }
                for (int i = 0; i < room.groups.hangs.size(); i++) {
                    if (itemKey.equals(room.groups.hangs.get(i).name)) {
                        room.groups.hangs.remove(i);
                        return;
                    }
                }
                break;
            default:
        }
    }

    private void rotateBigItem(String itemKey) {
        SceneNode room = layout.item;
        if (room.groups == null || room.groups.bigs == null) {
            return;
        }
        for (int i = 0; i < room.groups.bigs.size(); i++) {
            ShapeLayer big = room.groups.bigs.get(i);
            if (!itemKey.equals(big.name)) {
                continue;
            }
            Asset asset = catalog.getAsset(big.type);
            boolean facing = asset != null && asset.label != null;
            // Assets with a non-null label turn through four facings (0, 1, 2, 3, then 0); others
            // toggle between two, 0 and 1 or 2 and 3, by XOR.
            int current = big.shapeType & 0x03;
            int next = facing ? ((current + 1) & 0x03) : (current ^ 1);
            int curY = LayoutUtils.footprintY(asset.size.width, asset.size.height, current);
            int nextY = LayoutUtils.footprintY(asset.size.width, asset.size.height, next);
            int nextX = LayoutUtils.footprintX(asset.size.width, asset.size.height, next);
            // Keeps the middle of the Y span in place: going from depth 1 to depth 3 moves the
            // edge from posY to posY + 1, and the span's middle stays at posY - 0.5.
            double newCenterY = big.origin.posY - curY / 2.0
                    + nextY / 2.0;
            boolean free = isPlacementFree(room, asset, big.name,
                    nextX, nextY, big.origin.posX,
                    newCenterY, big.origin.posZ);
            // The rotated pose is written whether or not it fits; a collision is recorded as an
            // active, invalid drag with that pose, which applyPendingChange then resolves by
            // removing the item.
            big.shapeType = next;
            big.origin.posY = newCenterY;
            if (!free) {
                FilterState.Params pending = editState.getActiveDrag();
                pending.reset();
                pending.active = true;
                pending.valid = false;
                pending.kind = FilterState.Kind.BIG;
                pending.target = big.name;
                pending.bigX = big.origin.posX;
                pending.bigY = newCenterY;
                pending.bigZ = big.origin.posZ;
            } else {
                editState.resetActiveDrag();
            }
            notifyListener();
            return;
        }
    }

    private void rotateRugItem(String itemKey) {
        SceneNode room = layout.item;
        if (room.groups == null || room.groups.rugs == null) {
            return;
        }
        for (int i = 0; i < room.groups.rugs.size(); i++) {
            PathLayer rug = room.groups.rugs.get(i);
            if (!itemKey.equals(rug.name)) {
                continue;
            }
            Asset asset = catalog.getAsset(rug.type);
            PlacementMath.ensureRugAsset(asset);
            // Rugs step through all four facings. Their pivot is passed through toCenter with the
            // current footprint and back through toOrigin with the next one before being stored.
            int current = rug.pointCount & 0x03;
            int next = (current + 1) & 0x03;
            int curX = PlacementMath.footprintX(asset.size.width, asset.size.height, current);
            int curY = PlacementMath.footprintY(asset.size.width, asset.size.height, current);
            double normX = PlacementMath.toCenter(rug.pivot.posX, curX);
            double normY = PlacementMath.toCenter(rug.pivot.posY, curY);
            int nextX = PlacementMath.footprintX(asset.size.width, asset.size.height, next);
            int nextY = PlacementMath.footprintY(asset.size.width, asset.size.height, next);
            double newX = PlacementMath.toOrigin(normX, nextX);
            double newY = PlacementMath.toOrigin(normY, nextY);
            rug.pointCount = next;
            rug.pivot.posX = newX;
            rug.pivot.posY = newY;
            // Checked after the new facing and pivot are stored; a collision records the rug's new
            // pose and facing in the active drag as invalid.
            if (!isFloorFree(itemKey, newX, newY, nextX, nextY)) {
                FilterState.Params pending = editState.getActiveDrag();
                pending.reset();
                pending.active = true;
                pending.valid = false;
                pending.kind = FilterState.Kind.RUG;
                pending.target = rug.name;
                pending.rugX = rug.pivot.posX;
                pending.rugY = rug.pivot.posY;
                pending.rugRot = next;
            } else {
                rug.pointCount = next;
                rug.pivot.posX = newX;
                rug.pivot.posY = newY;
                editState.resetActiveDrag();
            }
            notifyListener();
            return;
        }
    }

    private void rotateSmallItem(String itemKey) {
        SceneNode room = layout.item;
        if (room.groups == null || room.groups.smalls == null) {
            return;
        }
        // Smalls attached to a slot keep slot-local coordinates in source.anchor and take the
        // first branch; free-standing smalls keep a scene position and take the second.
        for (int i = 0; i < room.groups.smalls.size(); i++) {
            ImageLayer small = room.groups.smalls.get(i);
            if (!itemKey.equals(small.name)) {
                continue;
            }
            Asset asset = catalog.getAsset(small.assetId);
            boolean facing = asset != null && asset.label != null;
            int current = small.rot & 0x03;
            int next = facing ? ((current + 1) & 0x03) : (current ^ 1);

            if (small.source != null && "slot".equals(small.source.url)) {
                // The host is found by source.label and the slot by source.checksum; if either is
                // missing, the item is left untouched, facing included.
                ShapeLayer host = findItemById(small.source.label);
                if (host == null) {
                    return;
                }
                Asset hostAsset = catalog.getAsset(host.type);
                Slot slot = LayoutUtils.findElementByName(hostAsset,
                        small.source.checksum);
                if (slot == null) {
                    return;
                }
                small.rot = next;
                int nextX = LayoutUtils.footprintX(asset.size.width, asset.size.height, next);
                int nextY = LayoutUtils.footprintY(asset.size.width, asset.size.height, next);
                int curY = LayoutUtils.footprintY(asset.size.width, asset.size.height, current);
                Point anchor = small.source.anchor;
                ConnectorLayout.Point3 scene = ConnectorLayout.routeAnchor(host, hostAsset, slot,
                        anchor.posX, anchor.posY);
                double scenePosX = scene.posX;
                // The target Y is shifted by half the depth change, as rotateBigItem does for a
                // centre, before the nearest free grid point is searched for.
                double scenePosY = scene.posY + (nextY - curY) * 0.5;
                double scenePosZ = scene.posZ;
                ConnectorLayout.Shape connector = findBestSnap(
                        small.name, asset, host, hostAsset, slot,
                        nextX, nextY, scenePosX, scenePosY, scenePosZ);
                // A free grid point becomes the new slot-local anchor. Otherwise the anchor is
                // unchanged and the drag records a snapped, invalid pose whose X and Y are the
                // target converted into slot-local coordinates.
                if (connector != null) {
                    Point pos = small.source.anchor;
                    pos.posX = connector.width;
                    pos.posY = connector.height;
                    editState.resetActiveDrag();
                } else {
                    ConnectorLayout.Offset2D offset =
                            computeSlotOffset(host, hostAsset, slot,
                                    scenePosX, scenePosY);
                    FilterState.Params pending = editState.getActiveDrag();
                    pending.reset();
                    pending.active = true;
                    pending.valid = false;
                    pending.kind = FilterState.Kind.SMALL;
                    pending.target = small.name;
                    pending.snapped = true;
                    pending.anchor.blockId = host.name;
                    pending.anchor.slotName = slot.slotId;
                    pending.pose.posX = offset.offsetX;
                    pending.pose.posY = offset.offsetY;
                    pending.pose.posZ = scenePosZ;
                }
                notifyListener();
                return;
            }

            // A free-standing small without a position is left as is, facing included, since the
            // facing is only written below.
            if (small.position == null) {
                return;
            }
            int curY = LayoutUtils.footprintY(asset.size.width, asset.size.height, current);
            int nextY = LayoutUtils.footprintY(asset.size.width, asset.size.height, next);
            int nextX = LayoutUtils.footprintX(asset.size.width, asset.size.height, next);
            Point3D cur = small.position;
            // Same middle-preserving shift as for bigs, and likewise the pose is stored before the
            // fit test.
            double newY = cur.posY - curY / 2.0 + nextY / 2.0;
            small.rot = next;
            cur.posY = newY;
            boolean free = canPlaceSmall(room, asset, small.name,
                    nextX, nextY, cur.posX, newY, cur.posZ);
            if (!free) {
                FilterState.Params pending = editState.getActiveDrag();
                pending.reset();
                pending.active = true;
                pending.valid = false;
                pending.kind = FilterState.Kind.SMALL;
                pending.target = small.name;
                pending.snapped = false;
                pending.pose.posX = cur.posX;
                pending.pose.posY = newY;
                pending.pose.posZ = cur.posZ;
            } else {
                editState.resetActiveDrag();
            }
            notifyListener();
            return;
        }
    }

    // ------------------------------------------------------------------ //
    // Public actions
    // ------------------------------------------------------------------ //

    /** Removes the item named by the pending filter state, then clears that state. */
    public void applyPendingChange() {
        FilterState.Params pending = editState.getActiveDrag();
        // Only an active, invalid drag with a target and a kind removes anything, which is the
        // state a colliding rotation leaves; any other state only clears the drag, without
        // notifying.
        if (pending.active && !pending.valid
                && pending.target != null
                && pending.kind != FilterState.Kind.NONE) {
            removeItem(pending.kind, pending.target);
            editState.resetActiveDrag();
            notifyListener();
        } else {
            editState.resetActiveDrag();
        }
    }

    /** Removes the selected item and clears the selection. */
    public void removeSelected() {
        FilterState.Selection selection = editState.getSelection();
        // A null selection value does nothing. Otherwise the listener is notified even when no
        // entry has that name.
        if (selection.value == null) {
            return;
        }
        removeItem(selection.kind, selection.value);
        editState.clearSelection();
        notifyListener();
    }

    /** Rotates the currently selected item. */
    public void rotateSelected() {
        FilterState.Selection selection = editState.getSelection();
        if (selection.value == null) {
            return;
        }
        // Hangs and other kinds have no rotation, so the default branch ignores them.
        switch (selection.kind) {
            case SMALL:
                rotateSmallItem(selection.value);
                break;
            case BIG:
                rotateBigItem(selection.value);
                break;
            case RUG:
                rotateRugItem(selection.value);
                break;
            default:
        }
    }
}
