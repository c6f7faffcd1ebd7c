/*
 * exec returns at once and, on an io thread, passes 100 to getFaces, then hands the resulting
 * faces to CvStore.calculateCluster with an empty first list.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.repository.FaceRepository;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import javax.inject.Inject;

import pers.lyc.annotations.DebugLog;

public class StartCluster {
    private CvStore cvStore;
    private FaceRepository faceRepository;

    @Inject
    public StartCluster(CvStore cvStore, FaceRepository faceRepository) {
        this.cvStore = cvStore;
        this.faceRepository = faceRepository;
    }

    @DebugLog
    public void exec() {
        // subscribe has no error consumer, so a failure inside calculateCluster goes to
        // RxJavaPlugins' global error handler instead of back to the caller.
        Observable.just(0)
                .doOnNext(integer -> {
                    cvStore.calculateCluster(new ArrayList<>(), faceRepository.getFaces(100));
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

}
