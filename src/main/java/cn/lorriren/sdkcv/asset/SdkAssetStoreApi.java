/*
 * The asset-store contract that LorrirenClient exposes: two list queries returned as Observables,
 * a synchronous lookup by id, and a preload hook.
 */
package cn.lorriren.sdkcv.asset;

import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.AssetQuery;

import io.reactivex.Observable;

import java.util.List;

public interface SdkAssetStoreApi {
    public void preLoad();

    public Observable<List<AssetEntry>> getAssetEntries();
    public AssetEntry getAssetEntry(String id);
    public Observable<List<AssetEntry>> getAssetsByTag(AssetQuery query);
}
