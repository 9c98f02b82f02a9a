/*
 * Holds the raw-SQL schema steps Room runs to upgrade the app's SQLite database from a stored
 * version to a newer one. After migrating, Room compares each table with its entity, so the column
 * names, types, NOT NULL flags and primary keys written here must match the entities exactly. The
 * 1-to-3 step repeats the SQL of the 1-to-2 and 2-to-3 steps, so either route leaves identical
 * tables.
 */
package app.levels.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Serves only as a holder for the static Migration constants; nothing creates an instance.
 */
public abstract class AppMigrations {

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE challenge (" +
                    "challenge_index INTEGER NOT NULL, " +
                    "move_count INTEGER NOT NULL, " +
                    "PRIMARY KEY(challenge_index)" +
                    ")");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE creative (" +
                    "cid INTEGER NOT NULL, " +
                    "color_1 INTEGER NOT NULL, " +
                    "color_2 INTEGER NOT NULL, " +
                    "color_3 INTEGER NOT NULL, " +
                    "color_4 INTEGER NOT NULL, " +
                    "creative_width INTEGER NOT NULL, " +
                    "creative_height INTEGER NOT NULL, " +
                    "creative_fixed TEXT, " +
                    "creative_name TEXT, " +
                    "PRIMARY KEY(cid)" +
                    ")");
        }
    };

    /**
     * Takes a version-1 database to version 3 in a single step, so any change to either table here
     * needs the same change in MIGRATION_1_2 or MIGRATION_2_3.
     */
    public static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE challenge (" +
                    "challenge_index INTEGER NOT NULL, " +
                    "move_count INTEGER NOT NULL, " +
                    "PRIMARY KEY(challenge_index)" +
                    ")");
            database.execSQL("CREATE TABLE creative (" +
                    "cid INTEGER NOT NULL, " +
                    "color_1 INTEGER NOT NULL, " +
                    "color_2 INTEGER NOT NULL, " +
                    "color_3 INTEGER NOT NULL, " +
                    "color_4 INTEGER NOT NULL, " +
                    "creative_width INTEGER NOT NULL, " +
                    "creative_height INTEGER NOT NULL, " +
                    "creative_fixed TEXT, " +
                    "creative_name TEXT, " +
                    "PRIMARY KEY(cid)" +
                    ")");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite only accepts an added NOT NULL column if it has a non-null default, so
            // existing creative rows get creative_passed 0.
            database.execSQL("ALTER TABLE creative ADD COLUMN creative_passed INTEGER NOT NULL DEFAULT 0");
            // This column has no default, so existing rows get NULL in creative_uploadid.
            database.execSQL("ALTER TABLE creative ADD COLUMN creative_uploadid TEXT");
            // The lowercase userlevel names the same table as the UserLevel entity, because SQLite
            // table names ignore case.
            database.execSQL("CREATE TABLE userlevel (" +
                    "level_id TEXT NOT NULL, " +
                    "move_count INTEGER NOT NULL, " +
                    "PRIMARY KEY(level_id)" +
                    ")");
        }
    };

    // Add more migrations here as you increment the database version
}
