/*
 * Implements FileAssetDao over a RoomDatabase. The constructor builds one insert, one delete and
 * one update adapter, each pairing a fixed SQL string with a bind routine. The write methods run
 * one adapter inside a transaction. The two reads acquire a pooled RoomSQLiteQuery, walk a cursor
 * into a list, and close the cursor and release the query in finally.
 */
package cn.lorriren.repository.persistent;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FileAssetDao_Impl implements FileAssetDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDbFileAssetMap;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDbFileAssetMap;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDbFileAssetMap;

  public FileAssetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds filePath to slot 1 and assetUid to slot 2, matching the column order in the SQL; a
    // null field binds SQL NULL instead of passing null to bindString.
    this.__insertionAdapterOfDbFileAssetMap = new EntityInsertionAdapter<DbFileAssetMap>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `DbFileAssetMap`(`filePath`,`assetUid`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFileAssetMap value) {
        if (value.filePath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.filePath);
        }
        if (value.assetUid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.assetUid);
        }
      }
    };
    this.__deletionAdapterOfDbFileAssetMap = new EntityDeletionOrUpdateAdapter<DbFileAssetMap>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on filePath alone, so filePath acts as the row key for both delete and
        // update.
        return "DELETE FROM `DbFileAssetMap` WHERE `filePath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFileAssetMap value) {
        if (value.filePath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.filePath);
        }
      }
    };
    this.__updateAdapterOfDbFileAssetMap = new EntityDeletionOrUpdateAdapter<DbFileAssetMap>(__db) {
      @Override
      public String createQuery() {
        // filePath is bound twice, as the new value and in the WHERE clause, so an update can
        // change assetUid but never moves a row to a different path.
        return "UPDATE OR ABORT `DbFileAssetMap` SET `filePath` = ?,`assetUid` = ? WHERE `filePath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFileAssetMap value) {
        if (value.filePath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.filePath);
        }
        if (value.assetUid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.assetUid);
        }
        // Slot 3 repeats the filePath from slot 1 for the WHERE clause.
        if (value.filePath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.filePath);
        }
      }
    };
  }

  @Override
  public void insertAll(DbFileAssetMap... map) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the batch
    // back, so a multi-row insert takes effect entirely or not at all.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbFileAssetMap.insert(map);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DbFileAssetMap map) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDbFileAssetMap.handle(map);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DbFileAssetMap map) {
    __db.beginTransaction();
    try {
      __updateAdapterOfDbFileAssetMap.handle(map);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DbFileAssetMap> getAll() {
    final String _sql = "SELECT * FROM DbFileAssetMap";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop; a missing column throws
      // IllegalArgumentException instead of reading the wrong data.
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfAssetUid = _cursor.getColumnIndexOrThrow("assetUid");
      final List<DbFileAssetMap> _result = new ArrayList<DbFileAssetMap>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbFileAssetMap _item;
        _item = new DbFileAssetMap();
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.filePath = _tmpFilePath;
        final String _tmpAssetUid;
        _tmpAssetUid = _cursor.getString(_cursorIndexOfAssetUid);
        _item.assetUid = _tmpAssetUid;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to Room's pool even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getFilePath(String assetId) {
    final String _sql = "SELECT filePath FROM DbFileAssetMap WHERE assetUid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null assetId binds NULL, and because assetUid=NULL is never true in SQL, the result is
    // then an empty list.
    if (assetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assetId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // The projection holds only filePath, so index 0 reads it directly.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
