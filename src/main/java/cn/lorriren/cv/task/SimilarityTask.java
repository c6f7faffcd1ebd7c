/*
 * Computes per-frame image features with a native similarity engine and offers pairwise scoring
 * and clustering over the same handle. init creates the handle and sets the TIME_WINDOW and
 * WINDOW_SIZE parameters; no model file is checked. execute passes each frame with its timestamp
 * and returns the feature array. Similarity_Cluster takes only the handle, so it works on whatever
 * state the native side keeps for that handle.
 */
package cn.lorriren.cv.task;

import android.content.Context;
import android.os.Bundle;

import cn.lorriren.cv.domain.people.entity.TaskParams;
import cn.lorriren.utils.LogUtils;
import cn.lorriren.utils.exception.ClientError;
import cn.lorriren.utils.exception.EPError;

import com.bytedance.cvlibrary.CvSDK;
import com.bytedance.cvlibrary.model.BaseResult;

import java.util.ArrayList;
import java.util.List;

import pers.lyc.annotations.DebugLog;

public class SimilarityTask extends Task<int[]> {

  final static String TASK_NAME = "Similarity";
  static final String TAG = "SimilarityTask";
  private static final float TIME_WINDOW = 10f;
  private static final float WINDOW_SIZE = 500f;

  private CvSDK cvSDK = null;
  private long handle = 0;

  @Override
  public int init(Context context, Bundle args) throws EPError {
    // Unlike the other tasks, this one fetches the singleton on every init call.
    cvSDK = CvSDK.getInstance();
    handle = cvSDK.Similarity_CreateHandle();
    if (handle == 0) {
      LogUtils.d(TAG, "Create handle err: " + handle);
      throw ClientError.fromClientError(ClientError.CLIENT_CREATE_JNI_HANDLE_FAIL,
          "create Similarity handle error");
    }
    cvSDK.Similarity_SetParamF(handle, 2,TIME_WINDOW);
    cvSDK.Similarity_SetParamF(handle, 3,WINDOW_SIZE);
    return 0;
  }

  @DebugLog
  @Override
  public int[] execute(TaskParams args) {
    // Logs the full TaskParams on every frame.
    LogUtils.d(TAG, args.toString());
    return cvSDK.Similarity_DoFeature(handle, args.getSrcImage(), args.getPixelFormat(), args.getImageWidth(),
        args.getImageHeight(), args.getImageStride(), args.getOrientation(), args.getTimestamp());
  }

  public List<Integer> doSimilarityCluster() {
    BaseResult result = cvSDK.Similarity_Cluster(handle);
    // A failed clustering gives an empty list rather than null.
    if(result.code == 0){
      return (List<Integer>) result.data;
    }
    return new ArrayList<>();
  }

  public float doSimilarity(int[] feature1, int[] feature2) {
    // Each array is passed together with its own length.
    float score = cvSDK.Similarity_Do(handle, feature1, feature1.length, feature2, feature2.length);
    LogUtils.d(TAG, "similar score: " + score);
    return score;
  }

  @Override
  public int release() {
    if (handle != 0) {
      cvSDK.Similarity_ReleaseHandle(handle);
      return 0;
    }
    return -1;
  }

  @Override
  public int[] executeIncrementally(TaskParams args) {
    // Not supported; returns null.
    return null;
  }

  @Override
  public String getName() {
    return TASK_NAME;
  }
}
