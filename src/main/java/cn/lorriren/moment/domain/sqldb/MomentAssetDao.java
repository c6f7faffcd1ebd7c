/*
 * Gives Room access to MomentAsset rows: typed inserts, a full read and deletes on the MomentAsset
 * table, plus raw-query methods. Each raw-query method's return type decides how Room maps the
 * result: entities, a Cursor, string ids or one MomentMeta.
 */
package cn.lorriren.moment.domain.sqldb;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import cn.lorriren.moment.domain.entity.MomentAsset;
import cn.lorriren.moment.domain.entity.MomentMeta;

import java.util.List;

@Dao
public abstract class MomentAssetDao {
    @Insert
    abstract long insert(MomentAsset momentAsset);

    @Query("SELECT * FROM MomentAsset")
    abstract List<MomentAsset> getAll();

    @Insert
    public abstract void insertAll(List<MomentAsset> asset);

    /**
     * Raw queries take a prebuilt SupportSQLiteQuery, so the SQL text and its bind arguments come
     * wholly from the caller.
     */
    @RawQuery
    public abstract List<MomentAsset> execSql(SupportSQLiteQuery query);

    @RawQuery
    public abstract Cursor group(SupportSQLiteQuery query);

    @RawQuery
    public abstract List<String> queryAssets(SupportSQLiteQuery query);

    /**
     * With a single-object return, Room maps the first row and returns null when the query yields
     * no rows.
     */
    @RawQuery
    public abstract MomentMeta momentMeta(SupportSQLiteQuery query);

    @Query("DELETE FROM MomentAsset WHERE assetId=:assetId")
    public abstract void delete(String assetId);

    @Query("DELETE FROM MomentAsset")
    abstract void clearAssets();
}
