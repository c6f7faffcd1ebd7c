/*
 * Stand-in for CvSDK's native model library (liblorriren), which can't be had. It does the
 * model-free work for real: similarity features (an 8x8 grey thumbnail of the image), their
 * comparison and grouping, and face clustering (greedy grouping of feature vectors by cosine
 * similarity). The model-based calls (face detection and verification, attributes, categories,
 * porn classification, after-effect scoring) have no engine here: their handles are made, their
 * results are code -1 (no result). Tests and the start route CvSDK's native methods here through
 * the Robolectric shadow com.bytedance.cvlibrary.ShadowCvSDK (src/test/java, robolectric.properties).
 */
package com.bytedance.cvlibrary;

import com.bytedance.cvlibrary.model.BaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class CvSdkStandIn {
    /** Faces whose features have at least this cosine similarity are one person. */
    static final float FACE_SIMILARITY = 0.8f;
    /** Default similarity (1 = same thumbnail) above which images are one group. */
    static final float IMAGE_SIMILARITY = 0.9f;
    private static final int THUMB = 8;
    private static final int CODE_NO_RESULT = -1;
    private static final CvSdkStandIn INSTANCE = new CvSdkStandIn();

    private final AtomicLong handles = new AtomicLong(1);
    private final Map<Long, List<int[]>> similarityFeatures = new HashMap<>();
    private final Map<Long, Float> similarityThresholds = new HashMap<>();

    public static CvSdkStandIn get() {
        return INSTANCE;
    }

    public long newHandle() {
        return handles.getAndIncrement();
    }

    public BaseResult noResult() {
        return BaseResult.create(CODE_NO_RESULT, null);
    }

    public synchronized int similarityCreate() {
        long handle = newHandle();
        similarityFeatures.put(handle, new ArrayList<>());
        return (int) handle;
    }

    public synchronized void similarityRelease(long handle) {
        similarityFeatures.remove(handle);
        similarityThresholds.remove(handle);
    }

    /** Key 2 is the time window, 3 the window size; any other key sets the grouping threshold. */
    public synchronized int similaritySetParam(long handle, int key, float value) {
        if (key != 2 && key != 3) {
            similarityThresholds.put(handle, value);
        }
        return 0;
    }

    /** The image's feature: mean grey of each cell of an 8x8 grid, kept for the next grouping. */
    public synchronized int[] similarityFeature(long handle, byte[] data, int width, int height, int stride) {
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        int bytesPerPixel = Math.max(1, stride / width);
        long[] sums = new long[THUMB * THUMB];
        int[] counts = new int[THUMB * THUMB];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * stride + x * bytesPerPixel;
                if (i + 2 >= data.length) {
                    continue;
                }
                int grey = ((data[i] & 0xff) + (data[i + 1] & 0xff) + (data[i + 2] & 0xff)) / 3;
                int cell = (y * THUMB / height) * THUMB + x * THUMB / width;
                sums[cell] += grey;
                counts[cell]++;
            }
        }
        int[] feature = new int[THUMB * THUMB];
        for (int c = 0; c < feature.length; c++) {
            feature[c] = counts[c] == 0 ? 0 : (int) (sums[c] / counts[c]);
        }
        List<int[]> features = similarityFeatures.get(handle);
        if (features != null) {
            features.add(feature);
        }
        return feature;
    }

    /** 1 for equal features, down to 0 for black against white. */
    public float similarity(int[] a, int size, int[] b, int size2) {
        int n = Math.min(size, size2);
        if (n == 0) {
            return 0f;
        }
        long diff = 0;
        for (int i = 0; i < n; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        return 1f - diff / (255f * n);
    }

    /**
     * Groups the features made since the last call: each feature takes its predecessor's label
     * when the two are similar, else a new one. The data is the list of labels.
     */
    public synchronized BaseResult similarityCluster(long handle) {
        List<int[]> features = similarityFeatures.get(handle);
        if (features == null) {
            return noResult();
        }
        float threshold = similarityThresholds.containsKey(handle) ? similarityThresholds.get(handle) : IMAGE_SIMILARITY;
        List<Integer> labels = new ArrayList<>();
        int label = 0;
        for (int i = 0; i < features.size(); i++) {
            if (i > 0) {
                int[] prev = features.get(i - 1);
                int[] cur = features.get(i);
                if (similarity(prev, prev.length, cur, cur.length) < threshold) {
                    label++;
                }
            }
            labels.add(label);
        }
        features.clear();
        return BaseResult.create(0, labels);
    }

    /** Clusters the rows of features; the data maps each cluster index to its rows. */
    public BaseResult faceClustering(float[][] features) {
        if (features == null) {
            return noResult();
        }
        return BaseResult.create(0, cluster(new HashMap<>(), new ArrayList<>(), features, 0));
    }

    /**
     * Adds new rows to clusters made before: rows of the new features are numbered after the old
     * ones, and join an old cluster or form new ones.
     */
    public BaseResult faceClusteringIncrementally(float[][] oldFeatures, Map<Integer, List<Integer>> oldCluster,
                                                  float[][] newFeatures) {
        if (newFeatures == null) {
            return noResult();
        }
        Map<Integer, List<Integer>> clusters = new HashMap<>();
        List<float[]> rows = new ArrayList<>();
        int offset = 0;
        if (oldFeatures != null) {
            for (float[] row : oldFeatures) {
                rows.add(row);
            }
            offset = oldFeatures.length;
        }
        if (oldCluster != null) {
            for (Map.Entry<Integer, List<Integer>> entry : oldCluster.entrySet()) {
                clusters.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
        return BaseResult.create(0, cluster(clusters, rows, newFeatures, offset));
    }

    private Map<Integer, List<Integer>> cluster(Map<Integer, List<Integer>> clusters, List<float[]> rows,
                                                float[][] features, int offset) {
        int nextId = 0;
        for (Integer id : clusters.keySet()) {
            nextId = Math.max(nextId, id + 1);
        }
        for (int i = 0; i < features.length; i++) {
            rows.add(features[i]);
            int row = offset + i;
            Integer best = null;
            float bestScore = FACE_SIMILARITY;
            for (Map.Entry<Integer, List<Integer>> entry : clusters.entrySet()) {
                for (Integer member : entry.getValue()) {
                    float score = cosine(features[i], rows.get(member));
                    if (score >= bestScore) {
                        bestScore = score;
                        best = entry.getKey();
                    }
                }
            }
            if (best == null) {
                best = nextId++;
                clusters.put(best, new ArrayList<>());
            }
            clusters.get(best).add(row);
        }
        return clusters;
    }

    private static float cosine(float[] a, float[] b) {
        if (a == null || b == null) {
            return 0f;
        }
        int n = Math.min(a.length, b.length);
        double dot = 0;
        double na = 0;
        double nb = 0;
        for (int i = 0; i < n; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0f : (float) (dot / Math.sqrt(na * nb));
    }
}
