package platform.http.responsehandler;

import org.jetbrains.annotations.NotNull;

import platform.http.PageLifecycle;
import platform.http.result.IResult;
import platform.http.result.ProcessResult;
import platform.http.result.SucceedResult;

/**
 * For requests whose answer carries no data beyond its "result": success() has no argument.
 */
public abstract class SimpleJsonResponseHandler extends AbstractJsonResponseHandler {

    @Override
    protected IResult handleProcessResult(@NotNull ProcessResult result) {
        return new SucceedResult();
    }

    /**
     * Like JsonResponseHandler, nothing runs for a destroyed page.
     */
    @Override
    public void postProcess(@NotNull IResult result) {
        PageLifecycle lifecycle = lifecycle();
        if (lifecycle != null && lifecycle.isDestroyed()) {
            return;
        }

        if (result.type() == 0) {
            success();
            end(result);
        } else {
            super.postProcess(result);
        }
    }

    public abstract void success();
}
