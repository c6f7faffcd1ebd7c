/*
 * Receiver for the two outcomes of a confirmation step.
 */
package com.bytedance.bdtracker

interface ConfirmCallback {
    fun cancel()
    fun confirm()
}
