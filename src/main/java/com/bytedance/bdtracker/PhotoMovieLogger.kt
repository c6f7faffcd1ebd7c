/*
 * Logs under the PhotoMovie tag at debug or error level, returning Log's result; one variant
 * appends the current thread.
 */
@file:JvmName("PhotoMovieLogger")

package com.bytedance.bdtracker

import android.util.Log

fun logDebug(msg: String): Int {
    return Log.d("PhotoMovie", msg)
}

fun logError(msg: String): Int {
    return Log.e("PhotoMovie", msg)
}

fun logErrorWithThread(msg: String): Int {
    return Log.e("PhotoMovie", msg + "@" + Thread.currentThread())
}
