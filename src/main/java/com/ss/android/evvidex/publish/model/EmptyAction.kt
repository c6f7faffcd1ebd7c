/*
 * No-op Action0 shared through one instance, for Rx subscriptions that need a completion callback.
 */
package com.ss.android.evvidex.publish.model

import rx.functions.Action0

internal class EmptyAction : Action0 {
    companion object {
        val instance = EmptyAction()
    }

    override fun call() {

    }
}
