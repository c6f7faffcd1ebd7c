package com.bytedance.bdtracker

import platform.http.result.FailedResult

public class ErrorFailedResult : FailedResult() {

    /**
     * Until the setters run, code is 0 and errorMessage is empty.
     */
    private var code: Int = 0

    private var errorMessage: String = ""

    private var cause: Exception = Exception()

    public fun setCode(code: Int) {
        this.code = code
    }

    public fun getErrorMessage(): String {
        return errorMessage
    }

    public fun setErrorMessage(errorMessage: String) {
        this.errorMessage = errorMessage
    }

    /**
     * A fixed type code that tells this result apart from other FailedResult kinds.
     */
    public override fun type(): Int {
        return 618
    }
}
