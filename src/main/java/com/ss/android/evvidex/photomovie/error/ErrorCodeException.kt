package com.ss.android.evvidex.photomovie.error

/**
 * A failure that the server reported with an error code (10011: the network is unreachable).
 */
class ErrorCodeException(val code: Int, message: String?) : Exception(message)
