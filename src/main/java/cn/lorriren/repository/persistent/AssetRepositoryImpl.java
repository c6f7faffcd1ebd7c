/*
 * Implements AssetRepository on top of AppDatabase. Domain Asset and Album objects are converted
 * with AssetMapper and AlbumMapper before each write and after each read. Asset rows go through
 * the asset DAO, file-path links through the file-asset DAO, and locations through the location
 * DAO, all reached from the database fetched in the constructor. getAllAssets is the only reactive
 * read; every other method returns its result directly.
 */
package cn.lorriren.repository.persistent;

import androidx.annotation.Nullable;

import cn.lorriren.domain.core.entity.Album;
import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.Location;
import cn.lorriren.domain.core.repository.AssetRepository;
import cn.lorriren.repository.persistent.mappers.AlbumMapper;
import cn.lorriren.repository.persistent.mappers.AssetMapper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class AssetRepositoryImpl implements AssetRepository {

    private AppDatabase db;

    @Inject
    public AssetRepositoryImpl(){
        db = AppDatabase.getDatabase();
    }

    @Override
    public void insert(Asset item) {
        db.assetDao().insertAll(AssetMapper.map(item));
    }

    @Override
    public void insert(List<Asset> items) {
        List<DbAsset> assets = new ArrayList<>();
        for (Asset asset : items) {
            assets.add(AssetMapper.map(asset));
        }

        DbAsset[] insertAssets = new DbAsset[assets.size()];
        // Because the array is sized exactly, toArray fills it and returns that same array.
        insertAssets = assets.toArray(insertAssets);
        db.assetDao().insertAll(insertAssets);
    }

    @Override
    public void update(Asset oldItem) {
        // Runs UPDATE OR ABORT keyed on uid, so an asset that is not yet stored changes nothing
        // and must be added with insert instead.
        db.assetDao().update(AssetMapper.map(oldItem));
    }

    @Override
    public void delete(Asset oldItem) {

    }

    @Override
    public Observable<List<Asset>> getAllAssets() {
        // Each emission of the Flowable, one per change to the DbAsset table, is mapped as a whole
        // list and passed on as an Observable.
        return db.assetDao().getAll().map(AssetMapper::map).toObservable();
    }

    @Override
    public List<Asset> getAssetByPage(int pageSize, int offset) {
        // pageSize becomes the SQL LIMIT and offset the OFFSET, with the newest assets first.
        List<DbAsset> pagedAssets = db.assetDao().getPage(pageSize, offset);
        return AssetMapper.map(pagedAssets);
    }

    @Override
    public Map<String, String> getLocalAssetMap() {
        List<DbFileAssetMap> allMap = db.fileAssetDao().getAll();
        Map<String, String> assetMap = new HashMap<>();
        for (DbFileAssetMap fileMap : allMap) {
            // The map is keyed by file path; if two rows share a path, the one read later
            // overwrites the earlier, so each path maps to exactly one asset uid.
            assetMap.put(fileMap.filePath, fileMap.assetUid);
        }
        return assetMap;
    }

    @Override
    public void insertMap(String entryId, String assetId) {
        db.fileAssetDao().insertAll(new DbFileAssetMap(entryId, assetId));
    }

    @Override
    public List<Album> getAlbums() {
        // Copied into a new ArrayList, so the caller gets a modifiable list whatever AlbumMapper
        // returns.
        return new ArrayList<>(AlbumMapper.map(db.albumDao().getAll()));
    }

    @Override
    public void insertAlbum(Album album) {
        db.albumDao().insertAll(AlbumMapper.map(album));
    }

    @Override
    public List<String> getFilePath(String assetId) {
        return db.fileAssetDao().getFilePath(assetId);
    }

    @Override
    public List<Long> getSimilarIds() {
        return db.assetDao().getSimilarIds();
    }

    @Override
    public List<String> getAssetIdsBySimilarId(long similarId) {
        return db.assetDao().getAssetsBySimilarId(similarId);
    }

    @Nullable
    @Override
    public Location getLocation(String locationId) {
        DbLocation dbLocation = db.locationDao().queryLocation(locationId);
        // Returns null when no location row matches the id.
        return dbLocation != null ? dbLocation.location : null;
    }

    @Override
    public List<Location> getAllLocations() {
        List<Location> locationList = new ArrayList<>();
        List<DbLocation> all = db.locationDao().getAll();
        for (DbLocation dbLocation : all)
            locationList.add(dbLocation.location);
        return locationList;
    }

    @Override
    public long insertLocation(Location insertLocation) {
        // A null location returns -1 without touching the database; otherwise the result comes
        // straight from the DAO's insert.
        if (insertLocation != null) {
            DbLocation dbLocation = DbLocation.fromLocation(insertLocation);
            return db.locationDao().insert(dbLocation);
        } else {
            return -1;
        }
    }
}
