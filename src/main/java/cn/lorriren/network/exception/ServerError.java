/*
 * Defines server-side errors in the 20000 range, either as fixed constants or built from an
 * NResponse or a 4xx message. equals is widened so these errors can also match an NResponse by its
 * code. Every instance passes 20000 as the base code to EPError.
 */
package cn.lorriren.network.exception;

import cn.lorriren.network.response.NResponse;
import cn.lorriren.utils.exception.EPError;

public class ServerError extends EPError {
    private static final int BASE_ERROR_CODE = 20000;

    public static final EPError SERVER_CANNOT_HANDLE = new ServerError(BASE_ERROR_CODE,
            "server cannot handle request");
    /**
     * With a base of 20000 this code is 20104; HttpHelper throws this constant for an HTTP 401.
     */
    public static final EPError SERVER_INVALID_TOKEN = new ServerError(BASE_ERROR_CODE + 104,
            "no authorization");

    private ServerError(int errorCode, String msg) {
        super(BASE_ERROR_CODE, errorCode, msg);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = super.equals(obj);
        if (equals) {
            return true;
        } else {
            // Compares response.code with this error's getErrorCode(), so a constant can be tested
            // directly against a parsed response, for example
            // SERVER_INVALID_TOKEN.equals(response).
            if (obj instanceof NResponse) {
                NResponse response = (NResponse) obj;
                return response.code == this.getErrorCode();
            } else {
                return false;
            }
        }
    }

    public static ServerError fromResponse(NResponse response) {
        if (response == null) {
            throw new NullPointerException("response is null!");
        }
        // A code of 0 counts as success, so there is no error to wrap.
        if (response.code == 0) {
            throw new IllegalArgumentException("there is no error in response!");
        }
        return new ServerError(response.code, response.message);
    }

    /**
     * Every 4xx error built here uses code 20000, the same code as SERVER_CANNOT_HANDLE, and
     * differs only in its message.
     */
    public static ServerError from4xxError(String msg) {
        return new ServerError(BASE_ERROR_CODE, msg);
    }
}
