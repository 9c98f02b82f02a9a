/*
 * Builds the list of placed items for an isometric scene view. Items are appended in this order:
 * wall tiles for both sides, floor tiles, three edge lines, six edge bands, hanging items, rugs,
 * and finally big and small items. Everything except the big and small items is turned into screen
 * points as soon as it is made. Big and small layers first become DraftItem records with world
 * coordinates and sort keys; they are sorted by x + y and then height, and only then projected and
 * appended. The optional staged Params can change where one named layer sits or how it sorts,
 * without writing to the scene data.
 */
package app.diagram;

import app.category.FilterState;
import app.category.FilterState.Params;
import app.diagram.IsometricProjector.ScreenPoint;
import asset.Asset;
import asset.AssetIndex;
import asset.Dimensions;
import asset.Slot;
import room.Point3D;
import room.SceneData;
import room.SceneData.ImageLayer;
import room.SceneData.ShapeLayer;
import room.SceneData.TextLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Only static members; no method keeps state between calls, and each build starts from a fresh
 * list.
 */
public abstract class TileBuilder {
    /**
     * Returns the placed items in the order they are appended. staged may be null: every staged
     * check starts with a null test, so a null staged leaves each layer at its own position and
     * sort key.
     */
    public static List buildTiles(SceneData.SceneNode spec, AssetIndex loader, IsometricProjector.TileMetrics geom, Params staged) {
        List<PlacedItem> placed = new ArrayList<>();
        addWallTiles("left", spec, loader, geom, placed);
        addWallTiles("right", spec, loader, geom, placed);
        addFloorTiles(spec, loader, geom, placed);
        addEdgeLines(spec, geom, placed);
        addEdgeBands(spec, loader, geom, placed);
        // A null hang group adds no hangs, but spec.groups itself must be non-null here.
        if (spec.groups.hangs != null) {
            ArrayList<HangCandidate> leftHangs = new ArrayList<>();
            ArrayList<HangCandidate> rightHangs = new ArrayList<>();
            for (int i = 0; i < spec.groups.hangs.size(); i++) {
                TextLayer tl = spec.groups.hangs.get(i);
                HangCandidate candidate = new HangCandidate();
                candidate.id = tl.type;
                candidate.drawable = loader.getDrawable(candidate.id);
                candidate.name = tl.name;
                // mirrored is true only for text "right", while the side below falls to right for
                // any text other than "left". A hang with some other text therefore sits on the
                // right wall without being mirrored.
                candidate.mirrored = "right".equals(tl.text);
                candidate.offsetX = tl.shadow.offsetX;
                candidate.offsetY = tl.shadow.offsetY;
                if ("left".equals(tl.text)) {
                    candidate.side = "left";
                    leftHangs.add(candidate);
                } else {
                    candidate.side = "right";
                    rightHangs.add(candidate);
                }
            }
            // Orders by offsetY, then offsetX, both ascending. Example: a hang at (x 2, y 1) comes
            // before one at (x 0, y 3).
            Comparator<HangCandidate> cmp = new Comparator<HangCandidate>() {
                @Override
                public int compare(HangCandidate a, HangCandidate b) {
                    if (a.offsetY < b.offsetY) {
                        return -1;
                    }
                    if (a.offsetY > b.offsetY) {
                        return 1;
                    }
                    if (a.offsetX < b.offsetX) {
                        return -1;
                    }
                    if (a.offsetX > b.offsetX) {
                        return 1;
                    }
                    return 0;
                }
            };
            // Collections.sort is stable, so hangs with equal offsets keep their order from
            // spec.groups.hangs. Each side is sorted separately, and every left hang is appended
            // before any right hang.
            Collections.sort(leftHangs, cmp);
            Collections.sort(rightHangs, cmp);
            int i = 0;
            while (i < leftHangs.size()) {
                HangCandidate candidate = leftHangs.get(i);
                // Left hangs use projectYAt and right hangs use projectXAt, the same split as the
                // wall tiles. The offsets go in unchanged, though, with no width shift and no
                // half-tile drop.
                ScreenPoint screen = IsometricProjector.projectYAt(candidate.offsetX, candidate.offsetY, geom);
                PlacedItem item = new PlacedItem();
                item.kind = PlacedKind.HANG;
                item.id = candidate.id;
                item.drawable = candidate.drawable;
                item.screenX = screen.screenX;
                item.screenY = screen.screenY;
                item.mirrored = candidate.mirrored;
                item.label = candidate.name;
                item.side = "left";
                placed.add(item);
                i++;
            }
            i = 0;
            while (i < rightHangs.size()) {
                HangCandidate candidate = rightHangs.get(i);
                ScreenPoint screen = IsometricProjector.projectXAt(candidate.offsetX, candidate.offsetY, geom);
                PlacedItem item = new PlacedItem();
                item.kind = PlacedKind.HANG;
                item.id = candidate.id;
                item.drawable = candidate.drawable;
                item.screenX = screen.screenX;
                item.screenY = screen.screenY;
                item.mirrored = candidate.mirrored;
                item.label = candidate.name;
                item.side = "right";
                placed.add(item);
                i++;
            }
        }

        // Rugs come after the hangs and before the sorted items; addRugs adds nothing when groups
        // or rugs is null.
        addRugs(placed, spec, loader, geom);

        // Big and small items are collected here with world positions and sort keys, then sorted
        // and projected at the end. The sort keys never reach PlacedItem.
        List<DraftItem> draft = new ArrayList<>();
        if (spec.groups.bigs != null) {
            for (int i = 0; i < spec.groups.bigs.size(); i++) {
                ShapeLayer shape = spec.groups.bigs.get(i);
                // resolvePosition substitutes staged.bigX, bigY and bigZ when this layer is the
                // staged BIG target.
                Placement place = resolvePosition(shape, staged);
                DraftItem item = new DraftItem();
                item.kind = PlacedKind.BIG;
                item.id = shape.type;
                Asset asset = loader.getAsset(item.id);
                item.texture = loader.getDrawableFor(place.rotation, asset);
                item.label = shape.name;
                item.rotation = place.rotation;
                // For big items, rotation, variant and orientation all get the same masked
                // rotation.
                item.variant = place.rotation;
                item.orientation = place.rotation;
                item.worldX = place.posX;
                item.worldY = place.posY;
                item.worldZ = place.posZ;
                item.tileWidth = geom.tileWidth;
                item.tileHeight = geom.tileHeight;
                // Example: a big item at (2, 3, 1) gets sortKey 5 and sortDepth 1.
                item.sortKey = place.posX + place.posY;
                item.sortDepth = place.posZ;
                draft.add(item);
            }
        }
        if (spec.groups.smalls != null) {
            int i = 0;
            while (true) {
                if (i >= spec.groups.smalls.size()) {
                    break;
                }
                ImageLayer img = spec.groups.smalls.get(i);
                // Reset on each pass, so a slot item never reuses a base found for an earlier
                // item.
                ShapeLayer base = null;
                // Floor items use the layer's own position. Here the low two bits of rot hold the
                // rotation.
                if ("floor".equals(img.source.url)) {
                    DraftItem item = new DraftItem();
                    item.kind = PlacedKind.SMALL;
                    item.id = img.assetId;
                    item.label = img.name;
                    // Masking keeps the rotation in 0..3 for any int: rot 6 gives 2 and -1
                    // gives 3.
                    item.rotation = img.rot & 3;
                    item.variant = img.rot & 3;
                    item.orientation = img.rot & 3;
                    // The texture is chosen for the masked rotation, so rot 5 picks the drawable
                    // for 1.
                    item.texture = loader.getDrawableFor(item.orientation, loader.getAsset(item.id));
                    item.worldX = img.position.posX;
                    item.worldY = img.position.posY;
                    item.worldZ = img.position.posZ;
                    item.tileWidth = geom.tileWidth;
                    item.tileHeight = geom.tileHeight;
                    item.sortKey = img.position.posX + img.position.posY;
                    item.sortDepth = img.position.posZ;
                    // A staged, snapped floor item is re-sorted as if it hung on the owner named in
                    // staged.anchor, with the same bias as slot items. If no layer has that name,
                    // the item keeps its own floor keys.
                    if (staged != null && staged.active && staged.kind == FilterState.Kind.SMALL && img.name.equals(staged.target) && staged.snapped) {
                        // The first big layer whose name equals staged.anchor.blockId becomes the
                        // owner. Its origin, not any staged position, goes into baseTransform.
                        // spec.groups.bigs must be non-null here.
                        ShapeLayer owner = null;
                        Placement baseTransform = null;
                        int j = 0;
                        while (true) {
                            if (j < spec.groups.bigs.size()) {
                                ShapeLayer candidate = spec.groups.bigs.get(j);
                                if (staged.anchor.blockId.equals(candidate.name)) {
                                    owner = candidate;
                                    baseTransform = new Placement(candidate.origin.posX, candidate.origin.posY, candidate.origin.posZ, candidate.shapeType & 3);
                                    break;
                                }
                            } else {
                                break;
                            }
                            j++;
                        }
                        if (owner != null) {
                            Asset ownerAsset = loader.getAsset(owner.type);
                            Slot ownerSlot = null;
                            // If the owner asset has no slots, or none named
                            // staged.anchor.slotName, ownerSlot stays null and routeAnchor is
                            // still called with it.
                            if (ownerAsset != null && ownerAsset.slots != null) {
                                int k = 0;
                                while (true) {
                                    if (k < ownerAsset.slots.size()) {
                                        if (staged.anchor.slotName.equals(ownerAsset.slots.get(k).slotId)) {
                                            ownerSlot = ownerAsset.slots.get(k);
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                    k++;
                                }
                            }
                            ConnectorLayout.Point3 anchor = ConnectorLayout.routeAnchor(owner, ownerAsset, ownerSlot, staged.pose.posX, staged.pose.posY);
                            // Example: anchor (3, 2, 1) and owner origin (4, 0) give sortKey
                            // max(5, 4) + 0.0001 = 5.0001 and sortDepth 1.0001. In this staged
                            // SMALL case the owner's own sortKey is its origin x + y, so this key
                            // is always larger and the item sorts after its owner.
                            item.sortKey = Math.max(anchor.posX + anchor.posY, baseTransform.posX + baseTransform.posY) + 1.0E-4d;
                            item.sortDepth = anchor.posZ + 1.0E-4d;
                        }
                    }
                    draft.add(item);
                } else if ("slot".equals(img.source.url)) {
                    int j = 0;
                    while (true) {
                        if (j < spec.groups.bigs.size()) {
                            ShapeLayer candidate = spec.groups.bigs.get(j);
                            if (img.source.label.equals(candidate.name)) {
                                base = candidate;
                                break;
                            }
                            j++;
                        } else {
                            break;
                        }
                    }
                    if (base != null) {
                        Asset baseAsset = loader.getAsset(base.type);
                        Slot slot = null;
                        if (baseAsset != null && baseAsset.slots != null) {
                            int k = 0;
                            while (true) {
                                if (k < baseAsset.slots.size()) {
                                    if (img.source.checksum.equals(baseAsset.slots.get(k).slotId)) {
                                        slot = baseAsset.slots.get(k);
                                        break;
                                    }
                                } else {
                                    break;
                                }
                                k++;
                            }
                        }
                        if (slot == null) {
                        } else {
                            // The base's resolved placement goes into a fresh ShapeLayer. A staged
                            // base therefore carries its slot items along, and the scene's own
                            // layer is left as it is.
                            Placement basePlacement = resolvePosition(base, staged);
                            ShapeLayer baseShape = new ShapeLayer();
                            baseShape.name = base.name;
                            baseShape.type = base.type;
                            baseShape.origin = new Point3D(basePlacement.posX, basePlacement.posY, basePlacement.posZ);
                            baseShape.shapeType = basePlacement.rotation;
                            ConnectorLayout.Point3 anchor = ConnectorLayout.routeAnchor(baseShape, baseAsset, slot, img.source.anchor.posX, img.source.anchor.posY);
                            DraftItem item = new DraftItem();
                            item.kind = PlacedKind.SMALL;
                            item.id = img.assetId;
                            item.label = img.name;
                            // variant keeps the image's own masked rot, while orientation and
                            // rotation below use the turn combined with the base.
                            item.variant = img.rot & 3;
                            // The image turn is combined with the base rotation by XOR, not by
                            // addition. Example: image rot 1 on a base with shapeType 3 gives 1
                            // ^ 3 = 2, where adding would give 0.
                            int turn = (img.rot ^ (base.shapeType & 3)) & 3;
                            Asset imageAsset = loader.getAsset(item.id);
                            // An image asset with no label keeps only the low bit of the turn, so
                            // 2 becomes 0 and 3 becomes 1. Its texture is then picked from turns 0
                            // and 1 only.
                            if (imageAsset.label == null) {
                                turn &= 1;
                            }
                            item.orientation = turn;
                            item.rotation = turn;
                            item.texture = loader.getDrawableFor(turn, imageAsset);
                            item.worldX = anchor.posX;
                            item.worldY = anchor.posY;
                            item.worldZ = anchor.posZ;
                            item.tileWidth = geom.tileWidth;
                            item.tileHeight = geom.tileHeight;
                            // Taking the larger of the anchor's and the base's x + y, plus the
                            // bias, keeps the item after its base, whose sortKey is the same
                            // basePlacement x + y. Example: anchor (1, 1) on a base at (3, 2)
                            // gives 5.0001.
                            item.sortKey = Math.max(anchor.posX + anchor.posY, basePlacement.posX + basePlacement.posY) + 1.0E-4d;
                            item.sortDepth = item.worldZ + 1.0E-4d;
                            // While this item is staged and not snapped, its sort position comes
                            // straight from the staged pose and replaces the anchor-based key
                            // computed above.
                            if (staged != null && staged.active && staged.kind == FilterState.Kind.SMALL && img.name.equals(staged.target) && !staged.snapped) {
                                item.sortKey = staged.pose.posX + staged.pose.posY;
                                item.sortDepth = staged.pose.posZ;
                            }
                            draft.add(item);
                        }
                    }
                }
                i++;
            }
        }
        // Back to front: by x + y, then by height
        Collections.sort(draft, new Comparator<DraftItem>() {
            @Override
            public int compare(DraftItem a, DraftItem b) {
                // Collections.sort is stable, so items with equal key and depth keep their draft
                // order: all big items, in layer order, before the small ones.
                if (a.sortKey < b.sortKey) {
                    return -1;
                }
                if (a.sortKey > b.sortKey) {
                    return 1;
                }
                if (a.sortDepth < b.sortDepth) {
                    return -1;
                }
                if (a.sortDepth > b.sortDepth) {
                    return 1;
                }
                return 0;
            }
        });
        // Each draft is projected at its world x, y and z. Its size comes from the asset, looked
        // up again by id.
        int i = 0;
        while (i < draft.size()) {
            DraftItem item = draft.get(i);
            Asset asset = loader.getAsset(item.id);
            ScreenPoint screen = IsometricProjector.projectIsometric(item.worldX, item.worldY, item.worldZ, geom);
            PlacedItem out = new PlacedItem();
            out.kind = item.kind;
            out.id = item.id;
            out.drawable = item.texture;
            out.screenX = screen.screenX;
            out.screenY = screen.screenY;
            out.label = item.label;
            // posX and posY receive the tile width and height from geom, not world coordinates.
            out.posX = item.tileWidth;
            out.posY = item.tileHeight;
            out.rotation = item.rotation;
            out.size = asset.size;
            out.variant = item.variant;
            out.orientation = item.orientation;
            placed.add(out);
            i++;
        }
        return placed;
    }

    /**
     * Appends one WALL_TILE for each cell TileGrid lists for this side.
     */
    private static void addWallTiles(String side, SceneData.SceneNode spec, AssetIndex loader, IsometricProjector.TileMetrics geom, List list) {
        List cells = TileGrid.listWallCells(side, spec, loader);
        int i = 0;
        while (i < cells.size()) {
            TileGrid.WallCell cell = (TileGrid.WallCell) cells.get(i);
            Asset asset = loader.getAsset(cell.assetId);
            // A missing asset, size or width, or a width that is not positive, counts as 1.
            int ext = (asset != null && asset.size != null && asset.size.width != null && asset.size.width.intValue() > 0)
                ? asset.size.width.intValue() : 1;
            // The tile is placed at its last covered column: cell.x 4 with width 2 gives wx 5,
            // while width 1 leaves wx at cell.x.
            double wx = cell.x + ext - 1.0d;
            double wy = cell.y;
            ScreenPoint screen;
            if ("left".equals(side)) {
                screen = IsometricProjector.projectYAt(wx, wy, geom);
            } else {
                screen = IsometricProjector.projectXAt(wx, wy, geom);
            }
            // Shift down by half a tile height
            int drop = (int) Math.round(geom.tileHeight * 0.5d);
            PlacedItem out = new PlacedItem();
            out.kind = PlacedKind.WALL_TILE;
            out.id = cell.assetId;
            out.drawable = loader.getDrawable(out.id);
            out.screenX = screen.screenX;
            out.screenY = screen.screenY + drop;
            // Every side other than "left" is mirrored.
            out.mirrored = !"left".equals(side);
            out.label = null;
            out.side = side;
            list.add(out);
            i++;
        }
    }

    /**
     * Projects each floor cell at height 0, unmirrored and with no label or side.
     */
    private static void addFloorTiles(SceneData.SceneNode spec, AssetIndex loader, IsometricProjector.TileMetrics geom, List list) {
        List cells = TileGrid.listFloorCells(spec, loader);
        int i = 0;
        while (i < cells.size()) {
            TileGrid.Cell cell = (TileGrid.Cell) cells.get(i);
            ScreenPoint screen = IsometricProjector.projectIsometric(cell.x, cell.y, 0.0d, geom);
            PlacedItem out = new PlacedItem();
            out.kind = PlacedKind.FLOOR_TILE;
            out.id = cell.assetId;
            out.drawable = loader.getDrawable(out.id);
            out.screenX = screen.screenX;
            out.screenY = screen.screenY;
            out.mirrored = false;
            out.label = null;
            list.add(out);
            i++;
        }
    }

    /**
     * Adds three lines from the world origin: along y to the room depth, along x to the depth, and
     * up to height 4.
     */
    private static void addEdgeLines(SceneData.SceneNode spec, IsometricProjector.TileMetrics geom, List list) {
        int side = spec.depth;
        ScreenPoint c0 = IsometricProjector.projectIsometric(0.0d, 0.0d, 0.0d, geom);
        ScreenPoint c1 = IsometricProjector.projectIsometric(0.0d, side, 0.0d, geom);
        ScreenPoint c2 = IsometricProjector.projectIsometric(side, 0.0d, 0.0d, geom);
        ScreenPoint c3 = IsometricProjector.projectIsometric(0.0d, 0.0d, 4.0d, geom);
        list.add(makeEdgeLine(c0, c1));
        list.add(makeEdgeLine(c0, c2));
        list.add(makeEdgeLine(c0, c3));
    }

    /**
     * Adds six EDGE_BAND items around the room box, which spans 0..depth in x and y and 0..4 in
     * height. Each band runs between two corners and shares the projected floor center. At each
     * end it carries, in its start and end normal fields, the unit direction of a neighbouring
     * edge.
     */
    private static void addEdgeBands(SceneData.SceneNode spec, AssetIndex loader, IsometricProjector.TileMetrics geom, List list) {
        int side = spec.depth;
        // The fill comes from the frame of the floor asset (keyframes.floor) when it has one.
        // Otherwise the fixed default stays.
        Asset asset = loader.getAsset(spec.keyframes.floor.assetId);
        int baseFill = -3037824;
        if (asset != null && asset.frame != null) {
            baseFill = asset.frame.color;
        }
        // Corner names list x, y and z, with 1 meaning the far value: depth for x and y, 4 for
        // height. For example, c010 is (0, depth, 0).
        ScreenPoint c010 = IsometricProjector.projectIsometric(0.0d, side, 0.0d, geom);
        ScreenPoint c100 = IsometricProjector.projectIsometric(side, 0.0d, 0.0d, geom);
        ScreenPoint c110 = IsometricProjector.projectIsometric(side, side, 0.0d, geom);
        ScreenPoint c001 = IsometricProjector.projectIsometric(0.0d, 0.0d, 4.0d, geom);
        ScreenPoint c011 = IsometricProjector.projectIsometric(0.0d, side, 4.0d, geom);
        ScreenPoint c101 = IsometricProjector.projectIsometric(side, 0.0d, 4.0d, geom);
        // Floor middle at height 0: a depth of 8 gives (4, 4, 0).
        double cx = side * 0.5d;
        double cy = side * 0.5d;
        ScreenPoint center = IsometricProjector.projectIsometric(cx, cy, 0.0d, geom);
        // tint is the stroke colour of all six bands.
        int tint = -12310764;
        // Each direction runs from its first corner to its second. The bands reuse them as end
        // normals, and backWall negates bottomLeftDir so that it points from c100 toward c110.
        float[] rightBottomDir = unitDirection(c010.screenX, c010.screenY, c110.screenX, c110.screenY);
        float[] bottomLeftDir = unitDirection(c110.screenX, c110.screenY, c100.screenX, c100.screenY);
        float[] leftVerticalDir = unitDirection(c010.screenX, c010.screenY, c011.screenX, c011.screenY);
        float[] bottomVerticalDir = unitDirection(c100.screenX, c100.screenY, c101.screenX, c101.screenY);
        float[] leftTopDir = unitDirection(c011.screenX, c011.screenY, c001.screenX, c001.screenY);
        float[] rightTopDir = unitDirection(c001.screenX, c001.screenY, c101.screenX, c101.screenY);
        // Only the two floor edges use the floor fill and set a face flag: rightBottom sets
        // upperFace and bottomLeft sets lowerFace.
        PlacedItem rightBottom = makeEdgeBand(c010, c110, center, baseFill, tint, true, false);
        rightBottom.hasStart = true;
        rightBottom.startX = c010.screenX;
        rightBottom.startY = c010.screenY;
        rightBottom.startNormalX = leftVerticalDir[0];
        rightBottom.startNormalY = leftVerticalDir[1];
        rightBottom.hasEnd = true;
        rightBottom.endX = c110.screenX;
        rightBottom.endY = c110.screenY;
        rightBottom.endNormalX = bottomLeftDir[0];
        rightBottom.endNormalY = bottomLeftDir[1];
        list.add(rightBottom);
        PlacedItem bottomLeft = makeEdgeBand(c110, c100, center, baseFill, tint, false, true);
        bottomLeft.hasStart = true;
        bottomLeft.startX = c110.screenX;
        bottomLeft.startY = c110.screenY;
        bottomLeft.startNormalX = rightBottomDir[0];
        bottomLeft.startNormalY = rightBottomDir[1];
        bottomLeft.hasEnd = true;
        bottomLeft.endX = c100.screenX;
        bottomLeft.endY = c100.screenY;
        bottomLeft.endNormalX = bottomVerticalDir[0];
        bottomLeft.endNormalY = bottomVerticalDir[1];
        list.add(bottomLeft);
        int dull = -3887;
        // The two vertical edges share the dull fill and are the only flipped bands.
        PlacedItem leftWall = makeEdgeBand(c010, c011, center, dull, tint, false, false);
        leftWall.hasStart = true;
        leftWall.startX = c010.screenX;
        leftWall.startY = c010.screenY;
        leftWall.startNormalX = rightBottomDir[0];
        leftWall.startNormalY = rightBottomDir[1];
        leftWall.flipped = true;
        leftWall.hasEnd = true;
        leftWall.endX = c011.screenX;
        leftWall.endY = c011.screenY;
        leftWall.endNormalX = leftTopDir[0];
        leftWall.endNormalY = leftTopDir[1];
        list.add(leftWall);
        PlacedItem backWall = makeEdgeBand(c100, c101, center, dull, tint, false, false);
        backWall.hasStart = true;
        backWall.startX = c100.screenX;
        backWall.startY = c100.screenY;
        backWall.startNormalX = -bottomLeftDir[0];
        backWall.startNormalY = -bottomLeftDir[1];
        backWall.flipped = true;
        backWall.hasEnd = true;
        backWall.endX = c101.screenX;
        backWall.endY = c101.screenY;
        backWall.endNormalX = rightTopDir[0];
        backWall.endNormalY = rightTopDir[1];
        list.add(backWall);
        int bright = -789;
        // The two top edges meet at c001 and use the bright fill.
        PlacedItem leftBright = makeEdgeBand(c011, c001, center, bright, tint, false, false);
        leftBright.hasStart = true;
        leftBright.startX = c011.screenX;
        leftBright.startY = c011.screenY;
        leftBright.startNormalX = leftVerticalDir[0];
        leftBright.startNormalY = leftVerticalDir[1];
        leftBright.hasEnd = true;
        leftBright.endX = c001.screenX;
        leftBright.endY = c001.screenY;
        leftBright.endNormalX = rightTopDir[0];
        leftBright.endNormalY = rightTopDir[1];
        list.add(leftBright);
        PlacedItem rightBright = makeEdgeBand(c001, c101, center, bright, tint, false, false);
        rightBright.hasStart = true;
        rightBright.startX = c001.screenX;
        rightBright.startY = c001.screenY;
        rightBright.startNormalX = leftTopDir[0];
        rightBright.startNormalY = leftTopDir[1];
        rightBright.hasEnd = true;
        rightBright.endX = c101.screenX;
        rightBright.endY = c101.screenY;
        rightBright.endNormalX = bottomVerticalDir[0];
        rightBright.endNormalY = bottomVerticalDir[1];
        list.add(rightBright);
    }

    /**
     * Returns the unit vector from start to end; for example, (0, 0) to (3, 4) gives (0.6, 0.8).
     * The inputs are ints, so the length is either 0 or at least 1, and the zero result comes only
     * from equal points.
     */
    private static float[] unitDirection(int sx, int sy, int ex, int ey) {
        float dx = ex - sx;
        float dy = ey - sy;
        float len = (float) Math.hypot(dx, dy);
        if (len < 1.0E-6f) {
            return new float[]{0.0f, 0.0f};
        }
        return new float[]{dx / len, dy / len};
    }

    /**
     * Sets only geometry, colours and face flags. Callers set the start and end points, normals
     * and flipped afterwards.
     */
    private static PlacedItem makeEdgeBand(ScreenPoint a, ScreenPoint b, ScreenPoint center, int fillColor, int strokeColor, boolean shapeA, boolean shapeB) {
        PlacedItem edge = new PlacedItem();
        edge.kind = PlacedKind.EDGE_BAND;
        edge.bandAX = a.screenX;
        edge.bandAY = a.screenY;
        edge.bandBX = b.screenX;
        edge.bandBY = b.screenY;
        edge.bandCX = center.screenX;
        edge.bandCY = center.screenY;
        edge.fillColor = fillColor;
        edge.strokeColor = strokeColor;
        edge.upperFace = shapeA;
        edge.lowerFace = shapeB;
        return edge;
    }

    private static PlacedItem makeEdgeLine(ScreenPoint a, ScreenPoint b) {
        PlacedItem edge = new PlacedItem();
        edge.kind = PlacedKind.EDGE_LINE;
        edge.lineStartX = a.screenX;
        edge.lineStartY = a.screenY;
        edge.lineEndX = b.screenX;
        edge.lineEndY = b.screenY;
        edge.lineColor = 1430529812;
        return edge;
    }

    /**
     * Appends one RUG for each layer whose asset is found and skips the rest. pointCount feeds
     * both footprint helpers, and its low two bits become the rotation.
     */
    private static void addRugs(List list, SceneData.SceneNode spec, AssetIndex loader, IsometricProjector.TileMetrics geom) {
        if (spec.groups == null || spec.groups.rugs == null) {
            return;
        }
        int i = 0;
        while (i < spec.groups.rugs.size()) {
            SceneData.PathLayer tl = spec.groups.rugs.get(i);
            Asset asset = loader.getAsset(tl.type);
            if (asset != null) {
                // footX and footY come from the asset size and pointCount. toCenter turns the
                // pivot into the point projected at height 0.
                int footX = PlacementMath.footprintX(asset.size.width, asset.size.height, tl.pointCount);
                int footY = PlacementMath.footprintY(asset.size.width, asset.size.height, tl.pointCount);
                ScreenPoint screen = IsometricProjector.projectIsometric(PlacementMath.toCenter(tl.pivot.posX, footX), PlacementMath.toCenter(tl.pivot.posY, footY), 0.0d, geom);
                PlacedItem out = new PlacedItem();
                out.kind = PlacedKind.RUG;
                out.id = tl.type;
                out.drawable = loader.getDrawable(out.id);
                out.screenX = screen.screenX;
                out.screenY = screen.screenY;
                out.rotation = tl.pointCount & 3;
                out.label = tl.name;
                list.add(out);
            }
            i++;
        }
    }

    /**
     * Staged coordinates replace the layer origin only when staging is active, in BIG mode and
     * names this layer. staged.bigX, bigY and bigZ then become x, y and z, while the rotation
     * still comes from the layer.
     */
    private static Placement resolvePosition(ShapeLayer item, Params staged) {
        // shapeType is masked to 0..3 in both branches, so 5 becomes 1.
        if (staged == null || !staged.active || staged.kind != FilterState.Kind.BIG || !item.name.equals(staged.target)) {
            return new Placement(item.origin.posX, item.origin.posY, item.origin.posZ, item.shapeType & 3);
        }
        return new Placement(staged.bigX, staged.bigY, staged.bigZ, item.shapeType & 3);
    }

    /**
     * One output record for every kind. Each builder fills only the fields its kind uses, and the
     * rest keep Java defaults.
     */
    public static final class PlacedItem {
        public PlacedKind kind;
        public int id;
        public String drawable;
        public int screenX;
        public int screenY;
        public boolean mirrored;
        public String label;
        /**
         * For BIG and SMALL items these hold the tile width and height, not a position.
         */
        public float posX;
        public float posY;
        public String side;
        public int rotation;
        public Dimensions size;
        public int variant;
        public int orientation;
        /**
         * Set only for EDGE_LINE.
         */
        public int lineStartX;
        public int lineStartY;
        public int lineEndX;
        public int lineEndY;
        public int lineColor;
        /**
         * The fields from here down are set only for EDGE_BAND. The start and end normals are unit
         * edge directions from unitDirection.
         */
        public int bandAX;
        public int bandAY;
        public int bandBX;
        public int bandBY;
        public int bandCX;
        public int bandCY;
        public int fillColor;
        public int strokeColor;
        public boolean upperFace;
        public boolean lowerFace;
        public boolean hasStart;
        public int startX;
        public int startY;
        public float startNormalX;
        public float startNormalY;
        public boolean hasEnd;
        public int endX;
        public int endY;
        public float endNormalX;
        public float endNormalY;
        public boolean flipped;
    }

    /**
     * BIG and SMALL are sorted by depth among themselves; the other kinds are appended in the
     * fixed order buildTiles produces them.
     */
    public enum PlacedKind {
        WALL_TILE,
        FLOOR_TILE,
        RUG,
        BIG,
        SMALL,
        HANG,
        EDGE_LINE,
        EDGE_BAND
    }

    /**
     * A resolved world position, with a rotation that every creator masks to 0..3.
     */
    private static final class Placement {
        final double posX;
        final double posY;
        final double posZ;
        final int rotation;
        Placement(double posX, double posY, double posZ, int rotation) {
            this.posX = posX;
            this.posY = posY;
            this.posZ = posZ;
            this.rotation = rotation;
        }
    }

    /**
     * Holds hang data between reading the layers and sorting each side by offset.
     */
    private static final class HangCandidate {
        int id;
        String drawable;
        String name;
        boolean mirrored;
        String side;
        double offsetX;
        double offsetY;
    }

    /**
     * Record for big and small items before projection. sortKey and sortDepth only order the list
     * and are not copied to PlacedItem.
     */
    static final class DraftItem {
        PlacedKind kind;
        int id;
        String texture;
        String label;
        int rotation;
        int variant;
        int orientation;
        double worldX;
        double worldY;
        double worldZ;
        float tileWidth;
        float tileHeight;
        double sortKey;
        double sortDepth;
    }
}
