/*
 * Streams a successful response body into a file on OkHttp's thread, then on the main thread calls
 * the subclass's success and end, unless the page has been destroyed. preProcess builds the result
 * that HttpClient posts to postProcess. The path is fixed per handler, so one instance writes one
 * file.
 */
package platform.http.responsehandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import platform.http.PageLifecycle;
import platform.http.result.IResult;
import platform.http.result.LocalIoFailedResult;
import platform.http.result.NetworkFailedResult;
import platform.http.result.StatusCodeFailedResult;
import platform.http.result.SucceedResult;

/**
 * Saves the body to filePath. A failure to read the body is a network failure; a failure to
 * create or write the file is a local IO failure.
 */
public abstract class FileResponseHandler extends AbstractResponseHandler {

    protected final String filePath;

    public FileResponseHandler(@NotNull String filePath) {
        this.filePath = filePath;
    }

    @Override
    public IResult preProcess(@NotNull Call call, @NotNull Response response) {
        String url = call.request().url().toString();
        if (!response.isSuccessful()) {
            StatusCodeFailedResult r = new StatusCodeFailedResult();
            r.url = url;
            r.code = response.code();
            r.message = response.message();
            return r;
        }

        File file = new File(filePath);
        OutputStream out;
        try {
            File parent = file.getParentFile();
            // Missing parent folders are created first; if mkdirs fails, opening the stream throws
            // FileNotFoundException, which becomes a local failure. An existing file is
            // overwritten from the start.
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
        } catch (IOException e) {
            return localIoFailed(url, e);
        }

        try {
            InputStream in = response.body().byteStream();
            // Copies in 8 KB chunks, and which call threw tells a failed read (network) apart from
            // a failed write (local).
            byte[] buffer = new byte[8192];
            int len;
            while (true) {
                try {
                    len = in.read(buffer);
                } catch (IOException e) {
                    NetworkFailedResult r = new NetworkFailedResult();
                    r.url = url;
                    r.exception = e;
                    return r;
                }
                if (len == -1) {
                    break;
                }
                try {
                    out.write(buffer, 0, len);
                } catch (IOException e) {
                    return localIoFailed(url, e);
                }
            }
        } finally {
            // The output is closed on every exit, success or failure, and an error while closing
            // is dropped.
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }

        SucceedResult r = new SucceedResult();
        r.data = file;
        return r;
    }

    private static IResult localIoFailed(String url, IOException e) {
        LocalIoFailedResult r = new LocalIoFailedResult();
        r.url = url;
        r.exception = e;
        return r;
    }

    @Override
    public void postProcess(@NotNull IResult result) {
        PageLifecycle lifecycle = lifecycle();
        // A destroyed page gets nothing, not even end, so no callback touches its views; with no
        // lifecycle the result is always delivered.
        if (lifecycle != null && lifecycle.isDestroyed()) {
            return;
        }

        // A type of 0 goes to success and then end here; any other type goes to the base class's
        // postProcess.
        if (result.type() == 0) {
            success();
            end(result);
        } else {
            super.postProcess(result);
        }
    }

    public abstract void success();
}
