/*
 * Implements PeopleDao against a RoomDatabase. Each write (insert, update, the deletes and the
 * face update) runs inside a transaction. That transaction is marked successful only after the
 * statement executes, and it is ended in a finally block. Each read binds its arguments to a
 * pooled RoomSQLiteQuery, looks up column indexes by name, and copies each cursor row into a
 * DbPeople. It then closes the cursor and releases the query. getAllOb wraps the same read in a
 * Flowable that runs again whenever the DBPEOPLE table changes.
 */
package cn.lorriren.repository.persistent;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PeopleDao_Impl extends PeopleDao {
  /**
   * The database that every statement and query in this class runs on.
   */
  private final RoomDatabase __db;

  /**
   * Inserts with INSERT OR IGNORE and binds the six DbPeople columns in the order listed in the
   * SQL.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDbPeople;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDbPeople;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePeopleFace;

  public PeopleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbPeople = new EntityInsertionAdapter<DbPeople>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `DbPeople`(`id`,`tag_id`,`name`,`face_id`,`count`,`type`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbPeople value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.tag_id);
        // name is the only nullable field bound here; a null name is bound as SQL NULL because
        // bindString does not accept null.
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        stmt.bindLong(4, value.face_id);
        stmt.bindLong(5, value.count);
        stmt.bindLong(6, value.type);
      }
    };
    // Matches a row by its id. id is bound twice: once as a new value in slot 1 and once as the
    // WHERE key in slot 7, so the key is rewritten with the same value.
    this.__updateAdapterOfDbPeople = new EntityDeletionOrUpdateAdapter<DbPeople>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement rather than skip the row or
        // replace it.
        return "UPDATE OR ABORT `DbPeople` SET `id` = ?,`tag_id` = ?,`name` = ?,`face_id` = ?,`count` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbPeople value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.tag_id);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        stmt.bindLong(4, value.face_id);
        stmt.bindLong(5, value.count);
        stmt.bindLong(6, value.type);
        stmt.bindLong(7, value.id);
      }
    };
    // These statements have no entity binding; each method acquires one before use and releases it
    // in finally so it can be reused.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DBPEOPLE";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DBPEOPLE WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePeopleFace = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE DBPEOPLE SET face_id=? WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  long insert(final DbPeople people) {
    // If insertAndReturnId throws, endTransaction runs without the success mark, so the insert is
    // not committed.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDbPeople.insertAndReturnId(people);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final DbPeople people) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 0 when no row has the given id.
      _total +=__updateAdapterOfDbPeople.handle(people);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of deleted rows, which is passed back to the caller.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, on success and on failure
      // alike.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(Long peopleId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // peopleId is a boxed Long, so a null id binds SQL NULL; id=NULL never matches in SQL, so
      // such a call deletes nothing.
      if (peopleId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindLong(1, peopleId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  int updatePeopleFace(long peopleId, long faceId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePeopleFace.acquire();
    __db.beginTransaction();
    try {
      // Placeholders are numbered in SQL order, so faceId fills slot 1 (SET) and peopleId fills
      // slot 2 (WHERE), the reverse of the parameter order.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, faceId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, peopleId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePeopleFace.release(_stmt);
    }
  }

  @Override
  Flowable<List<DbPeople>> getAllOb() {
    final String _sql = "SELECT * FROM DBPEOPLE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells Room which table to watch; each change to DBPEOPLE runs the
    // callable again and emits a fresh list.
    return RxRoom.createFlowable(__db, new String[]{"DBPEOPLE"}, new Callable<List<DbPeople>>() {
      @Override
      public List<DbPeople> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up once per query rather than once per row, and
          // getColumnIndexOrThrow fails if a column is missing.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTagId = _cursor.getColumnIndexOrThrow("tag_id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("face_id");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          // The list is sized to the cursor's row count; an empty table yields an empty list, not
          // null.
          final List<DbPeople> _result = new ArrayList<DbPeople>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbPeople _item;
            _item = new DbPeople();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.tag_id = _cursor.getLong(_cursorIndexOfTagId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.face_id = _cursor.getLong(_cursorIndexOfFaceId);
            _item.count = _cursor.getInt(_cursorIndexOfCount);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the callable is finalized, because the Flowable may
      // run the callable many times.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  List<DbPeople> getAll() {
    final String _sql = "SELECT * FROM DBPEOPLE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTagId = _cursor.getColumnIndexOrThrow("tag_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("face_id");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<DbPeople> _result = new ArrayList<DbPeople>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbPeople _item;
        _item = new DbPeople();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.tag_id = _cursor.getLong(_cursorIndexOfTagId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.face_id = _cursor.getLong(_cursorIndexOfFaceId);
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released after the cursor is closed, so the pooled query can be reused by
      // later reads.
      _statement.release();
    }
  }

  @Override
  DbPeople getPeople(long id) {
    final String _sql = "SELECT * FROM DBPEOPLE WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTagId = _cursor.getColumnIndexOrThrow("tag_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("face_id");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final DbPeople _result;
      // Only the first row is read, since the WHERE clause matches on id.
      if(_cursor.moveToFirst()) {
        _result = new DbPeople();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.tag_id = _cursor.getLong(_cursorIndexOfTagId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.face_id = _cursor.getLong(_cursorIndexOfFaceId);
        _result.count = _cursor.getInt(_cursorIndexOfCount);
        _result.type = _cursor.getInt(_cursorIndexOfType);
      } else {
        // Callers receive null when no person has this id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getPeopleAssets(long id) {
    final String _sql = "SELECT asset_id FROM DBCLUSTER,DbFaceCluster,DbFace WHERE DBCLUSTER.people_id=? AND DBCLUSTER.id=DbFaceCluster.clusterId AND DbFaceCluster.faceId=DbFace.faceId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // A person with no clusters, or an unknown id, gives an empty list.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // The query selects a single column, so index 0 is read without a name lookup.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbPeople> getPeopleByType(int type) {
    final String _sql = "SELECT * FROM DBPEOPLE WHERE type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int type is widened to long for binding; for example, type 2 binds as 2L.
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTagId = _cursor.getColumnIndexOrThrow("tag_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfFaceId = _cursor.getColumnIndexOrThrow("face_id");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<DbPeople> _result = new ArrayList<DbPeople>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbPeople _item;
        _item = new DbPeople();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.tag_id = _cursor.getLong(_cursorIndexOfTagId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.face_id = _cursor.getLong(_cursorIndexOfFaceId);
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
