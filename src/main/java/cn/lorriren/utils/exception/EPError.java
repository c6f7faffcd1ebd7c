/*
 * Forms the common base for coded errors: a subclass supplies a base code and an error code, and
 * the constructor accepts the pair only when the code falls in that base's block of 10000 values.
 * Equality and hashing read only the error code, so errors of different subclasses or messages
 * match when their codes agree.
 */
package cn.lorriren.utils.exception;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class EPError extends Exception {

    protected static final int BASE_CODE_DIFF = 10000;

    /**
     * 错误基础码，错误码均为此基础码的偏移量。
     */
    protected int baseCode;

    /**
     * 错误码，实际错误含义取决于此值，定义在定错误子类的错误码。
     */
    protected int errorCode;

    /**
     * 错误消息
     */
    protected String message;

    protected EPError(int baseCode, int errorCode, String message) {
        this.baseCode = baseCode;
        // For a base of 10000 this admits 10000 through 19999; 20000 falls into the next block and
        // throws.
        if (errorCode >= baseCode && errorCode < baseCode + BASE_CODE_DIFF) {
            this.errorCode = errorCode;
        } else {
            throw new IllegalArgumentException("invalid base code and error code!");
        }
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BaseErrorCode {
        int CLIENT_BASE_CODE = 10000;
        int SERVER_BASE_ERROR_CODE = 20000;
        int SERVER_INTERNAL_BASE_ERROR_CODE = 30000;
        int PERSISTENCE_BASE_ERROR_CODE = 80000;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof EPError)) {
            return false;
        }
        if(obj == this) {
            return true;
        }

        return ((EPError)obj).getErrorCode() == this.getErrorCode();
    }

    @Override
    public int hashCode() {
        return getErrorCode();
    }

    protected int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "EPError{" +
                "errorCode=" + errorCode +
                ", message='" + message + '\'' +
                '}';
    }
}
