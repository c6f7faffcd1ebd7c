/*
 * Declares the operations on the dbtag table, which Room implements in TagDao_Impl. Inserts keep
 * any existing row on a conflict. The deletes by type and all rows return the number of rows
 * removed. Lookups run synchronously, except getAllOb, which emits again whenever the table
 * changes.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public abstract class TagDao {
   // 5 = OnConflictStrategy.IGNORE
   @Insert(
      onConflict = 5
   )
   abstract void insert(DbTag tag);

   @Insert(
      onConflict = 5
   )
   abstract void insert(List<DbTag> tags);

   @Query("DELETE FROM dbtag")
   abstract int deleteAll();

   @Query("DELETE FROM dbtag WHERE type= :type")
   abstract int deleteTags(int type);

   @Query("DELETE FROM dbtag WHERE tag_id= :tagId")
   public abstract void delete(long tagId);

   @Query("SELECT * FROM DBTAG")
   abstract List<DbTag> getAll();

   @Query("SELECT * FROM DBTAG")
   abstract Flowable<List<DbTag>> getAllOb();

   /**
    * Room expands :tagIds into one placeholder per array element.
    */
   @Query("SELECT * FROM DBTAG WHERE tag_id in (:tagIds)")
   abstract List<DbTag> getTags(long[] tagIds);

   /**
    * Returns null when no row has this id.
    */
   @Query("SELECT * FROM DBTAG WHERE tag_id=:tagId")
   abstract DbTag getTag(long tagId);

   @Query("SELECT * FROM DBTAG WHERE type=:type")
   abstract List<DbTag> getAll(int type);
}
