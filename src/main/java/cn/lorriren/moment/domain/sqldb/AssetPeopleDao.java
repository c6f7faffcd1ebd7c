/*
 * Room access to the AssetPeople table: bulk insert that replaces rows sharing the same assetId
 * and peopleId, read every row, and delete every row.
 */
package cn.lorriren.moment.domain.sqldb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cn.lorriren.moment.domain.entity.AssetPeople;

import java.util.List;

@Dao
public abstract class AssetPeopleDao {
    /**
     * REPLACE means a second person row for the same asset and person id overwrites the first
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAll(List<AssetPeople> assetPeoples);

    @Query("SELECT * FROM AssetPeople")
    public abstract List<AssetPeople> getAll();

    @Query("DELETE FROM AssetPeople")
    public abstract void clear();
}
