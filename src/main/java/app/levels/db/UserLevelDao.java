/*
 * Declares reads and an insert-or-replace for user level rows; findByLevelId returns at most one
 * row, matched by the rules of LIKE patterns.
 */
package app.levels.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface UserLevelDao {
    @Query("SELECT * FROM userlevel")
    List<UserLevel> getAll();

    @Query("SELECT * FROM userlevel WHERE level_id LIKE :levelId LIMIT 1")
    public UserLevel findByLevelId(String levelId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(UserLevel userlevel);
}
