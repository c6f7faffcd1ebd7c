// Stand-in for the effect resource manager SDK (com.ss.android.ugc.effectmanager), not served: the classes that the
// app's effect pieces use.
package com.ss.android.ugc.effectmanager.common.task;

public class BaseTaskResult {
    private String taskID;

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskID() {
        return taskID;
    }
}
