package platform.http.result;

/**
 * The server answered with a status outside 2xx.
 */
public class StatusCodeFailedResult extends FailedResult {
    public int code;
    public String message;

    @Override
    public int type() {
        return 1;
    }
}
