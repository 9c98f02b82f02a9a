/*
 * Declares the reads and writes for challenge rows; both insert methods replace any row with the
 * same challenge index instead of failing.
 */
package app.levels.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ChallengeDao {
    @Query("SELECT * FROM challenge")
    List<Challenge> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAll(List<Challenge> challenge);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(Challenge challenge);

}
