/*
 * Wraps the native after-effect scorer of CvSDK as a Task that yields a Score for each image. init
 * must run first. It checks two model files by MD5, downloading them again when needed, then
 * creates three native handles (after-effect, face detection and face attribute) and loads the
 * after-effect model. execute passes all three handles and the image fields of TaskParams into one
 * native call, and release frees the same three handles.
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
import cn.lorriren.cv.domain.people.entity.Score;

public class AfterEffectTask extends Task<Score> {

  final static String TASK_NAME = "AfterEffect";
  static final String TAG = "AfterEffectTask";
  static final String AFTER_EFFECT_MODEL_FILE = "res/after_effect/tt_after_effect_v1.0.model";
  static final String ATTR_MODEL_FILE = "res/faceattr/tt_face_attribute_v4.1.model";
  static final String MODEL_FILE = "res/face/tt_face_v6.0.model";

  private CvSDK cvSDK = null;
  private long handle = 0;
  private long faceHandle = 0;
  private long attrHandle = 0;

  @Override
  public int init(Context context, Bundle args) throws EPError {
    String afterEffectModelFile = FileUtils.getFilePath(AFTER_EFFECT_MODEL_FILE);
    String attr_model_file = FileUtils.getFilePath(ATTR_MODEL_FILE);
    String faceModelFilePath = FileUtils.getFilePath(MODEL_FILE);
    // Both model checks must pass, and && stops at the first failure, so the after-effect model is
    // checked only once the attribute model is valid. The face model at MODEL_FILE is not checked
    // here.
    if (checkFileValid(
        "https://cdn-a.models.example/obj/statics/faceModel/73245e6212bd755537985f179164582c",
        attr_model_file) && checkFileValid(
        "https://cdn-a.models.example/obj/statics/faceModel/377f7d2e1b7b816000217d957a200c6b",
        afterEffectModelFile)) {
      // Reuses the SDK singleton if init runs again on the same instance.
      if (cvSDK == null) {
        cvSDK = CvSDK.getInstance();
      }
      handle = cvSDK.AfterEffect_CreateHandle();
      faceHandle = cvSDK.FS_CreateHandler(faceModelFilePath, -1, 10, -1, -1, -1, -1, -1, false);
      attrHandle = cvSDK.Attr_CreateHandle(attr_model_file);
      // A zero handle means native creation failed, and any one zero fails the whole task. The log
      // line prints only the after-effect handle.
      if (handle == 0 || faceHandle == 0 || attrHandle == 0) {
        LogUtils.d(TAG, "Create handle err: " + handle);
        throw ClientError.fromClientError(ClientError.CLIENT_CREATE_JNI_HANDLE_FAIL,
            "create AfterEffect handle error");
      }

      // Loading targets the new after-effect handle, so it has to come after creation and the zero
      // check.
      cvSDK.AfterEffect_LoadModel(handle, 0, afterEffectModelFile);
      cvSDK.AfterEffect_SetParamF(handle, 2, 0);
      return 0;
    }
    LogUtils.d(TAG, "Model file is invalid. ");

    throw ClientError.fromClientError(ClientError.CLIENT_LOAD_MODEL_FILE_INVALID,
        "Model file is invalid.");
  }

  @Override
  public Score execute(TaskParams args) {
    BaseResult baseResult =
        cvSDK.AfterEffect_DO(handle, faceHandle, attrHandle, args.getSrcImage(),
            args.getPixelFormat(), args.getImageWidth(), args.getImageHeight(),
            args.getImageStride(), args.getOrientation());
    // Any non-zero code yields null, so callers must null-check the Score.
    if(baseResult.code == 0){
      return (Score) baseResult.data;
    }else {
      return null;
    }
  }

  @Override
  public int release() {
    // Returns -1 only when init never obtained the SDK. The handles are freed in the order they
    // were created.
    if (cvSDK != null) {
      cvSDK.AfterEffect_ReleaseHandle(handle);
      cvSDK.FS_ReleaseHandle(faceHandle);
      cvSDK.Attr_ReleaseHandle(attrHandle);
      return 0;
    }
    return -1;
  }

  @Override
  public Score executeIncrementally(TaskParams args) {
    // Incremental mode is not supported here and always returns null.
    return null;
  }

  @Override
  public String getName() {
    return TASK_NAME;
  }
}
