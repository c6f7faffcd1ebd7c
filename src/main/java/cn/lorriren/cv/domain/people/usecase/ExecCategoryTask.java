/*
 * Runs the SDK's category classifier on one asset or on a collection and records the results.
 * Every run is subscribed on the single-thread scheduler, and each entry goes through the image
 * check, CvStore bitmap conversion, TaskParams building and calculateCategory. The single-asset
 * run sends the categories to LogUtils, while the collection run appends them to a text file on
 * external storage. That file is recreated empty by the constructor and appended to by every later
 * write, and the SDK is initialised at subscription and released on completion or error, with each
 * switch pushed to progress.
 */
package cn.lorriren.cv.domain.people.usecase;

import android.os.Environment;

import cn.lorriren.cv.domain.people.entity.Category;
import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.utils.FileUtils;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class ExecCategoryTask {

    private static final String TAG = "ExecCategoryTask";
    private CvStore cvStore;
    private CvSdkRepository cvSdkRepository;
    public BehaviorSubject<Boolean> progress = BehaviorSubject.create();
    volatile boolean isWorking = false;
    private File logFile;

    /**
     * Built once per instance from the external storage root plus the file name; for a root of
     * /sdcard this gives /sdcard/category_result.log.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "category_result.log";

    @Inject
    public ExecCategoryTask(CvStore cvStore, CvSdkRepository cvSdkRepository) {
        this.cvStore = cvStore;
        this.cvSdkRepository = cvSdkRepository;
        // Runs in the constructor, so each new instance clears the results that an earlier
        // instance wrote to the same path.
        initLogFile();
    }

    private void initLogFile() {
        logFile = new File(path);
        // The existing file is deleted first, so createNewFile then makes a fresh empty file
        // instead of returning false on an existing one.
        if (logFile.exists()) {
            logFile.delete();
        }
        try {
            logFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The asset's path is written to the file before conversion, so the path is recorded even when
     * conversion or classification fails; the categories themselves go only to LogUtils.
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
                .doOnNext(o -> writeInLog(assetEntry.resourcePath))
                .concatMap(o -> cvStore.convert2BitmapInfo(assetEntry))
                .map(b -> cvStore.buildTaskParams(b))
                .map(taskParams -> cvSdkRepository.calculateCategory(taskParams))
                .doOnNext(categories -> printLog(categories))
                .doOnSubscribe(disposable -> setStart())
                .doOnError(e -> setDone())
                .doOnComplete(() -> {
                    setDone();
                    LogUtils.d(TAG, "calculateCategory complete");
                })
                .subscribeOn(Schedulers.single())
                .subscribe(categories -> {
                }, e -> LogUtils.d(TAG, "calculateCategory error: " + e));
    }

    public Disposable exec(Collection<AssetEntry> list) {
        return Observable.just(0)
                .flatMap(o -> {
                    if (isWorking) {
                        return Observable.empty();
                    }
                    // Logs the full collection size, before any entry is filtered out.
                    LogUtils.d(TAG, "photo size : " + list.size());
                    return Observable.fromIterable(list);
                })
                .filter(entry -> !FileUtils.isInvalidCvImage(entry.asset.getMime(), entry.resourcePath))
                .doOnNext(entry -> writeInLog(entry.resourcePath))
                .concatMap(entry -> cvStore.convert2BitmapInfo(entry))
                .map(b -> cvStore.buildTaskParams(b))
                .map(taskParams -> cvSdkRepository.calculateCategory(taskParams))
                .doOnNext(categories -> {
                    String logs = buildCategoriesLogs(categories);
                    writeInLog(logs);
                })
                .doOnSubscribe(disposable -> setStart())
                .doOnError(e -> setDone())
                .doOnComplete(() -> {
                    setDone();
                    LogUtils.d(TAG, "calculateCategory complete");
                })
                .subscribeOn(Schedulers.single())
                .subscribe(categories -> {
                }, e -> LogUtils.d(TAG, "calculateCategory error: " + e));
    }

    /**
     * Each call opens the file in append mode, writes one entry made of a separator line, the text
     * and a newline, then closes the file. The finally block closes the stream even if write
     * throws. An IOException only prints a stack trace, so a failed write never fails the stream.
     */
    private void writeInLog(String log) {
        StringBuffer logBacket = new StringBuffer();
        logBacket.append("===============================================================================")
                .append("\n")
                .append(log)
                .append("\n");
        try {
            FileOutputStream fout = new FileOutputStream(logFile, true);
            try {
                // getBytes with no argument encodes in the platform default charset.
                byte[] bytes = logBacket.toString().getBytes();
                fout.write(bytes);
            } finally {
                fout.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One line per category; id 3, name "x", prob 0.5, satisfied true gives "id: 3, name: x, prob:
     * 0.500000, satisfied: true \n", because %f prints six decimals.
     */
    private String buildCategoriesLogs(List<Category> categories) {
        StringBuffer logBacket = new StringBuffer();
        for (Category category : categories) {
            logBacket.append(String.format("id: %d, name: %s, prob: %f, satisfied: %s \n",
                    category.id, category.name, category.prob, category.satisfied ? "true" : "false"));
        }
        return logBacket.toString();
    }

    /**
     * Uses the same format as buildCategoriesLogs but sends one log call per category, without the
     * trailing newline.
     */
    private void printLog(List<Category> categories) {
        for (Category category : categories) {
            LogUtils.d(TAG, String.format("id: %d, name: %s, prob: %f, satisfied: %s ",
                    category.id, category.name, category.prob, category.satisfied ? "true" : "false"));
        }
    }

    /**
     * Clears the flag before releasing the SDK and publishing, so the value pushed to progress
     * matches isWorking.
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
