package platform.http.result;

/**
 * The request could not reach the server or its answer could not be read.
 */
public class NetworkFailedResult extends FailedResult {
    public Exception exception;

    @Override
    public int type() {
        return 2;
    }
}
