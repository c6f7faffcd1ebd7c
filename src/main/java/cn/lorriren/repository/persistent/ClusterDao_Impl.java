/*
 * Implements ClusterDao on a RoomDatabase. The constructor builds the insert, update and delete
 * statements once. Each write runs inside a transaction that commits only if
 * setTransactionSuccessful is reached, so an exception leaves the table unchanged. Each read takes
 * a pooled query and copies cursor rows into DbCluster objects. Cursors, queries and shared
 * statements are handed back in finally blocks, so they are returned even when a call throws.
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

public class ClusterDao_Impl extends ClusterDao {
  /**
   * The single database handle used by every adapter, statement and transaction in this object.
   */
  private final RoomDatabase __db;

  /**
   * A reusable INSERT OR REPLACE that binds id to the first placeholder and people_id to the
   * second, matching the column order in its SQL.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDbCluster;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDbCluster;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ClusterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbCluster = new EntityInsertionAdapter<DbCluster>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DbCluster`(`id`,`people_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCluster value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.people_id);
      }
    };
    // The update is keyed on id. id is bound twice, once as the new value and once in the WHERE
    // clause, so only the row with that id is rewritten. OR ABORT makes a constraint clash throw
    // rather than replace another row.
    this.__updateAdapterOfDbCluster = new EntityDeletionOrUpdateAdapter<DbCluster>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `DbCluster` SET `id` = ?,`people_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCluster value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.people_id);
        stmt.bindLong(3, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DBCLUSTER";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DBCLUSTER WHERE id=?";
        return _query;
      }
    };
  }

  /**
   * The whole list goes in one transaction, so either every row is stored or, if any insert
   * throws, none are.
   */
  @Override
  void insert(List<DbCluster> list) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbCluster.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  long insert(DbCluster person) {
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the new row. Under REPLACE, a clashing existing row is
      // removed first rather than causing a failure.
      long _result = __insertionAdapterOfDbCluster.insertAndReturnId(person);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(DbCluster person) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle reports how many rows the UPDATE changed, so the result is 0 when no row has this
      // id.
      _total +=__updateAdapterOfDbCluster.handle(person);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released only after it ends, so
    // it is not given to another caller while it is still in use.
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
  public void delete(int clusterId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, clusterId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  List<DbCluster> getAll() {
    final String _sql = "SELECT * FROM DbCluster";
    // The second argument is the number of placeholders in the SQL, which is zero here. release in
    // the finally block returns the query to Room's pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPeopleId = _cursor.getColumnIndexOrThrow("people_id");
      // The list is sized to the row count, so an empty table gives an empty list, not null.
      final List<DbCluster> _result = new ArrayList<DbCluster>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbCluster _item;
        _item = new DbCluster();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.people_id = _cursor.getLong(_cursorIndexOfPeopleId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  DbCluster getCluster(int id) {
    final String _sql = "SELECT * FROM DbCluster WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPeopleId = _cursor.getColumnIndexOrThrow("people_id");
      final DbCluster _result;
      // Only the first matching row is read. When nothing matches, the method returns null, which
      // ClusterRepositoryImpl checks for.
      if(_cursor.moveToFirst()) {
        _result = new DbCluster();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.people_id = _cursor.getLong(_cursorIndexOfPeopleId);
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
  List<Long> getFaceId(long people_id) {
    final String _sql = "SELECT faceId FROM DbCluster INNER JOIN DBFACECLUSTER ON id=clusterId WHERE people_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, people_id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // faceId is read from column 0, and SQL NULL becomes a null Long, so the list can contain
        // null entries.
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
  public Flowable<List<DbCluster>> getAllOb() {
    final String _sql = "SELECT * FROM DbCluster";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom runs the Callable when the Flowable is subscribed and again after each change to
    // DbCluster made through this database, emitting a new list each time.
    return RxRoom.createFlowable(__db, new String[]{"DbCluster"}, new Callable<List<DbCluster>>() {
      @Override
      public List<DbCluster> call() throws Exception {
        // Only the cursor is closed after each run. The query object is kept, because the Callable
        // can run many times.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPeopleId = _cursor.getColumnIndexOrThrow("people_id");
          final List<DbCluster> _result = new ArrayList<DbCluster>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbCluster _item;
            _item = new DbCluster();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.people_id = _cursor.getLong(_cursorIndexOfPeopleId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  int maxId() {
    final String _sql = "SELECT MAX(id) FROM DbCluster";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // The fallback of 0 applies only when no row comes back. ClusterRepositoryImpl calls count
      // first and uses this result only when the table has rows.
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

  @Override
  int count() {
    final String _sql = "SELECT COUNT(*) FROM DBCLUSTER";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns one row even for an empty table, giving 0 in that case.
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

  @Override
  public List<DbCluster> getClustersByPeople(long peopleId) {
    // Rows are copied to DbCluster as in getAll but limited to one person, so an unknown peopleId
    // gives an empty list.
    final String _sql = "SELECT * FROM DbCluster WHERE people_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peopleId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPeopleId = _cursor.getColumnIndexOrThrow("people_id");
      final List<DbCluster> _result = new ArrayList<DbCluster>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbCluster _item;
        _item = new DbCluster();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.people_id = _cursor.getLong(_cursorIndexOfPeopleId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
