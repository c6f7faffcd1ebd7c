/*
 * Holds the message, code and timestamp shared by responses; ServerError.fromResponse treats a
 * code of 0 as no error and otherwise builds an error from the code and message.
 */
package cn.lorriren.network.response;

public class NResponse {
    public String message;
    public int code;
    public long timestamp;

    @Override
    public String toString() {
        return "NResponse{" +
                "message='" + message + '\'' +
                ", code=" + code +
                ", timestamp=" + timestamp +
                '}';
    }
}
