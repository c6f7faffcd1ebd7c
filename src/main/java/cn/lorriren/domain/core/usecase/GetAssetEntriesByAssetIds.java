/*
 * Singleton use case that looks up the asset entries for a list of asset ids. It hands the list
 * straight to AssetEntryStore.getEntriesByAssetIds and runs synchronously on the caller's thread.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.model.AssetEntryStore;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GetAssetEntriesByAssetIds {

    private AssetEntryStore assetEntryStore;

    @Inject
    public GetAssetEntriesByAssetIds(AssetEntryStore assetEntryStore) {
        this.assetEntryStore = assetEntryStore;
    }

    public List<AssetEntry> get(List<String> assetIds) {
        return assetEntryStore.getEntriesByAssetIds(assetIds);
    }
}
