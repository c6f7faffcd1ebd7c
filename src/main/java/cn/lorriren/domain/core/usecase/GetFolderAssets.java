/*
 * Lists the asset entries that belong to one folder. It takes the folder map from LocalEntryStore
 * and picks the folder by path. It then keeps the AssetEntryStore entries whose resourcePath
 * matches an assetEntryId in that folder's relations, and any failure along the way becomes an
 * empty list.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.AssetEntryRelation;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.LocalEntryStore;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class GetFolderAssets {
    private LocalEntryStore localEntryStore;
    private AssetEntryStore assetEntryStore;

    @Inject
    public GetFolderAssets(LocalEntryStore localEntryStore, AssetEntryStore assetEntryStore) {
        this.localEntryStore = localEntryStore;
        this.assetEntryStore = assetEntryStore;
    }

    public Observable<List<AssetEntry>> get(String path) {
        return localEntryStore.getFolders()
                .map(folderMap -> folderMap.get(path))
                .map(folder -> folder.AssetEntries)
                .map(relations -> mapToAssetEntry(relations))
                .onErrorReturnItem(new ArrayList<>());
    }

    private List<AssetEntry> mapToAssetEntry(List<AssetEntryRelation> relations) {
        // blockingFirst holds the subscribing thread until the store emits. Results follow the
        // store's order, and each entry appears at most once however many relations name it.
        List<AssetEntry> assetEntries = assetEntryStore.getAll().blockingFirst();
        List<AssetEntry> result = new ArrayList<>();
        for (AssetEntry assetEntry : assetEntries) {
            AssetEntryRelation r = find(assetEntry.resourcePath, relations);
            if (r != null) {
                result.add(assetEntry);
            }
        }
        return result;
    }

    /**
     * Linear scan that returns the first relation whose assetEntryId equals k, or null when none
     * does; a null assetEntryId would throw and fall through to the empty result.
     */
    private AssetEntryRelation find(String k, List<AssetEntryRelation> assetEntryRelations) {
        for (AssetEntryRelation r : assetEntryRelations) {
            if (r.assetEntryId.equals(k)) {
                return r;
            }
        }
        return null;
    }
}
