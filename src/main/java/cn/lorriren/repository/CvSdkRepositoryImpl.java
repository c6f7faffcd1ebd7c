/*
 * Holds one instance of each recognition task between init and release, and turns their raw
 * outputs into the domain's faces, scores, categories and clusters. init is synchronized and does
 * its work once until release, which frees each task, nulls every field and clears the flag so
 * init can build them again. Similarity is stateful: calculateSimilarityFeature compares each
 * image only with the previous one, and calculateSimilarityCluster ends the run by clearing the
 * remembered feature, both synchronized on the instance. Cluster results come back as feature row
 * indexes and are turned into face ids through the caller's index map.
 */
package cn.lorriren.repository;

import android.graphics.Rect;
import android.util.Pair;
import android.util.SparseArray;

import cn.lorriren.cv.domain.people.entity.BitmapInfo;
import cn.lorriren.cv.domain.people.entity.Category;
import cn.lorriren.cv.domain.people.entity.Cluster;
import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.entity.FaceResult;
import cn.lorriren.cv.domain.people.entity.Feature;
import cn.lorriren.cv.domain.people.entity.Region;
import cn.lorriren.cv.domain.people.entity.Score;
import cn.lorriren.cv.domain.people.entity.TaskParams;
import cn.lorriren.cv.domain.people.repository.CvSdkRepository;
import cn.lorriren.cv.task.SimilarityTask;
import cn.lorriren.cv.task.Task;
import cn.lorriren.cv.task.TaskFactory;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.utils.BitmapUtils;
import cn.lorriren.utils.CtxUtil;
import cn.lorriren.utils.LogUtils;
import cn.lorriren.utils.exception.EPError;

import com.bytedance.cvlibrary.model.FaceInfoBase;
import com.bytedance.cvlibrary.model.FaceVerify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs the recognition tasks (cn.lorriren.cv.task) on CvSDK. init sets up every task; a task whose
 * model can't be had stays off, and its calls give the empty answer (no faces, no categories, not
 * porn, a zero score).
 */
@Singleton
public class CvSdkRepositoryImpl implements CvSdkRepository {
    private static final String TAG = "EP_CvSdkRepository";
    /** Two images whose similarity features score at least this are one similar group. */
    static final float SIMILAR_THRESHOLD = 0.9f;
    /**
     * Spacing, in milliseconds, between the video positions that extractVideoFrame samples;
     * positions are converted to microseconds before decoding.
     */
    private static final long VIDEO_FRAME_INTERVAL_MS = 5000;
    /**
     * Cap on kept frames; frames that fail to decode do not count toward it.
     */
    private static final int VIDEO_FRAME_MAX = 10;

    /**
     * Volatile so isInited can read it without the lock; it is written only inside the
     * synchronized init and release.
     */
    private volatile boolean inited;
    /**
     * Each task field is null while its task is off: before init, after release, when its setup
     * threw EPError, or, for the category and porn tasks, when their flag is off.
     */
    private Task<FaceVerify> faceVerifyTask;
    private Task<Map<Integer, List<Integer>>> clusterTask;
    private Task<List<Category>> categoryTask;
    private Task<Boolean> pornClassifierTask;
    private SimilarityTask similarityTask;
    private Task<Score> afterEffectTask;
    /**
     * Feature of the latest image that produced one in this run; null at the start of a run, so
     * the first image of a run is never reported similar.
     */
    private int[] lastSimilarityFeature;

    @Inject
    public CvSdkRepositoryImpl() {
    }

    /**
     * Returns true even when some tasks failed to set up; a second call before release does
     * nothing, so a task that failed stays off until release and a new init.
     */
    @Override
    public synchronized boolean init() {
        if (inited) {
            return true;
        }
        faceVerifyTask = initTask(Task.TaskCategory.FaceVerifyTask);
        clusterTask = initTask(Task.TaskCategory.ClusterTask);
        if (CATEGORY_IS_OPEN) {
            categoryTask = initTask(Task.TaskCategory.CategoryTask);
        }
        if (PORN_CLASSIFIER_IS_OPEN) {
            pornClassifierTask = initTask(Task.TaskCategory.PornClassifierTask);
        }
        similarityTask = initTask(Task.TaskCategory.SimilarityTask);
        afterEffectTask = initTask(Task.TaskCategory.AfterEffectTask);
        // A fresh init starts a new similarity run.
        lastSimilarityFeature = null;
        inited = true;
        return true;
    }

