package com.ss.android.evvidex.common.observer

/**
 * A page waiting for an app event (login, share, reward) that EventObserverUtils passes on.
 */
interface EventObserver {
    fun dispatchChange(eventType: String, data: Any?)
}
