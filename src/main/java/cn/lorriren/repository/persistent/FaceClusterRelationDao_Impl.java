/*
 * Implementation of FaceClusterRelationDao over a RoomDatabase. The constructor builds three
 * reusable statement holders: an INSERT OR IGNORE adapter, an UPDATE OR IGNORE adapter that
 * matches on both key columns, and a shared DELETE statement. Each write method opens a
 * transaction, runs its statement and marks success before ending it, so a failure rolls back the
 * whole batch. The two queries bind their argument into a pooled RoomSQLiteQuery, map the columns,
 * found by name, onto new DbFaceCluster objects, and close the cursor and release the query in
 * finally.
 */
package cn.lorriren.repository.persistent;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class FaceClusterRelationDao_Impl extends FaceClusterRelationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDbFaceCluster;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDbFaceCluster;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FaceClusterRelationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbFaceCluster = new EntityInsertionAdapter<DbFaceCluster>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a row whose (faceId, clusterId) pair already exists is skipped instead
        // of raising a unique-constraint error.
        return "INSERT OR IGNORE INTO `DbFaceCluster`(`faceId`,`clusterId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFaceCluster value) {
        // Positions 1 and 2 follow the column order written in the INSERT text.
        stmt.bindLong(1, value.faceId);
        stmt.bindLong(2, value.clusterId);
      }
    };
    this.__updateAdapterOfDbFaceCluster = new EntityDeletionOrUpdateAdapter<DbFaceCluster>(__db) {
      @Override
      public String createQuery() {
        // The first two placeholders give the new values, and the last two locate the existing row
        // by its composite key.
        return "UPDATE OR IGNORE `DbFaceCluster` SET `faceId` = ?,`clusterId` = ? WHERE `faceId` = ? AND `clusterId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFaceCluster value) {
        // The same two fields are bound twice because the SET part and the WHERE part each need
        // them.
        stmt.bindLong(1, value.faceId);
        stmt.bindLong(2, value.clusterId);
        stmt.bindLong(3, value.faceId);
        stmt.bindLong(4, value.clusterId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DBFACECLUSTER";
        return _query;
      }
    };
  }

  @Override
  void insert(DbFaceCluster... relation) {
    // One transaction covers the whole batch, so a failure on any element undoes the elements
    // already inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbFaceCluster.insert(relation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void update(DbFaceCluster... relation) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update statement once for each element of the array.
      __updateAdapterOfDbFaceCluster.handleMultiple(relation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void upsert(DbFaceCluster... relation) {
    __db.beginTransaction();
    try {
      // super.upsert calls the abstract insert and update, which dispatch back to this class's
      // overrides. Their own transactions then nest inside this one, so both steps commit or roll
      // back together.
      super.upsert(relation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // acquire hands out a reusable compiled statement; the release in finally returns it even if
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  DbFaceCluster getClusterIdByFaceId(long faceId) {
    final String _sql = "SELECT * FROM DbFaceCluster WHERE faceId=?";
    // The 1 is the number of bind arguments the query holds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, faceId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before rows are read; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("faceId");
      final int _cursorIndexOfClusterId = _cursor.getColumnIndexOrThrow("clusterId");
      final DbFaceCluster _result;
      // Only the first matching row is read. With no match the result is null, which
      // FaceClusterRelationRepoImpl turns into -1.
      if(_cursor.moveToFirst()) {
        _result = new DbFaceCluster();
        _result.faceId = _cursor.getLong(_cursorIndexOfFaceId);
        _result.clusterId = _cursor.getInt(_cursorIndexOfClusterId);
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
  List<DbFaceCluster> getFaceIdsByClusterId(int clusterId) {
    final String _sql = "SELECT * FROM DbFaceCluster WHERE clusterId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // clusterId is an int but is bound through bindLong, which accepts any integer value.
    _statement.bindLong(_argIndex, clusterId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("faceId");
      final int _cursorIndexOfClusterId = _cursor.getColumnIndexOrThrow("clusterId");
      // The cursor count only presizes the list, so an empty result gives an empty list, not null.
      final List<DbFaceCluster> _result = new ArrayList<DbFaceCluster>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbFaceCluster _item;
        _item = new DbFaceCluster();
        _item.faceId = _cursor.getLong(_cursorIndexOfFaceId);
        _item.clusterId = _cursor.getInt(_cursorIndexOfClusterId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether mapping succeeded or threw: it frees the cursor and returns the query object
      // to its pool.
      _cursor.close();
      _statement.release();
    }
  }
}
