package platform.http.result;

/**
 * The server answered, but its "result" was not SUCCESS; errNo and errMsg are its "code" and
 * "message".
 */
public class ErrNoFailedResult extends FailedResult {
    public int errNo;
    public String errMsg;

    @Override
    public int type() {
        return 4;
    }
}
