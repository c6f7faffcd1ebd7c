/*
 * Keeps an in-memory, sorted copy of the assets read from the asset repository and publishes it as
 * a list stream. The first call to getAssets or getAsset starts a background load. The load reads
 * the repository in pages of 1000, fills an id map and a sorted set, and emits a fresh list
 * snapshot after each page. Inserts go to the repository first and then update the same map and
 * set, so the map, the set and the stream agree.
 */
package cn.lorriren.domain.core.model;

import android.util.Pair;

import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEditReq;
import cn.lorriren.domain.core.repository.AssetRepository;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import pers.lyc.annotations.DebugLog;

@Singleton
public class AssetStore {
    private static final String TAG = "AssetStore";

    /**
     * Keyed by asset localId and filled by both the page load and insertAssets.
     */
    private Map<String, Asset> mAssetsMap = new ConcurrentHashMap<>();
    /**
     * A TreeSet with no comparator orders by Asset's natural ordering, so emitted lists follow
     * that order. An asset that compares equal to one already present is not added again.
     */
    private SortedSet<Asset> assetsSet = Collections.synchronizedSortedSet(new TreeSet<>());
    private volatile boolean inited = false;
    /**
     * A BehaviorSubject replays the latest list to each new subscriber, so a late subscriber gets
     * the current snapshot at once.
     */
    private Subject<List<Asset>> assetsSubject = BehaviorSubject.create();

    private final AssetRepository assetRepository;

    @Inject
    public AssetStore(AssetRepository assetRepository) {
        this.assetRepository = assetRepository;
    }

    /**
     * Returns the live stream while the load runs in the background, so the first item can be an
     * empty list emitted before any page is read.
     */
    public Observable<List<Asset>> getAssets() {
        init();
        return assetsSubject;
    }

    /**
     * Can return null while the background load has not yet reached this id.
     */
    public Asset getAsset(String id) {
        init();
        return mAssetsMap.get(id);
    }

    private boolean saveAsset(Asset asset) {
        assetRepository.update(asset);
        return true;
    }

    /**
     * Synchronized, so applying the request and saving its asset act as one step with respect to
     * insertAssets and other edits. No snapshot is emitted here.
     */
    public synchronized Asset editAsset(AssetEditReq req) {
        req.apply();
        saveAsset(req.asset);
        return req.asset;
    }

    /**
     * The flag is set before the load starts, so later calls return at once. It goes back to false
     * only when the load still fails after its retries, which lets the next call try again.
     */
    private void init() {
        if (inited) return;

        inited = true;

        // retry(3) resubscribes after an exception from loadAssets, and each attempt restarts
        // paging at page 0. Pages already read are put into the map and set again, and the set
        // drops the duplicates.
        Observable
                .just("")
                .doOnNext(ignored -> loadAssets())
                .subscribeOn(Schedulers.io())
                .retry(3)
                .subscribe(ignored -> { }, e -> {
                    LogUtils.d(TAG, "loadAssets failed: " + e);
                    inited = false;
                });
    }

    private static final int LOAD_LIMIT = 1000;
    @DebugLog
    private void loadAssets() {
        int pageNo = 0;

        // Emits the current snapshot, possibly empty, before the first read.
        notifyAssets();
        while (true) {
            int offset = pageNo * LOAD_LIMIT;
            List<Asset> assets = assetRepository.getAssetByPage(LOAD_LIMIT, offset);
            LogUtils.d(TAG, "assetRepository.page:No:" + pageNo + ",pageSize:"
                    + LOAD_LIMIT + ",pageNo:" + pageNo + ",assets:" + assets.size());

            if (assets.isEmpty()) {
                break;
            }

            for (Asset asset: assets) {
                mAssetsMap.put(asset.localId, asset);
            }
            assetsSet.addAll(assets);

            notifyAssets();

            pageNo++;
        }
    }

    private void notifyAssets() {
        assetsSubject.onNext(new ArrayList<>(assetsSet));
    }

    /**
     * Writes to the repository before touching memory, so an exception from the insert leaves the
     * map, the set and the stream unchanged.
     */
    public void insertAssets(List<Asset> assets) {
        synchronized (this) {
            assetRepository.insert(assets);
            for (Asset asset : assets) {
                mAssetsMap.put(asset.localId, asset);
            }
            assetsSet.addAll(assets);
            notifyAssets();
        }
    }

    /**
     * Each asset is edited and saved one at a time through editAsset, and then one snapshot is
     * emitted for the whole batch.
     */
    public void updateSimilarField(List<Asset> updateSimilarAssets,
                                   long similarId) {
        for (Asset asset : updateSimilarAssets) {
            AssetEditReq.UpdateSimilar update =
                    new AssetEditReq.UpdateSimilar(asset, similarId);
            editAsset(update);
        }
        notifyAssets();
    }

    public void updateAssets(List<Asset> list) {
    }

    /**
     * Queries the repository directly rather than the in-memory copy. Only groups with at least
     * two asset ids are kept, so a similar id that matches a single asset is dropped.
     */
    public List<Pair<Long, List<String>>> getSimilarityAssetList() {
        List<Pair<Long, List<String>>> similarityAssetList = new ArrayList<>();
        List<Long> allSimilarId = assetRepository.getSimilarIds();

        for (Long similarId : allSimilarId) {
            List<String> assetIds = assetRepository.getAssetIdsBySimilarId(similarId);
            if (assetIds.size() > 1) {
                similarityAssetList.add(Pair.create(similarId, assetIds));
            }
        }

        return similarityAssetList;
    }
}
