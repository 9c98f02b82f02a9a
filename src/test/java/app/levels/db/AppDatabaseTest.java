/*
 * Robolectric tests of the Room AppDatabase opened with the full migration list. Level rows
 * replace earlier rows with the same index, and creative rows get generated ids and can be
 * deleted. A hand-built version-3 SQLite file is migrated to version 4 with its rows kept. open()
 * stores the database in a field so the @After hook can close it.
 */
package app.levels.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.calvofen.puzzle.i.love.hue.blendoku.game.database.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and closed after each test; it stays null if a test never opens the database.
     */
    private AppDatabase db;

    private AppDatabase open() {
        // as MainActivity opens it; the test thread is the main thread
        db = Room.databaseBuilder(context, AppDatabase.class, "color-puzzle-database")
                .addMigrations(AppMigrations.MIGRATION_1_2, AppMigrations.MIGRATION_2_3, AppMigrations.MIGRATION_1_3, AppMigrations.MIGRATION_3_4)
                .allowMainThreadQueries()
                .build();
        return db;
    }

    @After
    public void close() {
        if (db != null) db.close();
    }

    @Test
    public void levelResultReplacesTheEarlierOne() {
        LevelDao dao = open().levelDao();
        dao.insert(new Level(3, 40));
        // Index 3 is inserted twice: the second row replaces the first, so one row holds 25.
        dao.insert(new Level(3, 25));
        assertEquals(1, dao.getAll().size());
        assertEquals(25, dao.findByIndex(3).getMoveCount());
        // An index that was never inserted gives null.
        assertNull(dao.findByIndex(4));
    }

    @Test
    public void creativePuzzleGetsAnIdIsListedAndDeleted() {
        CreativeDao dao = open().creativeDao();
        long id = dao.insertAndReturnId(new Creative(1, 2, 3, 4, 5, 6, "0,0", "mine", 0, null));
        // The returned row id is positive and equals the stored cid, so SQLite assigns the key on
        // insert.
        assertTrue(id > 0);
        List<Creative> all = dao.getAll();
        assertEquals(1, all.size());
        Creative stored = all.get(0);
        assertEquals(id, stored.getCid());
        assertEquals("mine", stored.getName());
        assertEquals(5, stored.getWidth());
        assertEquals(6, stored.getHeight());
        dao.delete(stored);
        assertTrue(dao.getAll().isEmpty());
    }

    @Test
    public void versionThreeDatabaseMigratesKeepingItsRows() {
        // Builds the version-3 schema by hand in the file Room will open, so open() has to migrate
        // from 3.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("color-puzzle-database"), null);
        old.execSQL("CREATE TABLE Level (level_index INTEGER NOT NULL, move_count INTEGER NOT NULL, PRIMARY KEY(level_index))");
        old.execSQL("CREATE TABLE challenge (challenge_index INTEGER NOT NULL, move_count INTEGER NOT NULL, PRIMARY KEY(challenge_index))");
        old.execSQL("CREATE TABLE creative (cid INTEGER NOT NULL, color_1 INTEGER NOT NULL, color_2 INTEGER NOT NULL, color_3 INTEGER NOT NULL, "
                + "color_4 INTEGER NOT NULL, creative_width INTEGER NOT NULL, creative_height INTEGER NOT NULL, creative_fixed TEXT, creative_name TEXT, PRIMARY KEY(cid))");
        old.execSQL("INSERT INTO Level VALUES (1, 12)");
        old.execSQL("INSERT INTO challenge VALUES (2, 30)");
        ContentValues creative = new ContentValues();
        creative.put("cid", 7);
        // Only the NOT NULL columns and the name are filled; creative_fixed stays NULL.
        for (String column : new String[]{"color_1", "color_2", "color_3", "color_4", "creative_width", "creative_height"}) creative.put(column, 4);
        creative.put("creative_name", "old");
        old.insert("creative", null, creative);
        // Sets user_version to 3, the value Room reads to pick which migrations to run.
        old.setVersion(3);
        old.close();

        AppDatabase migrated = open();
        assertEquals(12, migrated.levelDao().findByIndex(1).getMoveCount());
        assertEquals(30, migrated.challengeDao().getAll().get(0).getMoveCount());
        Creative kept = migrated.creativeDao().getAll().get(0);
        assertEquals(7, kept.getCid());
        // Columns missing from the version-3 table come out as 0 and null for the old row.
        assertEquals(0, kept.getPassed());
        assertNull(kept.getUploadId());
        // The user-level table works after migration, though the version-3 file had none.
        migrated.userLevelDao().insert(new UserLevel("abc", 9));
        assertEquals(9, migrated.userLevelDao().findByLevelId("abc").getMoveCount());
        // user_version 4 shows the migration chain reached the current version.
        try (Cursor version = migrated.getOpenHelper().getReadableDatabase().query("PRAGMA user_version")) {
            version.moveToFirst();
            assertEquals(4, version.getInt(0));
        }
    }
}
