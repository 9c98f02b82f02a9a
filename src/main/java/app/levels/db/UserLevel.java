/*
 * Holds one row of the userlevel table, keyed by a non-null text level id with its move count; the
 * DAO builds objects through the no-argument constructor and assigns the public fields directly.
 */
package app.levels.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class UserLevel {
    @PrimaryKey
    @ColumnInfo(name = "level_id")
    @NonNull
    public String levelId;

    @ColumnInfo(name = "move_count")
    public int moveCount;

    public UserLevel(){}

    public UserLevel(String levelId, int moveCount) {
        this.levelId = levelId;
        this.moveCount = moveCount;
    }

    public String getLevelId() {
        return this.levelId;
    }
    public int getMoveCount() {
        return this.moveCount;
    }
}
