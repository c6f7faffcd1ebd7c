/*
 * Edits an asset through AssetStore.editAsset on an io thread and emits the edited Asset.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEditReq;
import cn.lorriren.domain.core.model.AssetStore;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

public class EditAsset {
    private AssetStore mAssetStore;

    @Inject
    public EditAsset(AssetStore assetStore) {
        mAssetStore = assetStore;
    }

    public Observable<Asset> edit(AssetEditReq req) {
        // The edit sits inside map, so it runs only on subscription and on a Schedulers.io thread.
        // If editAsset returns null, subscribers get a NullPointerException error.
        return Observable.just("")
                .map(path -> mAssetStore.editAsset(req))
                .subscribeOn(Schedulers.io());
    }
}
