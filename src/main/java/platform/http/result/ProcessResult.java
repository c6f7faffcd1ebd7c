package platform.http.result;

import com.google.gson.JsonObject;

/**
 * A successful answer read and parsed, handed to the handler to be turned into a result.
 */
public class ProcessResult {
    public String url;
    public String content;
    public JsonObject rootObject;
}
