/*
 * Turns the media list from LocalMediaStore into asset-entry relations, one per file path, each
 * linked to an asset id, and groups them into folders. On first use it loads the saved
 * path-to-asset links from the relation repository. After that it reprocesses the whole media list
 * each time a new one arrives: known paths reuse their asset id, while new paths get an asset
 * built from the file and its EXIF time, inserted into AssetStore and recorded in the repository.
 * Results are published in two-second batches as a relation list and a path-to-folder map, and a
 * boolean stream reports whether a pass is running.
 */
package cn.lorriren.domain.core.model;

import android.text.TextUtils;

import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEntryRelation;
import cn.lorriren.domain.core.entity.Folder;
import cn.lorriren.domain.core.entity.LocalMedia;
import cn.lorriren.domain.core.entity.Resource;
import cn.lorriren.domain.core.entity.SyncItemState;
import cn.lorriren.domain.core.repository.AssetEntryRelationRepository;
import cn.lorriren.utils.ExifUtils;
import cn.lorriren.utils.LogUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * @className: LocalEntryStore
 * @packageName: cn.lorriren.domain.core.model
 * @description: conver LocalImage to AssetEntry
 * <p>
 * 1.convert LocalImage to AssetEntry
 * 2.save to db
 * 3.provide get peroperty
 */
@Singleton
public class LocalEntryStore {
    private static final String TAG = "LocalEntryStore";

    /**
     * Guarded by the synchronized init, so the pipeline is started at most once per instance.
     */
    private boolean inited = false;

    /**
     * Maps a media path to its asset id. It is seeded from the repository and extended for each
     * newly created asset, so a path that has an id keeps it across passes.
     */
    private Map<String, String> mAlreadyMap = new HashMap<>();

    // actually store it in memory
    private List<AssetEntryRelation> mLocalEntries = new ArrayList<>();
    private Subject<List<AssetEntryRelation>> relationsSubject =
            BehaviorSubject.create();

    /**
     * Keyed by Folder.path; each value collects the relations whose Folder has that path.
     */
    private Map<String, Folder> mFolders = new LinkedHashMap<>(); // keep the order
    private Subject<Map<String, Folder>> folderSubject = BehaviorSubject.create();

    private final LocalMediaStore localMediaStore;
    private final AssetEntryRelationRepository assetEntryRelationRepository;
    private final AssetStore assetStore;

    // 是否正在工作
    private volatile boolean isWorking = false;
    /**
     * Replays the latest working flag to new subscribers; nothing is emitted until the first pass
     * starts.
     */
    private Subject<Boolean> isWorkingSub = BehaviorSubject.create();

    @Inject
    public LocalEntryStore(LocalMediaStore localMediaStore,
                           AssetEntryRelationRepository assetEntryRelationRepository,
                           AssetStore assetStore) {
        this.localMediaStore = localMediaStore;
        this.assetEntryRelationRepository = assetEntryRelationRepository;
        this.assetStore = assetStore;
    }

    public Observable<List<AssetEntryRelation>> getLocalEntries() {
        init();
        return relationsSubject;
    }

    public Subject<Boolean> isWorking() {
        return isWorkingSub;
    }

