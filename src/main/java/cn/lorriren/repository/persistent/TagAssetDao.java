/*
 * Declares Room operations for DbTagAsset rows, which pair a tag_id with an asset_id. It covers a
 * batch insert that replaces on conflict, deletes by tag, by row or all rows, and Flowable reads
 * of all rows, of the tag ids for an asset, and of the asset ids for a tag.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface TagAssetDao {
    /**
     * REPLACE overwrites a conflicting row with the new one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DbTagAsset... ids);

    @Query("DELETE FROM DbTagAsset WHERE tag_id=:tagId")
    void deleteTag(Long tagId);

    @Query("DELETE FROM DbTagAsset")
    void deleteAll();

    @Delete
    void delete(DbTagAsset tagAsset);

    @Query("SELECT tag_id FROM DBTAGASSET WHERE asset_id=:assetId")
    Flowable<List<Long>> getByAsset(String assetId);

    @Query("SELECT * FROM DBTAGASSET")
    Flowable<List<DbTagAsset>> getAll();

    @Query("SELECT asset_id FROM DBTAGASSET WHERE tag_id=:tagId")
    Flowable<List<String>> getByTag(long tagId);
}
