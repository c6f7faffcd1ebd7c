/*
 * Implements the three AssetPeople operations against the Room database. Inserts go through a
 * cached insert-or-replace statement bound field by field. clear goes through a shared delete
 * statement. getAll maps each cursor row to a new AssetPeople by column name. Both writes run in
 * their own transaction; the read does not open one.
 */
package cn.lorriren.moment.domain.sqldb;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.lorriren.moment.domain.entity.AssetPeople;

import java.util.ArrayList;
import java.util.List;

/** Room's data access for AssetPeople, written as Room generates it. */
public class AssetPeopleDao_Impl extends AssetPeopleDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAssetPeople;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public AssetPeopleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssetPeople = new EntityInsertionAdapter<AssetPeople>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 4 used in bind.
        return "INSERT OR REPLACE INTO `AssetPeople`(`assetId`,`peopleId`,`peopleName`,`peopleType`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetPeople value) {
        // Nullable strings are bound as SQL NULL because bindString does not accept null. The two
        // numbers are bound directly.
        if (value.assetId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.assetId);
        }
        stmt.bindLong(2, value.peopleId);
        if (value.peopleName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.peopleName);
        }
        stmt.bindLong(4, value.peopleType);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM AssetPeople";
      }
    };
  }

  @Override
  public void insertAll(List<AssetPeople> assetPeoples) {
    // One transaction covers the whole list. If any row fails, setTransactionSuccessful is skipped
    // and every row of the call is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAssetPeople.insert(assetPeoples);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is borrowed from the shared holder and handed back in finally, even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<AssetPeople> getAll() {
    final String _sql = "SELECT * FROM AssetPeople";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name, so the mapping does not depend on column order.
      // A missing column throws.
      final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("assetId");
      final int _cursorIndexOfPeopleId = _cursor.getColumnIndexOrThrow("peopleId");
      final int _cursorIndexOfPeopleName = _cursor.getColumnIndexOrThrow("peopleName");
      final int _cursorIndexOfPeopleType = _cursor.getColumnIndexOrThrow("peopleType");
      // The list is sized by the cursor's row count, so an empty table gives an empty list, not
      // null.
      final List<AssetPeople> _result = new ArrayList<AssetPeople>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AssetPeople _item = new AssetPeople();
        _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.peopleId = _cursor.getLong(_cursorIndexOfPeopleId);
        _item.peopleName = _cursor.getString(_cursorIndexOfPeopleName);
        _item.peopleType = _cursor.getInt(_cursorIndexOfPeopleType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the query object are released on every path, including when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
