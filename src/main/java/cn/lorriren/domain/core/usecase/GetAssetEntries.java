/*
 * Singleton use case that passes the AssetEntryStore's Observable of all asset entries straight
 * through, with no filtering and no change of scheduler.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.model.AssetEntryStore;

import io.reactivex.Observable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GetAssetEntries {
    private final AssetEntryStore assetEntryStore;

    @Inject
    public GetAssetEntries(final AssetEntryStore assetEntryStore) {
        this.assetEntryStore = assetEntryStore;
    }

    public Observable<List<AssetEntry>> getAll() {
        return assetEntryStore.getAll();
    }
}
