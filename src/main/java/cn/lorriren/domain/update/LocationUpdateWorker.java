/*
 * Watches the asset list and hands each emission to the base worker. processData picks the assets
 * that have a non-zero position and an empty location id. It sends their positions in one batch to
 * the remote repository, then stores the returned places and edits each matched asset. setDone is
 * called on every path: directly when nothing needs a lookup, and through doFinally once the
 * request succeeds or fails.
 */
package cn.lorriren.domain.update;

import android.text.TextUtils;
import android.util.Pair;

import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEditReq;
import cn.lorriren.domain.core.entity.LatLong;
import cn.lorriren.domain.core.entity.Location;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.domain.core.repository.AssetRepository;
import cn.lorriren.domain.core.repository.RemoteRepository;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Resolves the GPS position of assets that have one but no location yet through the location API,
 * stores the places and sets each asset's locationId.
 */
@Singleton
public class LocationUpdateWorker extends DataUpdateWorker<List<Asset>> {
    private final AssetStore assetStore;
    private final AssetRepository assetRepository;
    private final RemoteRepository remoteRepository;

    @Inject
    public LocationUpdateWorker(AssetStore assetStore, AssetRepository assetRepository, RemoteRepository remoteRepository) {
        this.assetStore = assetStore;
        this.assetRepository = assetRepository;
        this.remoteRepository = remoteRepository;
        // TAG is a field of the base worker, set here so its log lines name this worker.
        TAG = "EP_LocationUpdateWorker";
    }

    @Override
    protected void onSubscribe() {
        // Every asset list emitted is handed to setDataToBeProcess on the worker's scheduler, and
        // the subscription is kept in worker.
        worker = assetStore.getAssets()
                .observeOn(scheduler)
                .subscribe(this::setDataToBeProcess, e -> LogUtils.e(TAG, "assets:" + e));
    }

    @Override
    protected boolean isEmptyData(List<Asset> assets) {
        return assets == null || assets.isEmpty();
    }

    @Override
    protected void processData(List<Asset> assets) {
        Map<String, LatLong> latLongs = new HashMap<>();
        Map<String, Asset> byId = new HashMap<>();
        for (Asset asset : assets) {
            // A position of exactly 0,0 counts as having no GPS. One non-zero coordinate is
            // enough, so (0, 116.4) qualifies.
            boolean hasGps = asset.getLatitude() != 0 || asset.getLongitude() != 0;
            if (hasGps && TextUtils.isEmpty(asset.getLocationId())) {
                // Both maps are keyed by local id, and the first map of the response is matched
                // against that same key.
                latLongs.put(asset.getLocalId(), new LatLong(asset.getLatitude(), asset.getLongitude()));
                byId.put(asset.getLocalId(), asset);
            }
        }
        // With nothing to look up, the run ends at once and no request is made.
        if (latLongs.isEmpty()) {
            setDone();
            return;
        }
        // The request runs on the worker's scheduler. If it fails, the error is logged and no
        // asset is edited.
        Observable.fromCallable(() -> remoteRepository.requestLocations(latLongs))
                .subscribeOn(scheduler)
                .doFinally(this::setDone)
                .subscribe(result -> saveLocations(result, byId),
                        e -> LogUtils.e(TAG, "requestLocations:" + e));
    }

    private void saveLocations(Pair<Map<String, String>, Map<String, Location>> result, Map<String, Asset> byId) {
        // Places are inserted before any asset is pointed at them, so each locationId set below
        // has its place written first.
        for (Location location : result.second.values()) {
            assetRepository.insertLocation(location);
        }
        List<Asset> located = new ArrayList<>();
        for (Map.Entry<String, String> entry : result.first.entrySet()) {
            Asset asset = byId.get(entry.getKey());
            // result.first maps a local asset id to a place id, and result.second maps place ids
            // to places. An asset is edited only if its place also came back. With first {a1→p1,
            // a2→p2} and second {p1}, only a1 gets p1.
            if (asset != null && result.second.containsKey(entry.getValue())) {
                assetStore.editAsset(new AssetEditReq.UpdateLocation(asset, entry.getValue()));
                located.add(asset);
            }
        }
        LogUtils.d(TAG, "located:" + located.size());
    }
}
