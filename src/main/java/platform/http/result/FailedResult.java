package platform.http.result;

/**
 * A failure; a handler marks it handled once the user has been told, so later steps stay quiet.
 */
public abstract class FailedResult implements IResult {
    public String url;

    private boolean handled;

    public boolean isHandled() {
        return handled;
    }

    public void setIsHandled(boolean handled) {
        this.handled = handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
