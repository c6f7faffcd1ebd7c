/*
 * Extracts face verification data from an image through CvSDK and maps the native outcome to a
 * FaceVerify. init checks three model files by MD5, then creates a face-detection handle, a
 * verification handle capped at MAX_FACE_NUM faces and a cluster handle, and gives the cluster
 * handle the third model. execute sends all three handles along with the image, and release frees
 * them. Until init succeeds, execute returns null.
 */
package cn.lorriren.cv.task;

import android.content.Context;
import android.os.Bundle;

import cn.lorriren.cv.domain.people.entity.TaskParams;
import cn.lorriren.utils.FileUtils;
import cn.lorriren.utils.LogUtils;
import cn.lorriren.utils.exception.ClientError;
import cn.lorriren.utils.exception.EPError;

import com.bytedance.cvlibrary.CvSDK;
import com.bytedance.cvlibrary.model.BaseResult;
import com.bytedance.cvlibrary.model.FaceVerify;

import pers.lyc.annotations.DebugLog;

public class FaceVerifyTask extends Task<FaceVerify> {

  final static String TASK_NAME = "FaceVerify";
  static final String TAG = "FaceVerifyTask";
  static final String MODEL_FILE = "res/face/tt_face_v6.0.model";
  static final String FACE_VERIFY_FILE = "res/face/tt_faceverify_v4.0.model";
  static final String BIG_BROTHER_FILE = "res/face/tt_bigbrother_v1.1.model";
  static final int MAX_FACE_NUM = 10;

  private CvSDK cvSDK = null;
  protected long faceVerifyHandle = 0;
  protected long faceHandle = 0;
  private long clusterHandle = 0;

  @Override
  public int init(Context context, Bundle args) throws EPError {
    String faceModelFilePath = FileUtils.getFilePath(MODEL_FILE);
    String faceVerifyFilePath = FileUtils.getFilePath(FACE_VERIFY_FILE);
    String bigBrotherFilePath = FileUtils.getFilePath(BIG_BROTHER_FILE);
    // The checks run left to right and stop at the first failure, so later files are neither
    // checked nor downloaded.
    if (checkFileValid(
        "https://cdn-a.models.example/obj/statics/faceModel/92d4f9a5970a288b1d5ca43a980f0b04",
        faceModelFilePath)
        && checkFileValid(
        "https://cdn-b.models.example/obj/statics/faceModel/deecbcaedee4f390fb25d3df1a78f153",
        faceVerifyFilePath) && checkFileValid(
        "https://cdn-a.models.example/obj/statics/faceModel/6749902053eab270fa2ad0bdda112dbe",
        bigBrotherFilePath)) {
      if (cvSDK == null) {
        cvSDK = CvSDK.getInstance();
      }
      // Uses the same face model and arguments as the face handle in AfterEffectTask.
      faceHandle =
          cvSDK.FS_CreateHandler(faceModelFilePath, -1, 10, -1, -1, -1, -1, -1, false);
      faceVerifyHandle = cvSDK.FVS_CreateHandler(faceVerifyFilePath, MAX_FACE_NUM);
      clusterHandle = cvSDK.FC_CreateHandler();
      // execute needs all three handles, so a zero in any of them fails init with
      // CLIENT_CREATE_JNI_HANDLE_FAIL.
      if (faceHandle == 0 || faceVerifyHandle == 0 || clusterHandle == 0) {
        LogUtils.e(TAG, "Create handle err: face:" + faceHandle + "| verify: " + faceVerifyHandle
            + "| cluster: " + clusterHandle);
        throw ClientError.fromClientError(ClientError.CLIENT_CREATE_JNI_HANDLE_FAIL,
            "create FaceVerify handle error");
      }
      // The cluster model is set only after the zero checks, so it never targets a zero handle.
      cvSDK.FC_SetModel(clusterHandle, bigBrotherFilePath);
      LogUtils.d(TAG, "Create handle success: face:" + faceVerifyHandle + "| cluster: "
          + clusterHandle);
      return 0;
    }

    LogUtils.d(TAG, "Model file is invalid. ");

    throw ClientError.fromClientError(ClientError.CLIENT_LOAD_MODEL_FILE_INVALID,
        "Model file is invalid.");
  }

  @DebugLog
  @Override
  public FaceVerify execute(TaskParams args) {
    // Repeats init's checks so that a call before init, or after a failed init, returns null
    // instead of calling native code with zero handles.
    if (cvSDK != null && faceVerifyHandle != 0 && faceHandle != 0 && clusterHandle != 0) {
      BaseResult result;
      result = cvSDK.FVS_DoExtractFeature(faceHandle, faceVerifyHandle, clusterHandle,
          args.getSrcImage(), args.getPixelFormat(), args.getImageWidth(), args.getImageHeight(),
          args.getImageStride(), args.getOrientation(), args.isVideoFrame());
      // Code 0 carries the extracted data. Code 1 becomes CODE_HAS_BIG_BROTHER and every other
      // code becomes CODE_NO_RESULT, so null comes only from the guard path.
      if (result.code == 0) {
        return (FaceVerify) result.data;
      } else if (result.code == 1) {
        return FaceVerify.create(FaceVerify.CODE_HAS_BIG_BROTHER);
      } else {
        return FaceVerify.create(FaceVerify.CODE_NO_RESULT);
      }
    }

    LogUtils.e(TAG, "cvSDK is null or handle == 0");
    return null;
  }

  @Override
  public int release() {
    // Frees the verify, face and cluster handles in that order and returns 0 whatever their state.
    if (cvSDK != null) {
      cvSDK.FVS_ReleaseHandle(faceVerifyHandle);
      cvSDK.FS_ReleaseHandle(faceHandle);
      cvSDK.FC_ReleaseHandle(clusterHandle);
    }
    return 0;
  }

  @Override
  public FaceVerify executeIncrementally(TaskParams args) {
    // Not supported; returns null.
    return null;
  }

  @Override
  public String getName() {
    return TASK_NAME;
  }
}
