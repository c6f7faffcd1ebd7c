/*
 * Publishes a running summary of face-processing progress. getAllInfo joins the latest people
 * list, asset entries, processing records and two busy flags, packs them into a Datas holder via
 * getDatas, throttles the result, and lets print turn each holder into a CvProgress. Both counting
 * helpers apply the same de-duplication and validity filter to the same asset list, so for one
 * snapshot the done count can never exceed the total count.
 */
package cn.lorriren.cv.domain.people.usecase;

import cn.lorriren.cv.domain.people.entity.CvProgress;
import cn.lorriren.cv.domain.people.entity.CvRecord;
import cn.lorriren.cv.domain.people.entity.CvStore;
import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.cv.domain.people.repository.ClusterRepository;
import cn.lorriren.cv.domain.people.repository.CvRecordRepository;
import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.LocalEntryStore;
import cn.lorriren.utils.FileUtils;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GetCvProgressInfo {
    private final ClusterRepository clusterRepository;
    private final CvRecordRepository cvRecordRepository;
    private final PeopleRepository peopleRepository;
    private final AssetEntryStore assetEntryStore;
    private final CvStore cvStore;
    private final LocalEntryStore localEntryStore;
    private final FaceRepository faceRepository;

    @Inject
    public GetCvProgressInfo(ClusterRepository clusterRepository,
                             CvRecordRepository cvRecordRepository,
                             AssetEntryStore assetEntryStore,
                             PeopleRepository peopleRepository,
                             CvStore cvStore,
                             LocalEntryStore localEntryStore,
                             FaceRepository faceRepository
    ) {
        this.clusterRepository = clusterRepository;
        this.cvRecordRepository = cvRecordRepository;
        this.peopleRepository = peopleRepository;
        this.assetEntryStore = assetEntryStore;
        this.cvStore = cvStore;
        this.localEntryStore = localEntryStore;
        this.faceRepository = faceRepository;
    }

    /**
     * combineLatest waits until all five sources have emitted at least once, then emits again on
     * each emission from any of them. throttleLast passes on only the newest combined value in
     * each two-second window. print runs after the throttle, so the counting work is done only for
     * values that survive it.
     */
    public Observable<CvProgress> getAllInfo() {
        LogUtils.d("GetCvProgressInfo", "getAllInfo:");
        return Observable.combineLatest(peopleRepository.getAllOb(), assetEntryStore.getAll(), cvRecordRepository.getAll(), cvStore.isWorking(), localEntryStore.isWorking(),
                this::getDatas)
                .throttleLast(2, TimeUnit.SECONDS)
                .map(this::print)
                .doOnNext(progress -> LogUtils.d("GetCvProgressInfo", "notify:" + progress));
    }

    private Datas getDatas(List<People> peopleList, List<AssetEntry> assetEntries, List<CvRecord> cvRecords, Boolean isCvWorking, Boolean isImportWorking) {
        LogUtils.d("GetCvProgressInfo", "getDatas:");
        Datas datas = new Datas();
        datas.peopleList = peopleList;
        datas.assets = assetEntries;
        datas.cvRecords = cvRecords;
        datas.isCvWorking = isCvWorking;
        datas.isImportWorking = isImportWorking;
        return datas;
    }

    /**
     * The face count is read from the repository here rather than being a combined source, so a
     * change in faces alone triggers no emission. isDone needs both busy flags false and done >=
     * total: 5 valid assets with 5 recorded is done, 5 with 4 recorded is not, and an idle state
     * with no valid assets counts as done (0 >= 0).
     */
    private CvProgress print(Datas datas) {
        CvProgress CvProgress = new CvProgress();
        CvProgress.peopleCount = datas.peopleList.size();
        CvProgress.allAssetCount = (int) getValidCvAssetCount(datas.assets);
        CvProgress.doneAssetCount = (int) getDoneAssetCount(datas.assets, datas.cvRecords);
        CvProgress.isWorking = datas.isCvWorking;
        CvProgress.isScanning = datas.isImportWorking;
        CvProgress.faceCount = faceRepository.getFacesCount();
        if (!CvProgress.isWorking && !CvProgress.isScanning) {
            CvProgress.isDone = CvProgress.doneAssetCount >= CvProgress.allAssetCount;
        } else {
            CvProgress.isDone = false;
        }
        return CvProgress;
    }

    /**
     * distinct keeps one entry per asset, comparing asset objects by equals and hashCode. Entries
     * whose mime type and resource path FileUtils reports as invalid are then dropped, and
     * blockingGet makes the count synchronous. Example: entries for assets A, A, B and an invalid
     * C give 2.
     */
    private long getValidCvAssetCount(List<AssetEntry> assets) {
        return Observable.fromIterable(assets).distinct(assetEntry -> assetEntry.asset)
                .filter(assetEntry -> !FileUtils.isInvalidCvImage(assetEntry.asset.getMime(), assetEntry.resourcePath))
                .count().blockingGet();
    }


    /**
     * Runs the same distinct-and-valid pipeline, then keeps only assets whose localId is among the
     * record asset ids. With records for A and C, the example above gives 1. C is already dropped
     * as invalid, so records for invalid or absent assets never add to the count.
     */
    private long getDoneAssetCount(List<AssetEntry> assets, List<CvRecord> cvRecords) {
        Set<Object> cvAssetSet = new HashSet<>();
        for (CvRecord cvRecord: cvRecords) {
            cvAssetSet.add(cvRecord.assetId);
        }

        return Observable.fromIterable(assets).distinct(assetEntry -> assetEntry.asset)
                .filter(assetEntry -> !FileUtils.isInvalidCvImage(assetEntry.asset.getMime(), assetEntry.resourcePath))
                .filter(assetEntry -> cvAssetSet.contains(assetEntry.asset.localId))
                .count().blockingGet();
    }


    /**
     * Holds the latest value of each combined source for one emission; only the enclosing class
     * can call its private constructor.
     */
    static class Datas {
        public List<People> peopleList;
        public List<AssetEntry> assets;
        public List<CvRecord> cvRecords;
        public Boolean isCvWorking;
        public Boolean isImportWorking;

        private Datas() {}
    }
}
