/*
 * Runs a single-model image classifier through CvSDK and returns its list of Category results.
 * init checks the model file's MD5, downloading the file when it is missing or stale, and creates
 * one native handle. execute and release both use that handle, so init must succeed before either.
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
import cn.lorriren.cv.domain.people.entity.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryTask extends Task<List<Category>> {

  final static String TASK_NAME = "Category";
  static final String TAG = "CategoryTask";
  static final String MODEL_FILE = "res/c1/tt_c1_large_v2.0.model";

  private CvSDK cvSDK = null;
  private long handle = 0;

  @Override
  public int init(Context context, Bundle args) throws EPError {
    String modelFilePath = FileUtils.getFilePath(MODEL_FILE);
    // When the check fails, control falls through to the CLIENT_LOAD_MODEL_FILE_INVALID throw
    // below.
    if (checkFileValid(
        "https://cdn-a.models.example/obj/statics/faceModel/3e3e2c405786058da44af3ae61b879a8",
        modelFilePath)) {
      if (cvSDK == null) {
        cvSDK = CvSDK.getInstance();
      }
      handle = cvSDK.C1_CreateHandler(modelFilePath);
      if (handle == 0) {
        LogUtils.d(TAG, "Create handle err: " + handle);
        throw ClientError.fromClientError(ClientError.CLIENT_CREATE_JNI_HANDLE_FAIL,
            "create Category handle error");
      }
      return 0;
    }
    LogUtils.d(TAG, "Model file is invalid. ");

    throw ClientError.fromClientError(ClientError.CLIENT_LOAD_MODEL_FILE_INVALID,
        "Model file is invalid.");
  }

  @Override
  public List<Category> execute(TaskParams args) {
    BaseResult baseResult =
        cvSDK.C1_DoPredict(handle, args.getSrcImage(), args.getPixelFormat(),
            args.getImageWidth(), args.getImageHeight(),
            args.getImageStride(), args.getOrientation());
    // A failed prediction gives an empty list rather than null, so callers can iterate without a
    // null check.
    if (baseResult.code == 0) {
      return (List<Category>) baseResult.data;
    }

    return new ArrayList<>();
  }

  @Override
  public int release() {
    // Returns -1 when no handle exists, for example when init was never called or threw before
    // creating one.
    if (handle != 0) {
      cvSDK.C1_ReleaseHandle(handle);
      return 0;
    }
    return -1;
  }

  @Override
  public List<Category> executeIncrementally(TaskParams args) {
    // Not supported for this task; returns null.
    return null;
  }

  @Override
  public String getName() {
    return TASK_NAME;
  }
}
