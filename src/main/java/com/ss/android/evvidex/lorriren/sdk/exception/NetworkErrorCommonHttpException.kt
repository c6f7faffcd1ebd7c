package com.ss.android.evvidex.lorriren.sdk.exception

import cn.lorriren.network.CommonHttpException

/** The app's HTTP client reached no server. */
class NetworkErrorCommonHttpException(message: String?) : CommonHttpException(0, message)
