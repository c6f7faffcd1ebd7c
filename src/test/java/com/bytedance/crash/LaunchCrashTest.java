package com.bytedance.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.crash.upload.CrashUploadManager;
import com.ss.android.instrumentation.Agent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A crash after the app registered crash reporting becomes a launch-crash record, with the app's
 * common params in its header, and lands at the crash uploader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchCrashTest {

    @Test
    public void uncaughtCrashIsRecordedAndHandedToUploader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Agent.init(app).registerCrashHandler("did-1", 1234, "1.0", "1.0.0", 100, "1920*1080", "zh",
                "wifi", "iid-1", "mac", "udid", "test", 0);
        int before = CrashUploadManager.getInstance().getPendingLaunchCrashes().size();

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom at launch");
        }, "crashing-thread");
        crashing.setUncaughtExceptionHandler(null);
        crashing.start();
        crashing.join(20000);

        List<JSONObject> uploads = CrashUploadManager.getInstance().getPendingLaunchCrashes();
        assertEquals(before + 1, uploads.size());
        JSONObject upload = uploads.get(uploads.size() - 1);
        JSONObject crash = upload.getJSONArray("data").getJSONObject(0);
        assertTrue(crash.getString("data").contains("boom at launch"));
        assertEquals("crashing-thread", crash.getString("crash_thread_name"));
        assertEquals("default", crash.getString("business"));
        JSONObject header = upload.getJSONObject("header");
        assertEquals("did-1", header.getString("device_id"));
        assertEquals(1234, header.getInt("aid"));
        assertEquals("iid-1", header.getString("install_id"));
        assertTrue(header.getString("launch_did").length() > 0);
    }
}
