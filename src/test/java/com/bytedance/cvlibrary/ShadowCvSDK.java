/*
 * Replaces CvSDK's native methods under Robolectric with Java bodies, so code that calls the SDK
 * runs on the JVM. Handle creators return a number from CvSdkStandIn's newHandle(), and the
 * int-returning creators narrow it with a cast. The similarity and face-clustering calls pass
 * their inputs on to the object that CvSdkStandIn.get() returns. The remaining detectors answer
 * noResult(), and most release and setter calls either do nothing or return 0.
 */
package com.bytedance.cvlibrary;

import com.bytedance.cvlibrary.model.BaseResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;

/**
 * Routes CvSDK's native methods to the stand-in of its model library (stubs/cvsdk CvSdkStandIn),
 * for the tests and the start (robolectric.properties names it).
 */
@Implements(CvSDK.class)
public class ShadowCvSDK {
    /**
     * Looked up on every call rather than kept in a field, so whatever CvSdkStandIn.get() returns
     * at that moment is the object used.
     */
    private static CvSdkStandIn sdk() {
        return CvSdkStandIn.get();
    }

    /**
     * The empty body replaces CvSDK's static initializer, so none of CvSDK's own static setup runs
     * when the class loads.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int Attr_CreateHandle(String modelPath) {
        // The cast keeps only the low 32 bits of the long handle.
        return (int) sdk().newHandle();
    }

    @Implementation
    protected void Attr_ReleaseHandle(long handle) {
    }

    @Implementation
    protected long C1_CreateHandler(String modelPath) {
        return sdk().newHandle();
    }

    @Implementation
    protected void C1_ReleaseHandle(long handle) {
    }

    @Implementation
    protected BaseResult C1_DoPredict(long handle, byte[] data, int format, int width, int height, int stride, int rotate) {
        return sdk().noResult();
    }

    @Implementation
    protected int Similarity_Feature(long handle, byte[] data, int format, int width, int height, int stride, int rotate, long type) {
        // Turns the feature array into a status: null gives -1, any array gives 0. The array
        // itself is dropped; Similarity_DoFeature makes the same call and returns it. format,
        // rotate and type are ignored.
        return sdk().similarityFeature(handle, data, width, height, stride) == null ? -1 : 0;
    }

    @Implementation
    protected int[] Similarity_DoFeature(long handle, byte[] data, int format, int width, int height, int stride, int rotate, long type) {
        return sdk().similarityFeature(handle, data, width, height, stride);
    }

    @Implementation
    protected float Similarity_Do(long handle, int[] featureId, int featureSize, int[] featureId2, int featureSize2) {
        // Only the two arrays and their sizes reach the comparison; the handle is not used.
        return sdk().similarity(featureId, featureSize, featureId2, featureSize2);
    }

    @Implementation
    protected BaseResult Similarity_Cluster(long handle) {
        // The handle is passed on here, unlike in Similarity_Do.
        return sdk().similarityCluster(handle);
    }

    @Implementation
    protected int Similarity_CreateHandle() {
        // Numbered by similarityCreate() rather than newHandle(). Setting parameters and releasing
        // are forwarded as well, so this family's whole lifecycle goes through CvSdkStandIn.
        return sdk().similarityCreate();
    }

    @Implementation
    protected void Similarity_ReleaseHandle(long handle) {
        sdk().similarityRelease(handle);
    }

    @Implementation
    protected int Similarity_SetParamF(long handle, int key, float value) {
        return sdk().similaritySetParam(handle, key, value);
    }

    @Implementation
    protected int AfterEffect_CreateHandle() {
        return (int) sdk().newHandle();
    }

    /**
     * Returns 0 without acting on the handle; the AfterEffect setter and model loader below do the
     * same.
     */
    @Implementation
    protected int AfterEffect_ReleaseHandle(long handle) {
        return 0;
    }

    @Implementation
    protected int AfterEffect_SetParamF(long handle, int key, float value) {
        return 0;
    }

    @Implementation
    protected int AfterEffect_LoadModel(long handle, int type, String modelPath) {
        return 0;
    }

    @Implementation
    protected BaseResult AfterEffect_DO(long hAftReco, long hAsset, long hAssetExt, byte[] data, int format,
                                        int width, int height, int stride, int rotate) {
        return sdk().noResult();
    }

    @Implementation
    protected long FC_CreateHandler() {
        return sdk().newHandle();
    }

    @Implementation
    protected void FC_ReleaseHandle(long handle) {
    }

    @Implementation
    protected void FC_SetModel(long handle, String modelPath) {
    }

    @Implementation
    protected BaseResult FC_DoClustering(long handle, float[][] features) {
        // The handle is ignored; the result depends only on the features passed.
        return sdk().faceClustering(features);
    }

    @Implementation
    protected BaseResult FC_DoIncrementallyClusting(long handle, float[][] features, Map<Integer, List<Integer>> cluster,
                                                    float[][] featuresC) {
        // Forwards the new features, the existing cluster map and that cluster's features
        // unchanged; the handle is ignored.
        return sdk().faceClusteringIncrementally(features, cluster, featuresC);
    }

    @Implementation
    protected long FS_CreateHandler(String detectModel, int detectInterval, int minFaceSize, int imagePyramidType,
                                    int maxFaceCount, int mobileCnnThreadCount, int mainThreadCount,
                                    int backgroundThreadCount, boolean returnPosure) {
        return sdk().newHandle();
    }

    @Implementation
    protected void FS_ReleaseHandle(long handle) {
    }

    @Implementation
    protected long PornClassifier_CreateHandle(String modelPath) {
        return sdk().newHandle();
    }

    @Implementation
    protected BaseResult PornClassifier_Do(long pornHandle, byte[] data, int format, int w, int h, int stride, int rotate) {
        // Always answers noResult(), whatever the image data or size.
        return sdk().noResult();
    }

    @Implementation
    protected int PornClassifier_ReleaseHandle(long session) {
        return 0;
    }

    @Implementation
    protected int PornClassifier_SetParam(long session, int key, float val) {
        return 0;
    }

    @Implementation
    protected long FVS_CreateHandler(String modelPath, int threadsCount) {
        return sdk().newHandle();
    }

    @Implementation
    protected void FVS_ReleaseHandle(long handle) {
    }

    @Implementation
    protected BaseResult FVS_DoExtractFeature(long handle, long faceInfo, long pointsInfo, byte[] data, int format,
                                              int width, int height, int stride, int rotate, boolean mirror) {
        return sdk().noResult();
    }
}
