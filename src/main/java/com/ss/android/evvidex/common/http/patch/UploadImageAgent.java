/*
 * Uploads one local file as a multipart PATCH request through HttpAgent, sending the file under
 * the given form key alongside optional string parameters.
 */
package com.ss.android.evvidex.common.http.patch;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import platform.http.HttpAgent;
import platform.http.responsehandler.AbstractJsonResponseHandler;

public class UploadImageAgent {

    public static void uploadImage(String url, String key, String path,AbstractJsonResponseHandler handler){
        // Passes null for the extra parameters.
        uploadImage(url,key,path,null,handler);
    }

    public static void uploadImage(String url, String key, String path, Map<String, String> params,AbstractJsonResponseHandler handler){
        Map<String, File> multipart = new HashMap<String, File>();
        // The path is wrapped here without any check that the file exists.
        multipart.put(key, new File(path));

        HttpAgent.patch(url, params, multipart, handler);
    }
}
