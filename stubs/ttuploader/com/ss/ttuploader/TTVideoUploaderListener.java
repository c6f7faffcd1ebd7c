// Stand-in for the TTUploader video upload SDK (com.ss.ttuploader), not served: uploads the file with one HTTP POST
// to the upload domain and reports the video info that the server returns.
package com.ss.ttuploader;

public interface TTVideoUploaderListener {
    void onNotify(int state, long parameter, TTVideoInfo info);

    void onLog(int what, int code, String info);
}
