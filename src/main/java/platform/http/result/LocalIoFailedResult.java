package platform.http.result;

/**
 * A local file could not be read for the request or written from its answer.
 */
public class LocalIoFailedResult extends FailedResult {
    public Exception exception;

    @Override
    public int type() {
        return 5;
    }
}
