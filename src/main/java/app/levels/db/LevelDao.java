/*
 * Declares reads and writes for level rows: a full list, a lookup by index that yields at most one
 * row, and list or single inserts that replace rows with the same index.
 */
package app.levels.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LevelDao {
    @Query("SELECT * FROM level")
    List<Level> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAll(List<Level> level);

    @Query("SELECT * FROM level WHERE level_index LIKE :levelIndex LIMIT 1")
    public Level findByIndex(int levelIndex);

    // Stores the level with insert-or-replace; it does not remove a row
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(Level level);
}
