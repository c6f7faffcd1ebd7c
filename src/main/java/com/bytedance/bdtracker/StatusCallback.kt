/*
 * Reports an outcome: failure with a message, or completion.
 */
package com.bytedance.bdtracker

interface StatusCallback {
    fun onFailed(msg: String)
    fun onDone()
}
