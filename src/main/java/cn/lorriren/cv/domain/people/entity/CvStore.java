/*
 * Runs an on-device vision pipeline over the asset lists emitted by AssetEntryStore and turns its
 * results into people tags. While enabled, each emission replaces a pending list. When no run is
 * active, that list is taken and each asset is decoded, screened by a porn classifier, marked for
 * similarity, scored, categorised and searched for faces on one dedicated thread, with CvRecord
 * rows noting the outcome per asset. Faces are grouped 100 at a time; each group triggers a
 * clustering pass over stored faces, new clusters inherit people from matching old clusters, and
 * clusters, face links and people tags are rewritten. isWorking and isWorkingSub bracket each run,
 * and setDone immediately starts any list that arrived meanwhile.
 */
package cn.lorriren.cv.domain.people.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import cn.lorriren.cv.domain.people.repository.ClusterRepository;
import cn.lorriren.cv.domain.people.repository.CvRecordRepository;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.cv.domain.people.repository.FaceClusterRelationRepository;
import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEditReq;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.Tag;
import cn.lorriren.domain.core.entity.TagAssetRelation;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.domain.core.repository.TagAssetRelationRepository;
import cn.lorriren.domain.core.repository.TagRepository;
import cn.lorriren.utils.BitmapUtils;
import cn.lorriren.utils.DebugUtil;
import cn.lorriren.utils.FileUtils;
import cn.lorriren.utils.LogUtils;
import cn.lorriren.utils.SimpleThreadFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CvStore {
    private final String TAG = "EP_CvStore";
    /**
     * Cap passed to faceRepository.getFaces when loading the faces that feed a clustering pass.
     */
    public static final int FACE_LIMIT = 3000;
    /**
     * Changed only through setEnable, which ignores repeated values so the asset subscription is
     * created or disposed once per change.
     */
    private volatile boolean isEnable = false;
    private Disposable assetsListener;
    /**
     * Newest asset list not yet processed. Every emission overwrites it, so while a run is busy
     * only the latest list survives, and pickAssetsToBeProcess hands it out at most once by
     * nulling it.
     */
    private volatile List<AssetEntry> toBeProcessAssets;
    /**
     * Asset handled just before the current one; calculateSimilar may give both the same similar
     * id. It is replaced only after calculateSimilar, so each asset is compared against its
     * predecessor.
     */
    private AssetEntry preAssetEntry;
    private CvSdkRepository cvSdkRepository;
    private ClusterRepository clusterRepository;
    private CvRecordRepository cvRecordRepository;
    private FaceRepository faceRepository;
    private FaceClusterRelationRepository faceClusterRelationRepository;
    private AssetEntryStore assetEntryStore;
    private PeopleRepository peopleRepository;
    private AssetStore assetStore;
    private TagRepository tagRepository;
    private TagAssetRelationRepository tagAssetRelationRepository;
    /**
     * A BehaviorSubject, so a late subscriber immediately receives the current working state; true
     * is emitted in setStart and false in setDone.
     */
    private Subject<Boolean> isWorkingSub = BehaviorSubject.create();
    /**
     * Read by processIfIdle so a second pipeline is not started while one is running.
     */
    private volatile boolean isWorking;
    private final Scheduler mScheduler;

    @Inject
    public CvStore(CvSdkRepository cvSdkRepository,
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
        this.faceRepository = faceRepository;
        this.cvRecordRepository = cvRecordRepository;
        this.assetEntryStore = assetEntryStore;
        this.clusterRepository = clusterRepository;
        this.tagRepository = tagRepository;
        this.tagAssetRelationRepository = tagAssetRelationRepository;
        this.faceClusterRelationRepository = faceClusterRelationRepository;
        this.peopleRepository = peopleRepository;
        this.assetStore = assetStore;
        // A pool of exactly one thread means every pipeline subscribed on mScheduler runs
        // serially, never two at once, and off the caller's thread.
        ExecutorService executor = Executors.newFixedThreadPool(1, new SimpleThreadFactory("CvSingle", false));
        mScheduler = Schedulers.from(executor);
    }

    /**
     * Enabling subscribes to the asset store; disabling disposes that subscription. Calling
     * setEnable(true) twice returns early the second time, so no duplicate subscription is made.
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

    public Subject<Boolean> isWorking() {
        return isWorkingSub;
    }

    /**
     * Moves every cluster of fromPeople to toPeople, then writes tag relations for toPeople's
     * assets, emitting true once. Nothing happens until the result is subscribed, and the work
     * runs on the subscriber's thread.
     */
    public Observable<Boolean> mergePeople(People fromPeople, People toPeople) {
        return Observable.just(0).map(i -> moveCluster(fromPeople, toPeople))
                .doOnNext(toCluster -> tagPeople(toPeople));
    }

    /**
     * Updates each cluster one by one; a person with no clusters causes no writes and still
     * returns true.
     */
    private Boolean moveCluster(People fromPeople, People toPeople) {
        List<Cluster> clusters = clusterRepository.findClustersByPeople(fromPeople.getLocalId());
        for (Cluster cluster : clusters) {
            cluster.setPeopleId(toPeople.getLocalId());
            clusterRepository.update(cluster);
        }
        return true;
    }

    private void startListenAssets() {
        LogUtils.d(TAG, "startListenAssets");
        // Each list the store emits becomes the pending list; the Disposable is kept so
        // stopListenAssets can cancel it.
        assetsListener = assetEntryStore.getAll(true).subscribe(this::setAssetsToBeProcess);
    }

    private void stopListenAssets() {
        LogUtils.d(TAG, "stopListenAssets");
        // The null check covers a disable before any subscription was made.
        if (assetsListener != null) {
            assetsListener.dispose();
        }
    }

    private void setAssetsToBeProcess(List<AssetEntry> assetEntries) {
        this.toBeProcessAssets = assetEntries;
        processIfIdle();
    }

    /**
     * When a run is active, the list simply waits in toBeProcessAssets; setDone picks it up when
     * that run terminates.
     */
    private void processIfIdle() {
        // 因为setAssetsToBeProcess时会把toBeProcessAssets一直更新，所以不用怕时序问题
        if (isWorking) {
            return;
        }
        processNewAssets();
    }

    /**
     * Takes the pending list and clears it in one step, so the same list is never processed twice.
     */
    private List<AssetEntry> pickAssetsToBeProcess() {
        List<AssetEntry> ret = toBeProcessAssets;
        toBeProcessAssets = null;
        return ret;
    }

    private void processNewAssets() {
        LogUtils.d(TAG, "processNewAssets:");
        // Null means nothing arrived since the last pick, which is the normal end of the setDone
        // chain.
        List<AssetEntry> assetEntries = pickAssetsToBeProcess();
        if (assetEntries == null) {
            LogUtils.d(TAG, "processNewAssets empty,just return");
            return;
        }
        LogUtils.d(TAG, "processNewAssets assetEntries:" + assetEntries.size());
        // concatMap handles assets strictly one at a time in list order. Faces from all assets are
        // grouped into lists of up to 100, and each group drives one clustering, merge, save and
        // retag pass. doOnSubscribe marks the run started and inits the SDK before the first
        // asset; doOnTerminate, on completion or error, releases the SDK and moves on to the next
        // pending list.
        Observable.fromIterable(assetEntries)
                .concatMap(a -> {
                    // Checked per asset: an asset seen while the SDK is not ready yields nothing,
                    // and no CvRecord is written for it here.
                    if (!cvSdkRepository.isInited()) {
                        return Observable.empty();
                    }
                    return runCvTask(a);
                })
                .buffer(100)
                .doOnNext(it -> LogUtils.d(TAG, "start clustering:" + it.size()))
                .map(faces -> clustering(new ArrayList<>()))
                .map(this::getNewCluster)
                .map(this::mergeCluster)
                .map(this::saveMergedClusters)
                .doOnNext(it -> tagPeoples())
                .doOnSubscribe(it -> setStart())
                .doOnTerminate(this::setDone)
                .subscribeOn(mScheduler)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtils.d(TAG, "processNewAssets onSubscribe:");
                    }

                    @Override
                    public void onNext(Object o) {
                        LogUtils.d(TAG, "processNewAssets onNext:");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; doOnTerminate has already reset the working
                        // state and started on the next pending list.
                        e.printStackTrace();
                        LogUtils.e(TAG, "processNewAssets e:" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d(TAG, "processNewAssets onComplete:");
                    }
                });
    }

    /**
     * People tags are deleted before any cluster is inserted; tagPeoples then rebuilds the
     * relations for every person in the following step. The list is returned only so the stream
     * carries a value.
     */
    private Object saveMergedClusters(List<Cluster> newClusters) {
        tagRepository.deletePeopleTag();
        for (Cluster newCluster : newClusters) {
            insertCluster(newCluster);
        }
        return newClusters;
    }

    /**
     * Rebuilds tag relations for each stored person, including people created by insertCluster in
     * this pass.
     */
    private void tagPeoples() {
        List<People> peoples = peopleRepository.getAll();
        for (People people : peoples) {
            tagPeople(people);
        }
    }

    /**
     * Creates one relation per asset id from getPeopleAssets, using the person's localId as the
     * tag id, and inserts all of them in a single batch.
     */
    private void tagPeople(People people) {
        LogUtils.d(TAG, "tagPeople :" + people.getLocalId());

        DebugUtil.printBegin("EP_CV tagPeople:" + people);
        List<String> assetIds = peopleRepository.getPeopleAssets(people.getLocalId());
        LogUtils.d(TAG, "peopleRepository.getAssetIds :" + assetIds);

        List<TagAssetRelation> relations = new ArrayList<>();
        for (String assetId : assetIds) {
            TagAssetRelation tagAssetRelation = new TagAssetRelation(people.getLocalId(), assetId);
            relations.add(tagAssetRelation);
        }
        tagAssetRelationRepository.insert(relations);
        DebugUtil.printEnd("EP_CV reTag:" + people);
    }

    /**
     * Drops the Boolean of each pair and keeps the clusters in the SDK's order.
     */
    private List<Cluster> getNewCluster(List<Pair<Boolean, Cluster>> pairs) {
        List<Cluster> clusters = new ArrayList<>();
        for (Pair<Boolean, Cluster> pair : pairs) {
            clusters.add(pair.second);
        }
        LogUtils.d(TAG, "getNewCluster ret:" + clusters.size());
        return clusters;
    }

    /**
     * Order matters: attachOldClusters fills replaceClusters, which inHeritPeoples then reads.
     */
    private List<Cluster> mergeCluster(List<Cluster> newClusters) {
        LogUtils.d(TAG, "mergeCluster newClusters:" + newClusters.size());
        attachOldClusters(newClusters);
        inHeritPeoples(newClusters);
        return newClusters;
    }

    /**
     * A cluster that matched no old cluster keeps inheritPeople unset, so createPeopleForCluster
     * later gives it a new person.
     */
    private void inHeritPeoples(List<Cluster> newClusters) {
        for (Cluster newCluster : newClusters) {
            if (newCluster.replaceClusters.isEmpty()) {
                continue;
            }
            inHeritPeoples(newCluster);
        }
    }

    /**
     * Example: old clusters A (12 faces, person 1 named Ann) and B (5 faces, person 2 named Bo)
     * both matched. A has more faces, so inheritPeople becomes person 1, and onNameMerge receives
     * "Ann,Bo" or "Bo,Ann" depending on HashSet order.
     */
    private void inHeritPeoples(Cluster newCluster) {
        LogUtils.d(TAG, "inHeritPeoples cluster:" + newCluster.getId());
        // 最大的那个真继承，其余的只合并名字
        Cluster max = null;
        Set<Long> allPeoples = new HashSet<>();
        for (Cluster old : newCluster.replaceClusters) {
            allPeoples.add(old.getPeopleId());
            // The strict comparison means a tie keeps the cluster met first.
            if (max == null || old.faceIds.size() > max.faceIds.size()) {
                max = old;
            }
        }
        // max is non-null here because the caller skips clusters with empty replaceClusters;
        // getPeople may still return null if that person is gone.
        newCluster.inheritPeople = peopleRepository.getPeople(max.getPeopleId());

        String mergedName = mergePeopleName(allPeoples);
        LogUtils.d(TAG, "inHeritPeoples merge name:" + mergedName);
        if (newCluster.inheritPeople != null) {
            newCluster.inheritPeople.onNameMerge(mergedName);
        }
    }


    /**
     * Joins the non-empty names of the given people with commas, in set iteration order. It
     * returns null when no person exists or none has a name, e.g. {1: "Ann", 2: no name, 3: "Cy"}
     * gives "Ann,Cy".
     */
    private String mergePeopleName(Set<Long> peopleIds) {
        LogUtils.d(TAG, "mergePeopleName :" + peopleIds);
        String newName = null;
        for (Long peopleId : peopleIds) {
            People people = peopleRepository.getPeople(peopleId);
            if (people != null && !TextUtils.isEmpty(people.getName())) {
                if (newName == null) {
                    newName = people.getName();
                } else {
                    newName += ("," + people.getName());
                }
            }
        }
        LogUtils.d(TAG, "mergedName :" + newName);
        return newName;
    }

    /**
     * If no person can be found or created, the cluster and its face links are not stored at all.
     */
    private void insertCluster(Cluster cluster) {
        LogUtils.d(TAG, "insertCluster:" + cluster.getId());
        People people = createPeopleForCluster(cluster);
        if (people == null) {
            return;
        }
        insertClusterWithPeople(cluster, people);
    }

    private void insertClusterWithPeople(Cluster cluster, People people) {
        // peopleId must be set before the insert so the stored row points at its person.
        cluster.setPeopleId(people.getLocalId());
        long clusterId = clusterRepository.insert(cluster);
        LogUtils.d(TAG, "insert cluster: new id:" + clusterId);

        // A negative id means the insert failed; no face relations are written for that cluster.
        if (clusterId < 0) {
            LogUtils.e(TAG, "insert cluster failed:" + cluster);
            return;
        }
        List<FaceClusterRelation> relations = new ArrayList<>();
        // Each face of the cluster gets one relation row, written together in one upsert.
        for (Long faceId : cluster.faceIds) {
            FaceClusterRelation relation = FaceClusterRelation.create(faceId, cluster.getId());
            relations.add(relation);
        }
        faceClusterRelationRepository.upsert(relations);
    }

    /**
     * Three cases: an inherited person that still exists is returned with no writes; an inherited
     * person that has been deleted gets a tag built from it and is inserted again; with no
     * inherited person, a new tag and a new People built from that tag's id are inserted. A failed
     * people insert returns null.
     */
    private People createPeopleForCluster(Cluster cluster) {
        // cluster.inheritPeople 是从oldCluster继承的，没有的话这里新建
        People people = cluster.inheritPeople;
        // 人被删除了
        if (people == null || peopleRepository.getPeople(people.localId) == null) {
            Tag tag;
            if (people == null) {
                tag = Tag.fromPeople();
            } else {
                tag = People.fromPeople(people);
            }

            // The tag is inserted first because tag.id is read afterwards to build a new person.
            tagRepository.insert(tag);
            if (people == null) {
                people = People.fromNewCluster(tag.id, 0L);
            }
            long ret = peopleRepository.insert(people);
            LogUtils.d(TAG, "insert people name:" + people.getName());
            LogUtils.d(TAG, "insert people ret:" + ret);
            if (ret < 0) {
                LogUtils.e(TAG, "insert people failed" + people);
                people = null;
            }
        }
        return people;
    }

    /**
     * Region edges are fractions of the image, scaled by the asset's size. Example: a 4000x3000
     * asset with top 0.10 and bottom 0.12 gives a face height of 3000 x 0.02 = 60 px, which fails
     * the 100 px minimum.
     */
    private boolean isQualityOK(Face newFaceEntity) {
        Asset asset = assetStore.getAsset(newFaceEntity.assetId);
        if (asset == null) {
            return false;
        }
        float faceHeight = asset.getHeight() * (newFaceEntity.region.bottom - newFaceEntity.region.top);
        float faceWidth = asset.getWidth() * (newFaceEntity.region.right - newFaceEntity.region.left);
        return faceHeight >= 100 && faceWidth >= 100;
    }

    /**
     * Reloads each old cluster's face ids from the relation table and attaches the old cluster to
     * the first new cluster that holds more than 75% of those faces. Unmatched old clusters are
     * only logged, and this method deletes nothing.
     */
    private void attachOldClusters(List<Cluster> newClusters) {
        List<Cluster> oldClusters = clusterRepository.getAll();
        if (oldClusters == null) {
            LogUtils.d(TAG, "attachOrDeleteOldClusters oldClusters null:");
            return;
        }
        LogUtils.d(TAG, "attachOrDeleteOldClusters oldClusters:" + oldClusters.size());
        for (Cluster oldCluster : oldClusters) {
            oldCluster.faceIds = faceClusterRelationRepository.getFaceIdByClusterId(oldCluster.getId());
            Cluster newCluster = findInNewCluster(oldCluster, newClusters);
            if (newCluster == null) {
                LogUtils.d(TAG, "not in new clusters, will disappear:" + oldCluster.faceIds.size());
                if (oldCluster.faceIds.size() > 10) {
                    LogUtils.e(TAG, "big cluster will disappear:" + oldCluster);
                }
                continue;
            }
            LogUtils.d(TAG, "match in new clusters, add to replace:" + oldCluster.faceIds.size());
            newCluster.replaceClusters.add(oldCluster);
        }
    }

    /**
     * The first matching new cluster in list order wins, even if a later one would also match.
     */
    private Cluster findInNewCluster(Cluster oldCluster, List<Cluster> newClusters) {
        for (Cluster newCluster : newClusters) {
            if (containedInCluster(oldCluster, newCluster)) {
                LogUtils.d(TAG, "found in new cluster:" + oldCluster.getId() + " newid:" + newCluster.getId());
                return newCluster;
            }
        }
        LogUtils.d(TAG, "not found in new cluster:" + oldCluster.getId());
        return null;
    }

    /**
     * Rate is the share of the old cluster's faces found in the new one. Example: 7 of 8 gives
     * 0.875 and matches; 3 of 4 gives exactly 0.75 and fails the strict test. An empty old cluster
     * gives 0/0 = NaN, which never compares greater, so it never matches.
     */
    private boolean containedInCluster(Cluster oldCluster, Cluster newCluster) {

        Set<Long> newFaceIds = new HashSet<>();
        newFaceIds.addAll(newCluster.faceIds);
        int exist = 0;
        int all = oldCluster.faceIds.size();
        for (Long face : oldCluster.faceIds) {
            if (newFaceIds.contains(face)) {
                exist++;
            }
        }
        float rate = exist / (float) all;
        LogUtils.d(TAG, "containedInCluster? exist" + exist + "/all " + all + "rate:" + rate);
        return rate > 0.75;
    }

    /**
     * Called from doOnSubscribe upstream of subscribeOn, so it runs on the CV thread before any
     * asset is handled.
     */
    private void setStart() {
        isWorking = true;
        isWorkingSub.onNext(true);
        cvSdkRepository.init();
    }

    /**
     * Clears the working state first, so the processNewAssets call below can pick up whatever list
     * arrived during the run; it returns at once when nothing is pending.
     */
    private void setDone() {
        LogUtils.d(TAG, "setDone(), clear Data");
        isWorking = false;
        isWorkingSub.onNext(false);
        cvSdkRepository.release();

        processNewAssets();
    }

    /**
     * Blocks the CV thread until the faces are loaded and the SDK has clustered them. The pass
     * covers stored faces, up to FACE_LIMIT, plus whatever newFaces holds.
     */
    private List<Pair<Boolean, Cluster>> clustering(List<Face> newFaces) {
        List<Face> oldFaces = loadOldFaceList().blockingFirst();
        List<Pair<Boolean, Cluster>> clusterPairs =
                calculateCluster(oldFaces, newFaces).blockingFirst();
        LogUtils.d(TAG, "clustering ret:" + clusterPairs.size());
        return clusterPairs;
    }

    /**
     * Observable.just evaluates getFaces immediately when this method is called, not when the
     * result is subscribed.
     */
    private Observable<List<Face>> loadOldFaceList() {
        return Observable.just(faceRepository.getFaces(FACE_LIMIT));
    }

    /**
     * Per bitmap (one for an image, possibly several frames for a video): build SDK params, drop
     * porn content after recording it, mark similarity, score, categorise, then extract faces.
     * Assets dropped at the file, bitmap or porn stage yield no FaceResult and so no faces.
     */
    public Observable<FaceResult> realRunCvTasks(AssetEntry assetEntry) {
        return convert2BitmapInfo(assetEntry)
                .doOnSubscribe(it -> DebugUtil.printStep("bitmap.onsub"))
                .doOnNext(it -> DebugUtil.printStep("bitmap.done"))
                .map(bitmapInfo -> buildTaskParams(bitmapInfo))
                .filter(taskParams -> {
                    // The classifier returns true for porn content; such content is recorded in a
                    // CvRecord, flagged on the asset, and removed from the stream.
                    boolean result = !cvSdkRepository.filterPornClassifier(taskParams);
                    if (!result) {
                        LogUtils.d(TAG, "Found Porn Content!!!");
                        CvRecord cvRecord = new CvRecord();
                        cvRecord.assetId = assetEntry.asset.getLocalId();
                        cvRecord.isPorn = true;
                        saveCvRecord(cvRecord);
                        updateIsPornInAsset(assetEntry);
                    }
                    return result;
                })
                .doOnNext(it -> DebugUtil.printStep("porn.done"))
                .doOnNext(taskParams -> calculateSimilar(taskParams, assetEntry))
                .doOnNext(it -> DebugUtil.printStep("similar.done"))
                .doOnNext(taskParams -> preAssetEntry = assetEntry)
                .doOnNext(taskParams -> calculateScore(taskParams, assetEntry))
                .doOnNext(it -> DebugUtil.printStep("score.done"))
                .doOnNext(taskParams -> calculateCategory(taskParams, assetEntry))
                .doOnNext(it -> DebugUtil.printStep("c1.done"))
                .map(taskParams -> calculateFeature(taskParams))
                .doOnNext(it -> DebugUtil.printStep("feature.done"))
                .doOnNext(faceResult -> {
                    // Asset flags and the group tag are written as soon as the result arrives,
                    // before runCvTask saves the faces.
                    if (faceResult.hasBigBrother) {
                        updateHasBigBrotherInAsset(assetEntry);
                    }
                    if (faceResult.isGroup) {
                        markGroupTag(assetEntry);
                    }
                })
                .map(faceResult -> {
                    // Stamps the asset id on the result and every face, since the CvRecord and
                    // face rows are keyed by it.
                    faceResult.assetId = assetEntry.asset.getLocalId();
                    for (Face face : faceResult.faces) {
                        face.assetId = assetEntry.asset.getLocalId();
                    }
                    return faceResult;
                });
    }

    private void markGroupTag(AssetEntry assetEntry) {
        // Builds a fixed "Group" category marked satisfied, turns it into a tag, and inserts both
        // the tag and its link to this asset.
        Category category = Category.create(9, "Group", true, 0.6f);
        Tag tag = Category.fromCategory(category);
        TagAssetRelation tagAssetRelation = new TagAssetRelation(tag.id, assetEntry.asset.getLocalId());
        tagRepository.insert(tag);
        tagAssetRelationRepository.insert(tagAssetRelation);
    }

    private void updateHasBigBrotherInAsset(AssetEntry assetEntry) {
        AssetEditReq req = new AssetEditReq.UpdateHasBigBrother(assetEntry.asset, true);
        assetStore.editAsset(req);
    }

    private void updateIsPornInAsset(AssetEntry assetEntry) {
        AssetEditReq req = new AssetEditReq.UpdateIsPorn(assetEntry.asset, true);
        assetStore.editAsset(req);
    }

    /**
     * When the SDK reports no similarity, the asset's similar id is set to -1. Otherwise the
     * previous asset's id is reused, or a fresh random one is made if that is -1, and it is
     * written to both assets, so a run of similar shots can share one id.
     */
    private void calculateSimilar(TaskParams taskParams, AssetEntry assetEntry) {
        boolean isSimilar = cvSdkRepository.calculateSimilarityFeature(taskParams);
        if (!isSimilar) {
            updateSimilarIdInAsset(Collections.singleton(assetEntry), -1);
        } else {
            long similarId = preAssetEntry.asset.getSimilarId();
            if (similarId == -1) {
                similarId = createSimilarId();
            }
            List<AssetEntry> assetEntries = new ArrayList<>();
            assetEntries.add(preAssetEntry);
            assetEntries.add(assetEntry);
            updateSimilarIdInAsset(assetEntries, similarId);
        }
    }

    /**
     * Each asset gets its own edit request through assetStore.
     */
    private void updateSimilarIdInAsset(Collection<AssetEntry> assetEntries, long similarId) {
        for (AssetEntry assetEntry : assetEntries) {
            AssetEditReq req = new AssetEditReq.UpdateSimilar(assetEntry.asset, similarId);
            assetStore.editAsset(req);
        }
    }

    private long createSimilarId() {
        Random random = new Random();
        return Math.abs(random.nextLong());
    }

    /**
     * All four scores from the SDK are written in one edit request.
     */
    private void calculateScore(TaskParams taskParams, AssetEntry assetEntry) {
        Score score = cvSdkRepository.calculateAssetScore(taskParams);
        AssetEditReq req = new AssetEditReq.UpdateScore(
                assetEntry.asset,
                score.faceScore,
                score.qualityScore,
                score.sharpnessScore,
                score.totalScore
        );
        assetStore.editAsset(req);
    }

    /**
     * A missing file yields nothing, videos may yield several frames, and bitmaps that failed to
     * decode are recorded and dropped by shouldSkip.
     */
    public Observable<BitmapInfo> convert2BitmapInfo(AssetEntry assetEntry) {
        return Observable.just(assetEntry)
                .filter(ast -> FileUtils.exists(assetEntry.resourcePath))
                .concatMap(this::createBitmapByPath)
                .filter(bitmapInfo -> shouldSkip(bitmapInfo, assetEntry));
    }

    /**
     * Only categories the SDK marks satisfied become tags and relations; each kind of row is
     * inserted in one batch, and the insert is skipped when the batch is empty.
     */
    private void calculateCategory(TaskParams taskParams, AssetEntry assetEntry) {
        List<Category> categories = cvSdkRepository.calculateCategory(taskParams);
        Tag tag;
        LogUtils.d(TAG, "categories.size: " + categories.size());
        List<Tag> tags = new ArrayList<>();
        List<TagAssetRelation> tagAssetRelations = new ArrayList<>();
        for (Category category : categories) {
            if (category.satisfied) {
                LogUtils.d(TAG, "id: %d, name: %s", category.id, category.name);
                tag = Category.fromCategory(category);
                tags.add(tag);
                TagAssetRelation tagAssetRelation = new TagAssetRelation(tag.id, assetEntry.asset.getLocalId());
                tagAssetRelations.add(tagAssetRelation);
            }
        }

        if (tags.size() > 0) {
            tagRepository.insert(tags);
        }
        if (tagAssetRelations.size() > 0) {
            tagAssetRelationRepository.insert(tagAssetRelations);
        }
    }

    public FaceResult calculateFeature(TaskParams taskParams) {
        return cvSdkRepository.calculateFeature(taskParams);
    }

    /**
     * Returns true to keep the bitmap. A null bitmap writes a CvRecord flagged isBitmapDecodeNull
     * and returns false, which removes it from the stream.
     */
    private boolean shouldSkip(BitmapInfo bitmapInfo, AssetEntry assetEntry) {
        if (bitmapInfo.bitmap == null) {
            LogUtils.d(TAG, "bitmap null, skip");
            CvRecord cvRecord = new CvRecord();
            cvRecord.assetId = assetEntry.asset.getLocalId();
            cvRecord.isBitmapDecodeNull = true;
            saveCvRecord(cvRecord);
            return false;
        } else {
            return true;
        }
    }

    public Observable<BitmapInfo> createBitmapByPath(AssetEntry assetEntry) {
        LogUtils.d(TAG, "createBitmapByPath:" + assetEntry.resourcePath);
        Observable<BitmapInfo> observable;
        // Videos, recognised by MIME type, get their frames from the SDK; anything else is decoded
        // as a single image marked as not a video frame, with frame -1.
        if (FileUtils.isValidVideoByMIME(assetEntry.asset.getMime())) {
            observable = Observable.fromIterable(cvSdkRepository.extractVideoFrame(assetEntry));
        } else {
            Bitmap bitmap = BitmapUtils.getBitmap(assetEntry.resourcePath, 1080);
            BitmapInfo bitmapInfo = BitmapInfo.create(false,
                    -1L,
                    BitmapUtils.mapToCvOrient(assetEntry.asset.getOrientation()),
                    bitmap,
                    assetEntry.asset.getCreationTime(),
                    assetEntry.asset.getLocalId());
            observable = Observable.just(bitmapInfo);
        }
        return observable;
    }

    /**
     * A null bitmap gives an empty TaskParams. The timestamp is divided by 1000 with integer
     * division, so 5999 becomes 5.
     */
    public TaskParams buildTaskParams(BitmapInfo bitmapInfo) {
        Bitmap bitmap = bitmapInfo.bitmap;
        if (bitmap == null) {
            return new TaskParams();
        }
        int stride = bitmap.getRowBytes();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] data = BitmapUtils.getBytes(bitmap);
        return new TaskParams.Builder()
                .srcImage(data)
                .format(0)
                .imageStride(stride)
                .width(width)
                .height(height)
                .orient(bitmapInfo.orient)
                .isVideoFrame(bitmapInfo.isVideoFrame)
                .videoFrame(bitmapInfo.videoFrame)
                .timestamp(bitmapInfo.timestamp / 1000L)
                .assetId(bitmapInfo.assetId)
                .build();
    }

    /**
     * Same layout as buildTaskParams, but the image is scaled to 224x224 and no timestamp or asset
     * id is set.
     */
    public TaskParams buildPornClassifierTaskParams(BitmapInfo bitmapInfo) {
        if (bitmapInfo.bitmap == null) {
            return new TaskParams();
        }
        DebugUtil.printStep("resize start");
        Bitmap resize = Bitmap.createScaledBitmap(bitmapInfo.bitmap, 224, 224, true);
        DebugUtil.printStep("resize end");

        int stride = resize.getRowBytes();
        int width = resize.getWidth();
        int height = resize.getHeight();
        byte[] data = BitmapUtils.getBytes(resize);

        LogUtils.i(TAG, "resize width: " + width + ", height: " + height + ", stride: " + stride);
        return new TaskParams.Builder()
                .srcImage(data)
                .format(0)
                .imageStride(stride)
                .width(width)
                .height(height)
                .orient(bitmapInfo.orient)
                .isVideoFrame(bitmapInfo.isVideoFrame)
                .videoFrame(bitmapInfo.videoFrame)
                .build();
    }

    /**
     * Per asset: filter, run the CV steps, then, for each FaceResult (one per image or per video
     * frame), record recognition, save its faces and emit them one by one.
     */
    public Observable<Face> runCvTask(AssetEntry assetEntry) {
        return Observable.just(assetEntry)
                .filter(uselessAssetEntry())
                .concatMap(ast -> {
                    return realRunCvTasks(ast);
                })
                .doOnNext(faceResult -> {
                    CvRecord cvRecord = new CvRecord();
                    cvRecord.assetId = faceResult.assetId;
                    cvRecord.isRecognize = true;
                    saveCvRecord(cvRecord);
                })
                .doOnNext(this::saveFaces) // save face
                .concatMapIterable(faceResult -> faceResult.faces);
    }

    /**
     * Faces are upserted, so saving a result again for the same faces writes no duplicate rows.
     */
    private void saveFaces(FaceResult faceResult) {
        faceRepository.upsert(faceResult.faces);
    }

    private void saveCvRecord(CvRecord cvRecord) {
        cvRecordRepository.upsert(cvRecord);
        LogUtils.i(TAG, "saveCvRecord: " + cvRecord.assetId);
    }

    /**
     * Appends newFaces to oldFaces in place, so the caller's list grows. Features go into an array
     * by position, and faceIndexMap maps each position back to its faceId so the SDK's clusters
     * can refer to stored faces. With no faces, the params carry no features. The work is lazy and
     * runs on subscription.
     */
    public Observable<List<Pair<Boolean, Cluster>>> calculateCluster(List<Face> oldFaces, List<Face> newFaces) {
        return Observable.just(0).map(it -> {
            LogUtils.i(TAG, "calculateCluster old: " + oldFaces.size() + " new:" + newFaces.size());
            oldFaces.addAll(newFaces);

            TaskParams.Builder paramBuilder = new TaskParams.Builder();

            SparseArray<Long> faceIndexMap = new SparseArray<>();
            int allFaceSize = oldFaces.size();
            if (allFaceSize > 0) {
                float[][] allFaceFeatures = new float[allFaceSize][];
                for (int i = 0; i < allFaceSize; i++) {
                    allFaceFeatures[i] = oldFaces.get(i).feature.data;
                    faceIndexMap.put(i, oldFaces.get(i).faceId);
                }
                paramBuilder.featureIndexMap(faceIndexMap);
                paramBuilder.newFeatures(allFaceFeatures);
            }
            return paramBuilder.build();
        })
                .concatMap((Function<TaskParams, Observable<List<Pair<Boolean, Cluster>>>>) taskParams -> Observable.just(cvSdkRepository.calculateCluster(taskParams)));
    }

    /**
     * Returns true for assets that should be processed: those that have a local id, are not marked
     * to skip by cvRecordRepository, and pass FileUtils' CV image check.
     */
    private Predicate<? super AssetEntry> uselessAssetEntry() {
        return (Predicate<AssetEntry>) ast ->
                ast.asset.getLocalId() != null
                        && !cvRecordRepository.shouldSkipByAssetId(ast.asset.getLocalId())
                        && !FileUtils.isInvalidCvImage(ast.asset.getMime(), ast.resourcePath);
    }
}
