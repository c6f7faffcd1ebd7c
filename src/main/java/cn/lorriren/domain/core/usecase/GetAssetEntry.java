/*
 * Use case that fetches a single asset entry by key through AssetEntryStore.getEntry. It runs
 * synchronously and returns whatever the store gives for that key.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.model.AssetEntryStore;

import javax.inject.Inject;

public class GetAssetEntry {
    private final AssetEntryStore assetEntryStore;

    @Inject
    public GetAssetEntry(final AssetEntryStore assetEntryStore) {
        this.assetEntryStore = assetEntryStore;
    }

    public AssetEntry get(String key) {
        return assetEntryStore.getEntry(key);
    }

}
