/*
 * Creates an uninitialised Task for a TaskCategory; callers must still call init before execute.
 */
package cn.lorriren.cv.task;

public class TaskFactory {

  public static Task createTask(Task.TaskCategory category) {
    Task task = null;
    // Every one of the six constants has a case, so task stays null only through default. A null
    // category throws NullPointerException at the switch.
    switch (category) {
      case FaceVerifyTask:
        task = new FaceVerifyTask();
        break;
      case ClusterTask:
        task = new ClusterTask();
        break;
      case CategoryTask:
        task = new CategoryTask();
        break;
      case PornClassifierTask:
        task = new PornClassifierTask();
        break;
      case SimilarityTask:
        task = new SimilarityTask();
        break;
      case AfterEffectTask:
        task = new AfterEffectTask();
        break;
      default:
        break;
    }
    return task;
  }
}
