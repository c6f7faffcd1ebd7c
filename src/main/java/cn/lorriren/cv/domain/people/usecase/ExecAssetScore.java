/*
 * Scores one asset on the single-thread scheduler. The entry is screened by
 * FileUtils.isInvalidCvImage, converted to bitmap info by CvStore, built into TaskParams and
 * passed to the SDK's calculateAssetScore, and the resulting sub-scores are logged. The SDK is
 * initialised when the chain is subscribed and released when it completes or fails, and each
 * switch is pushed to progress.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.repository.CvRecordRepository;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.utils.FileUtils;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import javax.inject.Inject;

public class ExecAssetScore {

    private static final String TAG = "ExecAssetScore";
    private CvStore cvStore;
    private CvSdkRepository cvSdkRepository;
    /**
     * A BehaviorSubject replays its latest value, so an observer that subscribes mid-run still
     * learns whether a run is active.
     */
    public BehaviorSubject<Boolean> progress = BehaviorSubject.create();
    volatile boolean isWorking = false;

    @Inject
    public ExecAssetScore(CvStore cvStore, CvSdkRepository cvSdkRepository, CvRecordRepository cvRecordRepository
            , AssetStore assetStore, AssetEntryStore assetEntryStore) {
        this.cvStore = cvStore;
        this.cvSdkRepository = cvSdkRepository;
    }

    /**
     * Returns the Disposable of a chain that subscribes itself; the score only reaches the log, so
     * callers can cancel the run or watch progress but cannot read the result.
     */
    public Disposable exec(AssetEntry assetEntry) {
        return Observable.just(0)
                .flatMap(o -> {
                    if (isWorking) {
                        return Observable.empty();
                    }
                    return Observable.just(assetEntry);
                })
                .filter(o -> !FileUtils.isInvalidCvImage(assetEntry.asset.getMime(), assetEntry.resourcePath))
                .concatMap(o -> cvStore.convert2BitmapInfo(assetEntry))
                .map(b -> cvStore.buildTaskParams(b))
                .map(taskParams -> cvSdkRepository.calculateAssetScore(taskParams))
                .doOnNext(score -> {
                    LogUtils.d(TAG, "total: " + score.totalScore + "| face: " + score.faceScore + "| quality: " + score.qualityScore + "| sharp: " + score.sharpnessScore);
                })
                .doOnSubscribe(disposable -> setStart())
                .doOnError(e -> setDone())
                .doOnComplete(() -> {
                    setDone();
                    LogUtils.d(TAG, "calculateAssetScore complete");
                })
                .subscribeOn(Schedulers.single())
                .subscribe(score -> {
                }, e -> LogUtils.d(TAG, "calculateAssetScore error: " + e));
    }

    /**
     * The field is cleared before release and publish, so the value pushed to progress matches
     * isWorking.
     */
    private void setDone() {
        isWorking = false;
        this.cvSdkRepository.release();
        progress.onNext(isWorking);
    }

    private void setStart() {
        isWorking = true;
        this.cvSdkRepository.init();
        progress.onNext(isWorking);
    }
}
