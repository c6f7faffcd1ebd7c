/*
 * Completes the JSON handler chain by turning the parsed root object into an instance of the
 * subclass's type argument and delivering it to success. handleProcessResult reads that type from
 * the generic superclass and converts with the Gson instance from NanoInject. It returns a
 * parse-failure result for a missing root, a Gson error or a null object. postProcess drops every
 * result once the page is destroyed; otherwise it sends successes to success and failures to the
 * inherited handlers.
 */
package platform.http.responsehandler;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import platform.http.PageLifecycle;
import platform.http.result.IResult;
import platform.http.result.JsonParseFailedResult;
import platform.http.result.ProcessResult;
import platform.http.result.SucceedResult;
import platform.nanoinject.NanoInject;

public abstract class JsonResponseHandler<T> extends AbstractJsonResponseHandler {
    @Override
    protected IResult handleProcessResult(@NotNull ProcessResult result) {
        //透过泛型获取类型并解析
        Type interfacesType = getClass().getGenericSuperclass();
        // Requires the runtime class to extend JsonResponseHandler directly with a plain class
        // argument, as in an anonymous subclass of JsonResponseHandler<User>, so that both casts
        // hold.
        @SuppressWarnings("ConstantConditions") Type type = ((ParameterizedType) interfacesType).getActualTypeArguments()[0];
        Class dataClass = (Class) type;

        if (result.rootObject == null) {
            JsonParseFailedResult r = new JsonParseFailedResult();
            r.content = result.content;
            r.exception = new JsonParseException("");
            return r;
        }

        Gson gson = NanoInject.instance().get(Gson.class);
        Object data;
        try {
            // The whole root object is mapped, so T describes the full response, including its
            // result field.
            data = gson.fromJson(result.rootObject, dataClass);
        } catch (RuntimeException e) {
            JsonParseFailedResult r = new JsonParseFailedResult();
            r.url = result.url;
            r.content = result.content;
            r.exception = e;
            return r;
        }
        // A null from Gson is reported as a parse failure instead of being passed to success,
        // which expects non-null data.
        if (data == null) {
            JsonParseFailedResult r = new JsonParseFailedResult();
            r.url = result.url;
            r.content = result.content;
            r.exception = new JsonParseException("cant parse string to Object: " + result.rootObject);
            return r;
        }

        SucceedResult r = new SucceedResult();
        r.data = data;
        return r;
    }

    @Override
    public void postProcess(@NotNull IResult result) {
        PageLifecycle lifecycle = lifecycle();
        // Nothing runs for a destroyed page, not even end or the failure toasts.
        if (lifecycle != null && lifecycle.isDestroyed()) {
            return;
        }

        if (result.type() == 0) {
            T data = (T) ((SucceedResult) result).data;
            // end runs after success, matching the order used on the failure path in the base
            // classes.
            success(data);
            end(result);
        } else {
            super.postProcess(result);
        }
    }

    /**
     * will not be called when #page is being destroyed
     */
    public abstract void success(@NotNull T data);
}
