/*
 * Implements MomentDao over a RoomDatabase. Inserts go through an adapter that binds eight columns
 * and stores the assets list as one string via DataConverter.saveList. The two deletes reuse
 * SharedSQLiteStatement objects, which are acquired, executed in a transaction and then released.
 * The read builds a Flowable with RxRoom that reruns its query callable whenever the DBMOMENT
 * table changes, rebuilding the whole list each time.
 */
package cn.lorriren.repository.persistent;

import android.database.Cursor;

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

@SuppressWarnings("unchecked")
public class MomentDao_Impl implements MomentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDbMoment;

  /**
   * A compiled statement reused across calls; each call acquires it and must release it in
   * finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MomentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbMoment = new EntityInsertionAdapter<DbMoment>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DbMoment`(`id`,`type`,`title`,`assets`,`priority`,`updateTime`,`lastedContentTime`,`createTime`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbMoment value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // type, priority and the three time fields are primitives, so they bind as longs with no
        // null case; an unset field is stored as 0.
        stmt.bindLong(2, value.type);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        final String _tmp;
        // The assets list is stored in one string column; a null result from saveList stores NULL.
        _tmp = DataConverter.saveList(value.assets);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.priority);
        stmt.bindLong(6, value.updateTime);
        stmt.bindLong(7, value.lastedContentTime);
        stmt.bindLong(8, value.createTime);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DBMOMENT WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DBMOMENT";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(DbMoment... moments) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbMoment.insert(moments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(String id) {
    // Acquired before the transaction and released after it ends, so the statement is returned
    // even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, and id=NULL matches no row, so nothing is deleted.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // With no WHERE clause, every row in DBMOMENT is removed within this one transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<List<DbMoment>> getAllOrderByPriority() {
    final String _sql = "SELECT * FROM DBMOMENT ORDER BY priority DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom watches the table named here; a write to DBMOMENT, such as insertAll or either
    // delete, makes the Flowable run the query again and emit a fresh list.
    return RxRoom.createFlowable(__db, new String[]{"DBMOMENT"}, new Callable<List<DbMoment>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DbMoment> call() throws Exception {
        // Each emission opens a new cursor and closes it in finally, while the statement stays
        // acquired.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfAssets = _cursor.getColumnIndexOrThrow("assets");
          final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfLastedContentTime = _cursor.getColumnIndexOrThrow("lastedContentTime");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          // Example: stored priorities 5, 1 and 3 come back as 5, 3, 1 because of the ORDER BY; an
          // empty table emits an empty list.
          final List<DbMoment> _result = new ArrayList<DbMoment>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbMoment _item;
            _item = new DbMoment();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.id = _tmpId;
            final int _tmpType;
            // type and priority are read with getInt, although they are bound with bindLong on
            // insert.
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.type = _tmpType;
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.title = _tmpTitle;
            final List<String> _tmpAssets;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAssets);
            _tmpAssets = DataConverter.restoreList(_tmp);
            _item.assets = _tmpAssets;
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            _item.priority = _tmpPriority;
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.updateTime = _tmpUpdateTime;
            final long _tmpLastedContentTime;
            _tmpLastedContentTime = _cursor.getLong(_cursorIndexOfLastedContentTime);
            _item.lastedContentTime = _tmpLastedContentTime;
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.createTime = _tmpCreateTime;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
