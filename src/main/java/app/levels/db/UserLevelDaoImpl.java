/*
 * Carries out UserLevelDao on a RoomDatabase with one prepared INSERT OR REPLACE adapter, run
 * inside a transaction on each insert. getAll and findByLevelId run pooled queries and copy cursor
 * rows into new UserLevel objects, turning a NULL level id into a null field. The insert names
 * `UserLevel` and the queries name userlevel, which SQLite treats as one table because table names
 * ignore case.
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
public final class UserLevelDaoImpl implements UserLevelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserLevel> __insertionAdapterOfUserLevel;

  public UserLevelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserLevel = new EntityInsertionAdapter<UserLevel>(__db) {
      @Override
      public String createQuery() {
        // A second insert with the same level id replaces the earlier row, so the table keeps one
        // move count per id.
        return "INSERT OR REPLACE INTO `UserLevel` (`level_id`,`move_count`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserLevel value) {
        if (value.levelId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.levelId);
        }
        stmt.bindLong(2, value.moveCount);
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<UserLevel> getAll() {
    final String _sql = "SELECT * FROM userlevel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevelId = CursorUtil.getColumnIndexOrThrow(_cursor, "level_id");
      final int _cursorIndexOfMoveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "move_count");
      // The list is sized from the row count; an empty table yields an empty list.
      final List<UserLevel> _result = new ArrayList<UserLevel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserLevel _item;
        _item = new UserLevel();
        if (_cursor.isNull(_cursorIndexOfLevelId)) {
          _item.levelId = null;
        } else {
          _item.levelId = _cursor.getString(_cursorIndexOfLevelId);
        }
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
  public UserLevel findByLevelId(final String levelId) {
    // LIKE treats % and _ in the id as wildcards and ignores case for ASCII letters, so an id such
    // as a_1 also matches a row a-1, and LIMIT 1 keeps only the first match.
    final String _sql = "SELECT * FROM userlevel WHERE level_id LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null levelId the pattern is NULL, so LIKE yields NULL for every row and the method
    // returns null.
    if (levelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, levelId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevelId = CursorUtil.getColumnIndexOrThrow(_cursor, "level_id");
      final int _cursorIndexOfMoveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "move_count");
      final UserLevel _result;
      // When no row matches, the result is null rather than a default object, so callers must
      // check for it.
      if(_cursor.moveToFirst()) {
        _result = new UserLevel();
        if (_cursor.isNull(_cursorIndexOfLevelId)) {
          _result.levelId = null;
        } else {
          _result.levelId = _cursor.getString(_cursorIndexOfLevelId);
        }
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
  public void insert(final UserLevel userlevel) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if the adapter returns normally; an exception skips
    // setTransactionSuccessful, and endTransaction then rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserLevel.insert(userlevel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
