package cn.lorriren.network;

/**
 * A failed HTTP exchange: the status code (0 when no response came) and a message. The app's
 * NetworkClient throws it, NetworkClientProxy and HttpHelper map it to EPErrors.
 */
public class CommonHttpException extends Exception {
    private final int responseCode;

    public CommonHttpException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
