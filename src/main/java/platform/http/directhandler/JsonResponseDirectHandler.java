/*
 * Maps a synchronous response onto T in stages, each with its own failure. A non-2xx status gives
 * a status-code failure, and an unreadable body gives a network failure. A body that isn't the
 * expected JSON gives a parse failure, and a server answer whose result isn't SUCCESS gives an
 * error-number failure.
 */
package platform.http.directhandler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import kotlin.Pair;

import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import platform.http.result.ErrNoFailedResult;
import platform.http.result.IResult;
import platform.http.result.JsonParseFailedResult;
import platform.http.result.NetworkFailedResult;
import platform.http.result.StatusCodeFailedResult;
import platform.nanoinject.NanoInject;

/**
 * The synchronous counterpart of JsonResponseHandler: the answer must be a JSON object whose
 * "result" is SUCCESS, and the whole object is mapped onto T, which the subclass names directly
 * (class X extends JsonResponseDirectHandler<Foo>).
 */
public abstract class JsonResponseDirectHandler<T> extends ResponseDirectHandler<T> {

    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public Pair<T, IResult> process(@NotNull Response response) {
        String url = response.request().url().toString();
        if (!response.isSuccessful()) {
            StatusCodeFailedResult r = new StatusCodeFailedResult();
            r.url = url;
            r.code = response.code();
            r.message = response.message();
            return new Pair<>(null, r);
        }

        String content;
        try {
            content = response.body().string();
        } catch (IOException e) {
            NetworkFailedResult r = new NetworkFailedResult();
            r.url = url;
            r.exception = e;
            return new Pair<>(null, r);
        }

        try {
            JsonObject rootObject = (JsonObject) new JsonParser().parse(content);
            // Case is ignored, so "success" passes; a missing "result" makes get return null, and
            // the NullPointerException lands in the catch below as a parse failure. Example:
            // {"result":"FAIL","code":1001} gives errNo 1001 and errMsg "".
            if (!"SUCCESS".equalsIgnoreCase(rootObject.get("result").getAsString())) {
                ErrNoFailedResult r = new ErrNoFailedResult();
                r.url = url;
                r.errNo = rootObject.has("code") ? rootObject.get("code").getAsInt() : 0;
                r.errMsg = rootObject.has("message") ? rootObject.get("message").getAsString() : "";
                return new Pair<>(null, r);
            }

            // Reads T from the direct superclass's type argument, so the subclass itself must name
            // T as a plain class; otherwise one of the casts fails and, being a RuntimeException,
            // comes back as a parse failure.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            T data = (T) NanoInject.instance().get(Gson.class).fromJson(rootObject, (Class<?>) type);
            if (data == null) {
                throw new JsonParseException("cant parse string to Object: " + rootObject);
            }
            return new Pair<>(data, null);
        } catch (RuntimeException e) {
            JsonParseFailedResult r = new JsonParseFailedResult();
            r.url = url;
            r.content = content;
            r.exception = e;
            return new Pair<>(null, r);
        }
    }
}
