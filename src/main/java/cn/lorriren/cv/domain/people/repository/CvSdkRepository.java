/*
 * Contract over a CV SDK with an init, isInited and release lifecycle; the use cases in this
 * package call init when a run is subscribed and release when it ends. Calculations take
 * TaskParams and return scores, faces, clusters or categories, and similarity is split into a
 * per-asset feature step plus a cluster step that takes no arguments.
 */
package cn.lorriren.cv.domain.people.repository;

import android.util.Pair;

import cn.lorriren.cv.domain.people.entity.BitmapInfo;
import cn.lorriren.cv.domain.people.entity.Category;
import cn.lorriren.cv.domain.people.entity.Cluster;
import cn.lorriren.cv.domain.people.entity.FaceResult;
import cn.lorriren.cv.domain.people.entity.Score;
import cn.lorriren.cv.domain.people.entity.TaskParams;
import cn.lorriren.domain.core.entity.AssetEntry;

import java.util.List;
import java.util.Map;

public interface CvSdkRepository {

    /**
     * Interface fields are implicitly public static final, so these two flags are compile-time
     * constants shared by every implementation.
     */
    boolean CATEGORY_IS_OPEN = true;

    boolean PORN_CLASSIFIER_IS_OPEN = true;

    boolean init();

    boolean isInited();

    void release();

    Score calculateAssetScore(TaskParams taskParams);

    FaceResult calculateFeature(TaskParams taskParams);

    boolean calculateSimilarityFeature(TaskParams taskParams);

    Map<Integer, List<Integer>> calculateSimilarityCluster();

    List<Pair<Boolean, Cluster>> calculateCluster(TaskParams taskParams);

    List<Pair<Boolean, Cluster>> calculateClusterIncrementally(TaskParams taskParams);

    List<Category> calculateCategory(TaskParams taskParams);

    List<BitmapInfo> extractVideoFrame(AssetEntry assetEntry);

    boolean filterPornClassifier(TaskParams taskParams);
}
