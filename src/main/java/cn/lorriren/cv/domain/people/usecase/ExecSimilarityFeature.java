/*
 * Finds groups of visually similar photos and tags each group with a shared random id. Enabling
 * subscribes to the asset-entry store. Each emitted list is split into runs of entries created
 * less than ten seconds apart. Each run then goes through the SDK: a feature pass per image, then
 * a cluster pass whose positions are mapped back to asset ids and written to the asset store. Both
 * pipelines wrap their work in one SDK session bracketed by setStart and setDone. The isWorking
 * flag makes a new list wait in a field while a session runs, and the queued runs are also fields
 * shared across calls.
 */
package cn.lorriren.cv.domain.people.usecase;

import android.util.Pair;

import androidx.annotation.NonNull;

import cn.lorriren.cv.domain.people.entity.CvRecord;
import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.entity.TaskParams;
import cn.lorriren.cv.domain.people.repository.CvRecordRepository;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.Similar;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.utils.FileUtils;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.inject.Inject;

public class ExecSimilarityFeature {

    private static final String TAG = "Similarity";

    private CvSdkRepository cvSdkRepository;
    private CvStore cvStore;
    private CvRecordRepository cvRecordRepository;
    private AssetStore assetStore;
    private AssetEntryStore assetEntryStore;

    /**
     * Subscription to the asset-entry store, held while the feature is enabled and disposed by
     * stopListenAssets.
     */
    private Disposable assetsListener;
    /**
     * Newest asset list not yet picked up. Each store emission overwrites it, so only the latest
     * unprocessed list is kept, and picking it sets the field back to null.
     */
    private volatile List<AssetEntry> toBeProcessAssets;
    /**
     * True between setStart and setDone; while it is set, processIfIdle leaves incoming lists
     * pending.
     */
    private volatile boolean isWorking;

    @Inject
    public ExecSimilarityFeature(CvStore cvStore,
                                 CvSdkRepository cvSdkRepository,
                                 CvRecordRepository cvRecordRepository,
                                 AssetStore assetStore,
                                 AssetEntryStore assetEntryStore) {
        this.cvStore = cvStore;
        this.cvSdkRepository = cvSdkRepository;
        this.cvRecordRepository = cvRecordRepository;
        this.assetStore = assetStore;
        this.assetEntryStore = assetEntryStore;
    }

    /**
     * Same subject as isWorkingSub: it emits true when a session starts and false when it ends.
     * Being a PublishSubject, it gives a late subscriber no current value, only later changes.
     */
    public Subject<Boolean> isWorking() {
        return isWorkingSub;
    }

    public PublishSubject<Boolean> isWorkingSub = PublishSubject.create();
    private volatile boolean isEnable = false;

    /**
     * A repeated value returns at once, so enabling twice never creates a second store
     * subscription.
     */
    public void setEnable(boolean enable) {
        if (isEnable == enable) {
            return;
        }
        isEnable = enable;

        if (isEnable) {
            startListenAssets();
        } else {
            stopListenAssets();
        }

    }

