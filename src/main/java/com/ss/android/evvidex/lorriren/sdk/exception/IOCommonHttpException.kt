package com.ss.android.evvidex.lorriren.sdk.exception

import cn.lorriren.network.CommonHttpException

/** The app's HTTP client failed reading or writing locally. */
class IOCommonHttpException(message: String?) : CommonHttpException(0, message)
