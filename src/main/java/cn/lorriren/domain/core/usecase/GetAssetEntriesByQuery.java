/*
 * Builds a live, filtered list of asset entries for an AssetQuery. The store's entries are
 * combined with the tag store's update stream, so the list is filtered again whenever either one
 * emits. Four filters then run in order: tag, video type, minimum size, and the
 * png/screenshot/cartoon exclusion. A filter whose query setting is off returns its input list
 * unchanged; otherwise it builds a new list and logs how many entries are left.
 */
package cn.lorriren.domain.core.usecase;

import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.AssetQuery;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.TagStore;
import cn.lorriren.utils.ImportUtil;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GetAssetEntriesByQuery {
    private final AssetEntryStore assetEntryStore;
    /**
     * Serves both as the re-filter trigger and as the source of the per-entry tag checks.
     */
    private final TagStore tagStore;

    @Inject
    public GetAssetEntriesByQuery(final AssetEntryStore assetEntryStore, final TagStore tagStore) {
        this.assetEntryStore = assetEntryStore;
        this.tagStore = tagStore;
    }

    public Observable<List<AssetEntry>> getAll(AssetQuery query) {
        // combineLatest emits only after both sources have emitted once, and then again on each
        // later emission from either. The tag value is dropped, so a tag change just re-runs the
        // filters over the latest asset list.
        return Observable.combineLatest(
                tagStore.getUpdate(),
                assetEntryStore.getAll(query.isDistinctEntry()), (tags, assets) -> assets)
                .map(assetEntryList -> filterTags(assetEntryList, query.getTagId()))
                .map(assetEntryList -> filterType(assetEntryList, query.isExcludeVideo()))
                .map(assetEntryList -> filterSize(assetEntryList, query.getAssetMinWidth(), query.getAssetMinHeight()))
                .map(assetEntryList -> filterScreenShot(assetEntryList, query.isExcludeScreenShot()))
                .doOnSubscribe(disposable -> LogUtils.d("GetAssetEntriesByQuery", "getbytag.doOnSubscribe:"));
    }

    /**
     * Checks run in a fixed order and stop at the first match: exact mime image/png, then
     * ImportUtil.isScreenShot on resourcePath, then tag 19. The tag lookup therefore happens only
     * for entries that pass the first two checks.
     */
    private List<AssetEntry> filterScreenShot(List<AssetEntry> assetEntryList, boolean isExclude) {
        if (!isExclude) {
            return assetEntryList;
        }
        List<AssetEntry> assetEntries = new ArrayList<>();
        for (AssetEntry entry : assetEntryList) {
            if (entry.asset.getMime().equals("image/png")) {
                LogUtils.d("xxx", "exclude png " + entry.resourcePath);
                continue;
            }
            if (ImportUtil.isScreenShot(entry.resourcePath)) {
                LogUtils.d("xxx", "exclude screenshot " + entry.resourcePath);
                continue;
            }
            // tag 19 marks cartoon images
            boolean cartoon = tagStore.assetHasTag(entry.asset.getLocalId(), 19L);
            if (cartoon) {
                LogUtils.d("xxx", "exclude cartoon " + entry.resourcePath);
                continue;

            }
            assetEntries.add(entry);
        }
        LogUtils.d("GetAssetEntriesByQuery", "filterScreenShot:" + assetEntries.size());
        return assetEntries;
    }

    /**
     * Both bounds are inclusive. A zero minimum lets that side pass for any non-negative size, so
     * with 1080 by 0 a 1920x1080 entry stays and a 720x1280 entry is dropped.
     */
    private List<AssetEntry> filterSize(List<AssetEntry> assetEntryList, int assetMinWidth, int assetMinHeight) {
        if (assetMinWidth == 0 && assetMinHeight == 0) {
            return assetEntryList;
        }
        List<AssetEntry> assetEntries = new ArrayList<>();
        for (AssetEntry entry : assetEntryList) {
            if (entry.asset.getWidth() >= assetMinWidth && entry.asset.getHeight() >= assetMinHeight) {
                assetEntries.add(entry);
            }
        }
        LogUtils.d("GetAssetEntriesByQuery", "filterSize:" + assetEntries.size());
        return assetEntries;
    }

    /**
     * Only entries whose type equals Asset.TYPE_VIDEO are removed; every other type stays.
     */
    private List<AssetEntry> filterType(List<AssetEntry> assetEntryList, boolean excludeVideo) {
        if (!excludeVideo) {
            return assetEntryList;
        }
        List<AssetEntry> assetEntries = new ArrayList<>();
        for (AssetEntry entry : assetEntryList) {
            // type 3 is video
            if (entry.asset.getType() != Asset.TYPE_VIDEO) {
                assetEntries.add(entry);
            }
        }
        LogUtils.d("GetAssetEntriesByQuery", "filterType:" + assetEntries.size());
        return assetEntries;
    }

    /**
     * A tagId of 0 means no tag filter. Otherwise each entry costs one assetHasTag lookup by its
     * localId, and input order is kept.
     */
    private List<AssetEntry> filterTags(List<AssetEntry> assetEntryList, long tagId) {
        if (tagId == 0) {
            return assetEntryList;
        }
        List<AssetEntry> assetEntries = new ArrayList<>();
        for (AssetEntry entry : assetEntryList) {
            boolean hasTag = tagStore.assetHasTag(entry.asset.localId, tagId);
            if (hasTag) {
                assetEntries.add(entry);
            }
        }
        LogUtils.d("GetAssetEntriesByQuery", "filtered tag:" + assetEntries.size());
        return assetEntries;
    }

}
