/*
 * Carries out CreativeDao on a RoomDatabase with two prepared adapters: one inserts or replaces a
 * whole creative row and the other deletes a row by cid. Each write runs inside its own
 * transaction, and getAll runs a pooled SELECT and copies every column of each cursor row into a
 * new Creative. The insert's column list and its bind positions 1 to 11 must stay in the same
 * order, while reads look columns up by name, so the table's column order does not matter to them.
 */
package app.levels.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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
public final class CreativeDaoImpl implements CreativeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Creative> __insertionAdapterOfCreative;

  private final EntityDeletionOrUpdateAdapter<Creative> __deletionAdapterOfCreative;

  public CreativeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCreative = new EntityInsertionAdapter<Creative>(__db) {
      @Override
      public String createQuery() {
        // A cid of 0 is stored as NULL so that SQLite assigns a new id
        return "INSERT OR REPLACE INTO `Creative` (`cid`,`color_1`,`color_2`,`color_3`,`color_4`,`creative_width`,`creative_height`,`creative_fixed`,`creative_name`,`creative_passed`,`creative_uploadid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Creative value) {
        // With cid 7 the row replaces any existing creative 7 wholesale, so every column,
        // including the nullable text ones, takes the new object's values.
        stmt.bindLong(1, value.cid);
        stmt.bindLong(2, value.color1);
        stmt.bindLong(3, value.color2);
        stmt.bindLong(4, value.color3);
        stmt.bindLong(5, value.color4);
        stmt.bindLong(6, value.creativeWidth);
        stmt.bindLong(7, value.creativeHeight);
        // The three text columns may hold no value, so creative_fixed, creative_name and
        // creative_uploadid store SQL NULL when the field is null.
        if (value.creativeFixed == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.creativeFixed);
        }
        if (value.creativeName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.creativeName);
        }
        stmt.bindLong(10, value.creativePassed);
        if (value.creativeUploadid == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.creativeUploadid);
        }
      }
    };
    this.__deletionAdapterOfCreative = new EntityDeletionOrUpdateAdapter<Creative>(__db) {
      @Override
      public String createQuery() {
        // Only cid identifies the row, so the other fields of the passed object are ignored, and a
        // cid that is not in the table deletes nothing.
        return "DELETE FROM `Creative` WHERE `cid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Creative value) {
        stmt.bindLong(1, value.cid);
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Creative> getAll() {
    final String _sql = "SELECT * FROM creative";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column is found by name once before the loop, and a missing column throws instead of
      // letting the code read the wrong data.
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfColor1 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_1");
      final int _cursorIndexOfColor2 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_2");
      final int _cursorIndexOfColor3 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_3");
      final int _cursorIndexOfColor4 = CursorUtil.getColumnIndexOrThrow(_cursor, "color_4");
      final int _cursorIndexOfCreativeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_width");
      final int _cursorIndexOfCreativeHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_height");
      final int _cursorIndexOfCreativeFixed = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_fixed");
      final int _cursorIndexOfCreativeName = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_name");
      final int _cursorIndexOfCreativePassed = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_passed");
      final int _cursorIndexOfCreativeUploadid = CursorUtil.getColumnIndexOrThrow(_cursor, "creative_uploadid");
      final List<Creative> _result = new ArrayList<Creative>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Creative _item;
        _item = new Creative();
        _item.cid = _cursor.getInt(_cursorIndexOfCid);
        _item.color1 = _cursor.getInt(_cursorIndexOfColor1);
        _item.color2 = _cursor.getInt(_cursorIndexOfColor2);
        _item.color3 = _cursor.getInt(_cursorIndexOfColor3);
        _item.color4 = _cursor.getInt(_cursorIndexOfColor4);
        _item.creativeWidth = _cursor.getInt(_cursorIndexOfCreativeWidth);
        _item.creativeHeight = _cursor.getInt(_cursorIndexOfCreativeHeight);
        // A NULL text column becomes a null field rather than an empty string.
        if (_cursor.isNull(_cursorIndexOfCreativeFixed)) {
          _item.creativeFixed = null;
        } else {
          _item.creativeFixed = _cursor.getString(_cursorIndexOfCreativeFixed);
        }
        if (_cursor.isNull(_cursorIndexOfCreativeName)) {
          _item.creativeName = null;
        } else {
          _item.creativeName = _cursor.getString(_cursorIndexOfCreativeName);
        }
        _item.creativePassed = _cursor.getInt(_cursorIndexOfCreativePassed);
        if (_cursor.isNull(_cursorIndexOfCreativeUploadid)) {
          _item.creativeUploadid = null;
        } else {
          _item.creativeUploadid = _cursor.getString(_cursorIndexOfCreativeUploadid);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final Creative creative) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is dropped, so callers cannot tell whether a
      // row existed.
      __deletionAdapterOfCreative.handle(creative);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertAndReturnId(final Creative creative) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the row id SQLite gives the stored row, which equals cid because an INTEGER
      // PRIMARY KEY column is the row id, so a creative sent in with cid 0 learns its assigned id
      // here.
      long _result = __insertionAdapterOfCreative.insertAndReturnId(creative);
      // Returning inside try still runs endTransaction in finally, and it commits because the
      // transaction was already marked successful.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
