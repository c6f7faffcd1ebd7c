/*
 * Room DAO contract for the DbFileAssetMap table, which links file paths to asset uids;
 * getFilePath returns every path linked to one asset id.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface FileAssetDao {
    /**
     * IGNORE: a row whose key already exists is skipped instead of failing the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertAll(DbFileAssetMap... map);

    @Delete
    void delete(DbFileAssetMap map);

    @Update
    void update(DbFileAssetMap map);

    @Query("SELECT * FROM DbFileAssetMap")
    List<DbFileAssetMap> getAll();

    @Query("SELECT filePath FROM DbFileAssetMap WHERE assetUid=:assetId")
    List<String> getFilePath(String assetId);
}
