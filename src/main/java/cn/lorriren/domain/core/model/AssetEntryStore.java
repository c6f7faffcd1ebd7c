/*
 * Combines the latest asset list with the latest file-to-asset relations into one sorted entry
 * list. It caches that list in latest and republishes it through a replaying subject. Nothing is
 * combined until init runs, and each public reader triggers init on first use. After that, every
 * new emission of either source rebuilds the whole list. The synchronous lookups read the cached
 * list, so they can see an empty list until the first join has finished.
 */
package cn.lorriren.domain.core.model;

import android.util.Pair;

import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.AssetEntryRelation;
import cn.lorriren.domain.core.entity.Similar;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Joins the stored assets (AssetStore) with the local files that hold them (LocalEntryStore):
 * one AssetEntry for each file, newest asset first. An asset stored in several files has several
 * entries; the distinct lists keep the first.
 */
@Singleton
public class AssetEntryStore {
    private static final String TAG = "AssetEntryStore";

    private final AssetStore assetStore;
    private final LocalEntryStore localEntryStore;
    /**
     * A BehaviorSubject replays the last list to each new subscriber, so late observers get the
     * current entries without waiting for a change.
     */
    private final Subject<List<AssetEntry>> subject = BehaviorSubject.create();
    /**
     * Snapshot for the synchronous lookups. It is volatile so that a list set on the join's thread
     * is seen by callers on other threads.
     */
    private volatile List<AssetEntry> latest = Collections.emptyList();
    private volatile boolean inited;

    @Inject
    public AssetEntryStore(AssetStore assetStore, LocalEntryStore localEntryStore) {
        this.assetStore = assetStore;
        this.localEntryStore = localEntryStore;
    }

    public Observable<List<AssetEntry>> getAll() {
        init();
        return subject;
    }

    public Observable<List<AssetEntry>> getAll(boolean distinct) {
        // With distinct set, an asset held in two files shows up once, under whichever of its
        // files came first in the sorted list.
        return distinct ? getAll().map(AssetEntryStore::distinct) : getAll();
    }

    /** The entry of a local file (an entry's id is its path); null when it is not known yet. */
    public AssetEntry getEntry(String key) {
        init();
        // Linear scan over every entry. It also returns null before the first join has published
        // anything.
        for (AssetEntry entry : latest) {
            if (entry.id.equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /** One entry for each asset id that has one, in the order of the ids. */
    public List<AssetEntry> getEntriesByAssetIds(List<String> assetIds) {
        init();
        Map<String, AssetEntry> byAsset = new HashMap<>();
        // Indexes the distinct list, so an asset held in several files maps to its first entry.
        // For ids [a, x, b] where x has no file, the result is [entry(a), entry(b)].
        for (AssetEntry entry : distinct(latest)) {
            byAsset.put(entry.asset.getLocalId(), entry);
        }
        List<AssetEntry> result = new ArrayList<>();
        if (assetIds == null) {
            return result;
        }
        for (String assetId : assetIds) {
            AssetEntry entry = byAsset.get(assetId);
            if (entry != null) {
                result.add(entry);
            }
        }
        return result;
    }

    /** The groups of similar assets that have more than one member. */
    public Single<List<Similar>> getSimilarAssetEntries() {
        // The similarity query and the lookups run only when the Single is subscribed. A group
        // whose assets have no local file still appears, with an empty entry list.
        return Single.fromCallable(() -> {
            List<Similar> result = new ArrayList<>();
            for (Pair<Long, List<String>> group : assetStore.getSimilarityAssetList()) {
                result.add(new Similar(group.first, getEntriesByAssetIds(group.second)));
            }
            return result;
        });
    }

    /**
     * synchronized together with the inited flag makes the subscription happen once even if
     * readers race. The returned Disposable is not kept.
     */
    private synchronized void init() {
        if (inited) return;
        inited = true;
        // combineLatest waits until both sources have emitted at least once, then joins again on
        // every later emission of either source.
        Observable.combineLatest(assetStore.getAssets(), localEntryStore.getLocalEntries(), AssetEntryStore::join)
                .subscribe(entries -> {
                    latest = entries;
                    LogUtils.d(TAG, "entries:" + entries.size());
                    subject.onNext(entries);
                }, e -> LogUtils.e(TAG, "join failed:" + e));
    }

    /**
     * Relations whose asset id matches no stored asset are dropped. For example, assets {A} with
     * relations [(A,f1), (B,f2), (A,f3)] give [A/f1, A/f3]. Collections.sort is stable, so entries
     * of the same asset keep the order the relations had.
     */
    private static List<AssetEntry> join(List<Asset> assets, List<AssetEntryRelation> relations) {
        Map<String, Asset> assetMap = new HashMap<>();
        for (Asset asset : assets) {
            assetMap.put(asset.getLocalId(), asset);
        }
        List<AssetEntry> entries = new ArrayList<>();
        for (AssetEntryRelation relation : relations) {
            Asset asset = assetMap.get(relation.assetId);
            if (asset != null) {
                entries.add(new AssetEntry(asset, relation.assetEntryId));
            }
        }
        Collections.sort(entries, (a, b) -> a.asset.compareTo(b.asset));
        return entries;
    }

    private static List<AssetEntry> distinct(List<AssetEntry> entries) {
        // LinkedHashMap keeps first-seen order, so the distinct result stays in the sorted order.
        Map<String, AssetEntry> byAsset = new LinkedHashMap<>();
        for (AssetEntry entry : entries) {
            if (!byAsset.containsKey(entry.asset.getLocalId())) {
                byAsset.put(entry.asset.getLocalId(), entry);
            }
        }
        return new ArrayList<>(byAsset.values());
    }
}
