/*
 * Runs a content classifier over a list of assets on RxJava's single scheduler. CvStore converts
 * each asset to bitmap data and builds task parameters from it, and the SDK repository's
 * classifier is called with them. The SDK is initialised when the chain is subscribed and released
 * when the chain completes, fails or is disposed.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.utils.DebugUtil;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

public class GetPornInfo {
    private static final String TAG = "GetPornInfo";
    @Inject public GetPornInfo(CvStore cvStore, CvSdkRepository cvSdkRepository) {
        this.cvStore = cvStore;
        this.cvSdkRepository = cvSdkRepository;
    }

    /**
     * Volatile so a write made on the scheduler thread is visible to threads that read the flag
     * elsewhere.
     */
    volatile  boolean isWorking = false;

    private CvStore cvStore;
    private CvSdkRepository cvSdkRepository;


    public Disposable exec(List<AssetEntry> assets) {
        return Observable.just(0)
                .flatMap(integer -> {
                    if (isWorking) {
                        return Observable.empty();
                    }
                    LogUtils.d(TAG, "photo size : " + assets.size());
                    return Observable.fromIterable(assets);
                })
                .concatMap(asset -> cvStore.convert2BitmapInfo(asset))
                .map(bitmapInfo -> cvStore.buildTaskParams(bitmapInfo))
                .doOnNext(taskParams -> cvSdkRepository.filterPornClassifier(taskParams))
                .doOnNext(taskParams -> DebugUtil.printStep("porn.done"))


                .doOnSubscribe(disposable -> setStart())
                .doOnError(e -> setDone())
                .doOnDispose(() -> setDone())
                .doOnComplete(() -> {
                    setDone();
                    LogUtils.d(TAG, "filterPornClassifier complete");
                })
                .subscribeOn(Schedulers.single())
                .subscribe(taskParams -> {
                }, e -> LogUtils.d(TAG, "filterPornClassifier error: " + e));
    }

    private void setDone() {
        isWorking = false;
        cvSdkRepository.release();
    }

    private void setStart() {
        isWorking = true;
        cvSdkRepository.init();
    }
}
