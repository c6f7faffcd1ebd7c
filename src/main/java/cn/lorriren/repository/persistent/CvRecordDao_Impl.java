/*
 * Implements CvRecordDao over Room. A reusable insert statement and a reusable update statement
 * write DbCvRecord rows inside transactions, while query and getAll read rows back through pooled
 * queries. The four boolean flags are stored as 1 or 0 and any nonzero value reads back as true,
 * so the write and read paths must keep the same column names. getAll keeps its query for the life
 * of the returned stream.
 */
package cn.lorriren.repository.persistent;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CvRecordDao_Impl extends CvRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDbCvRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDbCvRecord;

  public CvRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Values are bound in the column order of the SQL: assetId first, then isBitmapDecodeNull,
    // isRecognize, isPorn and isSimilarity.
    this.__insertionAdapterOfDbCvRecord = new EntityInsertionAdapter<DbCvRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DbCvRecord`(`assetId`,`isBitmapDecodeNull`,`isRecognize`,`isPorn`,`isSimilarity`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCvRecord value) {
        // A null assetId is written as SQL NULL instead of being passed to bindString.
        if (value.assetId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.assetId);
        }
        final int _tmp;
        // true is stored as 1 and false as 0, and each flag below uses the same encoding.
        _tmp = value.isBitmapDecodeNull ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRecognize ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isPorn ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isSimilarity ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
      }
    };
    this.__updateAdapterOfDbCvRecord = new EntityDeletionOrUpdateAdapter<DbCvRecord>(__db) {
      @Override
      public String createQuery() {
        // The row is found by assetId in the WHERE clause, bound to placeholder 6, so the stored
        // row with that key is rewritten. OR REPLACE lets a clash with another row's constraint
        // remove that row instead of failing.
        return "UPDATE OR REPLACE `DbCvRecord` SET `assetId` = ?,`isBitmapDecodeNull` = ?,`isRecognize` = ?,`isPorn` = ?,`isSimilarity` = ? WHERE `assetId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCvRecord value) {
        if (value.assetId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.assetId);
        }
        final int _tmp;
        _tmp = value.isBitmapDecodeNull ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRecognize ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isPorn ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isSimilarity ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        // A null key makes the WHERE clause compare with NULL, which SQL never counts as equal, so
        // no row is updated.
        if (value.assetId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.assetId);
        }
      }
    };
  }

  @Override
  long insert(DbCvRecord cvRecord) {
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the new row. Under INSERT OR REPLACE, a clashing existing row
      // is replaced rather than causing a failure.
      long _result = __insertionAdapterOfDbCvRecord.insertAndReturnId(cvRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void update(DbCvRecord cvRecord) {
    __db.beginTransaction();
    try {
      // The count of changed rows from handle is not passed on, so a caller cannot tell whether
      // any row matched.
      __updateAdapterOfDbCvRecord.handle(cvRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  DbCvRecord query(String assetId) {
    final String _sql = "SELECT * FROM DbCvRecord WHERE assetId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // assetId = NULL matches no row, so a call with a null assetId always returns null.
    if (assetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assetId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("assetId");
      final int _cursorIndexOfIsBitmapDecodeNull = _cursor.getColumnIndexOrThrow("isBitmapDecodeNull");
      final int _cursorIndexOfIsRecognize = _cursor.getColumnIndexOrThrow("isRecognize");
      final int _cursorIndexOfIsPorn = _cursor.getColumnIndexOrThrow("isPorn");
      final int _cursorIndexOfIsSimilarity = _cursor.getColumnIndexOrThrow("isSimilarity");
      final DbCvRecord _result;
      // Only the first row is read, and null means nothing matched. CvRecordRepositoryImpl treats
      // null as an asset with no record yet.
      if(_cursor.moveToFirst()) {
        _result = new DbCvRecord();
        _result.assetId = _cursor.getString(_cursorIndexOfAssetId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBitmapDecodeNull);
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
        _result.isBitmapDecodeNull = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecognize);
        _result.isRecognize = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPorn);
        _result.isPorn = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSimilarity);
        _result.isSimilarity = _tmp_3 != 0;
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
  public Flowable<List<DbCvRecord>> getAll() {
    final String _sql = "SELECT * FROM DbCvRecord";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom emits the full list on subscription and again after each change to DbCvRecord made
    // through this database.
    return RxRoom.createFlowable(__db, new String[]{"DbCvRecord"}, new Callable<List<DbCvRecord>>() {
      @Override
      public List<DbCvRecord> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("assetId");
          final int _cursorIndexOfIsBitmapDecodeNull = _cursor.getColumnIndexOrThrow("isBitmapDecodeNull");
          final int _cursorIndexOfIsRecognize = _cursor.getColumnIndexOrThrow("isRecognize");
          final int _cursorIndexOfIsPorn = _cursor.getColumnIndexOrThrow("isPorn");
          final int _cursorIndexOfIsSimilarity = _cursor.getColumnIndexOrThrow("isSimilarity");
          final List<DbCvRecord> _result = new ArrayList<DbCvRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbCvRecord _item;
            _item = new DbCvRecord();
            _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsBitmapDecodeNull);
            _item.isBitmapDecodeNull = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecognize);
            _item.isRecognize = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPorn);
            _item.isPorn = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsSimilarity);
            _item.isSimilarity = _tmp_3 != 0;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run. The query object is released in finalize once the
          // Callable is collected, because every later run reuses it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
