package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.update.LocationUpdateWorker;

import javax.inject.Inject;

/** Starts the engine: the scan of local media into the asset store, and the location updates. */
public class Init {
    private final LocationUpdateWorker locationUpdateWorker;
    private final AssetEntryStore assetEntryStore;

    @Inject
    public Init(LocationUpdateWorker locationUpdateWorker, AssetEntryStore assetEntryStore) {
        this.locationUpdateWorker = locationUpdateWorker;
        this.assetEntryStore = assetEntryStore;
    }

    public void init() {
        assetEntryStore.getAll();
        locationUpdateWorker.run();
    }
}
