/*
 * Implements AppDatabase by building the SQLite schema for the Level, Challenge, Creative and
 * UserLevel tables, checking an existing schema against the expected column definitions on open,
 * and registering those four tables for invalidation tracking. The open delegate carries schema
 * version 4 and an identity hash, and createAllTables writes that same hash into
 * room_master_table, so the two must change together. Each DAO getter builds its implementation
 * lazily at most once per database instance, using double-checked locking on a volatile field.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.data.database;

import androidx.room.InvalidationTracker;

import dao.ChallengeDao;
import dao.CreativeDao;
import dao.LevelDao;
import dao.UserLevelDao;
import dao.ChallengeDao_Impl;
import dao.CreativeDao_Impl;
import dao.LevelDao_Impl;
import dao.UserLevelDao_Impl;

import room.RoomOpenDelegate;

import sqlite.SQLite;
import sqlite.SQLiteConnection;

import util.DBUtil;
import util.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Each DAO field stays null until its getter first runs, and is volatile so that the
    // unsynchronized first read in the getter sees a fully constructed instance.
    private volatile UserLevelDao _userLevelDao;

    private volatile LevelDao _levelDao;

    private volatile ChallengeDao _challengeDao;

    private volatile CreativeDao _creativeDao;

    // Returns a new empty list on every call, whatever spec map is passed, so no automatic
    // migrations are registered.
    @Override
    public List getAutoMigrations(Map autoMigrationSpecsMap) {
        return new ArrayList<>();
    }

    @Override
    protected RoomOpenDelegate createOpenDelegate() {
        // The first hash argument is the identity hash; it must equal the value inserted into
        // room_master_table below.
        return new RoomOpenDelegate(4, "1a193fb35ba82e18f88dd9b07fe8fde2", "b83afc1314e6b147caa0ae537c4b5568") {
            @Override
            public void createAllTables(SQLiteConnection db) {
                // IF NOT EXISTS makes each CREATE harmless when the table is already there; Level
                // holds one move_count per integer level_index key.
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Level` (`level_index` INTEGER NOT NULL, `move_count` INTEGER NOT NULL, PRIMARY KEY(`level_index`))");
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Challenge` (`challenge_index` INTEGER NOT NULL, `move_count` INTEGER NOT NULL, PRIMARY KEY(`challenge_index`))");
                // AUTOINCREMENT on cid keeps SQLite from reusing ids of deleted rows; the three
                // TEXT columns are nullable, and creative_passed defaults to 0 when an insert
                // omits it.
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Creative` (`cid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `color_1` INTEGER NOT NULL, `color_2` INTEGER NOT NULL, `color_3` INTEGER NOT NULL, `color_4` INTEGER NOT NULL, `creative_width` INTEGER NOT NULL, `creative_height` INTEGER NOT NULL, `creative_fixed` TEXT, `creative_name` TEXT, `creative_passed` INTEGER NOT NULL DEFAULT 0, `creative_uploadid` TEXT)");
                // UserLevel is keyed by a TEXT id rather than an integer index, unlike Level and
                // Challenge.
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `UserLevel` (`level_id` TEXT NOT NULL, `move_count` INTEGER NOT NULL, PRIMARY KEY(`level_id`))");
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id 42 together with INSERT OR REPLACE keeps room_master_table to a
                // single row that is overwritten whenever the tables are created again.
                SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1a193fb35ba82e18f88dd9b07fe8fde2')");
            }

            @Override
            public void dropAllTables(SQLiteConnection db) {
                // Only the four entity tables are dropped here; room_master_table is left in
                // place.
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `Level`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `Challenge`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `Creative`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `UserLevel`");
            }

            @Override
            public void f(SQLiteConnection db) {
            }

            @Override
            public void onOpen(SQLiteConnection db) {
                // Each opened connection is handed to the invalidation tracker so that change
                // tracking for the four tables starts on that connection.
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SQLiteConnection db) {
                // FTS sync triggers are dropped before any migration steps run against this
                // connection.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void h(SQLiteConnection db) {
            }

            @Override
            public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection db) {
                final HashMap<String, TableInfo.Column> _columnsLevel = new HashMap<String, TableInfo.Column>(2);
                // Column arguments are name, type, not-null, position in the primary key (1 for
                // the first key column, 0 for columns outside the key), default value and origin;
                // so level_index is the NOT NULL primary key with no default.
                _columnsLevel.put("level_index", new TableInfo.Column("level_index", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLevel.put("move_count", new TableInfo.Column("move_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Empty sets mean the expected Level table declares no foreign keys and no
                // indices.
                final HashSet _foreignKeysLevel = new HashSet(0);
                final HashSet _indicesLevel = new HashSet(0);
                final TableInfo _infoLevel = new TableInfo("Level", _columnsLevel, _foreignKeysLevel, _indicesLevel);
                final TableInfo _existingLevel = TableInfo.read(db, "Level");
                // The message names the table and its entity class, so a failed open shows which
                // definition differs.
                if (!_infoLevel.equals(_existingLevel)) {
                    return new RoomOpenDelegate.ValidationResult(false, "Level(com.calvofen.puzzle.i.love.hue.blendoku.game.data.database.Level).\n"
                            + " Expected:\n" + _infoLevel + "\n"
                            + " Found:\n" + _existingLevel);
                }
                final HashMap<String, TableInfo.Column> _columnsChallenge = new HashMap<String, TableInfo.Column>(2);
                _columnsChallenge.put("challenge_index", new TableInfo.Column("challenge_index", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChallenge.put("move_count", new TableInfo.Column("move_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet _foreignKeysChallenge = new HashSet(0);
                final HashSet _indicesChallenge = new HashSet(0);
                final TableInfo _infoChallenge = new TableInfo("Challenge", _columnsChallenge, _foreignKeysChallenge, _indicesChallenge);
                final TableInfo _existingChallenge = TableInfo.read(db, "Challenge");
                if (!_infoChallenge.equals(_existingChallenge)) {
                    return new RoomOpenDelegate.ValidationResult(false, "Challenge(com.calvofen.puzzle.i.love.hue.blendoku.game.data.database.Challenge).\n"
                            + " Expected:\n" + _infoChallenge + "\n"
                            + " Found:\n" + _existingChallenge);
                }
                // Eleven columns are expected, matching the eleven in the CREATE statement for
                // Creative.
                final HashMap<String, TableInfo.Column> _columnsCreative = new HashMap<String, TableInfo.Column>(11);
                _columnsCreative.put("cid", new TableInfo.Column("cid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCreative.put("color_1", new TableInfo.Column("color_1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCreative.put("color_2", new TableInfo.Column("color_2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCreative.put("color_3", new TableInfo.Column("color_3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCreative.put("color_4", new TableInfo.Column("color_4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCreative.put("creative_width", new TableInfo.Column("creative_width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCreative.put("creative_height", new TableInfo.Column("creative_height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // creative_fixed, creative_name and creative_uploadid are the only nullable
                // columns, with not-null set to false as the CREATE statement allows.
                _columnsCreative.put("creative_fixed", new TableInfo.Column("creative_fixed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCreative.put("creative_name", new TableInfo.Column("creative_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The expected default "0" mirrors the DEFAULT 0 clause in createAllTables, so
                // these two must be edited together.
                _columnsCreative.put("creative_passed", new TableInfo.Column("creative_passed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsCreative.put("creative_uploadid", new TableInfo.Column("creative_uploadid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet _foreignKeysCreative = new HashSet(0);
                final HashSet _indicesCreative = new HashSet(0);
                final TableInfo _infoCreative = new TableInfo("Creative", _columnsCreative, _foreignKeysCreative, _indicesCreative);
                final TableInfo _existingCreative = TableInfo.read(db, "Creative");
                if (!_infoCreative.equals(_existingCreative)) {
                    return new RoomOpenDelegate.ValidationResult(false, "Creative(com.calvofen.puzzle.i.love.hue.blendoku.game.data.database.Creative).\n"
                            + " Expected:\n" + _infoCreative + "\n"
                            + " Found:\n" + _existingCreative);
                }
                final HashMap<String, TableInfo.Column> _columnsUserLevel = new HashMap<String, TableInfo.Column>(2);
                // level_id is expected as a TEXT primary key, matching the UserLevel CREATE
                // statement.
                _columnsUserLevel.put("level_id", new TableInfo.Column("level_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserLevel.put("move_count", new TableInfo.Column("move_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet _foreignKeysUserLevel = new HashSet(0);
                final HashSet _indicesUserLevel = new HashSet(0);
                final TableInfo _infoUserLevel = new TableInfo("UserLevel", _columnsUserLevel, _foreignKeysUserLevel, _indicesUserLevel);
                final TableInfo _existingUserLevel = TableInfo.read(db, "UserLevel");
                if (!_infoUserLevel.equals(_existingUserLevel)) {
                    return new RoomOpenDelegate.ValidationResult(false, "UserLevel(com.calvofen.puzzle.i.love.hue.blendoku.game.data.database.UserLevel).\n"
                            + " Expected:\n" + _infoUserLevel + "\n"
                            + " Found:\n" + _existingUserLevel);
                }
                // Reached only after all four tables matched.
                return new RoomOpenDelegate.ValidationResult(true, null);
            }
        };
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Level","Challenge","Creative","UserLevel");
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        final HashSet _autoMigrationSpecsSet = new HashSet();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(UserLevelDao.class, UserLevelDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(LevelDao.class, LevelDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ChallengeDao.class, ChallengeDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(CreativeDao.class, CreativeDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public LevelDao levelDao() {
        if (_levelDao != null) {
            return _levelDao;
        } else {
            synchronized(this) {
                if(_levelDao == null) {
                    _levelDao = new LevelDao_Impl(this);
                }
                return _levelDao;
            }
        }
    }

    @Override
    public ChallengeDao challengeDao() {
        if (_challengeDao != null) {
            return _challengeDao;
        } else {
            synchronized(this) {
                if(_challengeDao == null) {
                    _challengeDao = new ChallengeDao_Impl(this);
                }
                return _challengeDao;
            }
        }
    }

    @Override
    public UserLevelDao userLevelDao() {
        if (_userLevelDao != null) {
            return _userLevelDao;
        } else {
            synchronized(this) {
                if(_userLevelDao == null) {
                    _userLevelDao = new UserLevelDao_Impl(this);
                }
                return _userLevelDao;
            }
        }
    }

    @Override
    public CreativeDao creativeDao() {
        if (_creativeDao != null) {
            return _creativeDao;
        } else {
            synchronized(this) {
                if(_creativeDao == null) {
                    _creativeDao = new CreativeDao_Impl(this);
                }
                return _creativeDao;
            }
        }
    }
}