    /**
     * An empty collection is filtered out before the feature task. It still triggers setStart on
     * subscribe and setDone on completion or error, so the SDK is initialised and released
     * anyway.
     */
    public void execFolderAssetEntriesSimilar(Collection<AssetEntry> assetEntries) {
        Observable
                .just(assetEntries)
                .doOnNext(entries -> LogUtils.d(TAG, "onNext: " + entries.size()))
                .filter(entries -> entries.size() > 0)
                .concatMap(this::doSimilarFeatureTask)
                .map(this::doSimilarClusterTask)
                .doOnNext(mapMapPair -> {
                    // Cluster members are SDK positions; this map turns each position back into
                    // the asset id at that place in the feature-task output.
                    Map<Integer, String> index2AssetIdMap = mapMapPair.first;

                    Set<Map.Entry<Integer, List<Integer>>> entries = mapMapPair.second.entrySet();
                    for (Map.Entry<Integer, List<Integer>> entry : entries) {
                        // Each cluster gets its own random id, and all of its assets are marked
                        // with it in one store update.
                        long similarId = createSimilarId();
                        List<Integer> indexList = entry.getValue();
                        List<String> assetIds = new ArrayList<>();
                        for (Integer index : indexList) {
                            assetIds.add(index2AssetIdMap.get(index));
                        }
                        markSimilarAsset(assetIds, similarId);
                    }
                })
                .doOnSubscribe(disposable -> {
                    LogUtils.d(TAG, "doOnSubscribe");
                    this.setStart();
                })
                .doOnTerminate(() -> {
                    LogUtils.d(TAG, "doOnDispose");
                    this.setDone();
                })
                .subscribeOn(Schedulers.single())
                .subscribe(ignored -> { }, throwable -> LogUtils.d(TAG, "error: " + throwable));
    }

    /**
     * Each emission of the entry list replaces the pending list and starts a run if none is
     * active.
     */
    private void startListenAssets() {
        LogUtils.d(TAG, "startListenAssets");
        this.assetsListener = assetEntryStore.getAll()
                .subscribe(
                        assetEntries -> {
                            this.setAssetsToBeProcess(assetEntries);
                        }
                );
    }

    private void setAssetsToBeProcess(List<AssetEntry> assetEntries) {
        this.toBeProcessAssets = assetEntries;
        processIfIdle();
    }

    /**
     * Returning here keeps two SDK sessions from overlapping; the list stays in toBeProcessAssets
     * instead.
     */
    private void processIfIdle() {
        if (isWorking) {
            return;
        }
        processNewAssets();
    }

    /**
     * Take-and-clear: returns the pending list and sets the field to null, so the same list is not
     * handed out twice; null means nothing is pending.
     */
    private List<AssetEntry> pickAssetsToBeProcess() {
        List<AssetEntry> tmp = toBeProcessAssets;
        toBeProcessAssets = null;
        return tmp;
    }


    /**
     * Runs built by groupByDuration and waiting for a similarity pass; processNewAssets copies and
     * then clears it.
     */
    private volatile List<List<AssetEntry>> toBeDoSimilarAssets = new ArrayList<>();
    /**
     * Run currently being built. As a field, whatever it still holds when groupByDuration returns
     * stays here into the next call instead of being queued.
     */
    private List<AssetEntry> tmpGroup = new ArrayList<>();

    private void processNewAssets() {
        List<AssetEntry> assetEntries = pickAssetsToBeProcess();
        if (assetEntries == null) {
            LogUtils.d(TAG, "processNewAssets empty,just return");
            return;
        }
        LogUtils.d(TAG, "processNewAssets assetEntries:" + assetEntries.size());
        groupByDuration(assetEntries);
        // Copy before clearing, so the pipeline below works on a snapshot while the shared list is
        // reset for the next call.
        List<List<AssetEntry>> groups = new ArrayList<>(toBeDoSimilarAssets);
        toBeDoSimilarAssets.clear();

        // concatMap runs the groups one after another inside a single SDK session. setStart runs
        // on subscribe and setDone on completion or error. The chain runs on
        // RxJava's shared single thread.
        Observable
                .fromIterable(groups)
                .doOnNext(entries -> LogUtils.d(TAG, "onNext: " + entries.size()))
                .filter(entries -> entries.size() > 0)
                .concatMap(this::doSimilarFeatureTask)
                .map(this::doSimilarClusterTask)
                .doOnNext(mapMapPair -> {
                    Map<Integer, String> index2AssetIdMap = mapMapPair.first;

                    Set<Map.Entry<Integer, List<Integer>>> entries = mapMapPair.second.entrySet();
                    for (Map.Entry<Integer, List<Integer>> entry : entries) {
                        long similarId = createSimilarId();
                        List<Integer> indexList = entry.getValue();
                        List<String> assetIds = new ArrayList<>();
                        for (Integer index : indexList) {
                            assetIds.add(index2AssetIdMap.get(index));
                        }
                        markSimilarAsset(assetIds, similarId);

                    }
                })
                .doOnSubscribe(disposable -> {
                    LogUtils.d(TAG, "doOnSubscribe");
                    this.setStart();
                })
                .doOnTerminate(() -> {
                    LogUtils.d(TAG, "doOnDispose");
                    this.setDone();
                })
                .subscribeOn(Schedulers.single())
                .subscribe(ignored -> { }, throwable -> LogUtils.d(TAG, "error: " + throwable));
    }

