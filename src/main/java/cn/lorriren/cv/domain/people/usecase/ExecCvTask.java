/*
 * Extracts face features with the CV SDK. One path turns a collection of assets into a Face stream
 * through CvStore.runCvTask. The other runs a single asset on the single-thread scheduler: bitmap
 * conversion, TaskParams building, calculateFeature, and flattening into logged faces. Only the
 * single-asset path wraps its work in the SDK's init and release calls.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;

import javax.inject.Inject;

import pers.lyc.annotations.DebugLog;

public class ExecCvTask {

    private static final String TAG = "ExecCvTask";

    private CvStore cvStore;
    private CvSdkRepository cvSdkRepository;
    volatile boolean isWorking = false;

    @Inject
    public ExecCvTask(CvStore cvStore, CvSdkRepository cvSdkRepository) {
        this.cvStore = cvStore;
        this.cvSdkRepository = cvSdkRepository;
    }

    @DebugLog
    public Observable<Face> exec(Collection<AssetEntry> assetEntries) {
        return Observable.fromIterable(assetEntries)
                .concatMap(assetEntry -> cvStore.runCvTask(assetEntry));
    }

    /**
     * init runs at subscription. If the SDK is not inited afterwards, the stream goes empty,
     * toList emits an empty list and setDone still releases. A result with no faces adds nothing.
     * setDone runs after success and after an error, so either end of the run releases.
     */
    public Disposable exec(AssetEntry assetEntry) {
        return Observable.just(0)
                .doOnSubscribe(disposable -> setStart())
                .observeOn(Schedulers.single())
                .flatMap(o -> {
                    if (!cvSdkRepository.isInited()) {
                        return Observable.empty();
                    }
                    return cvStore.convert2BitmapInfo(assetEntry);
                })
                .map(b -> cvStore.buildTaskParams(b))
                .map(taskParams -> cvSdkRepository.calculateFeature(taskParams))
                .concatMapIterable(faceResult -> faceResult.faces)
                .doOnNext(face -> LogUtils.d(TAG, face.toString()))
                .toList()
                .doAfterSuccess(list -> setDone())
                .subscribeOn(Schedulers.single())
                .subscribe(list -> { }, throwable -> {
                    LogUtils.d(TAG, throwable.toString());
                    setDone();
                });
    }


    /**
     * Releases the SDK and clears the flag; the single-asset path reaches it from the success and
     * the error branch, so the SDK is released exactly once per run.
     */
    private void setDone() {
        isWorking = false;
        this.cvSdkRepository.release();
    }

    private void setStart() {
        isWorking = true;
        this.cvSdkRepository.init();
    }
}
