/*
 * Carries out LevelDao on a RoomDatabase with one prepared INSERT OR REPLACE adapter shared by
 * insert and insertAll. Each insert call runs in its own transaction. getAll and findByIndex run
 * pooled queries and copy cursor rows into new Level objects, and the insert names `Level` while
 * the queries name level, which SQLite treats as one table because table names ignore case.
 */
package app.levels.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LevelDaoImpl implements LevelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Level> __insertionAdapterOfLevel;

  public LevelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLevel = new EntityInsertionAdapter<Level>(__db) {
      @Override
      public String createQuery() {
        // Because of OR REPLACE, inserting index 3 twice leaves a single row that holds the second
        // move count.
        return "INSERT OR REPLACE INTO `Level` (`level_index`,`move_count`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Level value) {
        stmt.bindLong(1, value.levelIndex);
        stmt.bindLong(2, value.moveCount);
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List getAll() {
    final String _sql = "SELECT * FROM level";
    // This pooled query takes no arguments; it is released in the finally block after the cursor
    // closes, even when a column lookup throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevelIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "level_index");
      final int _cursorIndexOfMoveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "move_count");
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Level _item;
        _item = new Level();
        _item.levelIndex = _cursor.getInt(_cursorIndexOfLevelIndex);
        _item.moveCount = _cursor.getInt(_cursorIndexOfMoveCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<Level> level) {
    __db.assertNotSuspendingTransaction();
    // Every row of the list commits together, or, if any insert throws, none of them do.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLevel.insert(level);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Level findByIndex(final int levelIndex) {
    // LIKE compares the bound integer and the stored index as text, and digits carry no wildcard
    // characters, so 12, for example, matches only index 12 and not 120.
    final String _sql = "SELECT * FROM level WHERE level_index LIKE ? LIMIT 1";
    // The 1 is the number of placeholders the pooled query must hold.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, levelIndex);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevelIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "level_index");
      final int _cursorIndexOfMoveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "move_count");
      final Level _result;
      // Only the first row is read; when no row matches the result is null, which callers must
      // check.
      if(_cursor.moveToFirst()) {
        _result = new Level();
        _result.levelIndex = _cursor.getInt(_cursorIndexOfLevelIndex);
        _result.moveCount = _cursor.getInt(_cursorIndexOfMoveCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final Level level) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLevel.insert(level);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
