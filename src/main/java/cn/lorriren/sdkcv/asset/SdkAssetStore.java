/*
 * Passes each asset request to a use case obtained from the shared app component, and returns its
 * Observable or entry unchanged.
 */
package cn.lorriren.sdkcv.asset;

import cn.lorriren.dicomponent.DiComponents;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.AssetQuery;

import io.reactivex.Observable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Under Dagger this is one shared instance. LorrirenClient builds its own with new, which is a
 * separate object.
 */
@Singleton
public class SdkAssetStore implements SdkAssetStoreApi {

    @Inject
    public SdkAssetStore() {

    }

    /**
     * Does one lookup and discards the result. Any effect depends on the use case behind
     * getGetAssetEntry.
     */
    public void preLoad() {
        this.getAssetEntry("");
    }

    @Override
    public Observable<List<AssetEntry>> getAssetEntries() {
        // The app component is looked up again on every call, so it must already exist when any
        // method runs.
        return DiComponents.getAppComponent().getAssetEntries().getAll();
    }

    @Override
    public AssetEntry getAssetEntry(String id) {
        return DiComponents.getAppComponent().getGetAssetEntry().get(id);
    }

    @Override
    public Observable<List<AssetEntry>> getAssetsByTag(AssetQuery query) {
        return DiComponents.getAppComponent().getAssetEntriesByQuery().getAll(query);
    }
}
