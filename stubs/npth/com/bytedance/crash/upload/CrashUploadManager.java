// Stand-in for the Npth crash-reporting SDK (com.bytedance.crash), not served: builds crash records from the app's
// context and hands them to a local upload queue; there is no crash server here.
package com.bytedance.crash.upload;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Takes finished crash records; with no crash server they wait in this queue. */
public final class CrashUploadManager {
    private static final CrashUploadManager INSTANCE = new CrashUploadManager();
    private final List<JSONObject> launchCrashes = new ArrayList<>();

    private CrashUploadManager() {
    }

    public static CrashUploadManager getInstance() {
        return INSTANCE;
    }

    public void uploadLaunchCrash(JSONObject json, boolean sync) {
        synchronized (launchCrashes) {
            launchCrashes.add(json);
        }
    }

    public List<JSONObject> getPendingLaunchCrashes() {
        synchronized (launchCrashes) {
            return new ArrayList<>(launchCrashes);
        }
    }
}
