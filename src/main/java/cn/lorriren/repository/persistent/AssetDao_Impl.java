/*
 * Maps DbAsset objects to and from rows of the DbAsset SQLite table for the AssetDao interface.
 * The constructor builds three statement adapters over the given RoomDatabase: one for insert, one
 * for delete and one for update. insertAll, delete and update run these adapters inside a
 * transaction, so a batch commits together or not at all. getAll returns a Flowable that re-runs
 * its query whenever the table changes, while getPage, getSimilarIds and getAssetsBySimilarId run
 * one query synchronously. The same 21 column names appear in every statement and cursor read
 * here, so adding a DbAsset column means editing each of them in the same order.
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

public class AssetDao_Impl implements AssetDao {
  /**
   * Every adapter and query in this class runs against this database, and the write methods begin
   * and end their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds all 21 columns in the order of the INSERT column list and is reused by every insertAll
   * call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDbAsset;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDbAsset;

  /**
   * Binds the same 21 columns plus the uid again for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDbAsset;

  public AssetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbAsset = new EntityInsertionAdapter<DbAsset>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that breaks a uniqueness constraint makes SQLite delete the
        // conflicting row and insert this one instead of failing, so re-inserting an existing
        // asset overwrites it.
        return "INSERT OR REPLACE INTO `DbAsset`(`enableSync`,`delete`,`uid`,`type`,`mime`,`taken`,`orientation`,`width`,`height`,`res_uid`,`res_size`,`latitude`,`longitude`,`locationId`,`similarId`,`faceScore`,`qualityScore`,`sharpnessScore`,`totalScore`,`isPorn`,`hasBigBrother`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAsset value) {
        final int _tmp;
        _tmp = value.enableSync ? 1 : 0;
        stmt.bindLong(1, _tmp);
        final int _tmp_1;
        _tmp_1 = value.delete ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        if (value.uid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.uid);
        }
        stmt.bindLong(4, value.type);
        if (value.mime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mime);
        }
        stmt.bindLong(6, value.taken);
        stmt.bindLong(7, value.orientation);
        stmt.bindLong(8, value.width);
        stmt.bindLong(9, value.height);
        if (value.res_uid == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.res_uid);
        }
        stmt.bindLong(11, value.res_size);
        stmt.bindDouble(12, value.latitude);
        stmt.bindDouble(13, value.longitude);
        if (value.locationId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.locationId);
        }
        stmt.bindLong(15, value.similarId);
        stmt.bindDouble(16, value.faceScore);
        stmt.bindDouble(17, value.qualityScore);
        stmt.bindDouble(18, value.sharpnessScore);
        stmt.bindDouble(19, value.totalScore);
        final int _tmp_2;
        _tmp_2 = value.isPorn ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.hasBigBrother ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
      }
    };
    this.__deletionAdapterOfDbAsset = new EntityDeletionOrUpdateAdapter<DbAsset>(__db) {
      @Override
      public String createQuery() {
        // A null uid is bound as NULL, and `uid` = NULL is never true in SQL, so such an asset
        // deletes nothing.
        return "DELETE FROM `DbAsset` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAsset value) {
        if (value.uid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uid);
        }
      }
    };
    this.__updateAdapterOfDbAsset = new EntityDeletionOrUpdateAdapter<DbAsset>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation stops this statement and undoes its changes. The
        // exception then propagates out of update(), which skips setTransactionSuccessful, so the
        // transaction rolls back.
        return "UPDATE OR ABORT `DbAsset` SET `enableSync` = ?,`delete` = ?,`uid` = ?,`type` = ?,`mime` = ?,`taken` = ?,`orientation` = ?,`width` = ?,`height` = ?,`res_uid` = ?,`res_size` = ?,`latitude` = ?,`longitude` = ?,`locationId` = ?,`similarId` = ?,`faceScore` = ?,`qualityScore` = ?,`sharpnessScore` = ?,`totalScore` = ?,`isPorn` = ?,`hasBigBrother` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAsset value) {
        final int _tmp;
        _tmp = value.enableSync ? 1 : 0;
        stmt.bindLong(1, _tmp);
        final int _tmp_1;
        _tmp_1 = value.delete ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        if (value.uid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.uid);
        }
        stmt.bindLong(4, value.type);
        if (value.mime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mime);
        }
        stmt.bindLong(6, value.taken);
        stmt.bindLong(7, value.orientation);
        stmt.bindLong(8, value.width);
        stmt.bindLong(9, value.height);
        if (value.res_uid == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.res_uid);
        }
        stmt.bindLong(11, value.res_size);
        stmt.bindDouble(12, value.latitude);
        stmt.bindDouble(13, value.longitude);
        if (value.locationId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.locationId);
        }
        stmt.bindLong(15, value.similarId);
        stmt.bindDouble(16, value.faceScore);
        stmt.bindDouble(17, value.qualityScore);
        stmt.bindDouble(18, value.sharpnessScore);
        stmt.bindDouble(19, value.totalScore);
        final int _tmp_2;
        _tmp_2 = value.isPorn ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.hasBigBrother ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        // Placeholder 22 binds the uid again for the WHERE clause. Because uid is also written at
        // placeholder 3 with the same value, the row is found by its current uid and that uid
        // stays unchanged.
        if (value.uid == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.uid);
        }
      }
    };
  }

  @Override
  public void insertAll(DbAsset... asset) {
    // The work commits only if setTransactionSuccessful is reached before endTransaction in the
    // finally block. An exception on any element therefore rolls back the whole batch, and an
    // empty array inserts nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbAsset.insert(asset);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DbAsset asset) {
    __db.beginTransaction();
    try {
      // handle runs the DELETE once for this asset; the count of affected rows it returns is
      // discarded.
      __deletionAdapterOfDbAsset.handle(asset);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DbAsset asset) {
    __db.beginTransaction();
    try {
      // Uses the same transaction pattern as insertAll; an asset whose uid matches no row changes
      // nothing and raises no error.
      __updateAdapterOfDbAsset.handle(asset);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<DbAsset>> getAll() {
    final String _sql = "SELECT * FROM DbAsset";
    // This statement is acquired once and shared by every re-run of the callable below. It
    // therefore takes no bind arguments and is released only in finalize, never after a single
    // query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room watches the DbAsset table and calls this Callable again after each committed write to
    // it. Each call emits a fresh full list, and the first emission comes from the initial query.
    return RxRoom.createFlowable(__db, new String[]{"DbAsset"}, new Callable<List<DbAsset>>() {
      @Override
      public List<DbAsset> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are resolved by name once per query rather than once per row;
          // getColumnIndexOrThrow throws if the table lacks one of these columns.
          final int _cursorIndexOfEnableSync = _cursor.getColumnIndexOrThrow("enableSync");
          final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfMime = _cursor.getColumnIndexOrThrow("mime");
          final int _cursorIndexOfTaken = _cursor.getColumnIndexOrThrow("taken");
          final int _cursorIndexOfOrientation = _cursor.getColumnIndexOrThrow("orientation");
          final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
          final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
          final int _cursorIndexOfResUid = _cursor.getColumnIndexOrThrow("res_uid");
          final int _cursorIndexOfResSize = _cursor.getColumnIndexOrThrow("res_size");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
          final int _cursorIndexOfSimilarId = _cursor.getColumnIndexOrThrow("similarId");
          final int _cursorIndexOfFaceScore = _cursor.getColumnIndexOrThrow("faceScore");
          final int _cursorIndexOfQualityScore = _cursor.getColumnIndexOrThrow("qualityScore");
          final int _cursorIndexOfSharpnessScore = _cursor.getColumnIndexOrThrow("sharpnessScore");
          final int _cursorIndexOfTotalScore = _cursor.getColumnIndexOrThrow("totalScore");
          final int _cursorIndexOfIsPorn = _cursor.getColumnIndexOrThrow("isPorn");
          final int _cursorIndexOfHasBigBrother = _cursor.getColumnIndexOrThrow("hasBigBrother");
          // Presizing with getCount avoids regrowth of the list; an empty table yields an empty
          // list, never null.
          final List<DbAsset> _result = new ArrayList<DbAsset>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbAsset _item;
            _item = new DbAsset();
            final boolean _tmp;
            // Any nonzero stored value reads as true, so both 1 and 2 give true and only 0 gives
            // false.
            _tmp = _cursor.getInt(_cursorIndexOfEnableSync) != 0;
            _item.enableSync = _tmp;
            final boolean _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDelete) != 0;
            _item.delete = _tmp_1;
            _item.uid = _cursor.getString(_cursorIndexOfUid);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _item.mime = _cursor.getString(_cursorIndexOfMime);
            _item.taken = _cursor.getLong(_cursorIndexOfTaken);
            _item.orientation = _cursor.getInt(_cursorIndexOfOrientation);
            _item.width = _cursor.getInt(_cursorIndexOfWidth);
            _item.height = _cursor.getInt(_cursorIndexOfHeight);
            _item.res_uid = _cursor.getString(_cursorIndexOfResUid);
            _item.res_size = _cursor.getLong(_cursorIndexOfResSize);
            _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.locationId = _cursor.getString(_cursorIndexOfLocationId);
            _item.similarId = _cursor.getLong(_cursorIndexOfSimilarId);
            // Scores are read with getFloat, so any score stored with more precision than a float
            // is narrowed when it is read.
            _item.faceScore = _cursor.getFloat(_cursorIndexOfFaceScore);
            _item.qualityScore = _cursor.getFloat(_cursorIndexOfQualityScore);
            _item.sharpnessScore = _cursor.getFloat(_cursorIndexOfSharpnessScore);
            _item.totalScore = _cursor.getFloat(_cursorIndexOfTotalScore);
            final boolean _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPorn) != 0;
            _item.isPorn = _tmp_2;
            final boolean _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfHasBigBrother) != 0;
            _item.hasBigBrother = _tmp_3;
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared statement goes back to Room's pool only when this Callable is garbage
        // collected, because every re-query reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public List<DbAsset> getPage(int limit, int offset) {
    // Results are ordered newest first by taken; for example, limit 20 with offset 40 returns rows
    // 41 to 60 of that order.
    final String _sql = "SELECT * FROM DbAsset ORDER BY taken DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Arguments bind by 1-based position: limit goes to the first ? and offset to the second.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    // Runs synchronously on the caller's thread, unlike the observed query in getAll.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEnableSync = _cursor.getColumnIndexOrThrow("enableSync");
      final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMime = _cursor.getColumnIndexOrThrow("mime");
      final int _cursorIndexOfTaken = _cursor.getColumnIndexOrThrow("taken");
      final int _cursorIndexOfOrientation = _cursor.getColumnIndexOrThrow("orientation");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfResUid = _cursor.getColumnIndexOrThrow("res_uid");
      final int _cursorIndexOfResSize = _cursor.getColumnIndexOrThrow("res_size");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfLocationId = _cursor.getColumnIndexOrThrow("locationId");
      final int _cursorIndexOfSimilarId = _cursor.getColumnIndexOrThrow("similarId");
      final int _cursorIndexOfFaceScore = _cursor.getColumnIndexOrThrow("faceScore");
      final int _cursorIndexOfQualityScore = _cursor.getColumnIndexOrThrow("qualityScore");
      final int _cursorIndexOfSharpnessScore = _cursor.getColumnIndexOrThrow("sharpnessScore");
      final int _cursorIndexOfTotalScore = _cursor.getColumnIndexOrThrow("totalScore");
      final int _cursorIndexOfIsPorn = _cursor.getColumnIndexOrThrow("isPorn");
      final int _cursorIndexOfHasBigBrother = _cursor.getColumnIndexOrThrow("hasBigBrother");
      final List<DbAsset> _result = new ArrayList<DbAsset>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbAsset _item;
        _item = new DbAsset();
        final boolean _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableSync) != 0;
        _item.enableSync = _tmp;
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelete) != 0;
        _item.delete = _tmp_1;
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.mime = _cursor.getString(_cursorIndexOfMime);
        _item.taken = _cursor.getLong(_cursorIndexOfTaken);
        _item.orientation = _cursor.getInt(_cursorIndexOfOrientation);
        _item.width = _cursor.getInt(_cursorIndexOfWidth);
        _item.height = _cursor.getInt(_cursorIndexOfHeight);
        _item.res_uid = _cursor.getString(_cursorIndexOfResUid);
        _item.res_size = _cursor.getLong(_cursorIndexOfResSize);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.locationId = _cursor.getString(_cursorIndexOfLocationId);
        _item.similarId = _cursor.getLong(_cursorIndexOfSimilarId);
        _item.faceScore = _cursor.getFloat(_cursorIndexOfFaceScore);
        _item.qualityScore = _cursor.getFloat(_cursorIndexOfQualityScore);
        _item.sharpnessScore = _cursor.getFloat(_cursorIndexOfSharpnessScore);
        _item.totalScore = _cursor.getFloat(_cursorIndexOfTotalScore);
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPorn) != 0;
        _item.isPorn = _tmp_2;
        final boolean _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHasBigBrother) != 0;
        _item.hasBigBrother = _tmp_3;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes so the pooled statement can be reused; this query runs
      // only once, unlike the one in getAll.
      _statement.release();
    }
  }

  @Override
  public List<Long> getSimilarIds() {
    // GROUP BY collapses duplicates, so each similarId in use appears once. The values 0 and -1
    // are filtered out, and a NULL similarId fails both comparisons, so it is dropped as well. The
    // order of the result is not specified.
    final String _sql = "SELECT similarId FROM DbAsset WHERE similarId != 0 AND similarId != -1 GROUP BY similarId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // Reads column 0, the only selected column; a NULL cell becomes a null element rather than
        // a number.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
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
  public List<String> getAssetsBySimilarId(long id) {
    // Returns only the uids of one similarity group, newest first; an id with no assets gives an
    // empty list.
    final String _sql = "SELECT uid FROM DbAsset WHERE similarId=? ORDER BY taken DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a long, so values beyond int range are matched exactly.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // A NULL uid cell comes back from getString as a null element.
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
