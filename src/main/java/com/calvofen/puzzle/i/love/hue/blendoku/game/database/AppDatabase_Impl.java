/*
 * Implements AppDatabase for Room by creating, validating and dropping the Level, Challenge,
 * Creative and UserLevel tables and handing out one DAO of each kind. createOpenHelper wires in a
 * RoomOpenHelper delegate that Room calls when the file is created, opened or migrated to schema
 * version 4; each event is forwarded to any registered callbacks. The table definitions appear in
 * createAllTables, onValidateSchema and createInvalidationTracker, and all three must stay in
 * step. clearAllTables empties every table in one transaction, and each DAO getter builds its DAO
 * on first use and shares it afterwards.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.database;

import app.levels.db.ChallengeDao;
import app.levels.db.ChallengeDaoImpl;
import app.levels.db.CreativeDao;
import app.levels.db.CreativeDaoImpl;
import app.levels.db.LevelDao;
import app.levels.db.LevelDaoImpl;
import app.levels.db.UserLevelDao;
import app.levels.db.UserLevelDaoImpl;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unlocked first check in each getter sees a DAO only once it is fully
  // built; each field is null until its getter is first called.
  private volatile LevelDao _levelDao;

  private volatile ChallengeDao _challengeDao;

  private volatile CreativeDao _creativeDao;

  private volatile UserLevelDao _userLevelDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room schema version 4. The identity string passed after this delegate must equal the one
    // written into room_master_table in createAllTables, or Room treats the stored schema as different.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table, column type, NOT NULL flag, default and primary key here must agree with
        // the TableInfo expected in onValidateSchema, or validation fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Level` (`level_index` INTEGER NOT NULL, `move_count` INTEGER NOT NULL, PRIMARY KEY(`level_index`))");
        // Level and Challenge have the same shape: one move count per integer index, and the index
        // is the primary key, so each index holds at most one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Challenge` (`challenge_index` INTEGER NOT NULL, `move_count` INTEGER NOT NULL, PRIMARY KEY(`challenge_index`))");
        // SQLite chooses cid when none is given, and AUTOINCREMENT stops it from reusing ids of
        // deleted rows. creative_fixed, creative_name and creative_uploadid may be null, and
        // creative_passed defaults to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Creative` (`cid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `color_1` INTEGER NOT NULL, `color_2` INTEGER NOT NULL, `color_3` INTEGER NOT NULL, `color_4` INTEGER NOT NULL, `creative_width` INTEGER NOT NULL, `creative_height` INTEGER NOT NULL, `creative_fixed` TEXT, `creative_name` TEXT, `creative_passed` INTEGER NOT NULL DEFAULT 0, `creative_uploadid` TEXT)");
        // Move counts are keyed by the text level id, the same key UserLevelAdapter looks up.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserLevel` (`level_id` TEXT NOT NULL, `move_count` INTEGER NOT NULL, PRIMARY KEY(`level_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps room_master_table at a single row, so running this again
        // overwrites the stored identity instead of adding another row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1a193fb35ba82e18f88dd9b07fe8fde2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Level`");
        _db.execSQL("DROP TABLE IF EXISTS `Challenge`");
        _db.execSQL("DROP TABLE IF EXISTS `Creative`");
        _db.execSQL("DROP TABLE IF EXISTS `UserLevel`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLevel = new HashMap<String, TableInfo.Column>(2);
        // TableInfo.Column takes the name, type, not-null flag, primary-key position (1 for the
        // first key column, 0 for none) and default value, and each of these must match
        // createAllTables.
        _columnsLevel.put("level_index", new TableInfo.Column("level_index", "INTEGER", true, 1, null, 1));
        _columnsLevel.put("move_count", new TableInfo.Column("move_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLevel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLevel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLevel = new TableInfo("Level", _columnsLevel, _foreignKeysLevel, _indicesLevel);
        final TableInfo _existingLevel = TableInfo.read(_db, "Level");
        // TableInfo.read takes the live table's layout from the database. Any difference, even in
        // nullability or a default, fails here, and the message names the table and prints both
        // layouts.
        if (! _infoLevel.equals(_existingLevel)) {
          return new RoomOpenHelper.ValidationResult(false, "Level(com.calvofen.puzzle.i.love.hue.blendoku.game.database.Level).\n"
                  + " Expected:\n" + _infoLevel + "\n"
                  + " Found:\n" + _existingLevel);
        }
        final HashMap<String, TableInfo.Column> _columnsChallenge = new HashMap<String, TableInfo.Column>(2);
        _columnsChallenge.put("challenge_index", new TableInfo.Column("challenge_index", "INTEGER", true, 1, null, 1));
        _columnsChallenge.put("move_count", new TableInfo.Column("move_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChallenge = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChallenge = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChallenge = new TableInfo("Challenge", _columnsChallenge, _foreignKeysChallenge, _indicesChallenge);
        final TableInfo _existingChallenge = TableInfo.read(_db, "Challenge");
        if (! _infoChallenge.equals(_existingChallenge)) {
          return new RoomOpenHelper.ValidationResult(false, "Challenge(com.calvofen.puzzle.i.love.hue.blendoku.game.database.Challenge).\n"
                  + " Expected:\n" + _infoChallenge + "\n"
                  + " Found:\n" + _existingChallenge);
        }
        final HashMap<String, TableInfo.Column> _columnsCreative = new HashMap<String, TableInfo.Column>(11);
        _columnsCreative.put("cid", new TableInfo.Column("cid", "INTEGER", true, 1, null, 1));
        _columnsCreative.put("color_1", new TableInfo.Column("color_1", "INTEGER", true, 0, null, 1));
        _columnsCreative.put("color_2", new TableInfo.Column("color_2", "INTEGER", true, 0, null, 1));
        _columnsCreative.put("color_3", new TableInfo.Column("color_3", "INTEGER", true, 0, null, 1));
        _columnsCreative.put("color_4", new TableInfo.Column("color_4", "INTEGER", true, 0, null, 1));
        _columnsCreative.put("creative_width", new TableInfo.Column("creative_width", "INTEGER", true, 0, null, 1));
        _columnsCreative.put("creative_height", new TableInfo.Column("creative_height", "INTEGER", true, 0, null, 1));
        _columnsCreative.put("creative_fixed", new TableInfo.Column("creative_fixed", "TEXT", false, 0, null, 1));
        _columnsCreative.put("creative_name", new TableInfo.Column("creative_name", "TEXT", false, 0, null, 1));
        // The default is the string "0", matching DEFAULT 0 in createAllTables.
        _columnsCreative.put("creative_passed", new TableInfo.Column("creative_passed", "INTEGER", true, 0, "0", 1));
        _columnsCreative.put("creative_uploadid", new TableInfo.Column("creative_uploadid", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCreative = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCreative = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCreative = new TableInfo("Creative", _columnsCreative, _foreignKeysCreative, _indicesCreative);
        final TableInfo _existingCreative = TableInfo.read(_db, "Creative");
        if (! _infoCreative.equals(_existingCreative)) {
          return new RoomOpenHelper.ValidationResult(false, "Creative(com.calvofen.puzzle.i.love.hue.blendoku.game.database.Creative).\n"
                  + " Expected:\n" + _infoCreative + "\n"
                  + " Found:\n" + _existingCreative);
        }
        final HashMap<String, TableInfo.Column> _columnsUserLevel = new HashMap<String, TableInfo.Column>(2);
        _columnsUserLevel.put("level_id", new TableInfo.Column("level_id", "TEXT", true, 1, null, 1));
        _columnsUserLevel.put("move_count", new TableInfo.Column("move_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserLevel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserLevel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserLevel = new TableInfo("UserLevel", _columnsUserLevel, _foreignKeysUserLevel, _indicesUserLevel);
        final TableInfo _existingUserLevel = TableInfo.read(_db, "UserLevel");
        if (! _infoUserLevel.equals(_existingUserLevel)) {
          return new RoomOpenHelper.ValidationResult(false, "UserLevel(com.calvofen.puzzle.i.love.hue.blendoku.game.database.UserLevel).\n"
                  + " Expected:\n" + _infoUserLevel + "\n"
                  + " Found:\n" + _existingUserLevel);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1a193fb35ba82e18f88dd9b07fe8fde2", "b821b811463259cf2b756f1b2de6b90a");
    // The factory taken from the configuration builds the helper for the named file with the
    // callback above, so opening the database runs the delegate's create, migrate and validate
    // steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists every table whose changes notify observers. A new table must be added here as well as
    // in createAllTables and onValidateSchema.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are tracked, only the four named tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Level","Challenge","Creative","UserLevel");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Level`");
      _db.execSQL("DELETE FROM `Challenge`");
      _db.execSQL("DELETE FROM `Creative`");
      _db.execSQL("DELETE FROM `UserLevel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and then VACUUM reclaim space. VACUUM is
      // skipped while an outer transaction is still open, because SQLite does not allow it inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LevelDao.class, LevelDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ChallengeDao.class, ChallengeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CreativeDao.class, CreativeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserLevelDao.class, UserLevelDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public LevelDao levelDao() {
    if (_levelDao != null) {
      return _levelDao;
    } else {
      synchronized(this) {
        if(_levelDao == null) {
          _levelDao = new LevelDaoImpl(this);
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
          _challengeDao = new ChallengeDaoImpl(this);
        }
        return _challengeDao;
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
          _creativeDao = new CreativeDaoImpl(this);
        }
        return _creativeDao;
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
          _userLevelDao = new UserLevelDaoImpl(this);
        }
        return _userLevelDao;
      }
    }
  }
}
