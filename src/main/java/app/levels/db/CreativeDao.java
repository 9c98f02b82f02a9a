/*
 * Declares reads, an insert-or-replace that returns the stored row id, and a delete for creative
 * rows that matches by cid.
 */
package app.levels.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CreativeDao {
    @Query("SELECT * FROM creative")
    List<Creative> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long insertAndReturnId(Creative creative);

    @Delete
    public void delete(Creative creative);
}
