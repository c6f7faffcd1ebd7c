/*
 * Error type for the persistence layer that passes a fixed base code and its own per-error code to
 * EPError.
 */
package cn.lorriren.repository.persistent.exception;

import cn.lorriren.utils.exception.EPError;

public class PersistenceError extends EPError {

    private static final int BASE_ERROR_CODE = 80000;

    protected PersistenceError(int codeInt, String description) {
        super(BASE_ERROR_CODE, codeInt, description);
    }

    /**
     * Single shared instance that callers throw or compare against.
     */
    public static final EPError NO_SUCH_TAG = new PersistenceError(800001, "no such tag in tag table");

}
