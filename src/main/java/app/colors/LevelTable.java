/*
 * Holds per-level data indexed by zero-based level position: score thresholds, cell counts, and
 * resource ids for GameUtils.loadImage. Each array has ten entries.
 */
package app.colors;

import app.puzzle.util.Cell;

public abstract class LevelTable {

    public static final int[] unlockScores = {
            10, 20, 30, 40, 50, 60, 70, 80, 90, 100
    };

    public static final int[] cellCounts = {
            16, 20, 25, 24, 36, 40, 40, 50, 64, 72
    };

    public static final int[] thumbnailIds = {
            2131165489, 2131165491, 2131165492, 2131165493, 2131165494, 2131165495, 2131165496, 2131165497, 2131165498, 2131165490
    };
    public static final int[] previewIds = {
            2131165499, 2131165501, 2131165502, 2131165503, 2131165504, 2131165505, 2131165506, 2131165507, 2131165508, 2131165500
    };
    public static final int[] badgeIds = {
        2131165479, 2131165481, 2131165482, 2131165483, 2131165484, 2131165485, 2131165486, 2131165487, 2131165488, 2131165480
    };

    public static int getLevelCount() {
        // The level count comes from ColorTable.swatches, not from this class's arrays.
        return ColorTable.swatches.length;
    }

    public static Cell[][] getLevelBoard(int level) {
        // Levels 25 and above return null; a negative level reaches the array access and throws.
        if (level < 25) {
            return ColorTable.swatches[level];
        } else {
            return null;
        }
    }

}
