/*
 * The JSON parse failure of IResult's type 3, with its cause.
 */
package platform.http.result;

public class JsonParseFailedResult extends FailedResult {
    public String content;
    public Exception exception;

    @Override
    public int type() {
        return 3;
    }
}
