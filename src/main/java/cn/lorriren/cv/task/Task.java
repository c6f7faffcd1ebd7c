/*
 * Defines the lifecycle shared by the native CV tasks: init, then execute or executeIncrementally,
 * then release, plus getName for identification. It also gives subclasses model-file checking. A
 * local file is kept only if its MD5 matches its URL. Otherwise the file is deleted, downloaded
 * again and checked again.
 */
package cn.lorriren.cv.task;

import android.content.Context;
import android.os.Bundle;

import cn.lorriren.cv.domain.people.entity.TaskParams;
import cn.lorriren.cv.utils.HttpUtils;
import cn.lorriren.utils.DigestUtils;
import cn.lorriren.utils.exception.EPError;

import java.io.File;

public abstract class Task<T> {

  public abstract int init(Context context, Bundle args) throws EPError;

  public abstract T execute(TaskParams args);

  public abstract T executeIncrementally(TaskParams args);

  public abstract int release();

  public abstract String getName();

  /**
   * TaskFactory maps each constant to the Task subclass of the same name.
   */
  public enum TaskCategory {
    FaceVerifyTask,
    ClusterTask,
    CategoryTask,
    PornClassifierTask,
    SimilarityTask,
    AfterEffectTask
  }

  protected boolean checkFileValid(String modelUrl, String modelFile) {
    File file = new File(modelFile);

    // the last path segment of the URL is the expected MD5 of the model file
    String modelName = modelUrl.substring(modelUrl.lastIndexOf("/") + 1);
    // A missing file and a mismatched file both end in downloadAndVerify. The only difference is
    // that a mismatched file is deleted first.
    if (file.exists()) {
      String md5 = DigestUtils.getFileMd5(modelFile);
      if (modelName.equals(md5)) {
        return true;
      } else {
        file.delete();
        return downloadAndVerify(modelUrl, modelFile, modelName);
      }
    } else {
      return downloadAndVerify(modelUrl, modelFile, modelName);
    }
  }

  /**
   * Returns true only if the download succeeds and the new file's MD5 matches. Otherwise it
   * deletes the file, so the next check starts from no file.
   */
  private boolean downloadAndVerify(String modelUrl, String modelFile, String expectedMd5) {
    if (HttpUtils.downloadModelFile(modelUrl, modelFile)
        && expectedMd5.equals(DigestUtils.getFileMd5(modelFile))) {
      return true;
    }
    new File(modelFile).delete();
    return false;
  }
}
