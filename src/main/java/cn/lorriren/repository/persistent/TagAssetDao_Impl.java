/*
 * Stores and reads tag-to-asset link rows in the DbTagAsset table through Room. Writes either go
 * through entity adapters (insert, delete) or through shared prepared statements (deleteAll,
 * deleteTag), and each write runs inside its own transaction. The transaction is marked successful
 * only after the statement runs and is ended in finally, so an exception rolls the write back.
 * Reads return RxJava Flowables that run their query once on subscribe and again whenever Room
 * reports a change to the table. Each Flowable keeps one pooled query object, which is released
 * only when its Callable is finalized, because the same bound query is reused for every re-run.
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

public class TagAssetDao_Impl implements TagAssetDao {
   private final RoomDatabase __db;
   private final EntityInsertionAdapter __insertionAdapterOfDbTagAsset;
   private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDbTagAsset;
   private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
   private final SharedSQLiteStatement __preparedStmtOfDeleteTag;

   public TagAssetDao_Impl(RoomDatabase database) {
      this.__db = database;
      this.__insertionAdapterOfDbTagAsset = new EntityInsertionAdapter<DbTagAsset>(database) {
         public String createQuery() {
            // OR REPLACE means a row that clashes on a unique or primary key is deleted and the
            // new one inserted, so writing the same pair twice does not throw.
            return "INSERT OR REPLACE INTO `DbTagAsset`(`tag_id`,`asset_id`) VALUES (?,?)";
         }

         public void bind(SupportSQLiteStatement statement, DbTagAsset asset) {
            statement.bindLong(1, asset.tag_id);
            // Placeholder order follows the column list: tag_id is bound at 1 and asset_id at 2,
            // with a null asset_id bound as SQL NULL.
            if (asset.asset_id == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, asset.asset_id);
            }

         }
      };
      this.__deletionAdapterOfDbTagAsset = new EntityDeletionOrUpdateAdapter<DbTagAsset>(database) {
         public String createQuery() {
            // Both columns must match for a row to be removed; a null asset_id binds NULL, and in
            // SQL `= NULL` never matches, so such a call deletes nothing.
            return "DELETE FROM `DbTagAsset` WHERE `tag_id` = ? AND `asset_id` = ?";
         }

         public void bind(SupportSQLiteStatement statement, DbTagAsset asset) {
            statement.bindLong(1, asset.tag_id);
            if (asset.asset_id == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, asset.asset_id);
            }

         }
      };
      this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
         public String createQuery() {
            String query = "DELETE FROM DbTagAsset";
            return query;
         }
      };
      this.__preparedStmtOfDeleteTag = new SharedSQLiteStatement(database) {
         public String createQuery() {
            String query = "DELETE FROM DbTagAsset WHERE tag_id=?";
            return query;
         }
      };
   }

   /**
    * All rows go in under one transaction, so if any insert throws, none of the batch is kept.
    */
   public void insertAll(DbTagAsset... assets) {
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfDbTagAsset.insert(assets);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   /**
    * A row that does not exist is not an error; the delete simply affects zero rows.
    */
   public void delete(DbTagAsset asset) {
      this.__db.beginTransaction();

      try {
         this.__deletionAdapterOfDbTagAsset.handle(asset);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   public void deleteAll() {
      // The statement is taken from the shared pool before the transaction opens and is handed
      // back in finally, after endTransaction, so it can be reused even when the delete throws.
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
      this.__db.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteAll.release(statement);
      }

   }

   public void deleteTag(Long tagId) {
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteTag.acquire();
      this.__db.beginTransaction();

      try {
         // A null id binds NULL, and `tag_id=NULL` matches no row, so deleteTag(null) removes
         // nothing.
         if (tagId == null) {
            statement.bindNull(1);
         } else {
            statement.bindLong(1, tagId);
         }

         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteTag.release(statement);
      }

   }

   public Flowable<List<String>> getByTag(long tagId) {
      // The query is acquired and bound once, outside the Callable, so every re-run after a table
      // change uses the same tagId.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT asset_id FROM DBTAGASSET WHERE tag_id=?", 1);
      query.bindLong(1, tagId);
      // The table name registers this Flowable with Room's invalidation tracker. SQLite table
      // names are case-insensitive, so writes to DbTagAsset trigger a new emission.
      return RxRoom.createFlowable(this.__db, new String[]{"DBTAGASSET"}, new Callable<List<String>>() {
         public List<String> call() throws Exception {
            Cursor cursor = TagAssetDao_Impl.this.__db.query(query);

            List result;
            try {
               // Capacity is preset to the row count, so the list does not grow while the cursor
               // is read.
               ArrayList list = new ArrayList(cursor.getCount());

               while(cursor.moveToNext()) {
                  // Column 0 is asset_id, the only selected column; a NULL value becomes a null
                  // entry in the list.
                  list.add(cursor.getString(0));
               }

               result = list;
            } finally {
               cursor.close();
            }

            return result;
         }

         // Release is deferred until garbage collection because call() may run many times for the
         // life of the Flowable.
         protected void finalize() {
            query.release();
         }
      });
   }

   public Flowable<List<Long>> getByAsset(String assetId) {
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT tag_id FROM DBTAGASSET WHERE asset_id=?", 1);
      if (assetId == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, assetId);
      }

      return RxRoom.createFlowable(this.__db, new String[]{"DBTAGASSET"}, new Callable<List<Long>>() {
         public List<Long> call() throws Exception {
            Cursor cursor = TagAssetDao_Impl.this.__db.query(query);

            List result;
            try {
               ArrayList list = new ArrayList(cursor.getCount());

               while(cursor.moveToNext()) {
                  Long tagId;
                  // The NULL check is needed because getLong would turn a NULL tag_id into 0; here
                  // it becomes a null Long instead.
                  if (cursor.isNull(0)) {
                     tagId = null;
                  } else {
                     tagId = cursor.getLong(0);
                  }

                  list.add(tagId);
               }

               result = list;
            } finally {
               cursor.close();
            }

            return result;
         }

         protected void finalize() {
            query.release();
         }
      });
   }

   public Flowable<List<DbTagAsset>> getAll() {
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM DBTAGASSET", 0);
      return RxRoom.createFlowable(this.__db, new String[]{"DBTAGASSET"}, new Callable<List<DbTagAsset>>() {
         public List<DbTagAsset> call() throws Exception {
            Cursor cursor = TagAssetDao_Impl.this.__db.query(query);

            List result;
            try {
               // Columns are looked up by name once, before the loop; getColumnIndexOrThrow throws
               // IllegalArgumentException if the table lacks the column.
               int tagIdIndex = cursor.getColumnIndexOrThrow("tag_id");
               int assetIdIndex = cursor.getColumnIndexOrThrow("asset_id");
               ArrayList list = new ArrayList(cursor.getCount());

               while(cursor.moveToNext()) {
                  long tagId = cursor.getLong(tagIdIndex);
                  String assetId = cursor.getString(assetIdIndex);
                  DbTagAsset asset = new DbTagAsset(tagId, assetId);
                  list.add(asset);
               }

               result = list;
            } finally {
               cursor.close();
            }

            return result;
         }

         protected void finalize() {
            query.release();
         }
      });
   }
}
