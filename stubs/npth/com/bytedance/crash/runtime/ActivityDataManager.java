// Stand-in for the Npth crash-reporting SDK (com.bytedance.crash), not served: builds crash records from the app's
// context and hands them to a local upload queue; there is no crash server here.
package com.bytedance.crash.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;

import java.util.LinkedList;

/** Keeps the names of the last activities created, for the crash record. */
public class ActivityDataManager {
    private static final int MAX = 20;
    private final LinkedList<String> trace = new LinkedList<>();

    public ActivityDataManager(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    synchronized (trace) {
                        trace.add(activity.getClass().getName());
                        if (trace.size() > MAX) trace.removeFirst();
                    }
                }

                @Override public void onActivityStarted(Activity activity) {}
                @Override public void onActivityResumed(Activity activity) {}
                @Override public void onActivityPaused(Activity activity) {}
                @Override public void onActivityStopped(Activity activity) {}
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
                @Override public void onActivityDestroyed(Activity activity) {}
            });
        }
    }

    public JSONArray getActivityTrace() {
        synchronized (trace) {
            return new JSONArray(trace);
        }
    }
}
