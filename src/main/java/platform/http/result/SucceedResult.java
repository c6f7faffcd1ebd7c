/*
 * The success result, type 0; the handler that reads the body fills data.
 */
package platform.http.result;

public class SucceedResult implements IResult {
    public Object data;

    @Override
    public int type() {
        return 0;
    }
}
