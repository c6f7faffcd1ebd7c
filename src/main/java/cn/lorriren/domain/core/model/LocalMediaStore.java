/*
 * Holds the current media list read from the media store repository and republishes it as a list
 * stream. The first call to getLocalMedias starts a watcher on a background thread. The watcher
 * reads once immediately and then rereads the full list after change notifications, at most once
 * per five seconds, each time replacing the whole set and emitting a copy. Errors are logged and
 * the last known list is emitted again.
 */
package cn.lorriren.domain.core.model;

import cn.lorriren.domain.core.entity.LocalMedia;
import cn.lorriren.domain.core.repository.FileSystemRepository;
import cn.lorriren.domain.core.repository.MediaStoreRepository;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocalMediaStore {
    private static final String TAG = "LocalMediaStore";

    /**
     * Insertion-ordered, so the repository's order is kept and media equal to one already added
     * are dropped.
     */
    private Set<LocalMedia> medias = new LinkedHashSet<>();
    /**
     * Replays the latest list to late subscribers, such as the pipeline in LocalEntryStore.
     */
    private Subject<List<LocalMedia>> subject = BehaviorSubject.create();

    private MediaStoreRepository mediaStoreRepository;
    private FileSystemRepository fileSystemRepository;

    private volatile boolean inited;

    @Inject
    public LocalMediaStore(MediaStoreRepository mediaStoreRepository,
                           FileSystemRepository fileSystemRepository) {
        this.mediaStoreRepository = mediaStoreRepository;
        this.fileSystemRepository = fileSystemRepository;
    }

    public Observable<List<LocalMedia>> getLocalMedias() {
        init();
        return subject;
    }

    /**
     * The flag blocks repeat starts and is never reset, so a start that still fails after its
     * retries is not attempted again. onError emits the current list so subscribers still receive
     * an item.
     */
    private void init() {
        if (inited) return;

        inited = true;

        Observable
                .just("")
                .doOnNext(__ -> startMonitor())
                .subscribeOn(Schedulers.io())
                .retry(3)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        notifyMedias();
                        LogUtils.e(TAG, "init.err:" + e.toString());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * startWith makes the first read happen without waiting for a change. throttleLatest passes
     * that first read at once and then at most one per five seconds, keeping the newest
     * notification so a burst of changes ends in one more read.
     */
    private void startMonitor() {
        mediaStoreRepository
                .observeChange()
                .observeOn(Schedulers.io())
                .startWith("initRead")
                .throttleLatest(5, TimeUnit.SECONDS)
                .subscribe(ignore -> loadFromMediaStore(), e -> {
                    notifyMedias();
                    LogUtils.e(TAG, "startMonitor.err:" + e.toString());
                });
    }

    private void loadFromMediaStore() {
        setMedias(mediaStoreRepository.getAllMedia());
    }

    private void appendMedias(List<LocalMedia> medias) {
        this.medias.addAll(medias);
        notifyMedias();
    }

    /**
     * Replaces rather than merges, so media no longer returned by the repository disappear from
     * the next list.
     */
    private void setMedias(List<LocalMedia> newMedias) {
        this.medias.clear();
        this.medias.addAll(newMedias);
        notifyMedias();
    }

    private void notifyMedias() {
        LogUtils.d(TAG, "notifyMedias.size:" + medias.size());
        subject.onNext(new ArrayList<>(medias));
    }
}
