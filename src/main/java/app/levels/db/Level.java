/*
 * Holds one row of the level table, keyed by a level index with the move count stored for it; the
 * DAO fills objects through the no-argument constructor and the public fields.
 */
package app.levels.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Level {
    @PrimaryKey
    @ColumnInfo(name = "level_index")
    public int levelIndex;

    @ColumnInfo(name = "move_count")
    public int moveCount;

    public Level(){}

    public Level(int levelIndex, int moveCount) {
        this.levelIndex = levelIndex;
        this.moveCount = moveCount;
    }

    public int getLevelIndex() {
        return this.levelIndex;
    }
    public int getMoveCount() {
        return this.moveCount;
    }
}
