/*
 * Classifies an image with a native classifier in CvSDK and returns a Boolean. init checks the
 * model file's MD5, creates the handle and gives it THRESHOLD. execute and release use that
 * handle, so init must succeed first.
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

public class PornClassifierTask extends Task<Boolean> {

  final static String TASK_NAME = "PornClassifier";
  static final String TAG = "PornClassifierTask";
  static final String MODEL_FILE = "res/porn_classifier/tt_porn_classifier_v1.0.model";
  /**
   * Public, so other code can read the same value that init passes to the classifier.
   */
  public static final float THRESHOLD = 0.857f;

  private CvSDK cvSDK = null;
  private long handle = 0;

  @Override
  public int init(Context context, Bundle args) throws EPError {
    String modelFilePath = FileUtils.getFilePath(MODEL_FILE);
    if (checkFileValid(
        "https://cdn-a.models.example/obj/statics/faceModel/9bf90775194f0b9ab1a60a36249aa14e",
        modelFilePath)) {
      if (cvSDK == null) {
        cvSDK = CvSDK.getInstance();
      }
      handle = cvSDK.PornClassifier_CreateHandle(modelFilePath);
      if (handle == 0) {
        LogUtils.d(TAG, "Create handle err: " + handle);
        throw ClientError.fromClientError(ClientError.CLIENT_CREATE_JNI_HANDLE_FAIL,
            "create PornClassifier handle error");
      }
      // Set after the zero-handle check, so the parameter always reaches a handle that was
      // created.
      cvSDK.PornClassifier_SetParam(handle, 0, THRESHOLD);
      return 0;
    }

    LogUtils.d(TAG, "Model file is invalid. ");

    throw ClientError.fromClientError(ClientError.CLIENT_LOAD_MODEL_FILE_INVALID,
        "Model file is invalid.");
  }

  @Override
  public Boolean execute(TaskParams args) {
    BaseResult baseResult =
        cvSDK.PornClassifier_Do(handle, args.getSrcImage(), args.getPixelFormat(), args.getImageWidth(),
            args.getImageHeight(), args.getImageStride(), args.getOrientation());

    // Any non-zero code yields false, so a failed run looks the same to the caller as a negative
    // result.
    if (baseResult.code == 0) {
      return ((Boolean) baseResult.data).booleanValue();
    }
    return false;
  }

  @Override
  public int release() {
    // A return of -1 tells the caller there was no handle to free.
    if (handle != 0) {
      cvSDK.PornClassifier_ReleaseHandle(handle);
      return 0;
    }
    return -1;
  }

  @Override
  public Boolean executeIncrementally(TaskParams args) {
    // Not supported; returns null.
    return null;
  }

  @Override
  public String getName() {
    return TASK_NAME;
  }
}
