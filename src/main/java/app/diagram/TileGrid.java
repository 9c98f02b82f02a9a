/*
 * Splits the room floor and each wall into a regular grid of cells, one for each whole asset tile
 * that fits. Floor cells are spaced by the floor asset's width and height across the room depth in
 * x and y. Wall cells are spaced by the wall asset's width along the depth and by its depth size
 * up a fixed height of 4. Each call looks up the asset and builds a fresh list.
 */
package app.diagram;

import asset.Asset;
import asset.AssetIndex;
import room.SceneData;

import java.util.ArrayList;
import java.util.List;

public abstract class TileGrid {
    /**
     * x and y are world offsets, always multiples of the tile size.
     */
    public static final class Cell {
        public final int assetId;
        public final int x;
        public final int y;

        public Cell(int id, int x, int y) {
            this.assetId = id;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * x runs along the wall and y is the height.
     */
    public static final class WallCell {
        public final int assetId;
        public final String side;
        public final int x;
        public final int y;

        public WallCell(int id, String side, int x, int y) {
            this.assetId = id;
            this.side = side;
            this.x = x;
            this.y = y;
        }
    }

    public static List listFloorCells(SceneData.SceneNode spec, AssetIndex loader) {
        int side = spec.depth;
        int assetId = spec.keyframes.floor.assetId;
        Asset asset = loader.getAsset(assetId);
        int tileWidth = asset.size.width;
        int tileDepth = asset.size.height;
        // Integer division drops any remainder: depth 10 with width 3 gives 3 columns at x 0, 3
        // and 6, leaving the last unit uncovered.
        int cols = side / tileWidth;
        int rows = side / tileDepth;
        List cells = new ArrayList(cols * rows);
        // Cells are listed row by row, with x varying fastest.
        for (int iz = 0; iz < rows; iz++) {
            for (int ix = 0; ix < cols; ix++) {
                cells.add(new Cell(assetId, ix * tileWidth, iz * tileDepth));
            }
        }
        return cells;
    }

    /**
     * Walls are 4 units tall, matching the edge height in TileBuilder. "left" takes
     * keyframes.leftWall and any other side takes keyframes.rightWall. A tile depth of 3 gives one row,
     * since 4 / 3 is 1.
     */
    public static List listWallCells(String side, SceneData.SceneNode spec, AssetIndex loader) {
        int along = spec.depth;
        int wallHeight = 4;
        boolean isLeft = "left".equals(side);
        SceneData.KeyframeSet frames = spec.keyframes;
        int assetId = isLeft ? (frames.leftWall).assetId : (frames.rightWall).assetId;
        Asset asset = loader.getAsset(assetId);
        int tileWidth = asset.size.width;
        // Row spacing comes from the asset's depth size, not its height.
        int vertical = asset.size.depth;
        int run = along / tileWidth;
        int rows = wallHeight / vertical;
        List cells = new ArrayList(run * rows);
        for (int iz = 0; iz < rows; iz++) {
            for (int ia = 0; ia < run; ia++) {
                cells.add(new WallCell(assetId, side, ia * tileWidth, iz * vertical));
            }
        }
        return cells;
    }
}
