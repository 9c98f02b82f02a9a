/*
 * Carries out ChallengeDao on a RoomDatabase, holding one prepared INSERT OR REPLACE adapter that
 * both insert methods share. Each write wraps the adapter call in its own transaction, and getAll
 * runs a pooled SELECT and copies each cursor row into a new Challenge. The insert names
 * `Challenge` and the select names challenge, which SQLite treats as one table because table names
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
public final class ChallengeDaoImpl implements ChallengeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Challenge> __insertionAdapterOfChallenge;

  public ChallengeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChallenge = new EntityInsertionAdapter<Challenge>(__db) {
      @Override
      public String createQuery() {
        // The index is bound as given, so 0 is an ordinary key here, and a second row with the
        // same index removes the first and takes its place.
        return "INSERT OR REPLACE INTO `Challenge` (`challenge_index`,`move_count`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Challenge value) {
        stmt.bindLong(1, value.challengeIndex);
        stmt.bindLong(2, value.moveCount);
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List getAll() {
    final String _sql = "SELECT * FROM challenge";
    // The query object comes from a shared pool and must be released in the finally block once the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChallengeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "challenge_index");
      final int _cursorIndexOfMoveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "move_count");
      // The list is sized from the row count; an empty table gives an empty list, never null.
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Challenge _item;
        _item = new Challenge();
        _item.challengeIndex = _cursor.getInt(_cursorIndexOfChallengeIndex);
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
  public void insertAll(final List<Challenge> challenge) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list: if any row's insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back every row in it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChallenge.insert(challenge);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Challenge challenge) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChallenge.insert(challenge);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
