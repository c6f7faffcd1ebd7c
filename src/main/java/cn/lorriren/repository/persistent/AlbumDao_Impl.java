/*
 * Implements AlbumDao against a RoomDatabase. The constructor builds three statement adapters
 * once, for insert, delete by uid and update by uid. Each write method runs its adapter inside a
 * transaction, and getAll maps cursor rows into DbAlbum objects.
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

public class AlbumDao_Impl implements AlbumDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so a duplicate uid throws; the rest of that insertAll call is then
   * rolled back.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDbAlbum;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDbAlbum;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDbAlbum;

  public AlbumDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbAlbum = new EntityInsertionAdapter<DbAlbum>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `DbAlbum`(`uid`,`name`,`count`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAlbum value) {
        // A null field is bound with bindNull rather than passed to bindString.
        if (value.uid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uid);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // count is a primitive int, so it is always bound and widened to long.
        stmt.bindLong(3, value.count);
      }
    };
    this.__deletionAdapterOfDbAlbum = new EntityDeletionOrUpdateAdapter<DbAlbum>(__db) {
      @Override
      public String createQuery() {
        // Only uid is bound, so rows are matched by key alone; a DbAlbum whose other fields are
        // stale still deletes its row.
        return "DELETE FROM `DbAlbum` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAlbum value) {
        if (value.uid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uid);
        }
      }
    };
    this.__updateAdapterOfDbAlbum = new EntityDeletionOrUpdateAdapter<DbAlbum>(__db) {
      @Override
      public String createQuery() {
        // uid appears twice: position 1 rewrites the key with the same value, and position 4
        // selects the row; if no row has that uid, nothing changes.
        return "UPDATE OR ABORT `DbAlbum` SET `uid` = ?,`name` = ?,`count` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAlbum value) {
        if (value.uid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uid);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.count);
        if (value.uid == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.uid);
        }
      }
    };
  }

  @Override
  public void insertAll(DbAlbum... item) {
    // setTransactionSuccessful is reached only if insert did not throw, and endTransaction in
    // finally then either commits or rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbAlbum.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DbAlbum item) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDbAlbum.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DbAlbum item) {
    __db.beginTransaction();
    try {
      __updateAdapterOfDbAlbum.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DbAlbum> getAll() {
    final String _sql = "SELECT * FROM DBALBUM";
    // The statement takes zero bind arguments and must be released back to Room's pool, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once before the loop; a missing column throws immediately
      // instead of returning wrong data.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      // The list is presized to the row count, so an empty table returns an empty list, not null.
      final List<DbAlbum> _result = new ArrayList<DbAlbum>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbAlbum _item;
        _item = new DbAlbum();
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item.uid = _tmpUid;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
        _item.count = _tmpCount;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
