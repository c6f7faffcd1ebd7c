/*
 * Wraps one MomentTempDatabase instance and forwards each call to its MomentAsset or AssetPeople
 * DAO. The query methods wrap raw SQL strings in SimpleSQLiteQuery objects first. The db field is
 * set at construction and replaced by reopenDB, so every later call here goes to the newly
 * obtained database.
 */
package cn.lorriren.moment.domain.sqldb;

import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;

import cn.lorriren.moment.domain.entity.AssetPeople;
import cn.lorriren.moment.domain.entity.MomentAsset;
import cn.lorriren.moment.domain.entity.MomentMeta;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MomentAssetsRepository {
    private MomentTempDatabase db;

    @Inject
    public MomentAssetsRepository() {
        this.db = MomentTempDatabase.getDatabase();
    }

    public long insert(MomentAsset asset) {
        return db.momentAssetDao().insert(asset);
    }

    public List<MomentAsset> getAll() {
        return db.momentAssetDao().getAll();
    }

    public void execSql(String sql) {
        SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
        db.momentAssetDao().execSql(query);
    }

    public Cursor group(String sql) {
        SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql);
        return db.momentAssetDao().group(query);
    }

    public List<String> queryAssets(String sql, String[] bindArgs) {
        // A null bindArgs selects the constructor without arguments, so queryAssets(sql, null)
        // runs the SQL as written. Otherwise the array elements are bound to the '?' placeholders
        // in order.
        SimpleSQLiteQuery query = bindArgs == null ? new SimpleSQLiteQuery(sql) : new SimpleSQLiteQuery(sql, bindArgs);
        return db.momentAssetDao().queryAssets(query);
    }

    public MomentMeta momentMeta(String sql, String[] bindArgs) {
        SimpleSQLiteQuery query = bindArgs == null ? new SimpleSQLiteQuery(sql) : new SimpleSQLiteQuery(sql, bindArgs);
        return db.momentAssetDao().momentMeta(query);
    }

    public void insert(List<MomentAsset> assets) {
        db.momentAssetDao().insertAll(assets);
    }

    public void clear() {
        // Clears the asset table first and then the people table, each through its own DAO call,
        // so both tables end up empty.
        db.momentAssetDao().clearAssets();
        db.assetPeopleDao().clear();
    }

    public void reopenDB() {
        // The current database is destroyed before getDatabase() is asked for one. The result is
        // stored in db, so all later repository calls use the reopened instance.
        MomentTempDatabase.destroy();
        this.db = MomentTempDatabase.getDatabase();
    }

    public void insertAssetPeoples(List<AssetPeople> assetPeoples) {
        db.assetPeopleDao().insertAll(assetPeoples);
    }

    public List<AssetPeople> getAllAssetPeople() {
        return db.assetPeopleDao().getAll();
    }

    public void removeAsset(String assetId) {
        db.momentAssetDao().delete(assetId);
    }
}
