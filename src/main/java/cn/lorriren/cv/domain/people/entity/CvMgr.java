/*
 * Runs a background scan over asset entries while computer-vision work is switched on. setEnable
 * starts or disposes one RxJava pipeline. That pipeline starts on a private single-thread
 * scheduler, initializes the SDK repository, takes asset entry lists from the entry store, keeps
 * the entries needsProcess accepts and groups them into batches of 100. isWorking reports progress
 * through a shared BehaviorSubject, which the pipeline sets true at its start and false when it
 * completes, fails or is disposed. Of the ten injected dependencies, only the SDK, record, entry
 * and asset stores are kept as fields.
 */
package cn.lorriren.cv.domain.people.entity;

import cn.lorriren.cv.domain.people.repository.ClusterRepository;
import cn.lorriren.cv.domain.people.repository.CvRecordRepository;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.cv.domain.people.repository.FaceClusterRelationRepository;
import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.domain.core.repository.TagAssetRelationRepository;
import cn.lorriren.domain.core.repository.TagRepository;
import cn.lorriren.utils.FileUtils;
import cn.lorriren.utils.LogUtils;
import cn.lorriren.utils.SimpleThreadFactory;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.List;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CvMgr {
    public static final int FACE_LIMIT = 3000;

    private final String TAG = "CvMgr";
    private final CvSdkRepository cvSdkRepository;
    private final CvRecordRepository cvRecordRepository;
    private final AssetEntryStore assetEntryStore;
    private final AssetStore assetStore;
    /**
     * The first steps of each pipeline, including the SDK init call, run on this one named worker
     * thread.
     */
    private final Scheduler mScheduler;
    private boolean isEnable;
    private Disposable mDisposable;
    /**
     * BehaviorSubject replays its latest value to new subscribers, so a late caller of isWorking
     * still sees the current state.
     */
    private Subject<Boolean> isWorkingSub = BehaviorSubject.create();

    @Inject
    public CvMgr(CvSdkRepository cvSdkRepository,
                 FaceRepository faceRepository,
                 CvRecordRepository cvRecordRepository,
                 AssetEntryStore assetEntryStore,
                 ClusterRepository clusterRepository,
                 TagRepository tagRepository,
                 TagAssetRelationRepository tagAssetRelationRepository,
                 FaceClusterRelationRepository faceClusterRelationRepository,
                 PeopleRepository peopleRepository,
                 AssetStore assetStore) {
        this.cvSdkRepository = cvSdkRepository;
        this.cvRecordRepository = cvRecordRepository;
        this.assetEntryStore = assetEntryStore;
        this.assetStore = assetStore;

        mScheduler = Schedulers.from(Executors.newFixedThreadPool(1, new SimpleThreadFactory("CvSingle", false)));
    }

    /**
     * Repeated calls with the same value return early, so enable() runs only on a false-to-true
     * change. Setting false records the flag and disposes the pipeline already started.
     */
    public synchronized void setEnable(boolean enable) {
        if (this.isEnable == enable) {
            return;
        }

        this.isEnable = enable;
        if (this.isEnable) {
            enable();
        } else if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * distinct drops any value a subscriber has already seen, so each subscriber gets at most one
     * true and one false over its lifetime.
     */
    public Observable<Boolean> isWorking() {
        return isWorkingSub.distinct();
    }

    private void enable() {
        // If init returns false, the filter drops the item, the chain completes and doFinally
        // emits false. LATEST backpressure keeps only the newest entry list when downstream falls
        // behind. concatMapIterable then splits each list into single entries, and buffer(100)
        // emits groups of up to 100. For example, 250 passing entries give groups of 100 and 100,
        // then 50 when the source completes.
        mDisposable = Observable.just(0)
                .subscribeOn(mScheduler)
                .doOnNext(integer -> isWorkingSub.onNext(true))
                .map(i -> cvSdkRepository.init())
                .filter(ready -> ready)
                .doOnNext(i -> LogUtils.d(TAG, "cvSdkRepository.ready:"))
                .flatMap(i -> assetEntryStore.getAll(true))
                .doOnNext(assetEntries -> LogUtils.d(TAG, "assetEntryStore.getall:" + assetEntries.size()))
                .toFlowable(BackpressureStrategy.LATEST)
                .doOnNext(assetEntries -> LogUtils.d(TAG, "assetEntryStore.latest:" + assetEntries.size()))
                .concatMapIterable(assetEntries -> assetEntries)
                .filter(this::needsProcess)
                .buffer(100)
                .doFinally(() -> isWorkingSub.onNext(false))
                .subscribe(entries -> { }, e -> LogUtils.d(TAG, "cv pipeline error:" + e));
    }

    //过滤出接下来要做处理的assetEntry
    private boolean needsProcess(AssetEntry assetEntry) {
        // An entry passes only if it has a non-null local id, the record repository has no skip
        // mark for that id, and FileUtils does not reject its mime type and resource path. The
        // null check comes first, so the later calls never receive a null id.
        return assetEntry.asset.getLocalId() != null &&
                !cvRecordRepository.shouldSkipByAssetId(assetEntry.asset.getLocalId()) &&
                !FileUtils.isInvalidCvImage(assetEntry.asset.getMime(), assetEntry.resourcePath);
    }
}
