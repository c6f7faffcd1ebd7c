package com.ss.android.evvidex.lorriren.sdk.exception

import cn.lorriren.network.CommonHttpException

/** The server answered with a failing HTTP status. */
class StatusCommonHttpException(code: Int, message: String?) : CommonHttpException(code, message)