    /**
     * combineLatest needs an item from both sources, so the saved links are read in full before
     * the first media list is processed. After that, every new media list is forwarded to
     * updateLocalMedias on the io scheduler.
     */
    private synchronized void init() {
        if (inited) return;

        inited = true;

        Observable
                .combineLatest(Observable.fromCallable(this::loadAssetEntries), localMediaStore.getLocalMedias(), (__, medias) -> medias)
                .toFlowable(BackpressureStrategy.LATEST)
                .doOnNext(this::updateLocalMedias)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * The returned value is ignored by the combiner in init; the effect that matters is filling
     * mAlreadyMap before any media is mapped.
     */
    private boolean loadAssetEntries() {
        List<AssetEntryRelation> relations = assetEntryRelationRepository.getAll();
        for (AssetEntryRelation relation : relations) {
            mAlreadyMap.put(relation.assetEntryId, relation.assetId);
        }

        return true;
    }

    /**
     * Each pass starts from empty entry and folder lists and maps every media item to a relation.
     * Relations whose asset could not be created (empty id) are dropped. The rest are appended in
     * batches collected over two-second windows, with new snapshots after each batch. The working
     * flag turns true on subscription and false when the pass completes or fails.
     */
    private void updateLocalMedias(Collection<LocalMedia> medias) {
        Observable
                .fromIterable(medias)
                .doOnSubscribe(s -> setWorking(true))
                .doOnSubscribe(s -> clearLocalEntries())
                .map(this::getOrCreateAssetEntry)
                .filter(entryOut -> !TextUtils.isEmpty(entryOut.assetId))
                .buffer(2, TimeUnit.SECONDS)
                .doOnNext(this::appendLocalAssetEntries)
                .doOnTerminate(() -> setWorking(false))
                .subscribe();
    }

    /**
     * Emits only on a change, so a repeated true or false reaches subscribers once.
     */
    private void setWorking(boolean working) {
        if (isWorking == working) return;

        isWorking = working;
        isWorkingSub.onNext(working);
        LogUtils.d(TAG, "notifyIsWorking" + ":" + working);
    }

    /**
     * Clears only the in-memory lists; subscribers keep the last snapshot until the next batch is
     * appended.
     */
    private void clearLocalEntries() {
        mLocalEntries.clear();
        mFolders.clear();
    }

    private void appendLocalAssetEntries(List<AssetEntryRelation> relations) {
        for (AssetEntryRelation relation : relations) {
            mLocalEntries.add(relation);
            addInFolder(relation);
        }

        notifyAssets();
        notifyFolders();
    }

    public Observable<Map<String, Folder>> getFolders() {
        init();
        return folderSubject;
    }

    /**
     * The Folder built from the relation is used to find its path. If a folder with that path
     * already exists, that folder gets the relation and the new one is discarded, so two relations
     * with the same folder path end up in one Folder holding both.
     */
    private void addInFolder(AssetEntryRelation relation) {
        Folder folderInfo = new Folder(relation);
        Folder existedFolderInfo = mFolders.get(folderInfo.path);
        if (existedFolderInfo == null) {
            mFolders.put(folderInfo.path, folderInfo);
        } else {
            folderInfo = existedFolderInfo;
        }
        folderInfo.AssetEntries.add(relation);
    }

    /**
     * Emits a copy of the relation list, so later appends and clears do not change lists already
     * delivered.
     */
    private void notifyAssets() {
        LogUtils.d(TAG, "notifyLocalEntries" + ":" + mLocalEntries.size());
        relationsSubject.onNext(new ArrayList<>(mLocalEntries));
    }

    private void notifyFolders() {
        LogUtils.d(TAG, "notifyFolders" + ":" + mFolders.size());
        // Emits a copy of the map, so later additions to it do not reach subscribers.
        folderSubject.onNext(new LinkedHashMap<>(mFolders));
    }

    /**
     * The relation's entry id is the media path. When asset creation fails the asset id is empty,
     * and updateLocalMedias filters the relation out.
     */
    private AssetEntryRelation getOrCreateAssetEntry(LocalMedia image) {
        String assetId = getOrCreateAsset(image);
        return getAssetEntryRelation(image.path(), assetId);
    }

    private AssetEntryRelation getAssetEntryRelation(String assertEntryId, String assertId) {
        return new AssetEntryRelation(assertEntryId, assertId);
    }

    /**
     * A path already in mAlreadyMap returns its saved asset id without touching the file or the
     * repositories. Otherwise the asset is built and the path is remembered. The asset is inserted
     * into AssetStore only if no asset with that id is present, and the link is written to the
     * relation repository.
     */
    private String getOrCreateAsset(LocalMedia image) {
        String assetEntryId = image.path();
        String assetId = mAlreadyMap.get(assetEntryId);
        if (assetId != null) {
            return assetId;
        }

        Asset asset = createAsset(image);
        // An empty id means no asset can be linked. Returning an empty string makes the caller
        // drop this media, and since the path is not remembered, it is tried again on the next
        // pass.
        if (TextUtils.isEmpty(asset.localId)) {
            LogUtils.e(TAG, "createAsset but id is empty:" + image.path());
            return "";
        }
        mAlreadyMap.put(assetEntryId, asset.localId);
        List<Asset> assets = new ArrayList<>();
        assets.add(asset);
        // Avoids inserting an asset that AssetStore already holds under this id; the link for this
        // path is still recorded below.
        if (assetStore.getAsset(asset.localId) == null) {
            assetStore.insertAssets(assets);
        }

        assetEntryRelationRepository.insert(getAssetEntryRelation(assetEntryId, asset.localId));
        return asset.localId;
    }

    /**
     * Uses the EXIF original time when it is positive and differs from the media's taken time. For
     * example, taken 1000 with EXIF 2000 gives 2000, while EXIF 0 keeps 1000. The remaining fields
     * start as an empty string, a new SyncItemState, zeros and false.
     */
    private Asset createAsset(LocalMedia image) {
        Resource resource = Resource.createFromFile(image.path());
        resource.size = image.size();
        long takenFromExif = getTimeFromExif(image.getMime(), image.path());
        long takenTime = image.taken();
        if (takenFromExif > 0 && image.taken() != takenFromExif) {
            takenTime = takenFromExif;
            LogUtils.d(TAG, "over write taken:" + image.taken() + " with timeFromExif:" + takenFromExif);
        }

        return new Asset(resource, image.type(), takenTime,
                image.getOrientation(), image.getMime(),
                image.getWidth(), image.getHeight(),
                image.getLatitude(), image.getLongitude(), "",
                new SyncItemState(), 0L, 0.0F, 0.0F, 0.0F, 0.0F, false, false);
    }

    /**
     * A read failure is reported as 0, which createAsset treats as having no EXIF time.
     */
    private long getTimeFromExif(String mime, String dataPath) {
        try {
            return ExifUtils.getOrigTimeFromExif(mime, dataPath);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
