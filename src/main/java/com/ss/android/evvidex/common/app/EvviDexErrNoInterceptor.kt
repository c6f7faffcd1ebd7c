package com.ss.android.evvidex.common.app

import platform.http.responsehandler.ErrNoInterceptor
import platform.http.result.ErrNoFailedResult

/**
 * The app-wide handling of server error numbers: errNo 1 (not logged in) signs the account out.
 * The result is left unhandled, so the server's message is still shown.
 */
object EvviDexErrNoInterceptor : ErrNoInterceptor {

    const val ERR_NO_NOT_LOGIN = 1

    @JvmStatic
    fun instance() = this

    override fun handle(result: ErrNoFailedResult): Boolean {
        if (result.errNo == ERR_NO_NOT_LOGIN && AccountManager.isLogin()) {
            AccountManager.clear()
        }
        return false
    }
}
