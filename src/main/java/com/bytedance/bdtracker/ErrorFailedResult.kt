/*
 * A FailedResult that carries a mutable error code and message and reports a fixed type value.
 */
package com.bytedance.bdtracker

import platform.http.result.FailedResult

public class ErrorFailedResult : FailedResult() {

    var code: Int = 0

    var errorMessage: String = ""

    private var cause: Exception = Exception()

    public override fun type(): Int {
        return 618
    }
}