    /**
     * Creates one task and initialises it with the application context. The cast is unchecked, so
     * the category must match the type of the field the result fills. Only EPError is caught: any
     * other exception from task.init leaves init with inited still false.
     */
    @SuppressWarnings("unchecked")
    private <T extends Task> T initTask(Task.TaskCategory category) {
        Task task = TaskFactory.createTask(category);
        try {
            task.init(CtxUtil.appContext(), null);
            return (T) task;
        } catch (EPError e) {
            LogUtils.e(TAG, category + " is off: " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean isInited() {
        return inited;
    }

    /**
     * Does nothing unless inited. Releases each task that exists, then nulls all fields so later
     * calls take their empty paths, and clears the similarity run.
     */
    @Override
    public synchronized void release() {
        if (!inited) {
            return;
        }
        // The array holds nulls for tasks that are off; those are skipped.
        for (Task task : new Task[]{faceVerifyTask, clusterTask, categoryTask, pornClassifierTask,
                similarityTask, afterEffectTask}) {
            if (task != null) {
                task.release();
            }
        }
        faceVerifyTask = null;
        clusterTask = null;
        categoryTask = null;
        pornClassifierTask = null;
        similarityTask = null;
        afterEffectTask = null;
        lastSimilarityFeature = null;
        inited = false;
    }

    /**
     * A missing result, from an off task or a null execute, becomes a score of three zeros.
     */
    @Override
    public Score calculateAssetScore(TaskParams taskParams) {
        Score score = afterEffectTask == null ? null : afterEffectTask.execute(taskParams);
        return score != null ? score : Score.create(0f, 0f, 0f);
    }

    /**
     * Builds a FaceResult tagged with the asset id. With no verify result nothing else is filled
     * in here; with no features or face boxes it carries the big-brother and group flags but no
     * faces.
     */
    @Override
    public FaceResult calculateFeature(TaskParams taskParams) {
        FaceResult faceResult = new FaceResult();
        faceResult.assetId = taskParams.getAssetId();
        FaceVerify verify = faceVerifyTask == null ? null : faceVerifyTask.execute(taskParams);
        if (verify == null) {
            return faceResult;
        }
        faceResult.hasBigBrother = verify.code == FaceVerify.CODE_HAS_BIG_BROTHER;
        faceResult.isGroup = verify.isGroup;
        if (verify.features == null || verify.faceInfoBase == null) {
            return faceResult;
        }
        // Faces from a video frame keep the frame position; still images get Face.NO_VIDEO_FRAME.
        long videoFrame = taskParams.isVideoFrame() ? taskParams.getVideoFrame() : Face.NO_VIDEO_FRAME;
        // Takes the smallest of the reported face count and the two array lengths so index i is
        // valid in both arrays; validFaceNum 3 with two features and three boxes yields two faces,
        // paired by index.
        int count = Math.min(verify.validFaceNum, Math.min(verify.features.length, verify.faceInfoBase.length));
        for (int i = 0; i < count; i++) {
            FaceInfoBase info = verify.faceInfoBase[i];
            faceResult.faces.add(Face.create(taskParams.getAssetId(), Feature.create(verify.features[i]),
                    toRegion(info.rect, taskParams.getImageWidth(), taskParams.getImageHeight()),
                    videoFrame, info.yaw, info.pitch, info.roll));
        }
        return faceResult;
    }

    /**
     * Normalises a pixel rectangle to fractions of the image size, passed as left, right, top,
     * bottom; left 100 and right 300 on a 400-pixel-wide image give 0.25 and 0.75. A missing rect
     * or a non-positive size gives an all-zero region instead of dividing by that size.
     */
    private static Region toRegion(Rect rect, int width, int height) {
        if (rect == null || width <= 0 || height <= 0) {
            return Region.create(0f, 0f, 0f, 0f);
        }
        return Region.create(rect.left / (float) width, rect.right / (float) width,
                rect.top / (float) height, rect.bottom / (float) height);
    }

    /**
     * Adds the image's similarity feature to this run's set and tells whether the image looks like
     * the one before it.
     */
    @Override
    public synchronized boolean calculateSimilarityFeature(TaskParams taskParams) {
        // With the similarity task off, no image is reported similar and no state is kept.
        if (similarityTask == null) {
            return false;
        }
        int[] feature = similarityTask.execute(taskParams);
        // A missing or empty feature returns before the remembered one is replaced, so the next
        // image is compared with the last image that did produce a feature.
        if (feature == null || feature.length == 0) {
            return false;
        }
        // Compares only with the immediately preceding feature; a score exactly equal to
        // SIMILAR_THRESHOLD counts as similar.
        boolean similar = lastSimilarityFeature != null
                && similarityTask.doSimilarity(lastSimilarityFeature, feature) >= SIMILAR_THRESHOLD;
        lastSimilarityFeature = feature;
        return similar;
    }

    /**
     * Groups the features added since the last call: group label to the indexes (in the order the
     * features were added) of its members; groups of one are left out.
     */
    @Override
    public synchronized Map<Integer, List<Integer>> calculateSimilarityCluster() {
        // LinkedHashMap keeps labels in the order each first appears among the rows.
        Map<Integer, List<Integer>> groups = new LinkedHashMap<>();
        if (similarityTask == null) {
            return groups;
        }
        List<Integer> labels = similarityTask.doSimilarityCluster();
        // Buckets row indexes by label; labels [0, 1, 0, 2, 1] give 0 to [0, 2], 1 to [1, 4] and 2
        // to [3].
        for (int i = 0; i < labels.size(); i++) {
            List<Integer> members = groups.get(labels.get(i));
            if (members == null) {
                members = new ArrayList<>();
                groups.put(labels.get(i), members);
            }
            members.add(i);
        }
        // Drops single-member groups, so in that example only labels 0 and 1 remain.
        groups.values().removeIf(members -> members.size() < 2);
        // Clears the remembered feature so the next calculateSimilarityFeature call starts a new
        // run and is not compared across runs.
        lastSimilarityFeature = null;
        return groups;
    }

    /**
     * Full clustering of the features in taskParams; with the task off or no new features it
     * returns an empty list.
     */
    @Override
    public List<Pair<Boolean, Cluster>> calculateCluster(TaskParams taskParams) {
        if (clusterTask == null || taskParams.getNewFeatures() == null) {
            return new ArrayList<>();
        }
        return toClusters(clusterTask.execute(taskParams), taskParams.getFeatureIndexMap());
    }

    /**
     * Same guard and conversion as calculateCluster, but runs the task's incremental clustering.
     */
    @Override
    public List<Pair<Boolean, Cluster>> calculateClusterIncrementally(TaskParams taskParams) {
        if (clusterTask == null || taskParams.getNewFeatures() == null) {
            return new ArrayList<>();
        }
        return toClusters(clusterTask.executeIncrementally(taskParams), taskParams.getFeatureIndexMap());
    }

    /** Cluster index to feature rows becomes clusters of face ids; each is new (true). */
    private static List<Pair<Boolean, Cluster>> toClusters(Map<Integer, List<Integer>> map, SparseArray<Long> faceIndexMap) {
        // A null map from the task becomes an empty list.
        List<Pair<Boolean, Cluster>> clusters = new ArrayList<>();
        if (map == null) {
            return clusters;
        }
        for (Map.Entry<Integer, List<Integer>> entry : map.entrySet()) {
            Cluster cluster = new Cluster();
            // The cluster id is the task's cluster index.
            cluster.setId(entry.getKey());
            for (Integer row : entry.getValue()) {
                // Rows with no entry in the index map, or every row when the map is null, are
                // dropped; a cluster whose rows all drop is still returned, with no face ids.
                Long faceId = faceIndexMap == null ? null : faceIndexMap.get(row);
                if (faceId != null) {
                    cluster.faceIds.add(faceId);
                }
            }
            // The Boolean is true for every cluster this conversion produces.
            clusters.add(Pair.create(true, cluster));
        }
        return clusters;
    }

    @Override
    public List<Category> calculateCategory(TaskParams taskParams) {
        // Null from an off task or from execute becomes an empty list.
        List<Category> categories = categoryTask == null ? null : categoryTask.execute(taskParams);
        return categories != null ? categories : new ArrayList<>();
    }

    /** Frames every five seconds of the video, at most ten. */
    @Override
    public List<BitmapInfo> extractVideoFrame(AssetEntry assetEntry) {
        List<BitmapInfo> frames = new ArrayList<>();
        // With a negative duration the loop below never runs and no frame is taken.
        long durationMs = BitmapUtils.extractVideoDuration(assetEntry.resourcePath);
        // Samples positions 0, 5000, 10000 ms and so on up to the duration inclusive, stopping at
        // ten kept frames; a 12000 ms video yields positions 0, 5000 and 10000.
        for (long ms = 0; ms <= durationMs && frames.size() < VIDEO_FRAME_MAX; ms += VIDEO_FRAME_INTERVAL_MS) {
            Pair<android.graphics.Bitmap, Integer> frame =
                    BitmapUtils.extractVideoFrame(assetEntry.resourcePath, ms * 1000, 1080);
            // A frame whose bitmap failed to decode is skipped.
            if (frame.first == null) {
                continue;
            }
            // The position is stored in microseconds, and the frame's rotation is converted to the
            // CV library's orientation value.
            frames.add(BitmapInfo.create(true, ms * 1000, BitmapUtils.rotationMapToCvOrient(frame.second),
                    frame.first, assetEntry.asset.getCreationTime(), assetEntry.asset.getLocalId()));
        }
        // An empty result is the immutable Collections.emptyList, so callers must not add to it.
        return frames.isEmpty() ? Collections.emptyList() : frames;
    }

    @Override
    public boolean filterPornClassifier(TaskParams taskParams) {
        // Only an explicit true from the classifier flags the image; an off task or a null result
        // counts as not porn.
        Boolean porn = pornClassifierTask == null ? null : pornClassifierTask.execute(taskParams);
        return porn != null && porn;
    }
}
