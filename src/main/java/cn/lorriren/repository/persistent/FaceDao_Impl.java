/*
 * Stores and loads face records in a SQLite table through Room, turning each row into a DbFace
 * with an optional Feature vector and an optional Region box. Two adapters built once in the
 * constructor handle writes: one inserts rows and skips any that would break a uniqueness
 * constraint, the other deletes by faceId. The read methods all map cursor columns to a DbFace in
 * the same way. A feature blob becomes a Feature through the shared DataConverter, and four null
 * box columns mean "no region". Writes run inside a transaction on the shared RoomDatabase, and
 * reads release their pooled query statement when they finish.
 */
package cn.lorriren.repository.persistent;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.lorriren.cv.domain.people.entity.Feature;
import cn.lorriren.cv.domain.people.entity.Region;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public class FaceDao_Impl extends FaceDao {
  // Database every query and transaction here runs against; the adapters are bound to the same
  // instance.
  private final RoomDatabase db;

  // Built once and reused for every insert; it compiles its INSERT statement and binds each DbFace
  // to it.
  private final EntityInsertionAdapter __insertionAdapterOfDbFace;

  // One converter is shared by the insert binding (floats to bytes) and every read path (bytes to
  // floats), so both directions stay in step.
  private final DataConverter __dataConverter = new DataConverter();

  // Reused for every delete; only the faceId of the passed entity matters.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDbFace;

  public FaceDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // Binds the fields of one DbFace to the eleven placeholders, in the same order as the column
    // list in the INSERT text.
    this.__insertionAdapterOfDbFace = new EntityInsertionAdapter<DbFace>(__db) {
      @Override
      public String createQuery() {
        // "OR IGNORE" makes a row that would break a uniqueness constraint be skipped silently
        // instead of failing the whole batch.
        return "INSERT OR IGNORE INTO `DbFace`(`faceId`,`asset_id`,`videoFrame`,`yaw`,`pitch`,`roll`,`data`,`left`,`right`,`top`,`bottom`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFace value) {
        // Placeholders are 1-based, so faceId goes to 1 and the region's bottom edge goes to 11.
        stmt.bindLong(1, value.faceId);
        if (value.assetId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.assetId);
        }
        stmt.bindLong(3, value.videoFrame);
        stmt.bindDouble(4, value.yaw);
        stmt.bindDouble(5, value.pitch);
        stmt.bindDouble(6, value.roll);
        // Column 7 gets NULL in two cases: the face has no feature, or the converter returns null
        // for its data. Reads then give back a null feature for that row.
        if (value.feature != null) {
          final byte[] _tmp;
          _tmp = __dataConverter.floatArrayToByteArray(value.feature.data);
          if (_tmp == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindBlob(7, _tmp);
          }
        } else {
          stmt.bindNull(7);
        }
        // A missing region is written as four NULLs. The read side treats a row as having no
        // region only when all four box columns are NULL, so this keeps a round trip faithful.
        if (value.region != null) {
          stmt.bindDouble(8, value.region.left);
          stmt.bindDouble(9, value.region.right);
          stmt.bindDouble(10, value.region.top);
          stmt.bindDouble(11, value.region.bottom);
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
      }
    };
    // Deletes by primary key alone; the DbFace passed in needs only a correct faceId.
    this.__deletionAdapterOfDbFace = new EntityDeletionOrUpdateAdapter<DbFace>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DbFace` WHERE `faceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFace value) {
        stmt.bindLong(1, value.faceId);
      }
    };
  }

  // Inserts every given face inside one transaction, so the rows are committed together. If the
  // adapter throws, setTransactionSuccessful is skipped and endTransaction rolls back every row
  // from this call.
  @Override
  void insertAll(final DbFace... faces) {
    db.beginTransaction();
    try {
      __insertionAdapterOfDbFace.insert(faces);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Same transactional batch insert as insertAll, taking a List instead of varargs; an empty list
  // commits an empty transaction.
  @Override
  void insert(final List<DbFace> faces) {
    db.beginTransaction();
    try {
      __insertionAdapterOfDbFace.insert(faces);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Runs the DELETE inside a transaction. A face whose id has no row changes nothing and throws
  // nothing here.
  @Override
  void delete(final DbFace face) {
    db.beginTransaction();
    try {
      __deletionAdapterOfDbFace.handle(face);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Reads every face row at once on the calling thread, in whatever order SQLite returns them,
  // since the query has no ORDER BY.
  @Override
  List<DbFace> getAll() {
    final String _sql = "SELECT * FROM DbFace";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, so the mapping does not
      // depend on column order. A missing column throws before any row is read.
      final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("faceId");
      final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("asset_id");
      final int _cursorIndexOfVideoFrame = _cursor.getColumnIndexOrThrow("videoFrame");
      final int _cursorIndexOfYaw = _cursor.getColumnIndexOrThrow("yaw");
      final int _cursorIndexOfPitch = _cursor.getColumnIndexOrThrow("pitch");
      final int _cursorIndexOfRoll = _cursor.getColumnIndexOrThrow("roll");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("left");
      final int _cursorIndexOfRight = _cursor.getColumnIndexOrThrow("right");
      final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
      final int _cursorIndexOfBottom = _cursor.getColumnIndexOrThrow("bottom");
      // Presized to the row count so the list does not regrow while rows are added.
      final List<DbFace> _result = new ArrayList<DbFace>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbFace _item;
        final Feature _tmpFeature;
        // A NULL blob gives a null feature, not an empty one. A non-null blob is handed to the
        // converter, and whatever float array it returns becomes Feature.data.
        if (! _cursor.isNull(_cursorIndexOfData)) {
          _tmpFeature = new Feature();
          final byte[] _tmp;
          _tmp = _cursor.getBlob(_cursorIndexOfData);
          _tmpFeature.data = __dataConverter.byteArrayToFloatArray(_tmp);
        } else  {
          _tmpFeature = null;
        }
        final Region _tmpRegion;
        // Region is null only when all four edges are NULL. For example, a row with left NULL but
        // right, top and bottom set still gets a Region object. Its left value then comes from
        // getFloat on a NULL column.
        if (_cursor.isNull(_cursorIndexOfLeft) && _cursor.isNull(_cursorIndexOfRight) && _cursor.isNull(_cursorIndexOfTop) && _cursor.isNull(_cursorIndexOfBottom)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = new Region();
          _tmpRegion.left = _cursor.getFloat(_cursorIndexOfLeft);
          _tmpRegion.right = _cursor.getFloat(_cursorIndexOfRight);
          _tmpRegion.top = _cursor.getFloat(_cursorIndexOfTop);
          _tmpRegion.bottom = _cursor.getFloat(_cursorIndexOfBottom);
        }
        // The entity is built after feature and region are ready, so every field is set from the
        // current cursor row before the item joins the list.
        _item = new DbFace();
        _item.faceId = _cursor.getLong(_cursorIndexOfFaceId);
        _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.videoFrame = _cursor.getLong(_cursorIndexOfVideoFrame);
        _item.yaw = _cursor.getFloat(_cursorIndexOfYaw);
        _item.pitch = _cursor.getFloat(_cursorIndexOfPitch);
        _item.roll = _cursor.getFloat(_cursorIndexOfRoll);
        _item.feature = _tmpFeature;
        _item.region = _tmpRegion;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the statement is released back to Room's pool. Both run even
      // when mapping throws partway through.
      _statement.release();
    }
  }

  // Same mapping as getAll, but wrapped in a Flowable that emits a fresh list when a subscriber
  // starts and again after each change to the DbFace table.
  @Override
  Flowable<List<DbFace>> getAllOb() {
    final String _sql = "SELECT * FROM DbFace";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array tells Room which invalidations should rerun the callable. Changes to other
    // tables never trigger a new emission.
    return RxRoom.createFlowable(db, new String[]{"DbFace"}, new Callable<List<DbFace>>() {
      @Override
      public List<DbFace> call() throws Exception {
        // The same pre-bound statement is run again on every emission. For that reason it is not
        // released in the finally block, unlike in the one-shot queries.
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("faceId");
          final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("asset_id");
          final int _cursorIndexOfVideoFrame = _cursor.getColumnIndexOrThrow("videoFrame");
          final int _cursorIndexOfYaw = _cursor.getColumnIndexOrThrow("yaw");
          final int _cursorIndexOfPitch = _cursor.getColumnIndexOrThrow("pitch");
          final int _cursorIndexOfRoll = _cursor.getColumnIndexOrThrow("roll");
          final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
          final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("left");
          final int _cursorIndexOfRight = _cursor.getColumnIndexOrThrow("right");
          final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
          final int _cursorIndexOfBottom = _cursor.getColumnIndexOrThrow("bottom");
          final List<DbFace> _result = new ArrayList<DbFace>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbFace _item;
            final Feature _tmpFeature;
            if (! _cursor.isNull(_cursorIndexOfData)) {
              _tmpFeature = new Feature();
              final byte[] _tmp;
              _tmp = _cursor.getBlob(_cursorIndexOfData);
              _tmpFeature.data = __dataConverter.byteArrayToFloatArray(_tmp);
            } else  {
              _tmpFeature = null;
            }
            final Region _tmpRegion;
            if (_cursor.isNull(_cursorIndexOfLeft) && _cursor.isNull(_cursorIndexOfRight) && _cursor.isNull(_cursorIndexOfTop) && _cursor.isNull(_cursorIndexOfBottom)) {
              _tmpRegion = null;
            } else {
              _tmpRegion = new Region();
              _tmpRegion.left = _cursor.getFloat(_cursorIndexOfLeft);
              _tmpRegion.right = _cursor.getFloat(_cursorIndexOfRight);
              _tmpRegion.top = _cursor.getFloat(_cursorIndexOfTop);
              _tmpRegion.bottom = _cursor.getFloat(_cursorIndexOfBottom);
            }
            _item = new DbFace();
            _item.faceId = _cursor.getLong(_cursorIndexOfFaceId);
            _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
            _item.videoFrame = _cursor.getLong(_cursorIndexOfVideoFrame);
            _item.yaw = _cursor.getFloat(_cursorIndexOfYaw);
            _item.pitch = _cursor.getFloat(_cursorIndexOfPitch);
            _item.roll = _cursor.getFloat(_cursorIndexOfRoll);
            _item.feature = _tmpFeature;
            _item.region = _tmpRegion;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared statement is returned to the pool only when this callable object is finalized
      // by the garbage collector, not after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns up to limit faces, newest asset first. The LEFT JOIN keeps faces whose asset_id
  // matches no DBASSET.uid. Their taken value is NULL, and SQLite sorts NULL lowest, so under DESC
  // they come last.
  @Override
  List<DbFace> get(final int limit) {
    // SELECT * also brings back the DBASSET columns, but only the eleven face columns are read by
    // name below; the rest are ignored.
    final String _sql = "SELECT * FROM DbFace LEFT JOIN DBASSET ON DbFace.asset_id=DBASSET.uid ORDER BY DBASSET.taken DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A limit of 0 yields an empty list. In SQLite a negative LIMIT means no limit, so every
    // joined row is returned.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("faceId");
      final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("asset_id");
      final int _cursorIndexOfVideoFrame = _cursor.getColumnIndexOrThrow("videoFrame");
      final int _cursorIndexOfYaw = _cursor.getColumnIndexOrThrow("yaw");
      final int _cursorIndexOfPitch = _cursor.getColumnIndexOrThrow("pitch");
      final int _cursorIndexOfRoll = _cursor.getColumnIndexOrThrow("roll");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("left");
      final int _cursorIndexOfRight = _cursor.getColumnIndexOrThrow("right");
      final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
      final int _cursorIndexOfBottom = _cursor.getColumnIndexOrThrow("bottom");
      final List<DbFace> _result = new ArrayList<DbFace>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbFace _item;
        final Feature _tmpFeature;
        if (! _cursor.isNull(_cursorIndexOfData)) {
          _tmpFeature = new Feature();
          final byte[] _tmp;
          _tmp = _cursor.getBlob(_cursorIndexOfData);
          _tmpFeature.data = __dataConverter.byteArrayToFloatArray(_tmp);
        } else  {
          _tmpFeature = null;
        }
        final Region _tmpRegion;
        if (_cursor.isNull(_cursorIndexOfLeft) && _cursor.isNull(_cursorIndexOfRight) && _cursor.isNull(_cursorIndexOfTop) && _cursor.isNull(_cursorIndexOfBottom)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = new Region();
          _tmpRegion.left = _cursor.getFloat(_cursorIndexOfLeft);
          _tmpRegion.right = _cursor.getFloat(_cursorIndexOfRight);
          _tmpRegion.top = _cursor.getFloat(_cursorIndexOfTop);
          _tmpRegion.bottom = _cursor.getFloat(_cursorIndexOfBottom);
        }
        _item = new DbFace();
        _item.faceId = _cursor.getLong(_cursorIndexOfFaceId);
        _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.videoFrame = _cursor.getLong(_cursorIndexOfVideoFrame);
        _item.yaw = _cursor.getFloat(_cursorIndexOfYaw);
        _item.pitch = _cursor.getFloat(_cursorIndexOfPitch);
        _item.roll = _cursor.getFloat(_cursorIndexOfRoll);
        _item.feature = _tmpFeature;
        _item.region = _tmpRegion;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one face by id and returns null when no row matches. If more than one row matched,
  // only the first would be mapped.
  @Override
  DbFace getFace(final long faceId) {
    final String _sql = "SELECT * FROM DbFace WHERE faceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, faceId);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("faceId");
      final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("asset_id");
      final int _cursorIndexOfVideoFrame = _cursor.getColumnIndexOrThrow("videoFrame");
      final int _cursorIndexOfYaw = _cursor.getColumnIndexOrThrow("yaw");
      final int _cursorIndexOfPitch = _cursor.getColumnIndexOrThrow("pitch");
      final int _cursorIndexOfRoll = _cursor.getColumnIndexOrThrow("roll");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("left");
      final int _cursorIndexOfRight = _cursor.getColumnIndexOrThrow("right");
      final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
      final int _cursorIndexOfBottom = _cursor.getColumnIndexOrThrow("bottom");
      final DbFace _result;
      // moveToFirst returning false is the empty-result case, which becomes a null return rather
      // than an exception.
      if(_cursor.moveToFirst()) {
        final Feature _tmpFeature;
        if (! _cursor.isNull(_cursorIndexOfData)) {
          _tmpFeature = new Feature();
          final byte[] _tmp;
          _tmp = _cursor.getBlob(_cursorIndexOfData);
          _tmpFeature.data = __dataConverter.byteArrayToFloatArray(_tmp);
        } else  {
          _tmpFeature = null;
        }
        final Region _tmpRegion;
        if (_cursor.isNull(_cursorIndexOfLeft) && _cursor.isNull(_cursorIndexOfRight) && _cursor.isNull(_cursorIndexOfTop) && _cursor.isNull(_cursorIndexOfBottom)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = new Region();
          _tmpRegion.left = _cursor.getFloat(_cursorIndexOfLeft);
          _tmpRegion.right = _cursor.getFloat(_cursorIndexOfRight);
          _tmpRegion.top = _cursor.getFloat(_cursorIndexOfTop);
          _tmpRegion.bottom = _cursor.getFloat(_cursorIndexOfBottom);
        }
        _result = new DbFace();
        _result.faceId = _cursor.getLong(_cursorIndexOfFaceId);
        _result.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _result.videoFrame = _cursor.getLong(_cursorIndexOfVideoFrame);
        _result.yaw = _cursor.getFloat(_cursorIndexOfYaw);
        _result.pitch = _cursor.getFloat(_cursorIndexOfPitch);
        _result.roll = _cursor.getFloat(_cursorIndexOfRoll);
        _result.feature = _tmpFeature;
        _result.region = _tmpRegion;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fetches the faces whose ids are in the given array. The SQL text is built per call because the
  // number of placeholders depends on the array length. Results follow SQLite's row order, not the
  // order of faceIds.
  @Override
  List<DbFace> getFaces(final long[] faceIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM DBFACE WHERE faceId in (");
    final int _inputSize = faceIds.length;
    // Adds one comma-separated placeholder per id. For three ids the query ends "in (?,?,?)" and
    // _argCount becomes 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The "0 +" is the count of fixed arguments before the list; there are none, so the argument
    // count equals the array length.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds ids in array order to placeholders 1 through n. A repeated id just matches the same
    // row again in the IN test, so that row is not returned twice.
    for (long _item : faceIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("faceId");
      final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("asset_id");
      final int _cursorIndexOfVideoFrame = _cursor.getColumnIndexOrThrow("videoFrame");
      final int _cursorIndexOfYaw = _cursor.getColumnIndexOrThrow("yaw");
      final int _cursorIndexOfPitch = _cursor.getColumnIndexOrThrow("pitch");
      final int _cursorIndexOfRoll = _cursor.getColumnIndexOrThrow("roll");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("left");
      final int _cursorIndexOfRight = _cursor.getColumnIndexOrThrow("right");
      final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
      final int _cursorIndexOfBottom = _cursor.getColumnIndexOrThrow("bottom");
      // Mapping is the same as in getAll; _item_1 is named so it does not clash with the loop
      // variable _item used for binding above.
      final List<DbFace> _result = new ArrayList<DbFace>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbFace _item_1;
        final Feature _tmpFeature;
        if (! _cursor.isNull(_cursorIndexOfData)) {
          _tmpFeature = new Feature();
          final byte[] _tmp;
          _tmp = _cursor.getBlob(_cursorIndexOfData);
          _tmpFeature.data = __dataConverter.byteArrayToFloatArray(_tmp);
        } else  {
          _tmpFeature = null;
        }
        final Region _tmpRegion;
        if (_cursor.isNull(_cursorIndexOfLeft) && _cursor.isNull(_cursorIndexOfRight) && _cursor.isNull(_cursorIndexOfTop) && _cursor.isNull(_cursorIndexOfBottom)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = new Region();
          _tmpRegion.left = _cursor.getFloat(_cursorIndexOfLeft);
          _tmpRegion.right = _cursor.getFloat(_cursorIndexOfRight);
          _tmpRegion.top = _cursor.getFloat(_cursorIndexOfTop);
          _tmpRegion.bottom = _cursor.getFloat(_cursorIndexOfBottom);
        }
        _item_1 = new DbFace();
        _item_1.faceId = _cursor.getLong(_cursorIndexOfFaceId);
        _item_1.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _item_1.videoFrame = _cursor.getLong(_cursorIndexOfVideoFrame);
        _item_1.yaw = _cursor.getFloat(_cursorIndexOfYaw);
        _item_1.pitch = _cursor.getFloat(_cursorIndexOfPitch);
        _item_1.roll = _cursor.getFloat(_cursorIndexOfRoll);
        _item_1.feature = _tmpFeature;
        _item_1.region = _tmpRegion;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns at most the ten newest faces linked to one person. The link runs from person to
  // cluster, from cluster to face through DBFACECLUSTER, and from face to asset.
  @Override
  public List<DbFace> queryOrderedFaceByPeopleId(final long people_id) {
    // The chain of equality joins drops any face that has no cluster link or no asset row. Rows
    // whose asset has a nonzero delete flag are excluded before ordering by taken.
    final String _sql = "SELECT DBFACE.* FROM DBCLUSTER,DBFACECLUSTER,DBFACE,DBASSET WHERE DBCLUSTER.people_id=? AND DBCLUSTER.id=DBFACECLUSTER.clusterId AND DBFACECLUSTER.faceId=DBFACE.faceId AND DBFACE.asset_id=DBASSET.uid AND DBASSET.'delete'=0 ORDER BY DBASSET.taken DESC LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, people_id);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("faceId");
      final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("asset_id");
      final int _cursorIndexOfVideoFrame = _cursor.getColumnIndexOrThrow("videoFrame");
      final int _cursorIndexOfYaw = _cursor.getColumnIndexOrThrow("yaw");
      final int _cursorIndexOfPitch = _cursor.getColumnIndexOrThrow("pitch");
      final int _cursorIndexOfRoll = _cursor.getColumnIndexOrThrow("roll");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("left");
      final int _cursorIndexOfRight = _cursor.getColumnIndexOrThrow("right");
      final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
      final int _cursorIndexOfBottom = _cursor.getColumnIndexOrThrow("bottom");
      final List<DbFace> _result = new ArrayList<DbFace>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbFace _item;
        final Feature _tmpFeature;
        if (! _cursor.isNull(_cursorIndexOfData)) {
          _tmpFeature = new Feature();
          final byte[] _tmp;
          _tmp = _cursor.getBlob(_cursorIndexOfData);
          _tmpFeature.data = __dataConverter.byteArrayToFloatArray(_tmp);
        } else  {
          _tmpFeature = null;
        }
        final Region _tmpRegion;
        if (_cursor.isNull(_cursorIndexOfLeft) && _cursor.isNull(_cursorIndexOfRight) && _cursor.isNull(_cursorIndexOfTop) && _cursor.isNull(_cursorIndexOfBottom)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = new Region();
          _tmpRegion.left = _cursor.getFloat(_cursorIndexOfLeft);
          _tmpRegion.right = _cursor.getFloat(_cursorIndexOfRight);
          _tmpRegion.top = _cursor.getFloat(_cursorIndexOfTop);
          _tmpRegion.bottom = _cursor.getFloat(_cursorIndexOfBottom);
        }
        _item = new DbFace();
        _item.faceId = _cursor.getLong(_cursorIndexOfFaceId);
        _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.videoFrame = _cursor.getLong(_cursorIndexOfVideoFrame);
        _item.yaw = _cursor.getFloat(_cursorIndexOfYaw);
        _item.pitch = _cursor.getFloat(_cursorIndexOfPitch);
        _item.roll = _cursor.getFloat(_cursorIndexOfRoll);
        _item.feature = _tmpFeature;
        _item.region = _tmpRegion;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts all face rows in the table.
  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM DBFACE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns a single row even for an empty table, so the usual result is that row's
      // value; 0 is the fallback when no row comes back.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
