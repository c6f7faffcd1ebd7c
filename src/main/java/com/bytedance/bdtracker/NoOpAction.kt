/*
 * Completion handler for Rx subscriptions that does nothing when called.
 */
package com.bytedance.bdtracker

import rx.functions.Action0

internal object NoOpAction : Action0 {
    override fun call() {
        // do nothing
    }
}
