/*
 * Implements TagDao against the dbtag table, with columns tag_id, name and type. Inserts use one
 * IGNORE adapter, and the three deletes use shared prepared statements; each of these writes runs
 * in its own transaction that is committed only after the statement succeeds. The synchronous
 * reads acquire a pooled query, read the cursor into DbTag objects and release both cursor and
 * query in finally. getAllOb instead keeps its query for the life of the Flowable and re-runs it
 * whenever DBTAG is invalidated. Every read looks up column indices by name before reading rows.
 */
package cn.lorriren.repository.persistent;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TagDao_Impl extends TagDao {
   private final RoomDatabase __db;
   private final EntityInsertionAdapter __insertionAdapterOfDbTag;
   private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
   private final SharedSQLiteStatement __preparedStmtOfDeleteTags;
   private final SharedSQLiteStatement __preparedStmtOfDelete;

   public TagDao_Impl(RoomDatabase database) {
      this.__db = database;
      this.__insertionAdapterOfDbTag = new EntityInsertionAdapter<DbTag>(database) {
         public String createQuery() {
            // OR IGNORE keeps an existing row that clashes on a key and silently drops the new
            // one, so re-inserting a known tag leaves its name and type unchanged.
            return "INSERT OR IGNORE INTO `DbTag`(`tag_id`,`name`,`type`) VALUES (?,?,?)";
         }

         public void bind(SupportSQLiteStatement statement, DbTag tag) {
            statement.bindLong(1, tag.tag_id);
            if (tag.name == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, tag.name);
            }

            // type is an int field, widened to long because SQLite binds integers as long.
            statement.bindLong(3, (long)tag.type);
         }
      };
      this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
         public String createQuery() {
            String query = "DELETE FROM dbtag";
            return query;
         }
      };
      this.__preparedStmtOfDeleteTags = new SharedSQLiteStatement(database) {
         public String createQuery() {
            String query = "DELETE FROM dbtag WHERE type= ?";
            return query;
         }
      };
      this.__preparedStmtOfDelete = new SharedSQLiteStatement(database) {
         public String createQuery() {
            String query = "DELETE FROM dbtag WHERE tag_id= ?";
            return query;
         }
      };
   }

   void insert(DbTag tag) {
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfDbTag.insert(tag);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   /**
    * The whole list is inserted in one transaction, so a failure keeps none of it; rows skipped by
    * IGNORE do not count as failures.
    */
   void insert(List<DbTag> tags) {
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfDbTag.insert(tags);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   /**
    * Returns the count reported by executeUpdateDelete, for example 3 if the table held three
    * tags.
    */
   int deleteAll() {
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
      this.__db.beginTransaction();

      int deleted;
      try {
         deleted = statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         // Releasing after endTransaction, in finally, returns the statement to its pool even when
         // the delete throws.
         this.__preparedStmtOfDeleteAll.release(statement);
      }

      return deleted;
   }

   /**
    * Removes every tag of the given type and returns how many rows went; for example, type 1 with
    * two matching rows returns 2.
    */
   int deleteTags(int type) {
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteTags.acquire();
      this.__db.beginTransaction();

      int deleted;
      try {
         long typeValue = (long)type;
         statement.bindLong(1, typeValue);
         deleted = statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteTags.release(statement);
      }

      return deleted;
   }

   public void delete(long tagId) {
      SupportSQLiteStatement statement = this.__preparedStmtOfDelete.acquire();
      this.__db.beginTransaction();

      try {
         statement.bindLong(1, tagId);
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDelete.release(statement);
      }

   }

   /**
    * Unlike getAllOb, this runs on the calling thread and releases the query in finally, since the
    * query is used only once.
    */
   List<DbTag> getAll() {
      String sql = "SELECT * FROM DBTAG";
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
      Cursor cursor = this.__db.query(query);

      List result;
      try {
         int tagIdIndex = cursor.getColumnIndexOrThrow("tag_id");
         int nameIndex = cursor.getColumnIndexOrThrow("name");
         int typeIndex = cursor.getColumnIndexOrThrow("type");
         ArrayList list = new ArrayList(cursor.getCount());

         while(cursor.moveToNext()) {
            DbTag tag = new DbTag();
            tag.tag_id = cursor.getLong(tagIdIndex);
            tag.name = cursor.getString(nameIndex);
            tag.type = cursor.getInt(typeIndex);
            list.add(tag);
         }

         result = list;
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   Flowable<List<DbTag>> getAllOb() {
      // The query stays acquired for the life of the Flowable, because call() re-runs it after
      // each change to DBTAG.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM DBTAG", 0);
      return RxRoom.createFlowable(this.__db, new String[]{"DBTAG"}, new Callable<List<DbTag>>() {
         public List<DbTag> call() throws Exception {
            Cursor cursor = TagDao_Impl.this.__db.query(query);

            List result;
            try {
               int tagIdIndex = cursor.getColumnIndexOrThrow("tag_id");
               int nameIndex = cursor.getColumnIndexOrThrow("name");
               int typeIndex = cursor.getColumnIndexOrThrow("type");
               ArrayList list = new ArrayList(cursor.getCount());

               while(cursor.moveToNext()) {
                  DbTag tag = new DbTag();
                  tag.tag_id = cursor.getLong(tagIdIndex);
                  tag.name = cursor.getString(nameIndex);
                  tag.type = cursor.getInt(typeIndex);
                  list.add(tag);
               }

               result = list;
            } finally {
               cursor.close();
            }

            return result;
         }

         // Returns the query to Room's pool only once the Callable is garbage collected.
         protected void finalize() {
            query.release();
         }
      });
   }

   List<DbTag> getTags(long[] tagIds) {
      // The IN list is built at runtime with one placeholder per id; for ids {4, 9, 12}, the SQL
      // becomes `SELECT * FROM DBTAG WHERE tag_id in (?,?,?)` and the ids are bound at indexes 1,
      // 2 and 3.
      StringBuilder builder = StringUtil.newStringBuilder();
      builder.append("SELECT * FROM DBTAG WHERE tag_id in (");
      int count = tagIds.length;
      StringUtil.appendPlaceholders(builder, count);
      String sql = builder.append(")").toString();
      // The argument count equals the number of ids, since the query has no other parameters.
      int argCount = 0 + count;
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, argCount);
      int argIndex = 1;
      long[] ids = tagIds;
      int length = tagIds.length;

      for(int i = 0; i < length; ++i) {
         long tagId = ids[i];
         query.bindLong(argIndex, tagId);
         ++argIndex;
      }

      Cursor cursor = this.__db.query(query);

      List result;
      try {
         int tagIdIndex = cursor.getColumnIndexOrThrow("tag_id");
         int nameIndex = cursor.getColumnIndexOrThrow("name");
         int typeIndex = cursor.getColumnIndexOrThrow("type");
         ArrayList list = new ArrayList(cursor.getCount());

         while(cursor.moveToNext()) {
            DbTag tag = new DbTag();
            tag.tag_id = cursor.getLong(tagIdIndex);
            tag.name = cursor.getString(nameIndex);
            tag.type = cursor.getInt(typeIndex);
            list.add(tag);
         }

         result = list;
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   DbTag getTag(long tagId) {
      String sql = "SELECT * FROM DBTAG WHERE tag_id=?";
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
      query.bindLong(1, tagId);
      Cursor cursor = this.__db.query(query);

      DbTag result;
      try {
         int tagIdIndex = cursor.getColumnIndexOrThrow("tag_id");
         int nameIndex = cursor.getColumnIndexOrThrow("name");
         int typeIndex = cursor.getColumnIndexOrThrow("type");
         // Only the first row is read; with none the method returns null. The early return still
         // runs the finally block, so the cursor and query are released.
         if (cursor.moveToFirst()) {
            DbTag tag = new DbTag();
            tag.tag_id = cursor.getLong(tagIdIndex);
            tag.name = cursor.getString(nameIndex);
            tag.type = cursor.getInt(typeIndex);
            result = tag;
            return result;
         }

         result = null;
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   /**
    * Binds the type as a long and returns every tag of that type, or an empty list when none
    * match.
    */
   List<DbTag> getAll(int type) {
      String sql = "SELECT * FROM DBTAG WHERE type=?";
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
      long typeValue = (long)type;
      query.bindLong(1, typeValue);
      Cursor cursor = this.__db.query(query);

      List result;
      try {
         int tagIdIndex = cursor.getColumnIndexOrThrow("tag_id");
         int nameIndex = cursor.getColumnIndexOrThrow("name");
         int typeIndex = cursor.getColumnIndexOrThrow("type");
         ArrayList list = new ArrayList(cursor.getCount());

         while(cursor.moveToNext()) {
            DbTag tag = new DbTag();
            tag.tag_id = cursor.getLong(tagIdIndex);
            tag.name = cursor.getString(nameIndex);
            tag.type = cursor.getInt(typeIndex);
            list.add(tag);
         }

         result = list;
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }
}
