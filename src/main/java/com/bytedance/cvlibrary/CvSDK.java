/*
 * Exposes a native computer-vision library to Java as one shared object whose methods are all JNI
 * bindings, grouped by name prefix. Each group follows the same pattern: create a handle,
 * optionally set a model or parameters, run on data, then release the handle. The returned long or
 * int handle is passed into every later call of that group. The static block loads the library
 * when the class initializes, and a load failure is only printed, so any later native call throws
 * UnsatisfiedLinkError.
 */
package com.bytedance.cvlibrary;

import com.bytedance.cvlibrary.model.BaseResult;

import java.util.List;
import java.util.Map;

public class CvSDK {

    /**
     * Created lazily by getInstance and stays null until the first call.
     */
    private static CvSDK instance;

    private CvSDK() {
    }

    /**
     * Builds the object on the first call and returns that same object on every call after it.
     */
    public static CvSDK getInstance() {
        if (instance == null) {
            instance = new CvSDK();
        }
        return instance;
    }

    native public int Attr_CreateHandle(String modelPath);

    native public void Attr_ReleaseHandle(long handle);

    native public long C1_CreateHandler(String modelPath);

    native public void C1_ReleaseHandle(long handle);

    /**
     * Runs the model behind the handle on one image buffer; format, width, height, stride and
     * rotate go unchanged to native code with the bytes.
     */
    native public BaseResult C1_DoPredict(long handle, byte[] data, int format, int width, int height, int stride, int rotate);

    native public int Similarity_Feature(long handle, byte[] data, int format, int width, int height, int stride, int rotate, long type);

    native public int[] Similarity_DoFeature(long handle, byte[] data, int format, int width, int height, int stride, int rotate, long type);

    native public float Similarity_Do(long handle, int feature_id[], int feature_size, int feature_id2[], int feature_size2);

    native public BaseResult Similarity_Cluster(long handle);

    native public int Similarity_CreateHandle();

    native public void Similarity_ReleaseHandle(long handle);

    native public int Similarity_SetParamF(long handle, int key, float value);

    native public int AfterEffect_CreateHandle();

    native public int AfterEffect_ReleaseHandle(long handle);

    native public int AfterEffect_SetParamF(long handle, int key, float value);

    native public int AfterEffect_LoadModel(long handle, int type, String modelPath);

    native public BaseResult AfterEffect_DO(long hAftReco,
                                            long hAsset, long hAssetExt,
                                            byte[] data, int format, int width, int height, int stride,
                                            int rotate);

    native public long FC_CreateHandler();

    native public void FC_ReleaseHandle(long handle);

    native public void FC_SetModel(long handle, String modelPath);

    /**
     * features holds one float row per item, and the clustering result comes back wrapped in a
     * BaseResult.
     */
    native public BaseResult FC_DoClustering(long handle, float features[][]);

    /**
     * Clusters new feature rows together with an existing grouping, given as a map from integer
     * keys to integer lists, plus a second feature matrix.
     */
    native public BaseResult FC_DoIncrementallyClusting(long handle,
                                                        float features[][],
                                                        Map<Integer, List<Integer>> cluster,
                                                        float features_c[][]);

    native public long FS_CreateHandler(String detect_model,
           int detect_interval, int min_face_size, int image_pyramid_type, int max_face_count,
           int mobile_cnn_thread_count,
           int main_thread_count, int background_thread_count, boolean return_posure);

    native public void FS_ReleaseHandle(long handle);

    native public long PornClassifier_CreateHandle(String modelPath);

    native public BaseResult PornClassifier_Do(long pornHandle, byte[] data, int format,
                                               int w, int h, int stride, int rotate);

    native public int PornClassifier_ReleaseHandle(final long mPornClassificationSession);

    native public int PornClassifier_SetParam(long mPornClassificationSession, int key, float val);

    native public long FVS_CreateHandler(String modelPath, int threads_count);

    native public void FVS_ReleaseHandle(long handle);

    native public BaseResult FVS_DoExtractFeature(long handle,
           long faceInfo, long pointsInfo,
           byte[] data, int format, int width, int height, int stride, int rotate, boolean mirror);


    static {
        // The link error is caught so class initialization still completes when the library is
        // missing; the singleton can then be created, but none of its native methods can run.
        try {
            System.loadLibrary("lorriren");
            System.err.println("CvSDK: library load!");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("WARNING: Could not load library!");
            System.err.print(e);
        }
    }

}
