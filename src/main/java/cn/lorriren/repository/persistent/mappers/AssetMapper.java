/*
 * Converts assets between the domain Asset and the stored DbAsset row. Writing flattens the
 * asset's Resource into res_uid and res_size and hands its sync state to the DbAsset constructor.
 * Reading rebuilds a Resource and a SyncItemState and passes every stored field to the Asset
 * constructor.
 */
package cn.lorriren.repository.persistent.mappers;

import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.Resource;
import cn.lorriren.domain.core.entity.SyncItemState;
import cn.lorriren.repository.persistent.DbAsset;

import java.util.ArrayList;
import java.util.List;

public class AssetMapper {

    public static DbAsset map(Asset asset) {
        // Sync state must go through the constructor, because no field assignment below sets it.
        DbAsset db_asset = new DbAsset(asset.getSyncState());
        // The stored uid comes from localId, not from the resource uid, which is kept separately
        // in res_uid.
        db_asset.uid = asset.localId;
        db_asset.type = asset.getType();
        db_asset.taken = asset.getCreationTime();
        db_asset.orientation = asset.getOrientation();

        db_asset.res_size = asset.getResource().size;
        db_asset.res_uid = asset.getResource().uid;

        db_asset.mime = asset.getMime();
        db_asset.width = asset.getWidth();
        db_asset.height = asset.getHeight();

        db_asset.latitude = asset.getLatitude();
        db_asset.longitude = asset.getLongitude();
        db_asset.locationId = asset.getLocationId();

        db_asset.similarId = asset.getSimilarId();
        db_asset.faceScore = asset.getFaceScore();
        db_asset.qualityScore = asset.getQualityScore();
        db_asset.sharpnessScore = asset.getSharpnessScore();
        db_asset.totalScore = asset.getTotalScore();
        db_asset.isPorn = asset.isPorn();
        db_asset.hasBigBrother = asset.isHasBigBrother();
        return db_asset;
    }

    public static List<Asset> map(List<DbAsset> db_assets) {
        List<Asset> assets = new ArrayList<>();
        for (DbAsset da : db_assets) {
            assets.add(map(da));
        }
        return assets;
    }

    /**
     * Argument order must match the Asset constructor exactly, because swapping two arguments of
     * the same type would still compile.
     */
    private static Asset map(DbAsset db_asset) {
        Resource resource = new Resource();
        resource.uid = db_asset.res_uid;
        resource.size = db_asset.res_size;

        // Only enableSync is read back; the rest of the new SyncItemState stays as freshly
        // constructed.
        SyncItemState syncItemState = new SyncItemState();
        syncItemState.enableSync = db_asset.enableSync;
        return new Asset(resource, db_asset.type, db_asset.taken, db_asset.orientation, db_asset.mime, db_asset.width, db_asset.height, db_asset.latitude, db_asset.longitude, db_asset.locationId, syncItemState, db_asset.similarId, db_asset.faceScore, db_asset.qualityScore, db_asset.sharpnessScore, db_asset.totalScore, db_asset.isPorn, db_asset.hasBigBrother);
    }
}
