/*
 * Defines client-side errors as shared constants built through a private constructor that fixes
 * the base at CLIENT_BASE_CODE, and lets callers copy one of them under a new message. Because
 * EPError rejects codes outside 10000–19999, a constant whose code fell outside that block would
 * throw during class initialization and leave ClientError unusable.
 */
package cn.lorriren.utils.exception;

import androidx.annotation.NonNull;

public class ClientError extends EPError {

    private static final int BASE_ERROR_CODE = EPError.BaseErrorCode.CLIENT_BASE_CODE;

    private ClientError(int errorCode, String message) {
        super(BASE_ERROR_CODE, errorCode, message);
    }

    /**
     * 没有网络
     */
    public static final EPError CLIENT_NO_NETWORK = new ClientError(EPErrorCode.CLIENT_NO_NETWORK, "no network");

    /**
     * 未被定义的错误类型
     */
    public static final EPError CLIENT_NETWORK_UNKNOWN = new ClientError(EPErrorCode.CLIENT_NETWORK_UNKNOWN, "unknown error");

    /**
     * bitmap 解码错误
     */
    public static final EPError CLIENT_BITMAP_CANNOT_DECODE = new ClientError(EPErrorCode.CLIENT_BITMAP_DECODE_FAIL, "bitmap cannot decode");

    /**
     * JNI create handle fail
     */
    public static final EPError CLIENT_CREATE_JNI_HANDLE_FAIL = new ClientError(EPErrorCode.CLIENT_CREATE_JNI_HANDLE_FAIL, "create jni handle fail");

    /**
     * load model file invalid
     */
    public static final EPError CLIENT_LOAD_MODEL_FILE_INVALID = new ClientError(EPErrorCode.CLIENT_LOAD_MODEL_FILE_INVALID, "create jni handle fail");

    /**
     * 客户端权限不足
     */
    public static final EPError CLIENT_PERMISSION_DENIED = new ClientError(EPErrorCode.CLIENT_PERMISSION_DENIED, "client permission denied");

    /**
     * 未知的http请求方式
     */
    public static final EPError CLIENT_UNKNOWN_HTTP_METHOD =
            new ClientError(EPErrorCode.CLIENT_UNKNOWN_HTTP_METHOD, "unknown http method");

    @SuppressWarnings("SameParameterValue")
    public static EPError fromClientError(EPError error, @NonNull String message) {
        // The copy keeps the source's error code, so it equals the source under EPError.equals; a
        // source whose code lies outside 10000–19999, such as 20001, makes the constructor throw
        // IllegalArgumentException.
        return new ClientError(error.getErrorCode(), message == null ? ", "+error.getMessage() : message);
    }
}