    /**
     * Numbers the asset ids by their order in the list and pairs that numbering with the SDK's
     * cluster map, which names assets by position. Example: ids [a, b, c] give {0:a, 1:b, 2:c}, so
     * a cluster {7:[0, 2]} maps to assets a and c. The cluster call takes no arguments, so the
     * pairing relies on its positions following the order of assetIds.
     */
    private Pair<Map<Integer, String>, Map<Integer, List<Integer>>> doSimilarClusterTask(List<String> assetIds) {
        int index = 0;
        Map<Integer, String> index2AssetIdMap = new HashMap<>();
        for (String assetId : assetIds) {
            index2AssetIdMap.put(index, assetId);
            index += 1;
        }
        Map<Integer, List<Integer>> similarMap = cvSdkRepository.calculateSimilarityCluster();
        return Pair.create(index2AssetIdMap, similarMap);
    }


    /**
     * Splits entries into runs where each entry was created under ten seconds from the one before
     * it, by absolute difference. A run is queued when a gap of ten seconds or more appears, or
     * when it grows past 500 entries. Example with creation times 0, 4000 and 20000 ms: the first
     * two share a run, then the 16000 ms gap queues [e0, e1] and starts a new run with e2. Gaps
     * are measured from the previous entry, not the run's start.
     */
    private void groupByDuration(List<AssetEntry> assetEntries) {
        // Updated at the end of each iteration, so when read it always holds the previous entry's
        // creation time.
        long lastTime = 0;
        int total = 0;
        for (int i = 0; i < assetEntries.size(); i++) {
            AssetEntry assetEntry = assetEntries.get(i);
            if (i == 0) {
                tmpGroup.add(assetEntry);
                total += tmpGroup.size();
            } else {
                // getCreationTime returns a boxed Long; a null value throws on unboxing in the
                // subtraction.
                Long currentTime = assetEntry.asset.getCreationTime();
                long duration = Math.abs(currentTime - lastTime);
                LogUtils.d(TAG, "duration: " + duration);
                if (duration < 10 * 1000) {
                    tmpGroup.add(assetEntry);
                    // At 501 entries the run is queued whole, and the next close entry starts a
                    // fresh, empty run.
                    if (tmpGroup.size() > 500) {
                        LogUtils.d(TAG, "add group in toBeDoSimilarAssets | group.size: " + tmpGroup.size());
                        toBeDoSimilarAssets.add(new ArrayList<>(tmpGroup));
                        tmpGroup.clear();
                    }
                } else {
                    LogUtils.d(TAG, "add group in toBeDoSimilarAssets | group.size: " + tmpGroup.size());
                    toBeDoSimilarAssets.add(new ArrayList<>(tmpGroup));
                    tmpGroup.clear();
                    tmpGroup.add(assetEntry);
                }
                total += tmpGroup.size();
            }
            lastTime = assetEntry.asset.getCreationTime();
        }
        LogUtils.d(TAG, "total group size : " + total);
        LogUtils.d(TAG, "toBeDoSimilarAssets :" + toBeDoSimilarAssets.size());
    }

    /**
     * Disposing stops further store emissions only; a pipeline already subscribed runs on to
     * completion.
     */
    private void stopListenAssets() {
        LogUtils.d(TAG, "stopListenAssets");
        if (this.assetsListener != null) {
            this.assetsListener.dispose();
        }
    }

