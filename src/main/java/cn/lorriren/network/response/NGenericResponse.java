/*
 * Adds a data payload to NResponse's message, code and timestamp, with the payload's type fixed by
 * a subclass, as NAssetsResponse does with NAssetsData.
 */
package cn.lorriren.network.response;

public class NGenericResponse<T> extends NResponse {
    public T data;

    @Override
    public String toString() {
        return "NGenericResponse{" +
                "data=" + data +
                ", message='" + message + '\'' +
                ", code=" + code +
                ", timestamp=" + timestamp +
                '}';
    }
}
