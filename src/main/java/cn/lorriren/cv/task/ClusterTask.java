/*
 * Clusters face feature lists through CvSDK and returns the native result as a map from Integer
 * keys to Integer lists. It needs no model file, so init only creates the cluster handle. execute
 * clusters the new features from scratch. executeIncrementally also passes the earlier features
 * and the earlier cluster map together with the new features. Both methods share the handle.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterTask extends Task<Map<Integer, List<Integer>>> {

  final static String TASK_NAME = "ClusterTask";
  static final String TAG = "ClusterTaskTask";

  private CvSDK cvSDK = null;
  private long faceClusterHandle = 0;

  @Override
  public int init(Context context, Bundle args) throws EPError {
    if (cvSDK == null) {
      cvSDK = CvSDK.getInstance();
    }
    faceClusterHandle = cvSDK.FC_CreateHandler();
    if (faceClusterHandle == 0) {
      LogUtils.d(TAG, "Create handle err: " + faceClusterHandle);
      throw ClientError.fromClientError(ClientError.CLIENT_CREATE_JNI_HANDLE_FAIL,
          "create Cluster handle error");
    }
    LogUtils.d(TAG, "Create handle success: " + faceClusterHandle);
    return 0;
  }

  @Override
  public Map<Integer, List<Integer>> execute(TaskParams args) {
    // The guard sends back null when the task is not ready, for example before init or after a
    // failed init. A native failure instead returns an empty map, which keeps the two cases apart.
    if (cvSDK != null && faceClusterHandle != 0) {
      BaseResult result =
          cvSDK.FC_DoClustering(faceClusterHandle, args.getNewFeatures());
      if (result.code == 0) {
        Map<Integer, List<Integer>> map = (Map<Integer, List<Integer>>) result.data;
        // Logs the whole map, whose size grows with the number of features.
        LogUtils.d(TAG, "doClustering result: " + map.toString());
        return map;
      }
      return new HashMap<Integer, List<Integer>>();
    }
    return null;
  }

  @Override
  public Map<Integer, List<Integer>> executeIncrementally(TaskParams args) {
    if (cvSDK != null && faceClusterHandle != 0) {
      // The old features, the old cluster map and the new features are passed in that order.
      BaseResult result =
          cvSDK.FC_DoIncrementallyClusting(faceClusterHandle, args.getOldFeatures(),
              args.getOldCluster(), args.getNewFeatures());
      if (result.code == 0) {
        Map<Integer, List<Integer>> map = (Map<Integer, List<Integer>>) result.data;
        LogUtils.d(TAG, "doIncrementallyClustering result: " + map.toString());
        return map;
      }
      return new HashMap<Integer, List<Integer>>();
    }
    return null;
  }

  @Override
  public int release() {
    // Always returns 0, even when the SDK was never obtained.
    if (cvSDK != null) {
      cvSDK.FC_ReleaseHandle(faceClusterHandle);
    }
    return 0;
  }

  @Override
  public String getName() {
    return TASK_NAME;
  }
}