    /**
     * Reads the similar groups from the asset-entry store and exposes them as an Observable.
     */
    public Observable<List<Similar>> getSimilar() {
        return assetEntryStore.getSimilarAssetEntries().toObservable();
    }

    /**
     * Emits exactly one list: the ids of entries sent to the SDK, in order, whether or not each
     * call succeeded. If the input is empty or every entry is already done, skipWhile drops the
     * only item and toList emits an empty list. Images judged invalid and videos (by MIME type)
     * are filtered out. Each successful feature call upserts a CvRecord marked isSimilarity.
     */
    public Observable<List<String>> doSimilarFeatureTask(@NonNull Collection<AssetEntry> assetEntries) {
        return Observable.just(assetEntries)
                .doOnNext(entries ->
                        LogUtils.d(TAG, "to be similar assetEntries.size(): " + entries.size())
                )
                .skipWhile(entries -> (entries.size() == 0) || skipDoneSimilar(entries))
                .concatMap(entries -> Observable.fromIterable(assetEntries))
                .filter((AssetEntry assetEntry) ->
                        !(FileUtils.isInvalidCvImage(assetEntry.asset.getMime(), assetEntry.resourcePath)
                                ||
                                FileUtils.isValidVideoByMIME(assetEntry.asset.getMime()))
                )
                .concatMap((AssetEntry assetEntry) -> cvStore
                        .convert2BitmapInfo(assetEntry)
                        .map(cvStore::buildTaskParams)
                        .map((TaskParams taskParams) -> {
                            String assetIdModel = taskParams.getAssetId();
                            boolean success = cvSdkRepository.calculateSimilarityFeature(taskParams);
                            if (success) {
                                CvRecord cvRecord = new CvRecord();
                                cvRecord.assetId = taskParams.getAssetId();
                                cvRecord.isSimilarity = true;
                                cvRecordRepository.upsert(cvRecord);
                            }
                            return assetIdModel;
                        })
                )
                .toList()
                .toObservable();
    }


    /**
     * True only when every entry should be skipped; the loop stops at the first entry that still
     * needs work. An empty collection returns true because the loop never runs.
     */
    private boolean skipDoneSimilar(Collection<AssetEntry> assetEntries) {
        boolean skip = true;
        for (AssetEntry assetEntry : assetEntries) {
            boolean skipAsset = cvRecordRepository
                    .shouldSkipSimilarByAssetId(assetEntry.asset.getLocalId());
            if (!skipAsset) {
                skip = false;
                break;
            }
        }

        if (skip) {
            LogUtils.d(TAG, "this group assetEntries has done ever, skip!");
        }

        return skip;
    }

    /**
     * Draws a random long from a new Random and takes its absolute value; the id is not derived
     * from the assets.
     */
    private long createSimilarId() {
        Random random = new Random();
        return Math.abs(random.nextLong());
    }

    /**
     * Looks up each asset by id and writes the same similar id to all of them in one store call.
     */
    private void markSimilarAsset(@NonNull List<String> assetIds, long similarId) {
        List<Asset> assetList = new ArrayList<>();
        for (String assetId : assetIds) {
            Asset asset = assetStore.getAsset(assetId);
            assetList.add(asset);
        }
        LogUtils.d(TAG, "similarId: " + similarId);
        assetStore.updateSimilarField(assetList, similarId);
    }

    /**
     * Runs when a pipeline completes or errors: it clears the flag, releases the SDK and then
     * notifies, mirroring setStart.
     */
    private void setDone() {
        isWorking = false;
        cvSdkRepository.release();
        isWorkingSub.onNext(false);
    }

    /**
     * Runs on subscribe, before any group reaches the SDK, so within a session init comes before
     * every feature and cluster call.
     */
    private void setStart() {
        isWorking = true;
        cvSdkRepository.init();
        isWorkingSub.onNext(true);
    }
}
