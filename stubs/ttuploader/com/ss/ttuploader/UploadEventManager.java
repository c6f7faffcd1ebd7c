// Stand-in for the TTUploader video upload SDK (com.ss.ttuploader), not served: uploads the file with one HTTP POST
// to the upload domain and reports the video info that the server returns.
package com.ss.ttuploader;

import org.json.JSONArray;
import org.json.JSONObject;

/** Collects the uploader's trace events until they are taken. */
public final class UploadEventManager {
    public static final UploadEventManager instance = new UploadEventManager();
    private JSONArray events = new JSONArray();

    private UploadEventManager() {
    }

    synchronized void addEvent(JSONObject event) {
        events.put(event);
    }

    public synchronized JSONArray popAllEvents() {
        JSONArray out = events;
        events = new JSONArray();
        return out;
    }
}
