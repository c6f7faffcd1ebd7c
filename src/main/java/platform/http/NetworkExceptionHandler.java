/*
 * Callback that receives a failed okhttp Call together with its exception.
 */
package platform.http;

import okhttp3.Call;

public interface NetworkExceptionHandler {
    void handle(Call call, Exception exception);
}
