package platform.http.responsehandler;

import org.jetbrains.annotations.NotNull;

import platform.http.result.ErrNoFailedResult;

/**
 * Bound in NanoInject by the app: gets each server error number before the default toast.
 */
public interface ErrNoInterceptor {
    /**
     * True when the error was dealt with, so no toast is shown.
     */
    boolean handle(@NotNull ErrNoFailedResult result);
}
