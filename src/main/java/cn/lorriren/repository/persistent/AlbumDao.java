/*
 * Room DAO for the DbAlbum table; plain @Insert aborts on a key conflict, and getAll reads the
 * whole table synchronously.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface AlbumDao {
    @Insert
    void insertAll(DbAlbum... item);

    @Delete
    void delete(DbAlbum item);

    @Update
    void update(DbAlbum item);

    @Query("SELECT * FROM DBALBUM")
    List<DbAlbum> getAll();
}
