/*
 * Defines two server-internal error constants, at codes 30000 and 30005. The constructor is
 * private, so no other instances can be created outside this class. HttpHelper throws
 * SERVER_INTERNAL for any 5xx status.
 */
package cn.lorriren.network.exception;

import cn.lorriren.utils.exception.EPError;

public class ServerInternalError extends EPError {
    private static final int BASE_ERROR_CODE = 30000;

    public static final EPError SERVER_INTERNAL_UNKNOWN = new ServerInternalError(
            BASE_ERROR_CODE, "server internal unknown error");
    public static final EPError SERVER_INTERNAL = new ServerInternalError(
            BASE_ERROR_CODE + 5, "系统错误，请稍后再试");

    private ServerInternalError(int errorCode, String msg) {
        super(BASE_ERROR_CODE, errorCode, msg);
    }
}
